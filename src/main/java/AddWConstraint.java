/*
 * An applet lets one participant build 0/1 constraint tables over variables read from applet
 * parameters, then hands them with a secret key factor to a solver thread and shows each
 * variable's chosen value. The flow runs init, then loadAppletParameters, then initElements, then
 * createGUI on the Swing event thread. actionPerformed reacts to the combo boxes, buttons and key
 * field, sets the mode flags and calls refresh, which removes the panels and calls createGUI again
 * to rebuild the whole interface from those flags. Solve copies every ConstraintTable into myWcsp,
 * and processConstraint builds a PaillierPKC from the key factor and starts
 * AppletDisWCSPSolverThread with this applet as its ProgressReporter. reportProgress and
 * reportResults then fill the progress bar and the decision array that VariableTable reads.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import mcs.apps.AppletDisWCSPSolverThread;
import mcs.crypto.PKC;
import mcs.crypto.PaillierPKC;
import mcs.csp.WCSP;
import mcs.csp.WConstraint;
import mcs.mpc.ComputationResult;
import mcs.mpc.ProgressReporter;

/**
 * Acts as the single listener for every button, combo box and the key field, and as the
 * ProgressReporter passed to the solver thread.
 */
public class AddWConstraint extends JApplet implements ActionListener, ProgressReporter {
	/**
	 * Also read by the nested table models through their owner field, so it switches console
	 * tracing for them too.
	 */
	private boolean DEBUG = true; // true = yes 
	JPanel mainPanel, tablePanel, buttonPanel, keyPanel, varPanel, middlePanel, northPanel, statusPanel;
	JLabel statusText = new JLabel();
	JButton Continue, addAnother, processCons;
	JComboBox cb1, cb2;
	JPasswordField myKeyPfield;
	JProgressBar progressBar;
	/**
	 * mMaxProgressValue is set in initElements to 4 * vNr, and reportProgress wraps its value
	 * modulo this maximum.
	 */
	int progressValue = 0,mMaxProgressValue;
	String progressString="";
	
	/**
	 * Holds the ConstraintTable models in display order; the number on each Delete button is the
	 * position here plus one, so deletion depends on this order.
	 */
	Vector tables;
	/**
	 * Indices into variables picked with the combo boxes; loadAppletParameters starts them at 0
	 * and 1, or at 0 and 0 when there is only one variable.
	 */
	int firstVar = -1, secondVar = -1;
	ConstraintTable CT;
	VariableTable[] VT;

	/**
	 * Mode flags read by createGUI: createTable adds one new table on the next build, ace shows
	 * the variable pickers and Add button, pce the Solve button, pgb the progress bar, ski the key
	 * field, res the results, and del the delete buttons.
	 */
	private boolean createTable, ace, pce, pgb, ski, res, del;
	private WCSP myWcsp = new WCSP();

	int vNr = 0;
	String[] variables;
	int[] domains;
	/**
	 * decision[j] is compared by VariableTable with column numbers, so a value of 1 checks the
	 * first domain value and 0 checks none.
	 */
	int[] decision;
	int maxDomain = 0;
	/**
	 * parameters[i] holds the space-separated words of "variable(i+1)": the name, the domain size,
	 * then one label per domain value.
	 */
	Vector[] parameters;

	int param_myIndex;
	int param_port;
	int param_nop;
	String param_publics;
	String param_host;
	String param_name;
	String algorithm;
	int OPERATIONS;

	BigInteger param_modulus, param_generator;
	/**
	 * The key factor as parsed from the password field; it is null while the field is empty.
	 */
	BigInteger secret_prime_key_p = null;
	Thread th;
	PKC sk;

