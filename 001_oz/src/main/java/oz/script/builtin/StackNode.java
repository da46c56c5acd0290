package oz.script.builtin;

/**
 * Linked-list node for a stack holding a hasSidebar value together with an index and a count.
 */
final class StackNode { 
    int index;
    hasSidebar value;
    int count;
    StackNode next;
}
