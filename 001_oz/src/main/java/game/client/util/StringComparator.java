package game.client.util;

class StringComparator extends KeyComparator {

    // Orders keys by their natural string order.
    @Override
    public int compare(String key1, String key2) {
        // Case-sensitive ordering by UTF-16 code unit. A null key1 throws NullPointerException.
        return key1.compareTo(key2);
    }

}