	/**
	 * reads and store the data that needs to be computed
	 */
	protected void loadAppletParameters() {
		int index;
		
// number of variables
			String str = getParameter("variablesNr");
			// Each required parameter that is missing ends the whole JVM through System.exit, with
			// an exit code that depends on the parameter.
			if (str == null) {
				System.err.println("Missing \"variablesNr\" parameter");
				System.exit(1);
			}
			vNr = Integer.parseInt(str);
			if (vNr == 0) {
				System.err.println("You have 0 variables. Nothing to compute!");
				System.exit(1);
			}
			// With a single variable both indices stay 0, so the first table built is unary,
			// because ConstraintTable treats equal variables as arity 1.
			secondVar =0;
			firstVar = 0;
			if(vNr>1)
				secondVar=1;
			domains = new int[vNr];
			variables = new String[vNr];
			parameters = new Vector[vNr];

//problem type
		str = getParameter("operations");
		// "operations" is optional, and OPERATIONS keeps its default of 0 when it is absent.
		if (str != null)
			OPERATIONS = Integer.parseInt(str);
		
// my index
			str = getParameter("pID");
			if (str == null) {
				System.err.println("Missing \"pID\" parameter");
				System.exit(2);
			}
			param_myIndex = Integer.parseInt(str);
			
			
// number of participants
			str = getParameter("nop");
			if (str == null) {
				System.err.println("Missing \"nop\" parameter");
				System.exit(3);
			}
			param_nop = Integer.parseInt(str);
		
// server port
			str = getParameter("port");
			if (str == null) {
				System.err.println("Missing \"port\" parameter");
				System.exit(3);
			}
			param_port = Integer.parseInt(str);
		
// public key modulus
			str=getParameter("pk_modulus");
			if (str == null) {
				System.err.println("Missing \"pk_modulus\" parameter");
				System.exit(5);
			}
			param_modulus=new BigInteger(str);
		
// public key generator
				str = getParameter("pk_generator");
				if (str == null) {
				System.err.println("Missing \"pk_generator\" parameter");
				System.exit(6);
				}
				param_generator = new BigInteger(str);
		
// my name
				str = getParameter("name");
				if (str == null) {
					System.err.println("Missing \"name\" parameter");
				System.exit(6);
				}
				param_name = str;
		
// publics
				str = getParameter("publics"); 
				if (str == null) {
					System.err.println("Missing \"publics\" parameter");
					System.exit(4);
				}
				param_publics = str;
		
// algorithm
				str = getParameter("algorithm"); 
				if (str == null) {
					System.err.println("Missing \"algorithm\" parameter");
					System.exit(4);
				}
				
				// "%%" stands for a line break
				char[] tempChars = str.toCharArray();
				// Stopping one character before the end keeps tempChars[i+1] in range. The i++
				// consumes both characters of a pair, so "a%%b" becomes "a\r\nb", and in "%%%"
				// only the first two characters are replaced.
				index = str.length()-1;
				for (int i=0; i<index; i++)
				{
					if (tempChars[i] =='%' && tempChars[i+1]=='%')
					{
												
						tempChars[i++]='\r';
						tempChars[i]='\n';
					}
				}
				String tmpAlgor = new String(tempChars);
				System.err.println("algorithm="+tmpAlgor);
				
				algorithm = tmpAlgor;
			
//variables
			decision = new int[vNr];
			VT = new VariableTable[vNr];

			for (int i = 0; i < vNr; i++) {
				str = getParameter("variable" + (i + 1));
				if (str == null) {
					System.err.println("Missing \"variable" + (i + 1) + "\" parameter");
					System.exit(7);
				}
				parameters[i] = separateWords(str);
				variables[i] = (String) parameters[i].elementAt(0);
				domains[i] = Integer.parseInt((String) parameters[i].elementAt(1));
				// The word count must be the domain size plus two. For "X 3 r g b" there are 5
				// words and 5 - 2 = 3 passes, while "X 3 r g" throws.
				if (domains[i] != parameters[i].size() - 2) {
					throw new RuntimeException("Variable's " + variables[i] + " values are not in the right number: " + str);
				}
				if (maxDomain < domains[i]) {
					maxDomain = domains[i];
				}
				// The VariableTable reads domains[i], variables[i] and parameters[i], so it can
				// only be built after those three are filled for this index.
				VT[i] = new VariableTable(this, i);
			}
			
	//host  
				param_host=getDocumentBase().getHost();
				
	}	
	
