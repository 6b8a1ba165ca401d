/**
 * Plug-in whose execute call runs PrimoAll.main, passing a single-element argument array holding
 * one fixed string.
 */
public class PlugInAll implements PlugInI
{
    // Launches Primo All

    public void execute()
    {
        String[] paramArr = new String[1];
        paramArr[0] = "Primo All 3.2";
        PrimoAll.main(paramArr);
    }

}
