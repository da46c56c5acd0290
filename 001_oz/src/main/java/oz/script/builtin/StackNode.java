package oz.script.builtin;

/**
 * Linked-list node for a stack holding an ScriptElement value together with an index and a count.
 */
final class StackNode { 
    int index;
    ScriptElement value;
    int count;
    StackNode next;
}
