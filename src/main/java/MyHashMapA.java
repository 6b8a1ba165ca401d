// HashMap which stores String key with double valued element

public class MyHashMapA
{
    // Keys are VectorStr and elements are string representation
    // Double values
    VectorStr keys;
    VectorStr values;

    // Construct a MyHashMapA
    public MyHashMapA()
    {
        keys = new VectorStr(100);
        values = new VectorStr(100);
    }

    // Insert element associated with a key
    public void put(String key, Double val)
    {
        boolean found = false;
        int foundInd = -1;
        for (int i=0; i<keys.size(); i++)
        {
            if (keys.get(i).equals(key))
            {
                found = true;
                foundInd = i;
                // Setting i to the size ends the search at the first match.
                i = keys.size();
            }
        }
        if (found)
        {
            // Replacing in place keeps each key stored only once.
            values.setElementAt(foundInd, val.toString());
        }
        else
        {
            // Appending key and value together keeps index i pairing them in both vectors.
            keys.addElement(key);
            values.addElement(val.toString());
        }
    }

    // Retrieve the element given the key
    public Double get(String key)
    {
        // Stays null when the key is absent.
        Double retElement = null;
        for (int i=0; i<keys.size(); i++)
        {
            if (key.equals(keys.get(i)))
            {
                // Double.toString output parses back to the same value.
                retElement = new Double(values.get(i));
            }
        }
        return retElement;
    }

    // Check if the map contains a given key
    public boolean containsKey(String key)
    {
        boolean contained = false;
        for (int i=0; i<keys.size(); i++)
        {
            if ((keys.get(i).equals(key)))
            {
                contained = true;
                i = keys.size();
            }
        }
        return contained;
    }
}
