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

import mcs.apps.AppletSolverThread;
import mcs.crypto.PKC;
import mcs.crypto.PaillierPKC;
import mcs.csp.WCSP;
import mcs.csp.WConstraint;
import mcs.mpc.ComputationResult;
import mcs.mpc.ProgressReporter;

/**
 * Our interface for MPC. Uses Swing components to display all the information about 
 * computation progress and results. Uses threads to execute long computations in
 * background while keep the GUI interface active.
 *
 */
public class AddConstraint
	extends JApplet
	implements ActionListener, ProgressReporter
{
    private boolean DEBUG = true;
    JPanel mainPanel;
    JPanel tablePanel, buttonPanel, keyPanel, varPanel, middlePanel, northPanel, statusPanel;
    JLabel statusText = new JLabel();
    JButton Continue, addAnother, processCons;
    JComboBox cb1, cb2;
    JPasswordField myKeyPfield;
    JProgressBar progressBar;
    int progressValue = 0;
    int mMaxProgressValue;
    String progressString = "";
    Vector tables;//collection of 'ConstraintTable's to be constructed 
    int selectedVar1= -1;   // Variable selected in combo box 1
    int selectedVar2= -1;   // Variable selected in combo box 2
    ConstraintTable CT;
    VariableTable[] VT;

    private boolean      createTable;
    private boolean      ace;  // Show added constraint label and comboboxes objects
    private boolean      pce;  // Show button to end constraints entering
    private boolean      pgb;  // Show progress bar
    private boolean      ski;  // Show password field labels and objects
    private boolean      res;  // Show results
    private boolean      del ; // Show button for deleting constraints

    private WCSP         myWcsp = new WCSP(); // Description of our CSP problem
	
    /**
     * The following variables are initialized with parameters given in HTML pages.
     */
    int vNr = 0; // Number of variables in our problem
    String[] variables;
    int[] domains;
    int[] decision;
    int maxDomain = 0; /* biggest number of degrees of freedom for a variable*/
    Vector[] parameters;
    int param_myIndex, param_port, param_nop;
    String param_publics;
    String param_host;
    String param_name;
    String algorithm;
    int OPERATIONS;
    BigInteger param_modulus, param_generator;
    /**
     * Only the processor that understand the programme knows the
     * secret parameter's factor. We store it here.
     */
    BigInteger secret_prime_key_p = null;
    Thread th;
    PKC sk;
    /** 
     * Import parameters as datatypes needed by main program
     */
    protected void loadAppletParameters() {
        String s = getParameter("variablesNr");
        if (s == null) {
            System.err.println("Missing \"variablesNr\" parameter");
            System.exit(1);
        }
        vNr = Integer.parseInt(s);
        // Rejecting zero also keeps the progress maximum (4 * vNr) from being zero, which
        // reportProgress uses as a modulus.
        if (vNr == 0) {
            System.err.println("You have 0 variables. Nothing to compute!");
            System.exit(1);
        }
        // The defaults select the first variable in both boxes, and the second variable in box 2
        // when there is one. With one variable, the first constraint offered is unary.
        selectedVar1= 0;
        selectedVar2= 0;
        if(vNr>1) selectedVar2= 1; // select second line for comboBox if exists
        domains = new int[vNr];
        variables = new String[vNr];
        parameters = new Vector[vNr];

        s = getParameter("operations");
        if (s != null) {
            OPERATIONS = Integer.parseInt(s);
        }

        s = getParameter("pID");
        if (s == null) {
            System.err.println("Missing \"pID\" parameter");
            System.exit(2);
        }
        param_myIndex = Integer.parseInt(s);

        s = getParameter("nop");
        if (s == null) {
            System.err.println("Missing \"nop\" parameter");
            System.exit(3);
        }
        param_nop = Integer.parseInt(s);

        s = getParameter("port");
        if (s == null) {
            System.err.println("Missing \"port\" parameter");
            System.exit(3);
        }
        param_port = Integer.parseInt(s);

        s = getParameter("pk_modulus");
        if (s == null) {
            System.err.println("Missing \"pk_modulus\" parameter");
            System.exit(5);
        }
        param_modulus = new BigInteger(s);

        s = getParameter("pk_generator");
        if (s == null) {
            System.err.println("Missing \"pk_generator\" parameter");
            System.exit(6);
        }
        param_generator = new BigInteger(s);

        s = getParameter("name");
        if (s == null) {
            System.err.println("Missing \"name\" parameter");
            System.exit(6);
        }
        param_name = s;

        s = getParameter("publics");
        if (s == null) {
            System.err.println("Missing \"publics\" parameter");
            System.exit(4);
        }
        param_publics = s;

        s = getParameter("algorithm");
        if (s == null) {
            System.err.println("Missing \"algorithm\" parameter");
            System.exit(4);
        }
        // Line breaks in the algorithm are encoded in the
        // HTML page as %%
        char[] c = s.toCharArray();
        // The loop stops one short of the end so c[i + 1] stays in bounds. The i++ skips the
        // second '%', so "a%%b" becomes "a\r\nb" with the same length, and "%%%" becomes "\r\n%".
        int l = s.length() - 1;
        for (int i = 0; i < l; i++) {
            if (c[i] == '%' && c[i + 1] == '%') {
                c[i++] = '\r';
                c[i] = '\n';
            }
        }
        String alg = new String(c);
        System.err.println("algorithm=" + alg);
        algorithm = alg;

        decision = new int[vNr];
        VT = new VariableTable[vNr];
        for (int i = 0; i < vNr; i++) {
            s = getParameter("variable" + (i + 1));
            if (s == null) {
                System.err.println("Missing \"variable" + (i + 1) + "\" parameter");
                System.exit(7);
            }
            parameters[i] = separateWords(s);
            variables[i] = (String) parameters[i].elementAt(0);

            domains[i] = Integer.parseInt((String) parameters[i].elementAt(1));

            // The parameter reads "<name> <count> <value1> ... <valueN>", so the count must equal
            // the number of words minus two. For example, "x 3 a b c" splits into 5 words, so the
            // count must be 3. Because separateWords splits on every single space, a doubled space
            // adds an empty word and fails this check.
            if (domains[i] != (parameters[i].size() - 2)) {
                throw new RuntimeException("Variable's " + variables[i]
                        + " values are not in the " + "right number: "
                        + s);
            }
            if (maxDomain < domains[i])// find out max degree of freedom for var
            {
                maxDomain = domains[i];
            }
            VT[i] = new VariableTable(this, i); //outputTable initialise
        }
        // Host from which the applet is loaded.
        param_host = getDocumentBase().getHost();
    }

    public void destroy() {
    }

    /**
     * Construct the GUI for interacting with the user.
     */
    public void createGUI() {        
        if (DEBUG){ 
            System.err.println("Enter cGUI");
        }
        // Every rebuild replaces cb1, cb2, the buttons, the key field and the progress bar.
        // actionPerformed compares event sources against these fields, so only the newest
        // instances are recognised.
        initElements();

        //Create the panels:
        mainPanel = new JPanel();
        mainPanel.setOpaque(true);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setVisible(true);
        tablePanel = new JPanel();
        varPanel = new JPanel();
        buttonPanel = new JPanel();
        keyPanel = new JPanel();
        northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        middlePanel = new JPanel(new GridLayout(1, 1));
        // A second row is reserved for the progress bar only when it will be added below.
        statusPanel = new JPanel(new GridLayout((pgb) ? 2 : 1, 1), true);

        // Enable the buttons that are shown
        if (pce) {
            processCons.setEnabled(pce);
        }
        if (ace) {
            addAnother.setEnabled(ace);
        }

        if (pce) {
            buttonPanel.add(processCons);
        }
        if (ace) {
            buttonPanel.add(new JLabel(" var 1:"));
            buttonPanel.add(cb1);
            buttonPanel.add(new JLabel(" var 2:"));
            buttonPanel.add(cb2);
            buttonPanel.add(addAnother);
        }
        
        if (ski) {
            keyPanel.add(new JLabel("Key factor:"));
            keyPanel.add(myKeyPfield);
        }
        if (pgb) {
            progressBar.setValue(progressValue);
            progressBar.setString(progressString);
            progressBar.setStringPainted(true);
        }
        if (createTable) {
            CT = new ConstraintTable(this,selectedVar1, selectedVar2);
            tables.addElement(CT);
            createTable = false;

        } else if (ace){
            statusText.setText("Select two variables from list to add constraints.");
        }
        if (res) {
            varPanel.setLayout(new GridLayout(0, 1));
            for (int i = 0; i < vNr; i++) {

                JTable table = new JTable(VT[i]);
                // Do not allow to select elements on variable table    
                table.setRowSelectionAllowed(false);
                // Set a preferred size for the table
                table.setPreferredSize(new Dimension(1000, 35));
                table.setMaximumSize(new Dimension(1000, 35));
                table.setAlignmentX(Component.CENTER_ALIGNMENT);
                // Add it in an scrollable panel
                JScrollPane sp = new JScrollPane(table);
                sp.setPreferredSize(new Dimension(1000, 35));
                sp.setMaximumSize(new Dimension(1000, 35));
                sp.setAlignmentX(Component.CENTER_ALIGNMENT);
                // add it to the panel
                varPanel.add(sp);
            }
            // Each variable table gets a 35-pixel strip. For example, 4 variables give a
            // 140-pixel-high panel.
            varPanel.setPreferredSize(new Dimension(800, (35 * vNr)));
            varPanel.setMaximumSize(new Dimension(800, (35 * vNr)));
            varPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        }


        //Two-column display
        tablePanel.setLayout(new GridLayout(0, 2, 5, 1));
        int size = tables.size();
        if (DEBUG) {
            System.out.println("no. of constraints = " + size);
        }
        for (int i = 0; i < size; i++) {
            // Create an scrollable panel with the table
            JTable table = new JTable((ConstraintTable) tables.elementAt(i));

            // Do not allow to select elements on table
            table.setRowSelectionAllowed(false);

            JScrollPane sp = new JScrollPane(table);
            tablePanel.add(sp);
            JPanel p2 = new JPanel();
            if(del == true){
                // actionPerformed finds the constraint by parsing the last word of this label as
                // its number. The label must keep starting with "Delete" and ending with the
                // 1-based index.
                JButton delConstr = new JButton("Delete Constraint " + (i +1));
                delConstr.addActionListener(this);
                p2.add(delConstr);
            } else {
                p2.add(new JLabel("Constraint " + (i +1)));
            }
            tablePanel.add(p2);

            if (DEBUG) {
                System.out.println("Added table " + (i + 1) + " to tablePanel");
            }
        }
        if (DEBUG) {
            System.out.println("Added tables " + size + " to tablePanel");
        }

        middlePanel.add(tablePanel);
        mainPanel.add(middlePanel, BorderLayout.CENTER);
        statusPanel.add(statusText);
        if (pgb) {
            statusPanel.add(progressBar);
        }
        getContentPane().setLayout(new BorderLayout());
        northPanel.add(buttonPanel);
        if (ski) {
            northPanel.add(keyPanel);
        }
        if (res) {
            northPanel.add(new JLabel("Results"));
            northPanel.add(varPanel);
        }
        northPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        northPanel.add(new JLabel("Constraints"));
        //Align all elements to centre
        northPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        getContentPane().add(northPanel, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        if (DEBUG) {
            System.out.println("End GUI");
        }
    }

    /**
     *  (From mcs.mpc.ProgressReporter)
     * Update the GUI to display progress state.
     * @param m is a string describing the progress state / percentage
     * @param p is the progress value, taken modulo the maximum of the progressBar
     */
    public void reportProgress(String m, double p) {
        // mMaxProgressValue is 4 * vNr, so with 3 variables the bar range is 0..12 and p = 13
        // shows as 1. A p equal to the maximum wraps to 0.
        progressValue = (((int) p) % mMaxProgressValue);
        progressString = m;
        System.err.println("Progress:" + m + " val:" + p);
        progressBar.setValue(progressValue);
        progressBar.setString(progressString);
        progressBar.setStringPainted(true);
        statusText.setText(m);
        repaint(50);
    }

    /**
     *  (From mcs.mpc.ProgressReporter)
     * Update the GUI to display progress state.
     * @param m is a string describing the progress state / percentage
     * @param p is the progress value, taken modulo the maximum of the progressBar
     */
    public void reportProgress(String m, int p) {
        reportProgress(m, (double) p);
    }

    public void reportResults(ComputationResult[] r) {
        progressString = "Done.";
        progressValue = 0;
        progressBar.setValue(progressValue);
        progressBar.setString(progressString);
        progressBar.setStringPainted(true);
        System.err.println("Progress:" + progressString + " val:" + progressValue);
        if (r != null) {
            for (int i = 0; i < r.length; i++) {
                // Each result goes to the variable with the same index, so r must have no more
                // entries than there are variables. VariableTable marks value column decision[i]
                // as true. Column 0 holds the name, so a result of k checks the k-th value.
                decision[i] = ((BigInteger) r[i].result).intValue();
            }
        }
        // These flags are read only by createGUI, so the layout changes only when the GUI is next
        // rebuilt.
        ace = false;
        pce = false;
        pgb = false;
        ski = false;
        res = true;
        del = false;
        repaint(50);
    }

    void initElements(){
	 // Comboboxes for choosing two vars. from list
        cb1 = new JComboBox();
        cb2 = new JComboBox();
        cb1.addItem(" ");
        cb2.addItem(" ");
        for (int i = 0; i < vNr; i++) {
            String s = variables[i];
            cb1.addItem(s);
            cb2.addItem(s);
            if (DEBUG) 
                System.out.println("Added " + s + " to comboBoxes");
        }
        cb1.addActionListener(this);
        cb2.addActionListener(this);

        // Default states
        cb1.setSelectedItem(variables[selectedVar1]);
        cb2.setSelectedItem(variables[selectedVar2]);
		
        // Buttons for choosing the action wanted to be done:
        processCons = new JButton("Solve problem");
        processCons.addActionListener(this);

        addAnother = new JButton("Add new Constraint");
        addAnother.addActionListener(this);

        // Password Field
        myKeyPfield = new JPasswordField(
                (secret_prime_key_p != null) ? (secret_prime_key_p + "") : "", 20);
        myKeyPfield.addActionListener(this);

        // Progress bar
        mMaxProgressValue = 4 * vNr;
        progressBar = new JProgressBar(0, mMaxProgressValue);
    }

    /**
     * The main initialization of the disign. This is the first method
     * called when applet is to be started so this is where we keep our
     * main data structures.
     */
    public void init() {
        // Parameters must be loaded first, since the table, combo box and progress bar sizes all
        // depend on vNr and the domains.
        loadAppletParameters();
        tables = new Vector();//constraint table collection to be displayed
                
        createTable = false;

        ace = true; // true shows added constraint label and comboboxes objects
        pce = true; // true shows button to end constraints entering and start computation.
        pgb = false; // no progress bar at first
        ski = true; // true at first for key input
        del = true; // true to delete constraints
        res = false; // no results before computation performed
        
        initElements();

        //Create a runnable to form GUI
        try {
            // The GUI is built on the Swing event thread, and init waits for it to finish (a host
            // may call init on that thread already).
            if (SwingUtilities.isEventDispatchThread()) createGUI();
            else SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    createGUI();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("createGUI didn't successfully complete" + e);
        }
    }

    /**
     * The panels are removed before createGUI builds and adds fresh ones, so the content pane
     * never holds two copies.
     */
    private void refresh() {
        if (DEBUG) {
            System.err.println("In refresh");
        }
        statusPanel.remove(statusText);
        northPanel.remove(buttonPanel);
        northPanel.remove(keyPanel);
        getContentPane().remove(mainPanel);
        getContentPane().remove(northPanel);
        getContentPane().remove(statusPanel);
        createGUI();
        validate();
        repaint();
        if (DEBUG) {
            System.err.println("Out refresh");
        }
    }

    /**
     * Action Listener implementation.
     * @param event describes the event
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (DEBUG) {
            System.err.println("action:" + event);
        }
        try {
            if(event.getSource() == cb1){ // if combo box 1 was chosen
                String s = (String)((JComboBox) event.getSource()).getSelectedItem();
                // The blank first entry matches no variable, so choosing it keeps the previous
                // selection. If two variables share a name, the last one wins.
                for(int i = 0; i< vNr;i++) 
                    if(s.equals(variables[i]) ){
                        selectedVar1= i; // var1 = corresponding line in vars matrix  
                        if (DEBUG) 
                            System.out.println("Added " + s + "'s line to var1");
                    }
            } else if(event.getSource()==cb2){ // if combo box 2 was chosen
                String s = (String)((JComboBox) event.getSource()).getSelectedItem();
                for(int i = 0; i< vNr;i++) 
                    if(s.equals(variables[i]) ){
                        selectedVar2= i; // var2 = corresponding line in vars matrix  
                        if (DEBUG) 
                            System.out.println("Added " + s + "'s line to var2");
                    }
            } else if (event.getSource() == addAnother){	// If user clicked "Add constraint" button
		// Parse out the key.
                if (ski) {
                    char[] k = myKeyPfield.getPassword();
                    if (k != null && k.length != 0) {
                        String s = new String(k);
                        secret_prime_key_p = new BigInteger(s);
                    } else {
                        secret_prime_key_p = null;
                    }
                }

                //Check if combo box selected variables <>-1
                if((selectedVar1!=-1)&&(selectedVar2!=-1)){
                    statusText.setText("Please select checkboxes that apply & Save the constraints.");
                    createTable = true;
                    ace = true;
                    pce = true;
                    pgb = false;   // no progress bar at first
                    ski = true;	// true at first for key input
                    del = true; // true to delete constraints
                    res = false;	// no results before computation performed
                    refresh();
               }else{
                    statusText.setText("You have not selected one/two variable(s).");
                }
                // createGUI clears createTable after adding the table. So after the first refresh
                // above, this second refresh rebuilds the screen without adding another
                // constraint.
                refresh();
            }else if (event.getSource() == myKeyPfield) {
	       // Parse out the key.
                char[] k = myKeyPfield.getPassword();
                if (k != null && k.length != 0) {
                   String s = new String(k);
                   secret_prime_key_p = new BigInteger(s);
                }else {
                    secret_prime_key_p = null;
                }
            } else if (event.getSource() == processCons) {
                    //check if there is a key
            	char[] k = myKeyPfield.getPassword();
                if (k == null || k.length == 0) {
                    secret_prime_key_p = null;
            		statusText.setText("Please specify a key factor.");
            		return;
                }
            	String s = new String(k);
            	secret_prime_key_p = new BigInteger(s);
                if (secret_prime_key_p.signum() == 0) {
                    statusText.setText("The key factor is not a divider of: " + param_modulus);
                    return;
                }

            	int size = tables.size();
                
                myWcsp.variables = variables;
                myWcsp.domains = domains;
                myWcsp.iMaxDomain = maxDomain;
                // A Solve that stopped on a wrong key factor saved them already: start anew.
                myWcsp.constraints = null;
                
                for (int i = 0; i < size; i++) {
                    CT = (ConstraintTable) tables.elementAt(i);
                    // Column 0 holds the row labels, so only columns 1..n carry values. A binary
                    // constraint between x (2 values) and y (3 values) gives a 2 x 3 matrix of 0/1
                    // entries. A unary one gives a single row of its values.
                    int objVar = CT.getColumnCount() - 1;
                    int rvo = CT.getRowCount();
                    int[][] res = new int[rvo][objVar];
                    for (int je = 0; je < rvo; je++) {
                        for (int j = 0; j < objVar; j++) {
                            res[je][j] = ((Boolean) CT.getValueAt(je, j + 1)).booleanValue() ? 1 : 0;
                        }
                    }
                    // Add constraint to our problem object
                    WConstraint c = WConstraint.make(CT.getVarIDs(),res, param_myIndex, i, true,
							 CT.arity);
                    myWcsp.addConstraint(c);
                }
                statusText.setText("All constraints saved. Processing constraints.");
                // Process the constraints -- start a thread and make the GUI allow the user to leave
                processConstraint();



            } else if (((JButton) event.getSource()).getText().startsWith("Delete")) {
                // Parse out the key.
                if (ski) {
                    char[] k = myKeyPfield.getPassword();
                    if (k != null && k.length != 0) {
                        String s= new String(k);
                        secret_prime_key_p = new BigInteger(s);
                    } else {
                        secret_prime_key_p = null;
                    }
                }
                Vector v = separateWords(((JButton) event.getSource()).getText());
                // The button text is "Delete Constraint N" with N counted from 1, so the last word
                // minus one is the index in tables. After removal, refresh renumbers the remaining
                // buttons.
                int i = Integer.parseInt((String) v.lastElement());
                tables.removeElementAt(i-1);
                statusText.setText("Constraint deleted.");
                refresh();
            } else {
                System.err.println("Unknown source:" + event.getSource());
                System.err.println("Not source:" + processCons);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            statusText.setText("Not a valid number as key factor.");
        }
        if (DEBUG) {
            System.err.println("Out of process action");
        }
    }

    public void processConstraint() {
        pce = false; // showEndConstr disabled
        ace = false; // showAddConstr disabled
        pgb = true; //show the progress bar
        ski = false; //Hide the key panel
        del = false; //disable delete constraint button
        res = true; // show results
        BigInteger pp = secret_prime_key_p;
        // modulus = p * q
        // pp = p
        // generator = g
        BigInteger[] tempBigInt = param_modulus.divideAndRemainder(pp);
        BigInteger q = tempBigInt[0];
        //Check if key factor is a divider of modulus.
        if (tempBigInt[1].compareTo(BigInteger.ZERO) != 0) {
            statusText.setText("The key factor is not a divider of: " + param_modulus);
            // Back to editing, as before Solve.
            pce = true;
            ace = true;
            pgb = false;
            ski = true;
            del = true;
            res = false;
            return;
        }
        // Generate the key
        BigInteger pk_generator = param_generator;
        // The key is built from the two factors of the modulus and the page's generator. It is
        // passed to the solver thread as both the public and the secret key.
        sk = new PaillierPKC(pp, q, pk_generator);
        //create a thread solving the given
        th = new AppletSolverThread(
                this, // this is the GUI
                param_host, // the host of the name server
                param_port, // the port the name server listens to
                param_myIndex, // my index
                param_publics, // the publics
                myWcsp,
                sk, // the public/secret key to use
                param_name, // the name to use
                algorithm, // the algorithm to use
                param_nop, // number of parts
                OPERATIONS);
        // The thread is named after this participant's index.
        th.setName(param_myIndex + "");
        th.start();
        // These values are shown by the progress bar that the following refresh creates.
        progressValue = 1;
        progressString = "Waiting for other participants...";
        refresh();

    }

    /**
     * Utility. Get first word in string.
     * @param s a trimed string
     * @return First word on it.
     */
    public String getFirstWord(String s) {
        // The string is trimmed so that a leading space does not produce an empty first word.
        return (String) (separateWords(s.trim())).elementAt(0);
    }

    /**
     * Utility. Returns all words of the given sentence
     * in a array of strings.
     */
    public Vector separateWords(String s) {
// s: the words separated by spaces.
        int oldpos = 0;
        int pos;
        Vector retv = new Vector();

        // Words are split on each single space. "a b" gives [a, b], "a  b" gives [a, "", b], and
        // an empty string gives one empty word.
        while ((pos = s.indexOf(' ', oldpos)) != -1) {
// Add words to vector
            retv.addElement(s.substring(oldpos, pos));
            oldpos = pos + 1;
        }
        retv.addElement(s.substring(oldpos));
        return retv;
    }

    /** Holds data for a constraint.
     */
    static class ConstraintTable extends AbstractTableModel {

        private final AddConstraint owner;
        int arity;
        int[] vars;
        private String[] columnNames;
        private Object[][] data;

        /** Creates a ConstraintTable model for Swing
         *  with one row per value of the first variable and one
         *  column per value of the second variable.
         *
         * @param fc The id of first variable for constraint
         * @param sc The id of second variable for constraint
         */
        public ConstraintTable(AddConstraint f, int fc, int sc) {

            owner = f;
            arity = 2;
            if (fc == sc) {
                arity = 1;
                vars = new int[1];
                vars[0] = fc;
                // A unary table has one row with the variable name in column 0 and one checkbox
                // per value. For "x 3 a b c" that is 4 columns. Every value starts allowed.
                int tmpc = f.parameters[fc].size() - 1; /* Hold and display boolean results */
                columnNames = new String[tmpc];
                data = new Object[1][tmpc];

                columnNames[0] = "";
                data[0][0] = f.variables[fc];
                for (int i = 1; i < tmpc; i++) {
                    columnNames[i] = (String) (f.parameters[fc]).elementAt(i + 1);
                    data[0][i] = new Boolean(true);
                }
            } else {
                vars = new int[2];
                vars[0] = fc;
                vars[1] = sc;
                // Use this var to display data
                Vector m1 = f.parameters[fc];
                Vector m2 = f.parameters[sc];
                // Rows come from the first variable's values and columns from the second's, plus
                // one label column. For "x 2 a b" and "y 3 c d e" this gives 2 rows by 4 columns,
                // headed "x/y". All cells start true.
                int tmpli = m1.size() - 2; /*to keep "<Variable Name> <Dimension> (<Values>)" only
                                             * <Values>*/
                int tmpcj = m2.size() - 1;
                columnNames = new String[tmpcj]; /*hold names of object in each column*/
                data = new Object[tmpli][tmpcj]; /*hold the matrix and its states (true/false))*/
                columnNames[0] = f.variables[fc] + "/" + f.variables[sc];
                for (int i = 1; i < tmpcj; i++) {
                    columnNames[i] = (String) (f.parameters[sc]).elementAt(i + 1);
                }
                for (int i = 0; i < tmpli; i++) { /*to fill the row titles of the CC*/

                    data[i][0] = (String) (f.parameters[fc]).elementAt(i + 2);
                    for (int j = 1; j < tmpcj; j++) {
                        data[i][j] = new Boolean(true);
                    }
                }
            }
        }

        public int[] getVarIDs() {
            return this.vars;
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

        public Class getColumnClass(int c) {
            // The cell type is read from row 0, so column 0 is rendered as text and the rest as
            // checkboxes. This needs at least one row.
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.
            if (col < 1) {
                return false;
            } else {
                return true;
            }
        }

        public void setValueAt(Object value, int row, int col) {
            if (owner.DEBUG) {
                System.out.println("Setting value at " + row + "," + col + " to "
                        + value + " (an instance of "
                        + value.getClass() + ")");
            }

            data[row][col] = value;
            fireTableCellUpdated(row, col);

            if (owner.DEBUG) {
                System.out.println("New value of data:");
                printDebugData();
            }
        }

        private void printDebugData() {
            int li = getRowCount();
            int cj = getColumnCount();
            for (int i = 0; i < li; i++) {
                System.out.print("    row " + i + ":");
                for (int j = 0; j < cj; j++) {
                    System.out.print("  " + data[i][j]);
                }
                System.out.println();
            }
            System.out.println("--------------------------");
        }
    }

    static class VariableTable extends AbstractTableModel {
	private final AddConstraint owner;
        private String[] columnNames;
        int var;
        private boolean[] data;

        /*Constructor to create Table prototype to hold the result for one variable*/
        public VariableTable(AddConstraint f, int v) {
            owner = f;
            var = v;
            columnNames = new String[f.domains[var] + 1];
            data = new boolean[f.domains[var]];

            columnNames[0] = f.variables[var];
            for (int i = 1; i <= f.domains[var]; i++) {
                // From String vector to string
                columnNames[i] = ((String) ((f.parameters[var]).elementAt(i + 1)));
                data[i - 1] = false;
            }
        }

        /*
         * Getters and setters for the table
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return 1;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            // The name column has no value. Since decision starts at 0, no value is checked before
            // results arrive.
            if (col == 0) {
                return null;
            } else {
                return new Boolean(col == owner.decision[var]);
            }
        }

        public Class getColumnClass(int c) {
            return (new Boolean(true)).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public void setValueAt(Object value, int row, int col) {
            data[col + 1] = (Boolean) value;
            fireTableCellUpdated(row, col);
        }
    }
}