	public void destroy()
	{
		
	}
	
	/**
	 * Builds the whole interface from the current mode flags each time it is called; refresh
	 * removes the old panels first. initElements runs again here, so the combo boxes, buttons, key
	 * field and progress bar are new objects on each build.
	 */
	public void createGUI() {// creates the initial values of the GUI
		if (DEBUG)
			System.err.println("Enter cGUI");
		
		initElements();

		mainPanel = new JPanel();// create base panels
		mainPanel.setOpaque(true);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setVisible(true);

		tablePanel = new JPanel();

		varPanel = new JPanel();
		buttonPanel = new JPanel();
		keyPanel = new JPanel();
				
		northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

		// Under a one-cell grid, tablePanel fills the centre of mainPanel.
		middlePanel = new JPanel(new GridLayout(1, 1));
//south rows-panel
		statusPanel = new JPanel(new GridLayout(pgb?2:1,1),true);
//enable / disable interface options		
		if(pce)
			processCons.setEnabled(pce); // enable/disable
		if(ace)
			addAnother.setEnabled(ace);
	
		if(pce)
			buttonPanel.add(processCons); // solve button
		if(ace){
			buttonPanel.add(new JLabel(" var 1:"));
			buttonPanel.add(cb1);
			buttonPanel.add(new JLabel(" var 2:"));
			buttonPanel.add(cb2);
			buttonPanel.add(addAnother);
		}
		if(ski){
			keyPanel.add(new JLabel("Key factor:"));
			keyPanel.add(myKeyPfield); // input key
		}
// progress
		if(pgb)
		{
			progressBar.setValue( progressValue);
			progressBar.setString( progressString);
			progressBar.setStringPainted( true );
		}
// status containers
		if (createTable) {// create the matrix.
			CT = new ConstraintTable(this, firstVar, secondVar);
			tables.addElement(CT);
			createTable = false;
		}
		else {
			if (ace)
				statusText.setText("Select two variables from list to add constraints.");
		}
		
// results
		if (res) // print results
		{			
			varPanel.setLayout(new GridLayout(0, 1));
			for (int i = 0; i < vNr; i++) // add results
			{
				JTable table = new JTable(VT[i]);
				table.setRowSelectionAllowed(false);
				table.setPreferredSize(new Dimension(1000, 35));
				table.setMaximumSize(new Dimension(1000, 35));
				table.setAlignmentX(Component.CENTER_ALIGNMENT);
				JScrollPane jsp = new JScrollPane(table);
				jsp.setPreferredSize(new Dimension(1000, 35));
				jsp.setMaximumSize(new Dimension(1000, 35));
				jsp.setAlignmentX(Component.CENTER_ALIGNMENT);			
				varPanel.add(jsp);
			}
			// Each result table is given a height of 35 pixels, so the panel height grows with the
			// variable count.
			varPanel.setPreferredSize(new Dimension(800,35*vNr));
			varPanel.setMaximumSize(new Dimension(800,35*vNr));
			varPanel.setAlignmentX(Component.CENTER_ALIGNMENT);		

		}

// tables
		tablePanel.setLayout(new GridLayout(0, 2, 5, 1));

		int size = tables.size();
		if (DEBUG)
			System.out.println("no. of constraints = " + size);

		// This local button shadows the del field, which is why the flag below is read as
		// this.del.
		JButton del;
		JTable myTable;
		JPanel tmpPanel;

		for (int i = 0; i < size; i++) // add tables
		{
			myTable = new JTable((ConstraintTable) tables.elementAt(i));

			myTable.setRowSelectionAllowed(false);

			tablePanel.add(new JScrollPane(myTable));

			tmpPanel = new JPanel();
			if (this.del) {
				// The label carries the 1-based position, and actionPerformed parses the last word
				// of it to find which table to remove.
				del = new JButton("Delete Constraint " + (i + 1));
				del.addActionListener(this);
				tmpPanel.add(del);
			}
			else
				tmpPanel.add(new JLabel("Constraint " + (i + 1)));

			tablePanel.add(tmpPanel);
			if (DEBUG)
				System.out.println("Added table " + (i + 1) + " to tablePanel");

		}

		if (DEBUG)
			System.out.println("Added tables " + size + " to tablePanel");

		middlePanel.add(tablePanel);
		
		mainPanel.add(middlePanel, BorderLayout.CENTER);
		
		statusPanel.add(statusText);
				if (pgb )
					statusPanel.add(progressBar);
		// ready, set, draw
		getContentPane().setLayout(new BorderLayout());
				
				northPanel.add(buttonPanel);
				if(ski)
					northPanel.add(keyPanel);
				if(res) // print results
				{
					northPanel.add(new JLabel("Results"));
					northPanel.add(varPanel);
					
				}
				northPanel.add(Box.createRigidArea(new Dimension(0,5)));
				northPanel.add(new JLabel("Constraints"));
				
				northPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		getContentPane().add(northPanel,BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);

		if (DEBUG)
			System.out.println("End GUI");
	}// createGUI 

