/*
 * Opens the plug-in's window through PlugInAll.execute() and drives it the way a user would, by
 * finding each control through its label and dispatching synthetic AWT events to it. start() finds
 * the frame by its title and flattens the component tree into one list, which every lookup
 * searches. go() presses Go and polls the results area until it stops reading "Searching". Load
 * and Save are pressed on a separate thread so the test can find the file dialog and close it.
 * Each test gets a fresh window from start(), and close() disposes of it afterwards.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Drives the window that the plug-in host opens through PlugInAll.execute(), by its own controls.

public class PrimoAllTest
{
    // Three related sequences, as a user would paste them
    static final String RELATED =
        ">seq1\nGCTAAAGACAATTACATAACATACACGTCAGAACGAAACTTGTTGGCCCAGTGTGAATCGCTTAGGGGTTAAGTA\n"
        + "AGTGTGATGCATACGCCTTTACTTGCTGTGTCCACCCCATCGGACTGTCTTTTTTATTACACTCAGAAACAGAAC\n"
        + ">seq2\nGCTAAAGACAATTACATAACATACACGTCAGCACGAAACTTGTTGGCCCAGTGTGAATCGCTTAAGGGTTAAGTA\n"
        + "AGTGAGATGCATGCGCCTTTACTTGCTGTGTCCACCCCATCGGACTGCCATTTTTATAACACTCAGAAACAGAAC\n"
        + ">seq3\nGCTAAAGACAATTACATAACATAGACGTCAGCACGAAACTTGGTGGCCCAGTGTGAAGCGCTTAAGGGTTAAGTA\n"
        + "AGTGTGATGCATACGCCTTTACTTGCTGTGTCCACCCCATCGGACTGGCATTTTTATGACGCTCAGAAACAGAAC\n";

    /**
     * The visible frame with the plug-in's title, found by start().
     */
    Frame frame;
    /**
     * The frame's first child; sequences() and results() read its first two children.
     */
    PrimoAll app;
    /**
     * Every component under app in depth-first pre-order, so a container comes before its children
     * and a label comes directly before the component added after it.
     */
    List<Component> all = new ArrayList<Component>();
    /**
     * The thread pressing Load or Save; answer() joins it once the dialog is closed.
     */
    Thread pressing;
    /**
     * Set by that thread's uncaught-exception handler, so a failure inside the press is not lost;
     * answer() asserts that it stays null.
     */
    Throwable failed;

    /**
     * If several visible frames share the title, the last one returned wins; if none matches,
     * frame stays null and the next line throws a NullPointerException.
     */
    @Before
    public void start()
    {
        new PlugInAll().execute();
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && f.getTitle().equals("Primo Profile 3.4")) frame = f;
        app = (PrimoAll) frame.getComponent(0);
        collect(app);
    }

    @After
    public void close()
    {
        // A disposed frame is no longer visible, so the isVisible check in the next start() skips
        // it.
        frame.dispose();
    }

    /**
     * Pre-order walk: a component is added before its children, which keeps the label-then-control
     * order that control() depends on.
     */
    void collect(Container c)
    {
        for (Component k : c.getComponents())
        {
            all.add(k);
            if (k instanceof Container) collect((Container) k);
        }
    }

    // The control named by a label, checkbox or button, or the one beside the named label
    Component control(String name)
    {
        // The first match wins, so a name shared by two controls always gives the earlier one in
        // tree order.
        for (int i=0; i<all.size(); i++)
        {
            Component k = all.get(i);
            // A label yields the entry after it. If that entry is a container, the container
            // itself is returned, and a label at the very end of the list throws an index error.
            if (k instanceof Label && ((Label) k).getText().equals(name)) return all.get(i+1);
            if (k instanceof Checkbox && ((Checkbox) k).getLabel().equals(name)) return k;
            if (k instanceof Button && ((Button) k).getLabel().equals(name)) return k;
        }
        throw new AssertionError("no control " + name);
    }

    TextComponent text(String name)
    {
        // Throws ClassCastException if the named control is not a text field or text area.
        return (TextComponent) control(name);
    }

    TextArea sequences()
    {
        // Found by position, not by label, because the two text areas have no label.
        return (TextArea) app.getComponent(0);
    }

    TextArea results()
    {
        return (TextArea) app.getComponent(1);
    }

    void press(String button)
    {
        // Component.dispatchEvent runs the listeners on the calling thread, so the action has
        // started by the time press() returns.
        control(button).dispatchEvent(new ActionEvent(control(button), ActionEvent.ACTION_PERFORMED, button));
    }

    void check(String box, boolean state)
    {
        Checkbox c = (Checkbox) control(box);
        // Calling setState from code fires no item event in AWT, so the event is sent by hand to
        // reach the listeners.
        c.setState(state);
        c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c,
            state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    void choose(String name, String item)
    {
        Choice c = (Choice) control(name);
        // Choice.select from code likewise notifies nobody, so the change is dispatched
        // explicitly.
        c.select(item);
        c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    void type(String name, String value)
    {
        TextComponent t = text(name);
        // The text is set before the event because the key event itself carries only '0'; a
        // listener that reads the field sees the full value.
        t.setText(value);
        t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
            KeyEvent.VK_0, '0'));
    }

    void clickField(String name)
    {
        Component t = control(name);
        // A single click at (1,1) with no modifiers.
        t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    // Presses Go and waits for the search to finish
    String go() throws Exception
    {
        press("Go");
        // Polls at most 200 times, 50 ms apart (about 10 s). If the search is still running after
        // that, the text returned can still read "Searching".
        for (int i=0; i<200 && results().getText().startsWith("Searching"); i++) Thread.sleep(50);
        return results().getText();
    }

    // Waits for every search thread, those of earlier Go presses too
    void settle() throws Exception
    {
        // Takes one snapshot of all live threads. A thread with a PrimoAll$DesignP frame on its
        // stack is joined for up to 20 s, and threads that have already finished are simply
        // absent.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals("PrimoAll$DesignP")) t.join(20000);
    }

    // Presses Load or Save on a thread of its own and returns the file dialog it opens
    FileDialog dialog(String button) throws Exception
    {
        // The press can block until its dialog closes, so it runs here while the test thread looks
        // for the dialog.
        pressing = new Thread(() -> press(button));
        pressing.setUncaughtExceptionHandler((t, e) -> failed = e);
        pressing.start();
        FileDialog fd = null;
        // Polls for up to about 10 s. If no dialog appears, fd stays null and the title check
        // below throws a NullPointerException.
        for (int i=0; i<200 && fd == null; i++)
        {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof FileDialog && w.isShowing()) fd = (FileDialog) w;
        }
        // The dialog title is the button label followed by " file", for example "Load file".
        assertEquals(button + " file", fd.getTitle());
        return fd;
    }

    // Closes the dialog on a file of the working folder, or cancels it when file is null
    void answer(FileDialog fd, File file) throws Exception
    {
        // Only the name is passed, so the file must sit in the folder the dialog opens on; the
        // tests create their files in user.dir for this reason.
        if (file != null) fd.setFile(file.getName());
        // Hiding the dialog lets the blocked press carry on.
        fd.setVisible(false);
        pressing.join(5000);
        assertEquals(null, failed);
    }

    String paste(String fasta) throws Exception
    {
        // The text is appended, so the prompt line stays above the FASTA and Go has to read past
        // it.
        sequences().append(fasta);
        return go();
    }

    /**
     * Keeps lines that start with the direction followed by a tab or a space and tab. Going by the
     * table header, the fields are direction, Tm, primer, degeneracy and % match.
     */
    List<String[]> rows(String result, String direction)
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : result.split("\n"))
            if (line.startsWith(direction + "\t") || line.startsWith(direction + " \t")) rows.add(line.split("\t"));
        return rows;
    }

    // The primer's IUPAC codes as a pattern over plain bases
    String pattern(String primer)
    {
        String p = "";
        // Each code becomes a class of the bases it stands for, so "AR" gives "[A][AG]". A
        // character outside ScoreMatrix.seq gives index -1 and throws.
        for (char c : primer.toCharArray()) p += "[" + ScoreMatrix.bases[ScoreMatrix.seq.indexOf(c)] + "]";
        return p;
    }

    @Test
    public void executeOpensTheWindow()
    {
        assertTrue(frame.isShowing());
        assertTrue(sequences().getText().startsWith("Paste (control+v or apple+v) your target sequence here:"));
        assertTrue(results().getText().startsWith("Search Results:"));
        assertTrue(control("Go").isShowing());
        // Started without the host's label, the window stays hidden
        PrimoAll.main(new String[0]);
    }

    @Test
    public void goDesignsForwardAndReverseConsensusPrimers() throws Exception
    {
        String result = paste(RELATED);
        assertTrue(result, result.startsWith("Direction\tTm\tPrimer (5'->3')\tDegeneracy\t% Match"));
        List<String[]> fwd = rows(result, "Forward"), rev = rows(result, "Reverse");
        // RELATED yields exactly four forward primers with the default settings.
        assertEquals(result, 4, fwd.size());
        assertFalse(result, rev.isEmpty());
        for (String[] row : fwd)
        {
            assertTrue(row[2], row[2].matches("[ACGTMRWSYKVHDBN]{10}"));
            assertTrue(Integer.parseInt(row[1]) > 0 && Integer.parseInt(row[3]) >= 1);
            int match = Integer.parseInt(row[4]);
            assertTrue(match > 0 && match <= 100);
        }

        // Go pressed while an earlier, longer search runs keeps its own results
        String pasted = sequences().getText();
        // RELATED's first sequence line repeated 400 times, so this search runs much longer than
        // the one before it.
        sequences().setText(">big\t0-30000\t-30000-0\n" + RELATED.split("\n")[1].repeat(400) + "\n");
        press("Go");
        // Gives the long search time to start before the pasted text is restored and Go is pressed
        // again.
        Thread.sleep(100);
        sequences().setText(pasted);
        go();
        settle();
        // After both searches have finished, the results must still be those of the short search,
        // so the long one must not overwrite them.
        assertEquals(result, results().getText());

        // A single line in place of the prompt is one entry without a header
        sequences().setText(RELATED.split("\n")[1]);
        assertFalse(rows(go(), "Forward").isEmpty());
    }

    // A header "name<TAB>range<TAB>range" sets that entry's ranges
    @Test
    public void headerRangesLimitWherePrimersAreTaken() throws Exception
    {
        // The two sequence lines of seq1, joined into one entry.
        String seq = RELATED.split("\n")[1] + RELATED.split("\n")[2];
        String result = paste(">seq1\t40-80\t-30-0\n" + seq + "\n");
        assertFalse(result, rows(result, "Forward").isEmpty());
        for (String[] row : rows(result, "Forward"))
            assertTrue(row[2], seq.substring(40, 80).matches(".*" + pattern(row[2]) + ".*"));
        for (String[] row : rows(result, "Reverse"))
            assertTrue(row[2], app.new DesignP().RC(seq).substring(0, 30).matches(".*" + pattern(row[2]) + ".*"));
        // "a-b" counts back from the 3' end; past the entry's start it takes the whole entry
        sequences().setText(">seq1\t40-80\t1000-0\n" + seq + "\n");
        assertFalse(rows(go(), "Reverse").isEmpty());
    }

    // A %GC that no window meets
    @Test
    public void noPrimersWhenNoWindowMeetsTheGC() throws Exception
    {
        choose("%GC", "80");
        // The sequence holds only A and T, so every window has 0% GC.
        String result = paste(">a\nATATTATAATATTTAATATATAAATTATATATTTATAAATATATTAATATAT\n");
        assertTrue(result, result.contains("No Forward primers found."));
        assertTrue(result, result.contains("No Reverse primers found."));
    }

    // Each position is voted to an IUPAC code, with the degeneracy that position allows;
    // one 10-base window per entry, anchored on the shared 5' "AC"
    @Test
    public void consensusVotesToIupacCodes() throws Exception
    {
        check("3'-primer", false);
        choose("%GC", "any");
        choose("3' ends", "any");
        String result = paste(">a\nACGAATCGGAT\n>b\nACAAATCGGAT\n>c\nACGTATCGGAT\n");
        List<String[]> fwd = rows(result, "Forward");
        assertEquals(result, 1, fwd.size());
        // Column by column: G,A,G gives R and A,A,T gives W; N fills the last three places.
        assertEquals("ACRWATCNNN", fwd.get(0)[2]);
        // The degeneracy is the product of the codes' base counts: R 2 × W 2 × N 4 × 4 × 4 = 256.
        assertEquals("256", fwd.get(0)[3]);
        assertEquals("63", fwd.get(0)[4]);
    }

    // Anchors rank by how many entries hold them
    @Test
    public void anchorFoundInMostEntriesComesFirst() throws Exception
    {
        check("3'-primer", false);
        choose("%GC", "any");
        choose("3' ends", "any");
        choose("# Primers", "1");
        // Entry a starts with ACG, while b and c both start with GGC, so GGC is held by two of the
        // three entries.
        String result = paste(">a\nACGAATCGGAT\n>b\nGGCAATCGGAT\n>c\nGGCTATCGGAT\n");
        List<String[]> fwd = rows(result, "Forward");
        assertEquals(result, 1, fwd.size());
        assertTrue(fwd.get(0)[2], fwd.get(0)[2].startsWith("GGC"));
    }

    @Test
    public void nearestNeighbourFormulaGivesItsOwnTm()
    {
        text("2nd primer").setText("ACGGTCATGCAAGCTTAGCC");
        clickField("2nd primer");
        // This matches 2 per A or T plus 4 per G or C: the primer has 9 A/T and 11 G/C, giving 18
        // + 44 = 62.
        assertEquals("62", text("Melting Tm").getText());
        choose("Tm formula", "Nearest N");
        clickField("2nd primer");
        assertEquals("60", text("Melting Tm").getText());
    }

    // Candidates that pair with the 2nd primer are dropped; with no strand the 2nd primer
    // is judged against itself
    @Test
    public void dimerScreenDropsPairingCandidates() throws Exception
    {
        check("3'-primer", false);
        choose("%GC", "any");
        choose("3' ends", "any");
        check("Check primer-primer dimers", true);
        String fasta = ">a\nACGAATCGGAT\n>b\nACAAATCGGAT\n>c\nACGTATCGGAT\n";
        // One forward primer survives the screen against this 2nd primer, while the 2nd primer
        // ending in T removes every candidate.
        text("2nd primer").setText("GGGGGGGGGG");
        assertEquals(1, rows(paste(fasta), "Forward").size());
        text("2nd primer").setText("GGGGGGGGGT");
        assertTrue(go().contains("No Forward primers found."));

        check("5'-primer", false);
        text("2nd primer").setText("ACGTACGTAC");
        // With both strand boxes cleared, the report is a single line about the 2nd primer instead
        // of primer tables.
        assertTrue(go().contains("ACGTACGTAC forms dimer: true"));
        text("2nd primer").setText("AAAAAAAAAA");
        assertTrue(go().contains("AAAAAAAAAA forms dimer: false"));
    }

    @Test
    public void secondPrimerFieldFollowsTheBoxes()
    {
        Component field = control("2nd primer");
        check("3'-primer", false);
        assertFalse(field.isVisible());
        check("Check primer-primer dimers", true);
        assertTrue(field.isVisible());
        check("3'-primer", true);
        assertFalse(field.isVisible());
        check("3'-primer", false);
        check("5'-primer", false);
        check("Check primer-primer dimers", false);
        assertTrue(field.isVisible());
    }

    // The placeholder and a single letter leave the Tm alone, before any search too
    @Test
    public void clickingSecondPrimerWritesItsTm()
    {
        clickField("2nd primer");
        text("2nd primer").setText("A");
        clickField("2nd primer");
        // 42 is the Tm that Clear restores, so neither the placeholder nor the single "A" changes
        // it.
        assertEquals("42", text("Melting Tm").getText());
        text("2nd primer").setText("acgtacgtac");
        clickField("2nd primer");
        // Lower case is counted too: 5 A/T and 5 G/C give 10 + 20 = 30.
        assertEquals("30", text("Melting Tm").getText());
    }

    @Test
    public void primerLengthGivesTmEstimate()
    {
        choose("%GC", "50");
        type("Primer length", "20");
        // At 50% GC, 20 bases are 10 A/T and 10 G/C, giving 20 + 40 = 60.
        assertEquals("60", text("Melting Tm").getText());
    }

    @Test
    public void degeneracyAndRandomLengthFollowEachOther()
    {
        Choice length = (Choice) control("Random sequence length");
        type("Degeneracy", "1000");
        assertEquals("4", length.getSelectedItem());
        choose("Random sequence length", "3");
        // 64 is 4 to the power 3, one factor of four per random base.
        assertEquals("64", text("Degeneracy").getText());
        choose("Random sequence length", "7");
        assertEquals("16000", text("Degeneracy").getText());
    }

    @Test
    public void numberOfPrimersCapsTheTables() throws Exception
    {
        choose("# Primers", "2");
        String result = paste(RELATED);
        assertEquals(result, 2, rows(result, "Forward").size());
        assertEquals(result, 2, rows(result, "Reverse").size());
    }

    // Load opens a dialog on the working folder, and the chosen file is what Go uses
    @Test
    public void loadedFileIsWhatGoUses() throws Exception
    {
        // Created in the working folder because answer() passes only the file name to the dialog.
        File in = File.createTempFile("primo", ".fa", new File(System.getProperty("user.dir")));
        in.deleteOnExit();
        Files.write(in.toPath(), RELATED.getBytes());
        answer(dialog("Load"), in);
        // After loading, the sequence area shows only this notice, yet Go still finds primers, so
        // the search reads the loaded file rather than the area.
        assertEquals("Finished loading.", sequences().getText());
        assertEquals(4, rows(go(), "Forward").size());
        // Cancelling keeps what was loaded
        answer(dialog("Load"), null);
        assertEquals(4, rows(go(), "Forward").size());
    }

    @Test
    public void saveWritesTheResults() throws Exception
    {
        String result = paste(RELATED);
        File out = File.createTempFile("primo", ".txt", new File(System.getProperty("user.dir")));
        out.deleteOnExit();
        answer(dialog("Save"), out);
        assertEquals(result, new String(Files.readAllBytes(out.toPath())));
        answer(dialog("Save"), null);
    }

    @Test
    public void clearResetsAndDropsLoadedData() throws Exception
    {
        File in = File.createTempFile("primo", ".fa");
        in.deleteOnExit();
        Files.write(in.toPath(), RELATED.getBytes());
        // load() is called directly without a dialog, so the temp file can live in any folder.
        app.load(in);
        choose("%GC", "any");
        text("Melting Tm").setText("55");
        press("Clear");
        assertEquals("Search Results:\nStrand\tPos\tSequence\n", results().getText());
        assertEquals("Paste (control+v or apple+v) your target sequence here:\n", sequences().getText());
        // Clear restores a %GC of 60 and a Tm of 42.
        assertEquals("60", ((Choice) control("%GC")).getSelectedItem());
        assertEquals("42", text("Melting Tm").getText());
        String result = go();
        // No primers are found because Clear dropped the loaded file and the sequence area holds
        // only the prompt.
        assertTrue(result, result.contains("No Forward primers found."));
    }
}
