import java.util.HashMap;

// HashMap which stores String key with String valued element

public class MyHashMap2 extends HashMap<String, String>
{
}