	public void reportProgress(String msg,double progress) // provide info
	{
		// The cast binds before the modulo, so the value is cut to an int and then wrapped. For
		// example, with vNr = 3 the maximum is 12, and a progress of 13.7 becomes 13 % 12 = 1.
		progressValue = (int)progress%mMaxProgressValue;
		progressString=msg;
		System.err.println("Progress:"+ msg+" val:"+progress);
		progressBar.setValue( progressValue);
		progressBar.setString( progressString);
		progressBar.setStringPainted( true );
		statusText.setText(msg);
		repaint(50);
	}

	public void reportProgress(String msg,int progress) //provide info
	{
		// Widens to double so both overloads share the same wrapping and display logic.
		reportProgress(msg, (double)((double) progress));
	}

	/**
	 * Entries are copied in order into decision, so results may hold no more than vNr entries.
	 */
	public void reportResults(ComputationResult results[]) { // receive the results and show them
		progressString="Done.";
		progressValue=0;
		progressBar.setValue( progressValue);
		progressBar.setString( progressString);
		progressBar.setStringPainted( true );
		System.err.println("Progress:"+ progressString +" val:"+progressValue);		
		
		if (results != null)
			for (int jIdx = 0; jIdx < results.length; jIdx++)
				decision[jIdx] = ((BigInteger) results[jIdx].result).intValue();
// show results
		ace=false;
		pce=false;
		pgb=false;
		ski=false;
		res=true;
		del=false;
		
		repaint(50); // repaint gui tu update the results
		
	}

	void initElements() {
		cb1 = new JComboBox();
		cb2 = new JComboBox();
		// The blank first entry matches no variable name, because names never contain a space, so
		// choosing it leaves the current index unchanged.
		cb1.addItem(" ");
		cb2.addItem(" ");

		String varCnt;

		for (int i = 0; i < vNr; i++) {
			varCnt = variables[i];
			cb1.addItem(varCnt);
			cb2.addItem(varCnt);
			if (DEBUG)
				System.out.println("Added " + varCnt + " to comboBoxes");

		}
		cb1.addActionListener(this);
		cb2.addActionListener(this);
		// These selections happen after the listeners are attached, so they can fire
		// actionPerformed, which writes back the same indices.
		cb1.setSelectedItem(variables[firstVar]);
		cb2.setSelectedItem(variables[secondVar]);

		processCons = new JButton("Solve problem");
		processCons.addActionListener(this);

		addAnother = new JButton("Add new Constraint");
		addAnother.addActionListener(this);

		// Prefilled from the parsed key so that a value entered earlier survives each rebuild of
		// the interface.
		myKeyPfield = new JPasswordField(secret_prime_key_p!=null?secret_prime_key_p+"":"", 20);
		myKeyPfield.addActionListener(this);
		
		// Allows four progress steps per variable.
		mMaxProgressValue = 4*vNr;
		progressBar = new JProgressBar(0, mMaxProgressValue);
	}

