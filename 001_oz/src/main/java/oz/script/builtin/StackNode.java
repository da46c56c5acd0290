package oz.script.builtin;

/**
 * Linked-list node for a stack holding an Element2 value together with an index and a count.
 */
final class StackNode { 
    int index;
    Element2 value;
    int count;
    StackNode next;
}
