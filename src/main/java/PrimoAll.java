import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

public class PrimoAll extends Applet implements ActionListener, ItemListener {
	/**
	 * Parsed sequences from the last getQuery, one per entry, in upper case with every non-letter
	 * removed; infos holds the matching header lines. A DesignP copies both references when it is
	 * constructed.
	 */
	static private String[] multi_inputs;
	static private String[] infos;
	/**
	 * The current search. Its run writes results only while it is still this object, and the
	 * 2nd-primer click handler reuses it to compute a Tm.
	 */
	private DesignP dpClass;

	static private int appletW = 650;
	static private int appletH = 500;
	
	private TextArea textArea, rtextArea;
	private Button bn1 = new Button("Go");
	private Button bn2 = new Button("Stop");
	private Button bn3 = new Button("Clear");
	private Button bn5 = new Button("Load");
	private Button bn6 = new Button("Save");
	
	private Label label1 = new Label("%GC");
	private Label label3 = new Label("3' ends");
	private Label label4 = new Label("within");
	private Label label5 = new Label("within");
	private Label label6 = new Label("2nd primer");
	private Label label7 = new Label("Transcriptome");
	private Label label8 = new Label("Specificity");
	private Label label10 = new Label("Tm formula");
	
	private Label copyRight = new Label("primertools.example");
	
	private String[] pGC = {"any", "40", "45", "50", "55", "60", "65", "70", "75", "80"};
	private String[] threeEnd = {"any", "G", "C", "S G/C", "SS"};
	
	Choice ch1 = new Choice();
	TextField ch2 = new TextField(3);
	private Choice ch3 = new Choice();
	
	private Checkbox ch4 = new Checkbox("Check primer-primer dimers");
	private Checkbox ch5 = new Checkbox("5'-primer");
	private Checkbox ch6 = new Checkbox("3'-primer");
	
	private TextField ch7 = new TextField("0-100", 6);
	private TextField ch8 = new TextField("-100-0", 6);
	private Label ch9 = new Label("Melting Tm");
	private TextField ch10 = new TextField("sequence here", 10);
	
	private Choice ch11 = new Choice();
	private Choice ch12 = new Choice();
	private Choice ch14 = new Choice();
	
	private Checkbox chi = new Checkbox("Avoid background priming:", false);
	private Checkbox chb = new Checkbox("Batch mode", false);
	private TextField chbt = new TextField(4);
	/**
	 * Length of each background sequence that matchBg compares against the 3' region of a primer.
	 */
	private int dataStringL = 8;
	/**
	 * Flat table read by matchBg in pairs: a sequence at an even index, then its level as a
	 * numeric string at the next index.
	 */
	private String[] data;
	private String bgSpecificity = "High";
	private boolean batchmode = true;
	
	private Label pll = new Label("Primer length");
	TextField plt = new TextField("10", 4);
	private Label mdl = new Label("Degeneracy");
	TextField mdt = new TextField("4000", 6);
	private Label rsl = new Label("Random sequence length");
	Choice rsc = new Choice();
	
	private Label apl = new Label("Anchor position");
	private Choice apc = new Choice();
	private Label nPrs = new Label("# Primers");
	Choice nPrsc = new Choice();
	/**
	 * Upper bound on how many anchors, and so how many consensus primers, findAll makes for each
	 * direction. It also sets the size of pAmplified and of the array that findAnchor returns.
	 */
	int numPrimers = 4;
	
	/**
	 * When true, getQuery reads loadData in place of the text area. Load sets it and Clear resets
	 * it.
	 */
	private boolean useLoad = false;
	private String loadData;
	