	public void init() { // set vNr, domains
		loadAppletParameters();
		tables = new Vector();

		// Starting mode: editing, with the pickers, Solve, key field and delete buttons shown, and
		// no progress bar or results.
		createTable = false;
		ace = true;
		pce = true;
		pgb = false;
		ski = true;
		del = true;
		res = false;
		
		// initElements runs here and again inside createGUI, so the components built here are
		// replaced.
		initElements();
		
		try {
			//Execute a job on the event-dispatching thread:
			//creating this applet's GUI (a host may call init on that thread already).
			if (javax.swing.SwingUtilities.isEventDispatchThread()) createGUI();
			else javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					createGUI();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("createGUI didn't successfully complete" + e);
		}
	}// public void init()

	private void refresh() {//rearrange contents of main objects

		if (DEBUG)
			System.err.println("In refresh");

		// Removes what createGUI added to the content pane and panels, so the next build starts
		// from empty containers.
		statusPanel.remove(statusText);
		northPanel.remove(buttonPanel);
		northPanel.remove(keyPanel);
		getContentPane().remove(mainPanel);
				
		getContentPane().remove(northPanel);
		getContentPane().remove(statusPanel);
		createGUI();
		// validate is needed for the newly added components of an already shown container to be
		// laid out.
		validate();
		repaint();
		
		if (DEBUG)
			System.err.println("Out refresh");
	}

