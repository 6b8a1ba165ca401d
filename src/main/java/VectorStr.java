import java.util.Vector;

// Vector of Strings

public class VectorStr extends Vector<String>
{
    // Construct a VectorStr with the given initial capacity
    public VectorStr(int capacity)
    {
        super(capacity);
    }

    // Replace the element at index, index first
    public void setElementAt(int index, String value)
    {
        set(index, value);
    }
}
