/*
 * Turns a byte array into lowercase hexadecimal text, two digits per byte with the high nibble
 * first, so an empty array gives an empty string.
 */
package oz.system2;

public class HexEncoder {

    public final static String toHex(final byte[] p_buf) {
        StringBuffer l_hexbuf = new StringBuffer();

        for (int i = 0; i < p_buf.length; ++i) {
            /* High nibble, then low nibble, each masked to 0..15 */
            l_hexbuf.append(Character.forDigit((p_buf[i] >> 4) & 0xF, 16));
            l_hexbuf.append(Character.forDigit(p_buf[i] & 0xF, 16));
        }
        return l_hexbuf.toString();
    }

}