	public void actionPerformed(ActionEvent ae) {
		// the key field's event carries the typed key, so it is not printed
		if (DEBUG)
			System.err.println("action:" + (ae.getSource() == myKeyPfield ? "key factor entered" : ae.toString()));

		try {
			// Sources are compared by identity against the current fields, which point at the
			// components of the latest build.
			if (ae.getSource() == cb1) {
				JComboBox source = (JComboBox) ae.getSource();
				String str = (String) source.getSelectedItem();

				for (int i = 0; i < vNr; i++) {
					// The search is linear and does not stop at a match, so if two variables share
					// a name the last one wins.
					if (str.equals(variables[i])) {
						firstVar = i;
						if (DEBUG)
							System.out.println("Added " + str + "'s line to var1");
					}
				}
			}
			else if (ae.getSource() == cb2) {
				JComboBox source = (JComboBox) ae.getSource();
				String str = (String) source.getSelectedItem();

				for (int i = 0; i < vNr; i++) {
					if (str.equals(variables[i])) {
						secondVar = i;
						if (DEBUG)
							System.out.println("Added " + str + "'s line to var2");
					}
				}
			}
			else if (ae.getSource() == addAnother) {
				// The key is parsed before the rebuild so that the new key field is prefilled with
				// the same value.
				if(ski)//key
				{
					char[] tmpPass = myKeyPfield.getPassword();
					if (tmpPass != null && tmpPass.length != 0)
					{
						String tmpStr = new String(tmpPass);
						secret_prime_key_p = new BigInteger(tmpStr);
					}
					else
					{
						secret_prime_key_p = null;
					}
				}
				
				if (firstVar != -1 && secondVar != -1)
				{
					statusText.setText("Please select checkboxes that apply & Save the constraints.");
					// refresh then runs twice on this path; the second build adds no table because
					// createGUI has already cleared createTable.
					createTable = true;
					ace=true;
					pce=true;
					pgb=false;
					ski=true;
					res=false;
					del=true;
					refresh();
				}
				else {
					statusText.setText("You have not selected one/two variable(s).");
				}
				refresh();
			}
			else if(ae.getSource() == myKeyPfield) {
				char[] tmpPass = myKeyPfield.getPassword();
				if (tmpPass != null && tmpPass.length != 0)
				{
					String tmpStr = new String(tmpPass);
					secret_prime_key_p = new BigInteger(tmpStr);
				}
				else
					secret_prime_key_p = null;
			}
			else if (ae.getSource() == processCons )
			{			
				// solve
				// save the constraints in the WCSP
				char[] tmpPass = myKeyPfield.getPassword();
				// An empty field stops Solve here, and the nonzero test below keeps
				// processConstraint from dividing by zero.
				if (tmpPass == null || tmpPass.length == 0) {
					secret_prime_key_p = null;
					statusText.setText("Please specify a key factor.");
					return;
				}
				String tmpStr = new String(tmpPass);
				secret_prime_key_p = new BigInteger(tmpStr);
				if (secret_prime_key_p.signum() == 0) {
					statusText.setText("The key factor is not a divider of: " + param_modulus);
					return;
				}
				
				int size = tables.size();
				
				myWcsp. variables = variables;
				myWcsp. domains = domains;
				myWcsp. iMaxDomain = maxDomain;
				// A Solve that stopped on a wrong key factor saved them already: start anew.
				myWcsp. constraints = null;
				
				for (int i = 0; i < size; i++) // one constraint per table
				{
					
					CT = (ConstraintTable) tables.elementAt(i);
					// Data columns start at 1, so cell (row, col + 1) of the table goes into
					// contData[row][col].
					int varNr = CT.getColumnCount() - 1;// -1 for the label column
					int rows = CT.getRowCount();
					int[][] contData = new int[rows][varNr];

					for (int row = 0; row < rows; row++) {
						for (int col = 0; col < varNr; col++) {
							// create a vector of bit data

							contData[row][col] = ((Boolean) CT.getValueAt(row, col + 1)).booleanValue() ? 1 : 0;

						}
					}
					
					// Each table becomes one WConstraint built from its variable ids, the 0/1
					// matrix, this participant's index, the table's position i and its arity.
					WConstraint wcc =
						WConstraint.make(CT.getVarIDs(), contData, param_myIndex, i, true, CT.arity);
					myWcsp.addConstraint(wcc);
				}
				statusText.setText("All constraints saved. Processing constraints.");
				processConstraint();
			}
		else // delete table
			{
						
				// Any other source is cast to JButton; a failed cast is caught below and printed.
				if (( (JButton)ae.getSource() ).getText().startsWith("Delete") )
				{										
					if(ski)//key
					{
						char[] tmpPass = myKeyPfield.getPassword();
						if (tmpPass != null && tmpPass.length != 0)
						{
							String tmpStr = new String(tmpPass);
							secret_prime_key_p = new BigInteger(tmpStr);
						}
						else
						{
							secret_prime_key_p = null;
						}
					}
					Vector tmpV = separateWords(((JButton) ae.getSource()).getText());
					// For "Delete Constraint 3" the last word is "3", so the table at index 2 is
					// removed.
					int i = (new Integer((String)tmpV.lastElement())).intValue()-1;			
					
					tables.removeElementAt(i);
					
					statusText.setText("Constraint deleted.");
					
					refresh();
				}
				else
				{
					System.err.println("Unknown source:"+ae.getSource());
					System.err.println("Not source:"+processCons);
				}
			}
		}catch (ClassCastException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			// A key that BigInteger cannot parse, in any branch, ends the action here with only
			// this message.
			statusText.setText("Not a valid number as key factor.");
		}

		
		if (DEBUG)
			System.err.println("Out of process action");
	} // actionPerformed()

	
	public void processConstraint() //calculate action
	{		
            // The flags switch to solving mode first so that the rebuild at the end shows the
            // progress bar and results, and they are restored if the key check fails.
            ace=false;
            pce=false;
            pgb=true;
            ski=false;
            del=false;
            res=true;
            BigInteger sk_p_key = secret_prime_key_p;
            BigInteger gen = param_generator;
            BigInteger modulus_p_key = param_modulus;
            BigInteger app_p_key = modulus_p_key;
            BigInteger tmpBI[];
            BigInteger constForPK;


            // The modulus must split exactly into the key factor and its cofactor. For example, a
            // modulus of 15 with factor 3 gives quotient 5 and remainder 0, so the pair (3, 5) is
            // used, while a factor of 4 leaves remainder 3 and is rejected.
            tmpBI = app_p_key.divideAndRemainder(sk_p_key);
            constForPK = tmpBI[0];
            if(tmpBI[1].compareTo(BigInteger.ZERO)!=0)
            {
		statusText.setText("The key factor is not a divider of: "+modulus_p_key);
		// Back to editing, as before Solve.
		ace=true;
		pce=true;
		pgb=false;
		ski=true;
		del=true;
		res=false;
		return;
            }
            // The key factor, its cofactor and the public generator together form the key object
            // handed to the solver.
            sk = new PaillierPKC(sk_p_key, constForPK, gen);

            // The solver receives the parsed parameters, the filled myWcsp, the key, and this
            // applet as the progress reporter.
            th = new AppletDisWCSPSolverThread (null, this, param_host, param_port, 
                                                   param_myIndex, param_publics, myWcsp, sk,	
                                                   param_name, algorithm,param_nop, OPERATIONS);

            // The thread is named after this participant's index.
            th.setName("" + param_myIndex);
            th.start();
            
            // Set before refresh so that the rebuilt progress bar starts at 1 with the waiting
            // message.
            progressValue = 1;
            progressString=("Waiting for other participants...");
            
            refresh();
	}

