// Stand-in for the host program that loads plug-ins: it creates PlugInAll and calls
// execute(), as the host does, and no more.

public class PlugInHost
{
    public static void main(String[] args)
    {
        PlugInI plugIn = new PlugInAll();
        plugIn.execute();
    }
}
