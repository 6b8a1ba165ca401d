// Stand-in for the plug-in interface of the host program that loads PrimoAll.
// The host is outside this project; it calls execute() on each plug-in it starts.

public interface PlugInI
{
    public void execute();
}