	public String getFirstWord(String in) {
		// separates the first word from a string
		String firstWord;
		// Trimming first keeps leading spaces from producing an empty first word.
		Vector tmpV = separateWords(in.trim());

		firstWord = (String) tmpV.elementAt(0);

		return firstWord;
	}

	public Vector separateWords(String in) {
		// separates a string into words
		// delimiter is space
		Vector tmpV = new Vector();
		int startIdx = 0, idx;

		// Splits on each single space, so consecutive spaces give empty words: "a  b" yields "a",
		// "", "b". The result always has at least one element, and "" yields [""].
		while ((idx = in.indexOf('\u0020', startIdx)) != -1) {
			tmpV.addElement(in.substring(startIdx, idx));
			startIdx = idx + 1;
		}
		tmpV.addElement(in.substring(startIdx));

		return tmpV;
	}

	/**
	 * A table model of checkboxes. A unary table has one row with a label cell plus one column per
	 * value, and a binary table has one row per value of the first variable and one column per
	 * value of the second, after a label column.
	 */
	static class ConstraintTable extends AbstractTableModel {
		int arity;	// unary or binary
		int vars[]; // variable numbers
		private String[] columnNames;
		private Object[][] data;
        private final AddWConstraint owner;
		
		public ConstraintTable(AddWConstraint owner, int var1, int var2) {
			this.owner = owner;
			
			arity = 2;
			if ( var1==var2 )
			{
				arity = 1;
				vars = new int[1];
				vars[0] = var1;

				// For "X 3 r g b" this gives 5 - 1 = 4 columns: the label plus three values.
				int columns = owner.parameters[var1].size() - 1;// -1 for the domain size entry

				columnNames = new String[columns];
				data = new Object[1][columns];

				columnNames[0] = "";
				data[0][0] = owner.variables[var1];// first value is the variable name

				for (int col = 1; col < columns; col++) {
					// The offset of col + 1 skips the name and domain-size words in parameters.
					columnNames[col] = (String) owner.parameters[var1].elementAt(col + 1);
					data[0][col] = new Boolean(true);
				}
				
				return ;
			}
			

			vars = new int[2];
			vars[0] = var1;
			vars[1] = var2;

			Vector first, second;
			first = owner.parameters[var1];
			second = owner.parameters[var2];

			// initialize matrix... for each checkbox -> 1
			int rows = first.size() - 2;// -2 for 'name, domain' case
			int columns = second.size() - 1;// -1 for the domain size entry
			columnNames = new String[columns];
			data = new Object[rows][columns];

			columnNames[0] = owner.variables[var1] + "/" + owner.variables[var2]; // first value is variable names

			for (int col = 1; col < columns; col++) {
				columnNames[col] = (String) owner.parameters[var2].elementAt(col + 1);
			}

			for (int row = 0; row < rows; row++) {
				data[row][0] = (String) owner.parameters[var1].elementAt(row + 2);
				for (int col = 1; col < columns; col++) {
					data[row][col] = new Boolean(true);
				}
			}
		}; // costrucor()
		
