/*
 * Lazily created single PrintViewer whose preview does nothing with the job and always returns
 * false.
 */
package hr.taltalix.common.print;

public class TextPrintViewer implements PrintViewer
{
    private static TextPrintViewer instance;
    
    private TextPrintViewer()
    {
    }
    
    public static TextPrintViewer getInstance()
    {
        if (instance == null)
        {
            instance = new TextPrintViewer();
        }
        
        return instance;
    }
    
    @Override
    public boolean preview(PrintJob printJob)
    {
        return false;
    }
}
