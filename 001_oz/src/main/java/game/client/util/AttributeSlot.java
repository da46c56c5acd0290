package game.client.util;

/**
 * One slot of a CJOZAttributeList: an attribute name and value, the slot's position in the list
 * order, and the next free slot while the slot is unused (-1 for none).
 */
class AttributeSlot {
    String name = "";
    String value = "";
    int index;
    int nextFree = -1;
}