		public int[] getVarIDs()
		{
			return vars;
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		/**
		 * The class is taken from row 0, so column 0 reports String and the others Boolean, which
		 * makes JTable draw checkboxes.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// First column is not editable
			return (col < 1) ? false : true;
		}

		/**
		 * The value is stored as given, and Solve later casts each data cell back to Boolean.
		 */
		public void setValueAt(Object value, int row, int col) {

			if (owner.DEBUG) {
				System.out.println(
					"Setting value at "
						+ row
						+ ","
						+ col
						+ " to "
						+ value
						+ " (an instance of "
						+ value.getClass()
						+ ")");
			}

			// every change, a boolean in data will be changed 
			data[row][col] = value;
			fireTableCellUpdated(row, col);

			if (owner.DEBUG) {
				System.out.println("New value of data:");
				printDebugData();
			}
		}

		private void printDebugData() {
			int numRows = getRowCount();
			int numCols = getColumnCount();

			for (int i = 0; i < numRows; i++) {
				System.out.print("    row " + i + ":");
				for (int j = 0; j < numCols; j++) {
					System.out.print("  " + data[i][j]);
				}
				System.out.println();
			}
			System.out.println("--------------------------");
		}
	} // ConstraintTable

	/**
	 * A one-row, read-only model showing a variable's result: the column whose number equals
	 * decision[variableIndex] is checked.
	 */
	static class VariableTable extends AbstractTableModel {

		int variableIndex;
		private String[] columnNames;
		private boolean[] data;
		private final AddWConstraint owner;

		public VariableTable(AddWConstraint owner, int varIndex) {
			this.owner = owner;
			variableIndex = varIndex;
			// Provides one column for the label plus one per domain value.
			columnNames = new String[owner.domains[variableIndex] + 1];
			data = new boolean[owner.domains[variableIndex]];

			columnNames[0] = owner.variables[variableIndex];// first value is the variable name

			for (int i = 1; i <= owner.domains[variableIndex]; i++) {
				columnNames[i] = (String) owner.parameters[variableIndex].elementAt(i + 1);
				data[i - 1] = false;
			}

		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return 1;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Column 0 returns no value, and column c is true only when it equals the decided value,
		 * so a result of 2 checks the second value.
		 */
		public Object getValueAt(int row, int col) {
			if (col == 0)
				return null;
			return new Boolean(col == owner.decision[variableIndex]);
		}

		public Class getColumnClass(int c) {
			return new Boolean(true).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			// results are read-only
			return false;
		}

		public void setValueAt(Object value, int row, int col) {

			data[col + 1] = ((Boolean) value).booleanValue();
			fireTableCellUpdated(row, col);
		}

	} // Variable table

} // public class AddWConstraint