	/**
	 * Builds the widgets and wires their listeners. In the standalone path, main calls this by
	 * hand because no applet container is present.
	 */
	public void init() {
		this.setSize(appletW, appletH);

		textArea = new TextArea(5, 10);
		textArea.setSize(appletW/3, appletH/3);
		textArea.setText(
				"Paste (control+v or apple+v) your target sequence here:\n");
		rtextArea = new TextArea(5, 10);
		rtextArea.setSize(appletW/3, appletH/3);
		
		setResult("Search Results:");
		
		for (int i=0; i<pGC.length; i++) ch1.addItem(pGC[i]);
		for (int i=0; i<threeEnd.length; i++) ch3.addItem(threeEnd[i]);
		
		// Clicking the 2nd-primer field writes its Tm into the Tm field, unless it holds the
		// placeholder or a single letter.
		ch10.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e){
				String temp = ch10.getText();
				if ((!temp.equals("sequence here")) && (temp.trim().length()>1)){
					// AT reads the score matrix that init copies from ScoreMatrix, so the copy has
					// to run before AT. It is repeated on every click, even when dpClass is a
					// search that is already running.
					if (dpClass == null) dpClass = new DesignP();
				dpClass.init();
				ch2.setText(new Integer(dpClass.AT(temp.trim().toUpperCase())).toString());
				}
			}
			public void mouseEntered(MouseEvent e){}
			public void mouseExited(MouseEvent e){}
			public void mousePressed(MouseEvent e){}
			public void mouseReleased(MouseEvent e){}
		});
		ch14.addItem("AT2 CG4");
		ch14.addItem("Nearest N");
		
		// getQuery has to run before searching, because the new DesignP copies the static arrays
		// when it is constructed.
		bn1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getQuery();
				searching();
			}
		});
		bn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopSearching();
			}
		});
		bn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearSearching();
			}
		});
		bn5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		bn6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		// One shared listener for all three checkboxes, because the visibility of the 2nd-primer
		// field depends on all of them together.
		CheckBoxListener cbl = new CheckBoxListener();
		ch4.addItemListener(cbl);
		ch5.addItemListener(cbl);
		ch6.addItemListener(cbl);
		
		this.setLayout(new BorderLayout());
		this.add(textArea, BorderLayout.NORTH);
		this.add(rtextArea, BorderLayout.CENTER);
		this.add(new ControlPane(this), BorderLayout.SOUTH);
		defaultStates();
	}
	
	public void actionPerformed(ActionEvent e) {};
	
    public void itemStateChanged(ItemEvent e) { 
    	if ((e.getSource()==ch1)||(e.getSource()==ch3)){
    	
    	} 
  	}
	
    /**
     * Stops the previous search first. Its thread may still finish its current pass, but it no
     * longer owns dpClass, so its results are dropped.
     */
    public void searching(){
    	stopSearching();//stop any previous running threads.
    	rtextArea.setText("Searching...\n");
		dpClass = new DesignP();
		dpClass.start();
    }
    
    public void stopSearching(){
    	if (dpClass != null) dpClass.stop();
    }

    /**
     * Clearing also resets useLoad, so the next Go reads the text area again rather than the
     * loaded file.
     */
    public void clearSearching(){
    	stopSearching();
    	setResult("Search Results:\nStrand\tPos\tSequence\n");
		textArea.setText(
				"Paste (control+v or apple+v) your target sequence here:\n");
		defaultStates();
    	useLoad = false;
    }
    
    /**
     * A cancelled dialog returns a null file name, and the method then returns without writing
     * anything.
     */
    public void save(){
    	Frame w = new Frame();
     	FileDialog fd = new FileDialog(w, "Save file", FileDialog.SAVE);
     	fd.setDirectory(System.getProperty("user.dir"));
     	fd.show();
     	String directory = fd.getDirectory();
     	String filename = fd.getFile();
     	if (filename == null) return;
        try{
		 	File outFile = new File(directory, filename);
		 	save(outFile);
		} catch(IOException ex){
		}
    }
    
    /**
     * Writes the exact text of the results area, so whatever is displayed, headers and status
     * lines included, ends up in the file.
     */
    public void save(File outputFile) throws IOException {
    	 
		 FileWriter out = new FileWriter(outputFile);
		 BufferedWriter bw = new BufferedWriter(out);
		 String data = getResult();
		 bw.write(data, 0, data.length());
		 bw.close();
   }
    
    public void load(){
     	Frame w = new Frame();
 		FileDialog fd = new FileDialog(w, 
		  				"Load file", FileDialog.LOAD);
		  	//Then call the file dialog with the specified directory
		  	fd.setDirectory(System.getProperty("user.dir"));
		  	fd.show();
		  	String directory = fd.getDirectory();
		  	String filename = fd.getFile();
		  	if (filename == null) return;
	        try{      			
			 	File inFile = new File(directory, filename);
			 	load(inFile);
			} catch(IOException ex){
			}
   }
    
    /**
     * readLine drops each line terminator and a "\n" is appended to every line, so the loaded text
     * always uses "\n" line endings whatever the file used. The text area shows only status
     * messages, and the content is kept in loadData.
     */
    public void load(File inputF) throws IOException {
    	textArea.setText("Loading data...");
    	FileReader fr = new FileReader(inputF);
    	LineNumberReader in = new LineNumberReader(fr);
    	String line = null;
    	StringBuffer data = new StringBuffer();
    	//Read input file line by line.
    	while((line = in.readLine()) != null){
    		data.append(line + "\n");
    	}
    	in.close();
    	useLoad = true;
    	loadData = data.toString();
    	textArea.setText("Finished loading.");
   }
    
  /**
   * Batch mode treats each '>' as the start of an entry. The first line after each '>' becomes
   * that entry's info line, and the remaining text becomes its sequence.
   */
  public void getQuery(){
	  int i = 0;
	  if (batchmode){
		  String tmp = null;
		  if (useLoad) tmp = loadData;
		  else tmp = textArea.getText();
		  // Removing the paste prompt leaves the "\n" that followed it. Input with no '>'
		  // therefore becomes one entry with an empty header, and its sequence starts on the next
		  // line.
		  tmp = removeFirstLine(tmp);
		  String remain = tmp;
		  int ik = 0;
		  int firstInd = 0; //Count number of entries.
		  // Counts one entry plus one for each '>' found past index 0. Example: ">a\nAC\n>b\nGT"
		  // finds the second '>' and then none, so ik=2. Text before the first '>' also counts as
		  // an entry, which matches the token that StringTokenizer makes from it.
		  while (firstInd > -1){
			  firstInd = remain.indexOf('>', 1);
			  ik++;
			  if (firstInd > -1) remain = remain.substring(firstInd);
		  }
		  multi_inputs = new String[ik];
		  infos = new String[ik];
		  i = 0; firstInd = 0; remain = null;
		  // The tokenizer drops the '>' characters and skips empty tokens, so the number of tokens
		  // matches ik when there are no adjacent '>' characters.
		  StringTokenizer st = new StringTokenizer(tmp, ">");
		  while (st.hasMoreTokens()){
			  remain = removeFirstLine(st.nextToken());
			  infos[i] = getInfoLine(remain);
			  // removeInfoLine keeps the leading newline, and removeAllNonLetters then drops it
			  // together with spaces, digits and the remaining line breaks.
			  remain = removeAllNonLetters(removeInfoLine(remain)).trim().toUpperCase();
			  multi_inputs[i] = remain;
			  i++;
		  }
	  } else {
		  multi_inputs = new String[1];
		  infos = new String[1]; infos[0] = "";
		  i = 0;
		  String tmp = null;
		  if (useLoad) tmp = loadData;
		  else tmp = textArea.getText();
		  tmp = removeFirstLine(tmp);
		  tmp = removeAllNonLetters(tmp).trim().toUpperCase();
		  multi_inputs[0] = tmp;
	  }
  }
  
  public void setResult(String r){
	  rtextArea.setText(r);
  }
  
  /**
   * Index 0 is the 5' strand, index 1 the 3' strand and index 3 the dimer check. Index 2 is always
   * true, so in run the self-dimer branch depends only on both strand boxes being off.
   */
  public boolean[] getCheckBoxStates(){// get check boxes states
	  boolean[] s = new boolean[4];
	  s[0] = ch5.getState();
	  s[1] = ch6.getState();
	  s[2] = true;
	  s[3] = ch4.getState();//Dimer
	  return s;
  }
  
  /**
   * run and the Tm logic rely on these index positions, so reordering the array would change their
   * meaning.
   */
  public String[] getTextFields(){// 5' range, 3' range, Tm, 2nd primer
	  String[] s = new String[4];
	  s[0] = ch7.getText();
	  s[1] = ch8.getText();
	  s[2] = ch2.getText();
	  s[3] = ch10.getText();
	  return s;
  }
  
  /**
   * Index 0 is the %GC choice and index 1 the 3' end choice. consen reads index 1 as well.
   */
  public String[] getCombo(){
	  String[] s = new String[2];
	  s[0] = ch1.getSelectedItem();
	  s[1] = ch3.getSelectedItem();
	  return s;
  }
  
  public String getResult(){
	  return rtextArea.getText();
  } 
  
  public void hidePPDimer(){
	  ch10.setVisible(false);
	  label6.setVisible(false);
  }
  
  public void showPPDimer(){
	  ch10.setVisible(true);
	  label6.setVisible(true);
  }
  
  public void hideTXtome(){
	  label7.setVisible(false);
	  label8.setVisible(false);
	  ch11.setVisible(false);
	  ch12.setVisible(false);
  }
  
  public void showTXtome(){
	  label7.setVisible(true);
	  label8.setVisible(true);
	  ch11.setVisible(true);
	  ch12.setVisible(true);
  }
  
  /**
   * Index 5 of pGC is "60" and index 3 of threeEnd is "S G/C", so the defaults are 60% GC, a G/C
   * 3' end, both strands, and a Tm of 42.
   */
  public void defaultStates() {
	  ch1.select(5);
	  ch3.select(3);
	  ch4.setState(false);//Dimer
	  ch5.setState(true);
	  ch6.setState(true);
	  ch7.setText("0-100");
	  ch8.setText("-100-0"); 
	  ch2.setText("42");
  }
  
  /**
   * The result keeps the first newline, and removeAllNonLetters drops it later. Without a newline
   * there is no header line and s is kept whole.
   */
  public String removeInfoLine(String s){//remove first line.
	  return (s.substring(Math.max(0, s.indexOf("\n", 0)), s.length()));
  }
  
  /**
   * The newline is not included in the result. Without a newline the header is empty.
   */
  public String getInfoLine(String s){//first line only.
	  return (s.substring(0, Math.max(0, s.indexOf("\n", 0))));
  }
  
  /**
   * If the prompt occurs anywhere in s, exactly the prompt's length in characters is cut from the
   * front of s.
   */
  public String removeFirstLine(String s){//remove the paste prompt.
	  String info = "Paste (control+v or apple+v) your target sequence here:";
	  if (s.indexOf(info, 0)>-1) return (s.substring(info.length(), s.length()));
	  else return s;
  }
  
  /**
   * Compacts s in place. Each character that Character.isJavaIdentifierStart accepts (letters,
   * '$', '_' and similar) is moved down to write index i, and the buffer is then cut to i.
   * Example: "AC G\n1T" becomes "ACGT". The first loop only skips the leading run, which needs no
   * moving.
   */
  public String removeAllNonLetters(String s){
	  StringBuffer x = new StringBuffer(s);
	  int i = 0;
	  for (i = 0; (i < x.length()) && Character.isJavaIdentifierStart(x.charAt(i)); i++);
	  if (i < x.length())
		  for (int j = i + 1; j < x.length(); j++)
			  if (Character.isJavaIdentifierStart(x.charAt(j)))
				  x.setCharAt(i++, x.charAt(j));
	  x.setLength(i);
	  return x.toString();
  }
  
  public class CheckBoxListener implements ItemListener {// toggles the 2nd primer field
	    public void itemStateChanged(ItemEvent e) {
	    	e.getItemSelectable();
	    	
	    	// The rules apply in order, and later ones override earlier ones. The net result is
	    	// that the field shows when neither strand is on, or when exactly one strand and the
	    	// dimer box are on. In every other case it is hidden.
	    	if ((ch5.getState()) && (ch6.getState())) {
	    		hidePPDimer();
	    	}
	    	if ((ch5.getState()) && (!ch6.getState())){
	    		if (ch4.getState()) showPPDimer();
	    	}
	    	if ((ch6.getState()) && (!ch5.getState())){
	    		if (ch4.getState()) showPPDimer();
	    	}
	    	if (!ch4.getState()){
	    		hidePPDimer();
	    	}
	    	if ((!ch6.getState()) && (!ch5.getState())){
	    		showPPDimer();
	    	}
	    }
  }
  
  /**
   * Groups the parent's widgets into small flow panels and places them on a two-column grid. The
   * widgets themselves belong to PrimoAll, and this panel only arranges them.
   */
  public static class ControlPane extends Panel{
		final PrimoAll parent;
		
		public ControlPane(PrimoAll parent){
			this.parent = parent;
			this.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;

			Panel pGC = new Panel();
			pGC.setLayout(new FlowLayout(FlowLayout.LEFT));
			pGC.add(parent.label1);
			pGC.add(parent.ch1);
			pGC.add(parent.label3);
			pGC.add(parent.ch3);
			
			Panel pTM = new Panel();
			pTM.setLayout(new FlowLayout(FlowLayout.LEFT));
			pTM.add(parent.ch9);
			pTM.add(parent.ch2);
			pTM.add(parent.label10);
			pTM.add(parent.ch14);
			
			Panel pDimer = new Panel();
			pDimer.setLayout(new FlowLayout(FlowLayout.LEFT));
			pDimer.add(parent.ch4);
			
			Panel p2pDimer = new Panel();
			p2pDimer.setLayout(new FlowLayout(FlowLayout.LEFT));
			p2pDimer.add(parent.label6);
			p2pDimer.add(parent.ch10);
			
			Panel pCopyright = new Panel();
			pCopyright.setLayout(new FlowLayout(FlowLayout.LEFT));
			pCopyright.add(parent.copyRight);
			
			Panel pRun = new Panel();
			pRun.add(parent.bn1);
			pRun.add(parent.bn3);
			pRun.add(parent.bn5);
			pRun.add(parent.bn6);
			
			Panel pStrand5 = new Panel();
			pStrand5.setLayout(new FlowLayout(FlowLayout.LEFT));
			pStrand5.add(parent.ch5);
			pStrand5.add(parent.label4);
			pStrand5.add(parent.ch7);
			
			Panel pStrand3 = new Panel();
			pStrand3.setLayout(new FlowLayout(FlowLayout.LEFT));
			pStrand3.add(parent.ch6);
			pStrand3.add(parent.label5);
			pStrand3.add(parent.ch8);
			
			Panel pPl = new Panel();
			pPl.setLayout(new FlowLayout(FlowLayout.LEFT));
			pPl.add(parent.pll);
			// Estimates Tm as length × (4·GC + 2·(100−GC)) / 100 in integer arithmetic. Example:
			// length 10 at 60% GC gives 10·(240+80)/100 = 32.
			parent.plt.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e){}
				public void keyReleased(KeyEvent e){
					if ((parent.plt.getText() != null) && (parent.plt.getText().trim().length()>0)){
						int dim = new Integer(parent.plt.getText());
						int GC = new Integer(parent.ch1.getSelectedItem());
						parent.ch2.setText(new Integer(dim * (4*GC+2*(100-GC))/100).toString());
					}
				}
				public void keyTyped(KeyEvent e){}					
			});
			pPl.add(parent.plt);
			pPl.add(parent.nPrs);
			// The items run from "1" to "20". Selecting index 3 shows "4", which matches the
			// starting value of numPrimers.
			for (int i=1; i<21; i++) parent.nPrsc.add(new Integer(i).toString());
			parent.nPrsc.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					String tmp = parent.nPrsc.getSelectedItem();
					parent.numPrimers = new Integer(tmp);
				}
			});
			parent.nPrsc.select(3);
			pPl.add(parent.nPrsc);
			
			Panel pDeg = new Panel();
			pDeg.setLayout(new FlowLayout(FlowLayout.LEFT));
			pDeg.add(parent.mdl);
			// c is the whole part of log base 4 of the degeneracy, and the random length shown is
			// c. Example: 4000 gives 1000, 250, 62, 15, 3, so c=5 and index 3 is selected, which
			// shows "5". c stops at 11, the longest length listed.
			parent.mdt.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e){}
				public void keyReleased(KeyEvent e){
					if ((parent.mdt.getText() != null) && (parent.mdt.getText().trim().length()>0)){
						int tmp = new Integer(parent.mdt.getText());
						
						int c = 0;
						while (tmp>=4) {
							tmp /= 4;
							c++;
						}
						if (c>11) c=11;
						if (c>1) parent.rsc.select(c-2);
					}
				}
				public void keyTyped(KeyEvent e){}				
			});
			pDeg.add(parent.mdt);
			
			Panel pRL = new Panel();
			pRL.setLayout(new FlowLayout(FlowLayout.LEFT));
			pRL.add(parent.rsl);
			// Random lengths run from "2" to "11", so a length L sits at index L−2. Index 4 shows
			// "6".
			for (int i=2; i<12; i++) parent.rsc.add(new Integer(i).toString());
			parent.rsc.select(4);
			// Sets the degeneracy to 4^length, rounded down to whole thousands once it exceeds
			// 1000. Example: length 6 gives 4096, shown as 4000. Length 5 gives 1024, shown as
			// 1000. Length 4 gives 256, which stays as is.
			parent.rsc.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					String tmp = parent.rsc.getSelectedItem();
					int rs = new Integer(tmp);
					int md = 1;
					for (int i=0; i<rs; i++) {
						md *= 4;
					}	
					if (md >1000) {
						int md1 = md/1000;
						md = md1*1000;
					}
					parent.mdt.setText(new Integer(md).toString());
					
				}
			});
			pRL.add(parent.rsc);
			
			Panel pAP = new Panel();
			pAP.setLayout(new FlowLayout(FlowLayout.LEFT));
			pAP.add(parent.apl);
			parent.apc.add("5'");
			parent.apc.add("3'");
			pAP.add(parent.apc);

			
			// Strand ranges fill row 0, Tm and GC row 1, the dimer controls row 2, length and
			// anchor row 3, degeneracy and random length row 4, and credit and buttons row 5.
			c.gridx=0; c.gridy=0; 
			this.add(pStrand5, c);
			c.gridx=1;
			this.add(pStrand3, c);
			c.gridx=0; c.gridy=1;
			this.add(pTM, c);
			c.gridx=1;
			this.add(pGC, c);
			c.gridx=0; c.gridy=2; this.add(pDimer, c);
			c.gridx=1; this.add(p2pDimer, c);
			c.gridx=0; c.gridy=3; this.add(pPl, c);
			c.gridx=1; c.gridy=3; this.add(pAP, c);
			c.gridx=0; c.gridy=4; this.add(pDeg, c);
			c.gridx=1; c.gridy=4; this.add(pRL, c);
			
			c.gridx=0; c.gridy=5; this.add(pCopyright, c);
			c.gridx=1; c.gridy=5; this.add(pRun, c);
		}
	}
    /**
     * One search. The UI thread creates it, start begins run on its own thread, and stop asks that
     * thread to end. It keeps its own symmetric copy of the score matrix and the working lists for
     * the entry being processed.
     */
    public class DesignP implements Runnable{
    	Thread runner;
    	/**
    	 * volatile so that a stop called from the UI thread is seen by the running loop.
    	 */
    	volatile boolean shouldRun = false;
    	// The entries read by the getQuery before this search, which a later Go does not change.
    	String[] multi_inputs = PrimoAll.multi_inputs, infos = PrimoAll.infos;
    	
      	/**
      	 * Fills matrix before the thread starts, because every score method reads it. While runner
      	 * is set, a second call does nothing.
      	 */
      	public synchronized void start(){
    		if (runner == null){
    			runner = new Thread(this);
    			shouldRun = true;
    			for (int i=0; i<ScoreMatrix.seq.length(); i++){
    				for (int j=0; j<=i; j++) {
    					matrix[i][j] = ScoreMatrix.matrix[i][j];
    					matrix[j][i] = matrix[i][j];
    				}
    			}
    			runner.start();
    		}
    	}
    	
    	/**
    	 * Clearing runner lets a later start on this same object begin a new thread.
    	 */
    	public void stop(){
    		shouldRun = false;
    		runner = null;
    	}
    	
    	/**
    	 * Fills matrix without starting a thread, for callers that only need AT or the Tm methods.
    	 */
    	public void init(){
  			for (int i=0; i<ScoreMatrix.seq.length(); i++){
				for (int j=0; j<=i; j++) {
					matrix[i][j] = ScoreMatrix.matrix[i][j];
					matrix[j][i] = matrix[i][j];
				}
			}
    	}

    	int index, queryIndex;
    	final int ktLengthDefault = 16;
    	int ktLength = ktLengthDefault;
    	final int mmatchDefault = 2;
    	int mmatch = mmatchDefault;
    	/**
    	 * Indexed by the codes from toInd, 0 to 15. start and init copy it from the lower triangle
    	 * of ScoreMatrix.matrix and mirror it, so matrix[i][j]==matrix[j][i].
    	 */
    	int[][] matrix = new int[ScoreMatrix.seq.length()][ScoreMatrix.seq.length()];
    	String query = null;
    	
    	MyLinkedList list1 = new MyLinkedList();
    	MyLinkedList list2 = new MyLinkedList();
    	MyLinkedList list3 = new MyLinkedList();
    	
		private final int minLength = 12;
		private final int maxLength = 60;
		private final int maxNumInList = 20;
		/**
		 * Passed to calTM as the concentration and primer concentration terms. Both values enter
		 * there only through natural logarithms.
		 */
		private final double cationC = 0.05;
		private final double primerC = 0.0000002;
		/**
		 * For each anchor j, the value 1 − e^(−survivors/entries) that findAll computes. printList
		 * shows it as "% Match".
		 */
		private double[] pAmplified;
    	
    	/**
    	 * Maps each IUPAC letter to its index, with A,C,G,T at 0 to 3. Any other character, lower
    	 * case included, becomes −1, which the scoring loops skip.
    	 */
    	public int[] toInd(String s){
    		int i = -1;
    		int len = s.length();
    		int[] inds = new int[len];
    		char c = 'X';
    		
    		for (int j=0; j<len; j++){
    			c = s.charAt(j);
    			
    			switch (c){
    			  case 'A': i = 0; break;
    			  case 'C': i = 1; break;
    			  case 'G': i = 2; break;
    			  case 'T': i = 3; break;
    			  case 'U': i = 4; break;
    			  case 'M': i = 5; break;
    			  case 'R': i = 6; break;
    			  case 'W': i = 7; break;
    			  case 'S': i = 8; break;
    			  case 'Y': i = 9; break;
    			  case 'K': i = 10; break;
    			  case 'V': i = 11; break;
    			  case 'H': i = 12; break;
    			  case 'D': i = 13; break;
    			  case 'B': i = 14; break;
    			  case 'N': i = 15; break;
    			  default: i = -1;
    			}
    			
    			inds[j] = i;
    		}
    		return inds;
    	}
    	
    	/**
    	 * Every row is cut to the length of the first string, so shorter later strings would
    	 * overrun.
    	 */
    	public int[][] toInd(String[] k){
    		int[][] inds = new int[k.length][k[0].length()];
    		
    		for (int i=0; i<k.length; i++){
    			for (int j=0; j<k[0].length(); j++) inds[i][j] = toInd(k[i])[j];
    		}
    		return inds;
    	}
    	
    	/**
    	 * Returns every window of ktLength characters. When l is no longer than ktLength, it
    	 * returns l alone and sets ktLength to l's length, and that change persists for later
    	 * calls.
    	 */
    	public String[] ktuples(String l){
    		int len = l.length() - ktLength + 1;
    		if (l.length()<ktLength) len = 1;
    		String[] tups = new String[len];
    		if (l.length() <= ktLength) {
    			ktLength = l.length();
    			tups[0] = l;
    		}
    		else {
    			for (int i=0; i<l.length()-ktLength+1; i++){
    				tups[i] = l.substring(i, i+ktLength);
    			}
    		}
    		return tups;
    	}
    	
    	/**
    	 * Sums the matrix scores position by position. It stops early once i−cum exceeds mmatch−1,
    	 * and it accepts when ktLength−cum ≤ mmatch. With the defaults, that allows at most 2
    	 * missing score points over 16 positions.
    	 */
    	public boolean align(int[] a, int[] b){
			int cum = 0;
    		for (int i=0; i<a.length; i++){
    			if ((a[i]>-1) && (b[i]>-1))cum += matrix[a[i]][b[i]];
    			if ((i - cum)>(mmatch-1)) i = a.length;//too many mismatches, stop
    		}
    						
    		return ((ktLength - cum) < (mmatch+1));
    	}
    	
    	/**
    	 * Returns true at the first window of a that aligns with b. It returns false when a is
    	 * shorter than b.
    	 */
    	public boolean align(String a, int[] b){
    					boolean ans = false;
    					if (a.length()<b.length) return ans;
    					String[] tups = ktuples(a);
    					for (int i=0; i<tups.length; i++){
    						int[] tup = toInd(tups[i]);
    						ans = align(tup, b);
    						if (ans) {
    							return ans;
    						}
    					}
    					return ans;
    				}
    	
    	/**
    	 * Reverse complement over IUPAC codes. Example: "ACGN" gives "NCGT". Spaces keep their
    	 * mirrored position, and any other unmapped character makes the whole result null.
    	 */
    	public String RC(String p){
    			int invalid = 0;
    			MyHashMap2 m = new MyHashMap2();
    			m.put("A", "T");m.put("C", "G");m.put("G", "C");m.put("T", "A");m.put("U", "A");
    			m.put("M", "K");m.put("R", "Y");m.put("W", "W");m.put("S", "S");m.put("Y", "R");m.put("K", "M");
    			m.put("V", "B");m.put("H", "D");m.put("D", "H");m.put("B", "V");m.put("N", "N");
    			p.trim();
    			String p1 = p.toUpperCase();
    			char[] p_array = p1.toCharArray();
    			char[] rcchar = new char[p1.length()];
    			char[] dummy = new char[1];

    			for (int j=0; j<p1.length(); j++){
    				dummy[0] = p_array[j];
    				if (new String(dummy).equals(" ")) rcchar[p1.length()-1-j] = ' ';
    				else if (m.containsKey(new String(dummy))) rcchar[p1.length()-1-j] = m.get(new String(dummy)).toCharArray()[0];
    				else invalid = 1;
    			}
    			if (invalid != 0) return null;
    			else return new String(rcchar);
    		}
    	
    	/**
    	 * The formula is whatever ch14 shows when the call is made, so a change in the menu during
    	 * a search takes effect on the next call.
    	 */
    	public int AT(String k){
    		int i = 0;
    		if (ch14.getSelectedItem().equals("AT2 CG4")) i = AT1(k);
    		if (ch14.getSelectedItem().equals("Nearest N")) i = calTM(k, cationC, primerC);
    		return i;
    		}
    	 
    	public int AT1(String p){// 2 per A/T, 4 per G/C, averaged for degenerate codes
			int invalid = 0;
			double tm;
			MyHashMapA m = new MyHashMapA();
			m.put("A", new Double(2)); m.put("C", new Double(4)); m.put("G", new Double(4)); m.put("T", new Double(2));
			m.put("U", new Double(2));
			m.put("M", new Double(3)); m.put("R", new Double(3)); m.put("W", new Double(2)); m.put("S", new Double(4));
			m.put("Y", new Double(3)); m.put("K", new Double(3)); 
			m.put("V", new Double(3.3)); m.put("H", new Double(2.7)); m.put("D", new Double(2.7)); m.put("B", new Double(3.3)); 
			m.put("N", new Double(3));
			p.trim();
			String p1 = p.toUpperCase();
			char[] p_array = p1.toCharArray();
			tm = 0;
			char[] dummy = new char[1];
			// Spaces are skipped. Example: "ACGT" gives 2+4+4+2 = 12. Any unmapped letter sets the
			// total to 0, and the sum is then truncated to an int.
			for (int j=0; j<p1.length(); j++){
				dummy[0] = p_array[j];
				if (new String(dummy).equals(" ")) continue;
				if (m.containsKey(new String(dummy))) tm += m.get(new String(dummy)).doubleValue();
				else invalid = 1;
			}
			if (invalid != 0) tm = 0;
			return (int) tm;
		}
    	
    	public double calDeltaH(String s){
    		return calDelta(s, "H", calInit((s), "H"));
    	}
    	
    	public double calDeltaS(String s){
    		return calDelta(s, "S", calInit((s), "S"));
    	}
    	
    	/**
    	 * Averages the A,C,G,T terms in h or entr, weighted by the matrix row of the sequence's
    	 * last code. For a plain base with a single nonzero entry in its row, this is just that
    	 * base's term.
    	 */
    	public double calInit(String s, String c){
    		int[] g = new int[4];
    		    		
    		int tot = 0;
    		int[] a = toInd(s);
    		for (int j=0; j<4; j++) {
    			g[j] = matrix[a[s.length()-1]][j];
    			tot += g[j];
    		}
    		
    		double[] h = {2.3, 0.1, 0.1, 2.3};
    		double[] entr = {4.1, -2.8, -2.8, 4.1};
    		double ini = 0;
    		for (int j=0; j<4; j++){
    			if (c.equals("H")) ini += g[j]*h[j];
    			if (c.equals("S")) ini += g[j]*entr[j];
    		}
    		return ini/tot;
    		}
    	
    	/**
    	 * Adds the salt correction 0.368·N·ln(c), where N is the sequence length.
    	 */
    	public double calDeltaS(String s, double c){
    		return calDeltaS(s) + 0.368*s.length()*Math.log(c);
    	}
    	
    	/**
    	 * Tm = 1000·ΔH / (ΔS + 1.987·ln(primC/degeneracy)) − 273.15, rounded. Higher degeneracy
    	 * lowers the effective concentration of each variant and so lowers Tm.
    	 */
    	public int calTM(String s, double conc, double primC){
    		int TM = (int) Math.round(1000*calDeltaH(s)/
    				(calDeltaS(s, conc)+1.987*Math.log(primC/degen(s)))
    				-273.15);
    		return TM;
    	}
    	
    	/**
    	 * Multiplies, over all positions, the sum of the first four matrix entries in each code's
    	 * row. Example: if each plain base's row sums to 1 and N's to 4, then "ANA" gives 4.
    	 */
    	public double degen(String p){
    		double result = 1; int b = 0;
    		int[] a = toInd(p);//transform p.
    		for (int i=0; i<a.length; i++){
    			b = 0;
    			for (int j=0; j<4; j++){
    				b += matrix[a[i]][j];
    			}
    			result = result*b;
    		}
    		return result;
    	}
    	
    	public double calDelta(String p, String c, double init){
    		double[] dhd = calDeltai(p, c);
    		return calDelta(dhd, init);
    	}
    	
    	public double calDelta(double[] dHs, double init){
    		double dh = init;
    		for (int i=0; i<dHs.length; i++) dh += dHs[i];
    		return dh;
    	}
 
    	/**
    	 * One nearest-neighbour term for each adjacent pair, so a sequence of length n gives n−1
    	 * terms.
    	 */
    	public double[] calDeltai(String p, String c){
   		    		
    		int[] b = toInd(p);
    		double[] result = new double[p.length()-1]; 		    		
    		for (int i=0;i<p.length()-1;i++) result[i] = calDeltai(b[i], b[i+1], c);
    		return result;
    	}

    	/**
    	 * Averages the nearest-neighbour table over all plain-base pairs that the two codes allow,
    	 * weighted by their matrix rows. When each row has a single nonzero entry, the weights
    	 * cancel and the result is exactly that one table cell.
    	 */
    	public double calDeltai(int first, int last, String c){
    		double result = 0;
    		int[] gtot = new int[4];
    		int[] ltot = new int[4];
    		int gsum = 0, lsum = 0;
    		for (int i=0; i<4; i++) {
    			gtot[i] = matrix[first][i];
    			gsum += gtot[i];
    			ltot[i] = matrix[last][i];
    			lsum += ltot[i];
    		}
    		for (int i=0; i<4; i++){
    			for (int j=0; j<4; j++){
    				if (c.equals("H")) result += (gtot[i]*ScoreMatrix.nnHMatrix[i][j]*ltot[j]);
    				if (c.equals("S")) result += (gtot[i]*ScoreMatrix.nnSMatrix[i][j]*ltot[j]);
    			}
    		}
    		return result/gsum/lsum;
    	}
	    
	    /**
	     * Performs the same in-place compaction as the applet's method of the same name, applied
	     * to this thread's strings.
	     */
	    public String removeAllNonLetters(String s){
			StringBuffer x = new StringBuffer(s);
		    int i = 0;
			for (i = 0; (i < x.length()) && Character.isJavaIdentifierStart(x.charAt(i)); i++);
		    if (i < x.length())
		      for (int j = i + 1; j < x.length(); j++)
				if (Character.isJavaIdentifierStart(x.charAt(j)))
				  x.setCharAt(i++, x.charAt(j));
		    x.setLength(i);
		    return x.toString();
			}	 
		
		/**
		 * Slides the reverse primer's complement across the last 10 bases of fwdPrimer. A dimer is
		 * reported when matches outnumber mismatches and the anchor bases agree, or whenever the
		 * last base of fwdPrimer equals the first base of the complement. Both sequences must be
		 * at least 10 long, and revPrimer must hold IUPAC codes only, otherwise the result is false.
		 */
		public boolean ppDimer(String fwdPrimer, String revPrimer){
			int ctrF = 0, ctrMatch = 0;
			boolean ans = false;
			String rcprobeR = RC(revPrimer);
			if ((rcprobeR != null) && (fwdPrimer.length()>=10) && (rcprobeR.length()>=10)){
				// For a shift i, compares fwdPrimer[len−1−i .. len−2] with the first i bases of
				// the complement. Example: i=3 compares fwd[len−4], fwd[len−3] and fwd[len−2] with
				// rc[0..2], and also requires fwd[len−4]==rc[0].
				for (int i=0; i<10; i++){
					ctrMatch = 0;
					ctrF = 0;
					for (int j=0; j<i; j++){// Shift i bases.
						if (fwdPrimer.charAt(fwdPrimer.length()+j-1-i) == rcprobeR.charAt(j)) ctrMatch++;
						else ctrF++;
					}
					if ((ctrMatch > ctrF) && (fwdPrimer.charAt(fwdPrimer.length()-1-i) == rcprobeR.charAt(0))){
						ans = true;
					}
					if ((i==0) && (fwdPrimer.charAt(fwdPrimer.length()-1) == rcprobeR.charAt(0))) ans = true;
				}
			}
			return ans;
		}
		
		/**
		 * Walks from the end, so removing an item does not move the items still to be visited.
		 */
		public MyLinkedList ppDimer(MyLinkedList list, String revPrimer){
			Object o = null;
			int listSize = list.size();
			for (int i=listSize-1; i>-1; i--){
				o = list.get(i);
				if (ppDimer(o.toString(), revPrimer)) list.remove(o.toString());
			}
			return list;
		}
		
		/**
		 * Level thresholds are High=2, Medium=1 and Low=0. Any other text leaves the threshold at
		 * 0. Only table entries at or below the threshold are checked, against the
		 * dataStringL-long windows that end 0, 1 or 2 bases before the 3' end.
		 */
		public boolean matchBg(String fwdPrimer, String specificity){
			boolean ans = false;
			String p = null;
			int compare = 0;
			
			if (specificity.equals("High")) compare=2;
			if (specificity.equals("Medium")) compare=1;
			if (specificity.equals("Low")) compare=0;
			
			for (int i=0; i<data.length-1; i+=2){
					p = data[i];
					if (new Integer(data[i+1]).intValue() <= compare) {
					for (int j=0; j<3; j++){//0,1,2 offsets on primers
							if (fwdPrimer.substring(fwdPrimer.length()-dataStringL-j, fwdPrimer.length()-j).equals(p)){
								ans = true;
								}
							}
					}
			}			
			return ans;
		}
		
		/**
		 * A primer is dropped when either it or its reverse complement matches the background.
		 */
		public MyLinkedList checkBg(MyLinkedList list, String specificity){
			Object o = null;
			int listSize = list.size();
			for (int i=listSize-1; i>-1; i--){
				o = list.get(i);
				if (matchBg(o.toString(), specificity)) list.remove(o.toString());
				else if (matchBg(RC(o.toString()), specificity)) list.remove(o.toString());
			}
			return list;
		}
		
		/**
		 * G, C and S count as 1, two-base codes as 0.5 and three-base codes as 0.33 or 0.67. The
		 * total is truncated to a percentage. Example: "GCAT" gives 2·100/4 = 50.
		 */
		public int percentGC(String word){
			MyHashMapA m = new MyHashMapA();
			m.put("G", new Double(1));m.put("C", new Double(1));
			m.put("M", new Double(.5));m.put("R", new Double(.5));m.put("S", new Double(1));
			m.put("Y", new Double(.5));m.put("K", new Double(.5)); 
			m.put("V", new Double(.67));m.put("H", new Double(.33));m.put("D", new Double(.33));m.put("B", new Double(.67));
			m.put("N", new Double(.5));
			char[] array = word.toCharArray();
			double gc = 0;
			char[] dummy = new char[1];
			for (int j=0; j<word.length(); j++){
				dummy[0] = array[j];
				if (m.containsKey(new String(dummy))) gc += m.get(new String(dummy)).doubleValue();
				}
			return (int) (gc*100/word.length());
		}
		
		/**
		 * Scores the tail of addSeq against the code with the matrix and requires the sum to equal
		 * the code's length. Example: "SS" compares the last two bases, one position at a time.
		 */
		public boolean endsWith(String addSeq, String a){
			String s = null;
			int ans = 0;
			if ((a.equals("any")) || (a == null)) return true;
			else if ((addSeq.length()>=a.length()) || (a.length()<=0)){
				s = addSeq.substring(addSeq.length()-a.length(), addSeq.length());
				int[] ss = toInd(s);
				int[] as = toInd(a);
				for (int i=0; i<ss.length; i++)
					if ((ss[i]>-1) && (as[i]>-1)) ans += matrix[ss[i]][as[i]];
				return (ans == a.length());
			} else return false;
		}
			
    	/**
    	 * innerL+1 equals outerL, so the inner loop runs once and every candidate is exactly as
    	 * long as the value in plt. A start i is used only while i+length < maxPosition. Example:
    	 * length 10 with range 0 to 30 gives starts 0 to 19.
    	 */
    	public MyLinkedList findSinglePrimers(String target, boolean dimerCheck, 
    			int maxPosition, int minPosition, int percentGCTarget, boolean boolGC, int meltTM,
    			boolean boolTXtome, String threeEndCode, boolean boolThreeEnd){
    		MyLinkedList list = new MyLinkedList();
    		int innerL = (new Integer(plt.getText())).intValue()-1;
    		int outerL = innerL+1;
    		int percentGC = 0;

    		String newString = null;
    		
    		for (int i=minPosition; i<maxPosition; i++){
    			for (int j=innerL; j<outerL; j++){
    				if (j+i+1 < maxPosition) {   					
    					newString = target.substring(i, i + j +1);
    					if (boolGC) percentGC = percentGC(newString);
    					// The GC test is strict. A target of 60 accepts 56 to 64.
    					if (!boolGC || ((percentGC > (percentGCTarget-5)) && (percentGC < (percentGCTarget+5)))){
    					if (!boolThreeEnd || endsWith(newString, threeEndCode)) list.add(newString);
    					}
    				}
    			}
    		}
    		return list;
    		}
    	
    	/**
    	 * Degeneracy is truncated to an int, and % Match is pAmp[i]·100 truncated. Row i of the
    	 * list uses entry i of pAmp.
    	 */
    	public String printList(MyLinkedList list, String h, double[] pAmp){
    		String result = "Direction\tTm\tPrimer (5'->3')\tDegeneracy\t% Match";
    		    		
    		Object o = null;
    		if (list.size()==0) result = "No " + h + " primers found.";
    		else for (int i=0; i<list.size(); i++){
    			o = list.get(i);
    			if (h.equals("Reverse")) result = (result + "\n" + h + "\t" +
    					AT(o.toString()) + "\t" + o.toString() + 
    					"\t" + (int) degen(o.toString())
						+ "\t" + (int) (pAmp[i]*100));
    			else result = result + "\n" + h + " \t" + AT(o.toString()) + 
					"\t" + o.toString() + "\t" + (int) degen(o.toString())
					+ "\t" + (int) (pAmp[i]*100);
    		}
    		return result + "\n\n";
    	}
    	
    	/**
    	 * Forward positions are the index of the primer in s. Reverse positions are the index of
    	 * the primer's reverse complement in s plus its length. A primer not found in s gives an
    	 * index of −1.
    	 */
    	public String printList(MyLinkedList list, String s, String h){
    		String result = "Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')";
    		Object o = null;
    		if (list.size()==0) result = "No "+ h + " primers found.";
    		else for (int i=0; i<list.size(); i++){
    			o = list.get(i);
    			if (h.equals("Reverse")) result = result + "\n" + h + "\t" 
    				+ (s.indexOf(RC(o.toString()), 0)+o.toString().length())+ 
    				"\t" + AT(o.toString()) + "\t" + o.toString();
    			else result = result + "\n" + h + " \t" + s.indexOf(o.toString(), 0) + 
    			"\t" + AT(o.toString()) + "\t" + o.toString();
    		}
    		return result + "\n\n";
    	}
    	
    	/**
    	 * A non-blank info line is written first as a ">" header. A blank one is written as an
    	 * empty line.
    	 */
    	public String printList(MyLinkedList list, String s, String h, String info){
    		String result = "";
    		if (info.trim().length()>0) result = ">" + info + "\n" + 
    			printList(list, s, h);
    		else result = "\n" + printList(list, s, h);
    		return result;
    	}
    	
    	/**
    	 * Reads the list in pairs, forward then reverse. Product length = reverse position −
    	 * forward position + 1. Example: forward at 5 and a reverse complement found at 100 with
    	 * length 20 give 120−5+1 = 116.
    	 */
    	public String printPairList(MyLinkedList list, String s){
    		String result = "Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')\tProduct Length"; 
    		String tmp = "";
    		Object o = null;
    		if (list.size()==0) result = "No paired primers found.\n";
    		else for (int i=0; i<list.size(); i++){
    			o = list.get(i);
    			tmp = o.toString();
    			o = list.get(++i);
    			result = result + "\nForward \t" + s.indexOf(tmp, 0) + "\t" + AT(tmp) + "\t" + tmp + "\t" + 
    			(s.indexOf(RC(o.toString()), 0)+o.toString().length()-s.indexOf(tmp, 0)+1);
    			result = result + "\nReverse\t" + (s.indexOf(RC(o.toString()), 0)+o.toString().length())+ 
				"\t" + AT(o.toString()) + "\t" + o.toString() + "\t ";
    			result = result + "\n";
    		}
    		return result + "\n";
    	}
    	
    	public String printPairList(MyLinkedList list, String s, String info){
    		String result = "";
    		if (info.trim().length()>0) result = ">" + info + "\n" + 
    			printPairList(list, s);
    		else result = "\n" + printPairList(list, s);
    		return result;
    	}
    	
    	/**
    	 * Counts occurrences, overlapping ones included, by moving one character past each hit.
    	 * Example: "a\tb\tc" with "\t" gives 2.
    	 */
    	public int count(String string, String s) {
    		  int ans = -1;
    		  int first = 0;
    		  while (first > -1){
    		  first = string.indexOf(s, 0);
    		  ans ++;
    		  if (first > -1) string = string.substring(first+1);
    		  }
    		  return ans;
    		}
    	
    	/**
    	 * list holds the candidates of all entries one after another, and vs holds each entry's
    	 * count in that same order. Each anchor starts again from the full list and counts. For
    	 * j=0 the list passed in is trimmed directly, and later anchors restore it from list0.
    	 */
    	public MyLinkedList findAll(MyLinkedList list, VectorStr vs, String ap, int deg){ 
	    		MyLinkedList tmpList = new MyLinkedList();
	    		MyLinkedList list0 = new MyLinkedList();
	    		int numElements = list.size();
	    		pAmplified = new double[numPrimers];
	    		if (numElements>0){
	    			int[] vs1 = new int[vs.size()];
	    			for (int j=0; j<vs1.length; j++) {
	    				vs1[j] = new Integer(vs.get(j)).intValue();
	    			}

	    			String[] ap1 = findAnchor(list, vs1, ap, deg);
	    			
	    			for (int i=0; i<list.size(); i++) list0.add(list.get(i));
	    			for (int j=0; j<ap1.length; j++) {
	    				if (j>0) {
	    					list = new MyLinkedList();
		    				for (int i=0; i<list0.size(); i++) list.add(list0.get(i));
		    				for (int j1=0; j1<vs.size(); j1++) vs1[j1] = new Integer(vs.get(j1)).intValue();
	    				}
	    				if (ap1[j] != null) {
	    					// Walks entries and candidates from the back together. Each removal
	    					// lowers that entry's count, so vs1 stays in step with what remains in
	    					// list. The inner loop bound is fixed when the loop starts.
	    					int ctr = list.size()-1;
	    					for (int k1=vs1.length-1; k1>-1; k1--){
	    						if (vs1[k1]>0) for (int i1=vs1[k1]-1; i1>-1; i1--){
	    							if (!matchAnchor(list.get(ctr), ap1[j], ap)){
	    								list.remove(ctr);
	    								vs1[k1]--;
	    							}
	    							ctr--;
	    						}
	    					}
	    					// Example: 6 surviving candidates across 3 entries give 1 − e^(−2) ≈
	    					// 0.86.
	    					pAmplified[j] = 1.0-Math.exp(-1.0*list.size()/vs.size());
	    					if (list.size()>0) tmpList.add(findAll(list, vs1, ap, deg));
	    				}
	    			}
	    		}
	    		return tmpList;
    	}
    	
    	/**
    	 * Builds the consensus one position at a time, with the degeneracy limit that getDegAti
    	 * allows at that position.
    	 */
    	public String findAll(MyLinkedList list, int[] vs, String ap, int deg){
    		int[] degAti = getDegAti((list.get(0)).length(), ap, deg);

    		String a = "";
    		for (int i=0; i<degAti.length; i++) {
    			a = a + consen(list, vs, i, degAti[i]);
    		}
    		return a;
    	}

    	/**
    	 * The anchor length is the primer length minus 1.32·deg, truncated. Example: length 10
    	 * with deg 5 gives 3. When that length is not positive, every slot stays null and findAll
    	 * makes no primer.
    	 */
    	public String[] findAnchor(MyLinkedList list, int[] vs, String ap, int deg){
    		String[] ap1 = new String[numPrimers];
    		int len = (int) (list.get(0).length()-1.32*deg);
    		int ctr = 0;
    		MyHashMapA hm = new MyHashMapA();
    		if (len>0){
    			for (int i1=0; i1<vs.length; i1++){
    		MyHashMapA hm1 = new MyHashMapA();
    			for (int i=0; i<vs[i1]; i++) {
    			String ob = list.get(ctr);
    			ctr++;
    			if (ap.equals("5'")) ob = ob.substring(0, len);
    			if (ap.equals("3'")) ob = ob.substring(ob.length()-len, ob.length());
    			// Duplicates within one entry are dropped here, so the shared counter counts how
    			// many entries contain the anchor, not how many candidates do.
    			if (!hm1.containsKey(ob)){
    				hm1.put(ob, new Double(1));
    				};
    			}
    			for (int i=0; i<hm1.keys.size(); i++){
    				if (!hm.containsKey(hm1.keys.get(i))) hm.put(hm1.keys.get(i), new Double(1));
    				else hm.put(hm1.keys.get(i), new Double(1+hm.get(hm1.keys.get(i)).doubleValue()));
    			}
    		}
    			
    			String[] keys = new String[hm.keys.size()];
    			int[] values = new int[hm.keys.size()];
    			for (int i=0; i<hm.keys.size(); i++) {
    				keys[i] = hm.keys.get(i);
    				values[i] = hm.get(keys[i]).intValue();
    			}
    			// Orders the anchors by descending entry count. Only the first numPrimers of them
    			// are returned.
    			for (int i=0; i<hm.keys.size(); i++)
    				for (int i1=i; i1<hm.keys.size(); i1++) {
    					if (values[i]<values[i1]){
    						String tmpS = keys[i];
    						keys[i] = keys[i1];
    						keys[i1] = tmpS;
    						int tmpV = values[i];
    						values[i] = values[i1];
    						values[i1] = tmpV;
    					}
    				}
    			for (int i=0; i<Math.min(ap1.length, keys.length); i++) ap1[i] = keys[i];
    		}    		
    		return ap1;
    	}

    	/**
    	 * Compares the anchor with the same number of characters at the chosen end of ob. A null
    	 * anchor never matches.
    	 */
    	public boolean matchAnchor(String ob, String ap, String ant){
    		boolean b = false;
    		if (ap != null){
    			String obS = ob;
    			if (ant.equals("5'")) obS = obS.substring(0, ap.length());
    			if (ant.equals("3'")) obS = obS.substring(obS.length()-ap.length(), obS.length());    		
    			if (obS.equals(ap)) b = true;
    		}
    		return b;
    	}
    	
    	/**
    	 * Votes only on A, C, G, T and U, with U counted as T. Other codes in a candidate add
    	 * nothing. The 3' end choice from getCombo decides whether the last two positions may stay
    	 * degenerate.
    	 */
    	public String consen(MyLinkedList list, int[] vs, int length, int deg){//voting

				String consen = "N"; 
				if (list.size()>0){
				int ol = list.get(0).length();
				String[] ob = getCombo();
				String check3end = ob[1];
				// A position allowed degeneracy 4 becomes "N" unless it is one of the last two
				// positions. The last position also becomes "N" when the 3' choice is "any", and
				// the second-to-last does unless the choice is "SS".
				if ((deg == 4) && (length<ol-2)) consen = "N"; 					
				else if ((deg == 4) && (check3end.equals(threeEnd[0])) && (length == ol-1)) consen = "N";
				else if ((deg == 4) && (!check3end.equals(threeEnd[4])) && (length == ol-2)) consen = "N";
				else {
					double[] ctr = new double[4];
					String obj = null;
					int ctr1 = 0;
					
					for (int c=0; c<vs.length; c++){
						
						// Weights each entry equally, 1/entries in total, however many candidates
						// it has. Example: with 2 entries holding 4 and 1 candidates, each
						// candidate adds 0.125 or 0.5. An entry with no candidates adds nothing.
						double samplesSize = 1/(double) vs[c] / vs.length;
						for (int i=0; i<vs[c]; i++) {
							obj = list.get(ctr1).substring(length, length+1);
							if (obj.equals("A")) ctr[0] += samplesSize;
							else if (obj.equals("C")) ctr[1] += samplesSize;
							else if (obj.equals("G")) ctr[2] += samplesSize;
							else if (obj.equals("T")) ctr[3] += samplesSize;
							else if (obj.equals("U")) ctr[3] += samplesSize;
							ctr1++;
						}
					}
					consen = getCons(deg, ctr);
				}
				}
				
				return consen;
			}
    	
    	/**
    	 * Keeps up to deg bases whose vote share is above 10% of the total, taking the largest
    	 * first. Example: A .6, G .35, C .05 with deg 3 keeps A and G, which becomes "R". If no
    	 * base passes, the position is an empty string.
    	 */
    	public String getCons(int deg, double[] a){
    		String b = "";
    		// sortby reorders a in place, so a[i] below is the i-th largest vote and ind[i] is the
    		// base it belongs to.
    		int[] ind = sortby(a);
    		double total = 0;
    		for (int i=0; i<4; i++) total += a[i];

    		for (int i=0; i<deg; i++){
    			if (a[i] >0.1*total)
    				b = b +  ScoreMatrix.seq.substring(ind[i], ind[i]+1);
    		}

    		if (b.length()>1) b = degCodes(b);
    		return b;
    	}

    	/**
    	 * The letters are first put in A,C,G,T order, so the pairs and triples match the IUPAC
    	 * codes whatever order they came in.
    	 */
    	public String degCodes(String s){
    		String a = "";
    		if (s.indexOf("A", 0)>-1) a += "A";
    		if (s.indexOf("C", 0)>-1) a += "C";
    		if (s.indexOf("G", 0)>-1) a += "G";
    		if (s.indexOf("T", 0)>-1) a += "T";
    		if (a.equals("AC")) a = "M";
    		else if (a.equals("AG")) a = "R";
    		else if (a.equals("AT")) a = "W";
    		else if (a.equals("CG")) a = "S";
    		else if (a.equals("CT")) a = "Y";
    		else if (a.equals("GT")) a = "K";
    		else if (a.equals("ACG")) a = "V";
    		else if (a.equals("ACT")) a = "H";
    		else if (a.equals("AGT")) a = "D";
    		else if (a.equals("CGT")) a = "B";
    		
    		return a;
    	}
    	
        /**
         * Exchange sort in descending order. It moves vect and the index array together, so ind[i]
         * is the original position of the i-th largest value.
         */
        public int[] sortby(double[] vect){
        	int ind[] = new int[vect.length];
        	for (int i=0; i<vect.length; i++) ind[i] = i;
        	
        	for (int i=0; i<vect.length; i++)
				for (int i1=i; i1<vect.length; i1++) {
					if (vect[i]<vect[i1]){
						double tmpV = vect[i];
						vect[i] = vect[i1];
						vect[i1] = tmpV;
						int tmpS = ind[i];
						ind[i] = ind[i1];
						ind[i1] = tmpS;
					}
				}
    	
		return ind;
    	}
        
        /**
         * With a 5' anchor, the allowed degeneracy rises toward the 3' end. Example: length 10 and
         * deg 5 give 1 at positions 0 to 2, 2 at 3 to 4, 3 at 5 to 6 and 4 at 7 to 9. A 3' anchor
         * mirrors this, with 4 at positions 0 to 2.
         */
        public int[] getDegAti(int len, String ap, int deg){
        	int[] degi = new int[len];
        	for (int i=0; i<len; i++){
        		if (ap.equals("5'")) {
        			if (i<len-1-1.32*deg) degi[i] = 1;
        			else if (i<len-1-0.88*deg) degi[i] = 2;
        			else if (i<len-1-0.44*deg) degi[i] = 3;
        			else degi[i] = 4;
        		}
        		if (ap.equals("3'")) {
        			if (i<0.44*deg) degi[i] = 4;
        			else if (i<0.88*deg) degi[i] = 3;
        			else if (i<1.32*deg) degi[i] = 2;
        			else degi[i] = 1;
        		}
        	}
        	return degi;
        }
        
    	/**
    	 * Makes one pass: stop at the end clears shouldRun. Clearing shouldRun from
    	 * outside takes effect only at the next check, so a pass that has started runs to
    	 * completion. A pass that a later Go has replaced leaves the results box to the new one.
    	 */
    	public void run(){
    		int i = 0;
    		while (shouldRun){

    		String resultAll = "";
    		
    		MyLinkedList fwdPrimers = new MyLinkedList();
    		MyLinkedList revPrimers = new MyLinkedList();
    		
    		VectorStr fwdV = new VectorStr(1000);
    		VectorStr revV = new VectorStr(1000);
    		
    		// list1 to list3 are rebuilt for each entry, so filters never see candidates from
    		// another entry.
    		for (i=0; i<multi_inputs.length; i++){
    			list1 = new MyLinkedList();
    			list2 = new MyLinkedList();
    			list3 = new MyLinkedList();
    			
    			// Shows the index of the entry being processed.
    			chbt.setText(new Integer(i).toString());
    			query = multi_inputs[i].toUpperCase();
    			String infoStr = infos[i];
    			// Skips blank entries. If the blank entries run to the end, the loop breaks and
    			// the last blank query is processed.
    			while (query.trim().length()==0) {
    				i++;
    				if (i>=multi_inputs.length) break;
    				query = multi_inputs[i].toUpperCase();
        			infoStr = infos[i];
    			}

    			String queryRC = RC(query);
    			String fwdR = getTextFields()[0], revR = getTextFields()[1];
    			
    			// A header of the form "name<TAB>fwd<TAB>rev" replaces both ranges. With a single
    			// tab, the one value replaces the range of whichever strand is the only one
    			// enabled.
    			if (count(infoStr, "\t")==2) {
    				StringTokenizer st = new StringTokenizer(infoStr, "\t");
    				String name = st.nextToken();
    				fwdR = st.nextToken();
    				revR = st.nextToken();
    			}

    			if (count(infoStr, "\t")==1) {
    				StringTokenizer st = new StringTokenizer(infoStr, "\t");
    				String name = st.nextToken();
    				if (getCheckBoxStates()[0] && (!getCheckBoxStates()[1])) fwdR = st.nextToken();
    				if ((!getCheckBoxStates()[0]) && (getCheckBoxStates()[1])) revR = st.nextToken();
    			}
    			
    			int fwdStart0 = 0, fwdEnd0 = 0, revStart0 = 0, revEnd0 = 0;
    			
    			// "a-b" gives start a and end b, and "-b" gives only the end. Anything else covers
    			// the whole sequence. Values are parsed as doubles and then truncated.
    			int hyphen =0;
    			String fwdmax = fwdR.trim();
    			hyphen = fwdmax.indexOf("-", 0);
    			if ((hyphen==0) && (fwdmax.length()>1)){
    				fwdEnd0 = (int) new Double(fwdmax.substring(hyphen + 1, fwdmax.length())).doubleValue();
    				} else if (hyphen > 0) {
    				fwdStart0 = (int) new Double(fwdmax.substring(0, hyphen)).doubleValue();
    				fwdEnd0 = (int) new Double(fwdmax.substring(hyphen + 1, fwdmax.length())).doubleValue();
    				} else {
    				fwdStart0 = 0;
    				fwdEnd0 = query.length();
    				}
    			
    			// A reversed range is swapped. An end past the sequence, or a negative one,
    			// becomes the sequence length. Example: "0-100" on an 80-base query gives 0 to 80.
    			if (fwdStart0>fwdEnd0) {
    				int tmp1 = fwdEnd0;
    				fwdEnd0 = fwdStart0;
    				fwdStart0 = tmp1;
    				}
    			
    			if ((fwdEnd0<0) || (fwdEnd0>query.length())) fwdEnd0 = query.length();
    			if (fwdStart0>query.length()) fwdStart0 = 0;
        			
    			revStart0 = 0;
    			revEnd0 = 0;
    			// A leading "-" takes the rest as "a-b" directly, so the default "-100-0" gives
    			// 100 and 0, which are swapped to 0 to 100 on queryRC. Without the leading "-",
    			// "a-b" is measured back from the end: on a 500-base query, "100-0" gives 400 to
    			// 500.
    			String revmax = revR.trim();
    			hyphen =0;
    			hyphen = revmax.indexOf("-", 0);

    			if ((hyphen==0) && (revmax.length()>1)){
    				String revmaxTmp = revmax.substring(1);
    				int tmp = revmaxTmp.indexOf("-", 0);
    				if (tmp>0) {
    					revStart0 = (int) new Double(revmaxTmp.substring(0, tmp)).doubleValue();
    					revEnd0 = (int) new Double(revmaxTmp.substring(tmp + 1, revmaxTmp.length())).doubleValue();
    				} else {
        				revStart0 = Math.max(0, query.length()-100);
        				revEnd0 = query.length();
        				}
    				} else if (hyphen > 0) {
        			revStart0 = query.length() - (int) new Double(revmax.substring(0, hyphen)).doubleValue();
        			revEnd0 = query.length() - (int) new Double(revmax.substring(hyphen + 1, revmax.length())).doubleValue();
        			} else {
        			revStart0 = Math.max(0, query.length()-100);
        			revEnd0 = query.length();
        			}
    			
    			if (revStart0>revEnd0) {
    				int tmp1 = revEnd0;
    				revEnd0 = revStart0;
    				revStart0 = tmp1;
    				}

    			if ((revEnd0<0) || (revEnd0>query.length())) revEnd0 = query.length();
    			if ((revStart0<0) || (revStart0>query.length())) revStart0 = 0;
        			
    			// The Tm field is parsed here and handed to findSinglePrimers with the other
    			// settings.
    			int meltTM = (int) new Double(getTextFields()[2]).doubleValue();
    			int percentGCTarget = 0;
    			if (!getCombo()[0].equals("any")) percentGCTarget = (int) new Double(getCombo()[0]).doubleValue();
    			String check3end = getCombo()[1];
    			boolean dimerCheck = getCheckBoxStates()[3];
    			boolean boolGC = true; 
    			if (getCombo()[0].equals("any")) boolGC = false;
    			boolean boolTXtome = getCheckBoxStates()[2]; 
    			boolean boolThreeEnd = true; 
    			if (check3end.equals("any")) boolThreeEnd = false;
    			String threeEndCode = check3end.toUpperCase();
    			// "S G/C" becomes the single code S. "G", "C" and "SS" are used as written.
    			if (threeEndCode.equals("S G/C")) threeEndCode = "S";    			
    			boolean boolPPDimer = true;
    			String secondPrimer = getTextFields()[3];
    			// The dimer filter needs the dimer box on and a real sequence in the 2nd-primer
    			// field.
    			if ((secondPrimer == null) || (secondPrimer.equals("sequence here")) || (secondPrimer.equals(""))) boolPPDimer = false; 
    			else secondPrimer = secondPrimer.toUpperCase();
    			if (!dimerCheck) boolPPDimer = false;
    			bgSpecificity = ch12.getSelectedItem();
    			
    			// With both strands off, the 2nd-primer text is tested against itself and the
    			// result is shown at once.
    			if ((!getCheckBoxStates()[0]) && (!getCheckBoxStates()[1]) 
    					&& (getCheckBoxStates()[2])) {
    				String selfPrimer = getTextFields()[3].toUpperCase();
    				resultAll += selfPrimer + " forms dimer: " + ppDimer(selfPrimer, 
    						selfPrimer);
    				if (dpClass == this) setResult(resultAll);
    				}
    			
    			if ((getCheckBoxStates()[0]) && (!getCheckBoxStates()[1])) {
    				list1 = findSinglePrimers(query, dimerCheck, fwdEnd0, fwdStart0, 
    						percentGCTarget, boolGC, meltTM, boolTXtome, threeEndCode, 
    						boolThreeEnd);
    				if (boolPPDimer) list1 = ppDimer(list1, secondPrimer);
    				if (chi.getState()) list1 = checkBg(list1, bgSpecificity);
    				}
    			if ((getCheckBoxStates()[1]) && (!getCheckBoxStates()[0])) {
    				list2 = findSinglePrimers(queryRC, dimerCheck, revEnd0, revStart0,
    						percentGCTarget, boolGC, meltTM, boolTXtome, threeEndCode, 
    						boolThreeEnd);
    				if (boolPPDimer) list2 = ppDimer(list2, secondPrimer);
    				if (chi.getState()) list2 = checkBg(list2, bgSpecificity);
    			}
    			// When both strands are on, the candidates skip the dimer and background filters.
    			if ((getCheckBoxStates()[0]) && (getCheckBoxStates()[1])) {
    				list1 = findSinglePrimers(query, dimerCheck, fwdEnd0, fwdStart0,
    						percentGCTarget, boolGC, meltTM, boolTXtome, threeEndCode, 
    						boolThreeEnd);
    				list2 = findSinglePrimers(queryRC, dimerCheck, revEnd0, revStart0, 
    						percentGCTarget, boolGC, meltTM, boolTXtome, threeEndCode, 
    						boolThreeEnd);
    			}

    				// Each entry's counts are recorded in step with its candidates, which is the
    				// alignment findAll relies on.
    				for (int k=0; k<list1.size(); k++) fwdPrimers.add(list1.get(k));
    				for (int k=0; k<list2.size(); k++) revPrimers.add(list2.get(k));
    				fwdV.addElement(new Integer(list1.size()).toString());
    				revV.addElement(new Integer(list2.size()).toString());
    			}
    			
    			if ((getCheckBoxStates()[0]) && (!getCheckBoxStates()[1])) {
    				fwdPrimers = findAll(fwdPrimers, fwdV, apc.getSelectedItem(), new Integer(rsc.getSelectedItem()).intValue());
    				resultAll += printList(fwdPrimers, "Forward", pAmplified);
    				}
    			
    			if ((getCheckBoxStates()[1]) && (!getCheckBoxStates()[0])) {
    				revPrimers = findAll(revPrimers, revV, apc.getSelectedItem(), new Integer(rsc.getSelectedItem()).intValue());
    				resultAll += printList(revPrimers, "Reverse", pAmplified);
    				}
    			
    			// Each findAll call overwrites pAmplified, so each direction has to be printed
    			// before the next call.
    			if ((getCheckBoxStates()[0]) && (getCheckBoxStates()[1])) {
    				MyLinkedList fwdP = findAll(fwdPrimers, fwdV, apc.getSelectedItem(), new Integer(rsc.getSelectedItem()).intValue());
    				resultAll += printList(fwdP, "Forward", pAmplified);
    				resultAll += "\n----------------------------------------------\n";
    				MyLinkedList revP = findAll(revPrimers, revV, apc.getSelectedItem(), new Integer(rsc.getSelectedItem()).intValue());
    				resultAll += printList(revP, "Reverse", pAmplified);
    				}

    			// Only the current search may write. A search replaced by a later Go finishes
    			// quietly.
    			if (dpClass == this) setResult(resultAll);
    			
    			stop();
    		}
    	}

    }
    
    /**
     * Runs the applet inside a Frame. The closing handler disposes the frame.
     */
    public static void main(String[] args){
    	PrimoAll applet = new PrimoAll();
   		Frame frame = new Frame();
		frame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
			    frame.dispose();
			}
		});
		frame.setTitle("Primo Profile 3.4");
		
	    frame.add(applet, BorderLayout.CENTER);

	    // init must come before the frame is sized and centered, since it builds and sizes the
	    // widgets.
	    applet.init();
	    frame.setSize(appletW, appletH);
	    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	    frame.setLocation ((d.width - frame.getSize().width)/2, (d.height - frame.getSize().height)/2);
		// The frame is shown only when the first argument equals this label.
		if ((args.length>0) && args[0].equals("Primo All 3.2"))frame.setVisible (true);
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
    	}
}
