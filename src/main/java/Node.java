/**
 * Singly linked list cell holding a string label, empty by default.
 */
final class Node {
	public Node next = null;
    public String label = "";
	public Node(){}
}
