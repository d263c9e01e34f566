package prirono.collect.util;

/**
 * A cell of LinkedNodeList's circular doubly linked chain.
 */
final class ListNode {
    Object value;
    ListNode next;
    ListNode prev;

    ListNode(Object value) {
        this.value = value;
    }
}
