import java.util.LinkedList;

// Linked list of Strings

public class MyLinkedList extends LinkedList<String>
{
}
