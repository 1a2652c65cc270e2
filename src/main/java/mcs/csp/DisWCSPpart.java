/*
 * Builds one participant's view of a distributed weighted constraint problem from line-oriented
 * text. The public description is parsed keyword by keyword. It may come as a base file followed
 * by a public file. Parsing fills the variables, the participants with their addresses and key
 * pairs, each participant's input and output definitions, the public and induced constraints and
 * the optimization bounds. The private text is parsed afterwards, because each secret is matched
 * by name against this participant's input definitions. The participant array and count are shared
 * with the MPComputation object. A backtracking search tells whether values fixed for some
 * variables can be completed so that every public constraint holds.
 */
package mcs.csp;

import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.StringTokenizer;

import mcs.crypto.Scalar;
import mcs.crypto.Secret;
import mcs.crypto.SecretI;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.Participant;
import mcs.mpc.ParticipantNet;
import mcs.utils.Utils;

public class DisWCSPpart extends WCSP {

  MPCParticipant mParticipant;
  MPComputation MPC;
  
  public Participant[] participants;

  /**
   * Set by an OPTIMIZE section; public constraint values are then summed as costs, and a sum above
   * B2 is rejected instead of treating 0 as a violation.
   */
  boolean optimization;

  /**
   * Set by an INDUCED-CONSTRAINTS or CONSTRAINT-PROBLEM section.
   */
  boolean csp;

  /**
   * Read by readOpt together with B2; only B2 is consulted here, as the cost bound in satisfied.
   */
  int B1;

  int B2;

  Inputs myInputs;

  InputDefinition[][] mInputDefs; // index per participants

  String[] asIntermediaryInputs;

  // constraints between public variables, included in the objective function
  WConstraint[] awcPubConstraints;

  // private constraints, outside of the objective function
  WPrivConstraint[] aConstraints;

  String[] asIntermediaryOutputs;

  String[][] aasOutputs;

  String[][] aasOutputLabels;

  /**
   * Participant count from the PARTICIPANTS section; it sizes the key, input-definition and output
   * arrays.
   */
  int n;

  BigInteger[] nPK;

  BigInteger[] gPK;

  /**
   * One-based number of this participant; per-participant arrays are indexed with index - 1.
   */
  int index;

  public String getOutputLabel(int label) {
    // Returns this participant's label-th output label, with label counted from 0 in OUTPUTS
    // order.
    return aasOutputLabels[index - 1][label];
  }

  /**
   * The name of this participant's k-th input in the INPUTS section.
   */
  public String getInputName(int k) {
    return mInputDefs[index - 1][k].name;
  }

  /**
   * Loads only public data; no private file is read, so myInputs stays empty until setSecrets.
   */
  public DisWCSPpart(MPCParticipant mParticipant_p, int index_p, String thisPublic) {
    optimization = false;
    csp = false;
    B1 = 0;
    B2 = 0;
    index = index_p;
    myInputs = new Inputs(index);
    mParticipant = mParticipant_p;
    MPC = mParticipant.MPC;
    // Passing false lets the PARTICIPANTS and ADDRESSES sections create the participant array and
    // install it on MPC.
    loadPublicsFromString(thisPublic, false);
    MPC.n_o_p = n;
  }

  public DisWCSPpart(MPCParticipant mParticipant_p, int index_p, String privateFileName, String publicFileName,
      String baseFileName) {
    optimization = false;
    csp = false;
    B1 = 0;
    B2 = 0;
    index = index_p;
    myInputs = new Inputs(index);
    mParticipant = mParticipant_p;
    MPC = mParticipant.MPC;
    // Base lines come first, so the base file supplies the header line; a repeated header from the
    // public file is skipped by readGenDisWCSP2.
    String fileTotal = "";
    try {
      RandomAccessFile nf;
      String line;
      if (baseFileName != null) {
        for (nf = new RandomAccessFile(baseFileName, "r"); (line = nf.readLine()) != null;) {
          String trimmed = line.trim();
          if (trimmed.equals("") || trimmed.charAt(0) == '#')
            continue;
          fileTotal = fileTotal + trimmed + "\n";
        }
        nf.close();
      }
      for (nf = new RandomAccessFile(publicFileName, "r"); (line = nf.readLine()) != null;) {
        String trimmed = line.trim();
        if (trimmed.equals("") || trimmed.charAt(0) == '#')
          continue;
        fileTotal = fileTotal + trimmed + "\n";
      }
      nf.close();

    } catch (Exception e) {
      throw new RuntimeException("Excep at:" + publicFileName + " " + e);
    }
    loadPublicsFromString(fileTotal, false);

    String fileTotal2 = "";
    try {
      // The loop condition never ends the loop; it exits through the break at end of file.
      for (RandomAccessFile nf = new RandomAccessFile(privateFileName, "r"); nf != null;) {
        String line;
        if ((line = nf.readLine()) == null) {
          nf.close();
          break;
        }
        String trimmed = line.trim();
        if (trimmed.equals("") || trimmed.charAt(0) == '#')
          continue;
        fileTotal2 = fileTotal2 + trimmed + "\n";
      }

    } catch (Exception e) {
      throw new RuntimeException("Excep at:" + privateFileName + " " + e);
    }
    index = index_p;
    // Must follow the public load, since secret parsing looks up names in mInputDefs.
    loadSecretsFromString(fileTotal2);
    MPC.n_o_p = n;
  }

  public DisWCSPpart(MPCParticipant mParticipant_p, int index_p, Participant[] participants, String privateFileName,
      String publicFileName, String baseFileName) {
    optimization = false;
    csp = false;
    B1 = 0;
    B2 = 0;
    // Participants are supplied by the caller and installed on MPC before parsing; loading with
    // true keeps PARTICIPANTS and ADDRESSES from replacing them, although their tokens are still
    // consumed.
    this.participants = participants;
    index = index_p;
    myInputs = new Inputs(index);

    String fileTotal = "";
    mParticipant = mParticipant_p;
    MPC = mParticipant.MPC;
    MPC.participants = participants;
    try {
      RandomAccessFile nf;
      String line;
      if (baseFileName != null) {
        for (nf = new RandomAccessFile(baseFileName, "r"); (line = nf.readLine()) != null;) {
          String trimmed = line.trim();
          if (trimmed.equals("") || trimmed.charAt(0) == '#')
            continue;
          fileTotal = fileTotal + trimmed + "\n";
        }
        nf.close();
      }
      for (nf = new RandomAccessFile(publicFileName, "r"); (line = nf.readLine()) != null;) {
        String trimmed = line.trim();
        if (trimmed.equals("") || trimmed.charAt(0) == '#')
          continue;
        fileTotal = fileTotal + trimmed + "\n";
      }
      nf.close();

    } catch (Exception e) {
      throw new RuntimeException("Ex:" + e);
    }
    loadPublicsFromString(fileTotal, true);

    String fileTotal2 = "";
    try {
      for (RandomAccessFile nf = new RandomAccessFile(privateFileName, "r"); nf != null;) {
        String line;
        if ((line = nf.readLine()) == null) {
          nf.close();
          break;
        }
        String trimmed = line.trim();
        if (trimmed.equals("") || trimmed.charAt(0) == '#')
          continue;
        fileTotal2 = fileTotal2 + trimmed + "\n";
      }

    } catch (Exception e) {
      throw new RuntimeException("Ex:" + e);
    }
    loadSecretsFromString(fileTotal2);
    MPC.n_o_p = n;
  }

  public int[] getTuple(long index_p) {
    // Decodes a mixed-radix number, with variable 0 as the least significant digit. Example:
    // domains {3,4}, index 7 gives result[0]=1, rest=2, result[1]=2, so {1,2}.
    long rest = index_p;
    int[] result = new int[domains.length];
    for (int i = 0; i < domains.length; i++) {
      result[i] = (int) (rest % domains[i]);
      rest = (rest - result[i]) / domains[i];
    }

    return result;
  }

  public boolean bPubliclySatisfied(int[] tuple) {
    // Identity order: tuple[i] fixes variable i, so every variable is pinned.
    int[] order = new int[domains.length];
    for (int i = 0; i < domains.length; i++)
      order[i] = i;

    return bPubliclySatisfied(tuple, order);
  }

  public boolean bPubliclySatisfied(int tuple[], int[] order) {
    // With no public constraints, every tuple passes.
    if (awcPubConstraints == null || awcPubConstraints.length == 0)
      return true;

    // maxs starts as the domain sizes and is decremented below to the largest allowed value.
    int[] maxs = (int[]) domains.clone();
    int[] mins = new int[domains.length];
    int[] pos = new int[domains.length];
    int[] crt = new int[domains.length];

    int[] costs = new int[domains.length]; // cost of the assignment until that position

    for (int i = 0; i < pos.length; i++) {
      pos[i] = i;
      mins[i] = 0;
      maxs[i]--;
    }
    // Pins variable order[i] to tuple[i] by setting min and max equal, so the search varies only
    // unpinned variables over their full domains.
    for (int i = 0; i < order.length; i++)
      mins[order[i]] = maxs[order[i]] = tuple[i];

    // _usat counts the leading positions assigned consistently so far; crt holds the value tried
    // at each position.
    int _usat = 0;
    crt[0] = mins[0];
    while (_usat >= 0)
    {
      if (mcs.mpc.MPComputation.debug)
        System.out.println("PubSat: _usatisfied=" + _usat);
      // Every position is assigned without violation, so a completion exists.
      if (_usat >= variables.length) {
        if (mcs.mpc.MPComputation.debug)
          System.out.println("PubSat: _usatisfied>=" + variables.length);
        return true;
      } else {
        if (mcs.mpc.MPComputation.debug)
          System.out.println("PubSat: " + mins[_usat] + " <= crt[_usat]=" + crt[_usat] + " <?= " + maxs[_usat]);
        // A value is still in range, so the constraints ending at this position are tested against
        // the prefix crt[0.._usat].
        if (crt[_usat] <= maxs[_usat]) {
          // assignment found;
          if (satisfied(pos, crt, _usat, costs)) {
            // set the next values (crt_usat=mins[i_usat]) simultaneously with
            // the increase of _usat
            if (++_usat < variables.length)
              crt[_usat] = mins[_usat];
          } else {
            if (mcs.mpc.MPComputation.debug)
              System.out.println("PubSat: !satisfied " + crt[_usat]);
            // The current value failed; try the next one at the same position.
            crt[_usat]++;
          }
        } else {
          // Position 0 has run out of values, so no completion exists.
          if (_usat == 0) {
            if (mcs.mpc.MPComputation.debug)
              System.out.println("PubSat returns false");
            return false;
          }

          // Backtrack: advance the previous position; the abandoned position is reset to its
          // minimum when the search moves forward again.
          crt[--_usat]++;

        }
      }
    }

    if (mcs.mpc.MPComputation.debug)
      System.out.println("PubSat returns false");

    return false;
  }

  private int getPos(int vID, int[] vars, int maxPos) {
    // Returns the first position of vID in vars and throws if it is absent; in bPubliclySatisfied
    // vars is the identity, so a position equals the variable id.
    for (int i = 0; i < vars.length; i++)
      if (vID == vars[i])
        return i;

    throw new RuntimeException("No index variable with index: " + vID);
  }

  private boolean satisfied(int[] vars, int tuple[], int maxPos, int[] costs) {
    // Checks the public constraints that become fully decidable when position maxPos is assigned.
    // In optimization mode it also stores the prefix cost in costs[maxPos].
    if (MPComputation.debug) {
      for (int i = 0; i < tuple.length; i++)
        System.out.println("S?:" + variables[vars[i]] + " " + tuple[i]);
    }

    int cost = 0;

    // costs[maxPos - 1] already holds the cost of all earlier positions.
    if (optimization && maxPos > 0)
      cost = costs[maxPos - 1];

    for (int i = 0; i < awcPubConstraints.length; i++) {
      WConstraint wc = awcPubConstraints[i];

      if (MPComputation.debug)
        System.out.println("Analyzing public constraint " + i + ", i.e. " + wc);
      // Skips constraints that do not contain the variable at maxPos, and those that wc.hasVarIDs
      // reports for the positions after maxPos, which are not yet assigned.
      if (!wc.hasVarID(vars[maxPos]) || wc.hasVarIDs(vars, maxPos + 1, vars.length - 1))
        continue;

      int[] newTuple = new int[wc.getArity()];
      // construct the tuple
      for (int j = 0; j < newTuple.length; j++) {
        // Builds the constraint's argument tuple in the constraint's own variable order from the
        // current assignment.
        newTuple[j] = tuple[getPos(wc.getVarID(j), vars, maxPos)];
        if (MPComputation.debug)
          System.out.println("T:" + variables[wc.getVarID(j)] + " " + newTuple[j]);
      }

      // Constraint values may be Secret or Scalar; both are reduced to an int.
      Object value = wc.value(newTuple);
      int val = 0;
      if (value instanceof Secret)
        val = ((Secret) value).intVal();
      else if (value instanceof Scalar)
        val = ((Scalar) value).intVal();
      else
        throw new RuntimeException(value + " has unknown type");

      // Costs accumulate along the prefix. Example: B2=5, prefix cost 3, val 4 gives 7 > 5, so
      // this value is rejected.
      if (optimization) {
        cost += val;
        if (cost > B2)
          return false;
      } else {
        // Outside optimization, a value of 0 marks a violated constraint.
        if (val == 0)
          return false;
      }
    }

    if (optimization)
      costs[maxPos] = cost;

    return true;
  }

  private void loadPublicsFromString(String s, boolean givenParticipants) {
    try {
      StringTokenizer st = new StringTokenizer(s, "\n\r");
      String problemType = Utils.getString(st);
      // The first token must be this exact header; the remaining tokens go to the section parser.
      if (!problemType.equals("GENERIC_DISWCSP_V1"))
        throw new RuntimeException("Bad DisWCSP File Type: " + '"' + problemType + '"');
      readGenDisWCSP2(st, givenParticipants);
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("Exception:" + e);
    }
  }

  private void loadSecretsFromString(String s) {
    try {
      StringTokenizer st = new StringTokenizer(s, "\n\r");
      String problemType = Utils.getString(st);

      // Private files use a different header from public files.
      if (!problemType.equals("GENERIC_DISWCSP_V2"))
        throw new RuntimeException("Bad DisWCSP File Type: " + '"' + problemType + '"');
      readGenSecDisWCSP2(st);
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("Exception:" + e);
    }
  }

  void readPar(Object s, boolean givenParticipants) {
    // Must precede PUBLIC-KEYS and ADDRESSES, since it allocates the key arrays those sections
    // fill.
    n = Utils.getInt(s);
    // if givenParticipants, all the participants are already specified
    if (!givenParticipants) {
      MPC.participants = participants = new Participant[n];

      // check the number of participants, with the one given as parameter
      if (MPC.n_o_p != 0 && MPC.n_o_p != n)
        throw new RuntimeException("Different NbOfParticipants: in_publics_file=" + n + " parameter="
            + MPC.n_o_p);

      // overwrite the reference, before the ParticipantNet are created
      MPC.participants = participants;
      // overwite the value, for the computation of the mixnet
      MPC.n_o_p = MPC.participants.length;
    }
    nPK = new BigInteger[n];
    gPK = new BigInteger[n];
  }

  void readAddresses(Object s, boolean givenParticipants) {
    // Reads a host and a port for each participant in order; participant i gets number i + 1.
    for (int i = 0; i < n; i++) {
      String host = Utils.getString(s);
      int port = Utils.getInt(s);
      if (!givenParticipants) {
        // Keys must already be read, so PUBLIC-KEYS has to appear before ADDRESSES when
        // participants are built here.
        if (nPK[i] == null || gPK[i] == null)
          throw new RuntimeException("No keys known for: " + (i + 1));
        participants[i] = new ParticipantNet(mParticipant, i + 1, host, port, nPK[i], gPK[i]);

        // The mixnet is disabled if any key's n is below modulus * (n + 1). Example: modulus 101
        // and 3 participants give 404. The modulus used is the one set so far; a later MODULUS
        // section does not affect this check.
        if (nPK[i].compareTo(SecretI.modulus.multiply(new BigInteger("" + (1 + n)))) < 0)
          MPC.allowMixnet = false;
      }
    }
    if (!givenParticipants) {
      // overwrite the reference
      MPC.participants = participants;
      // overwite the value, for the computation of the mixnet
      MPC.n_o_p = MPC.participants.length;
    }
  }

  void readPK(Object s) {
    for (int i = 0; i < n; i++) {
      // Each participant's pair is read as two decimal strings, n first, then g.
      String ns = Utils.getString(s);
      String gs = Utils.getString(s);
      nPK[i] = new BigInteger(ns);
      gPK[i] = new BigInteger(gs);
    }
  }

  private void readIn(Object st) {
    mInputDefs = new InputDefinition[n][];
    for (int i = 0; i < n; i++) {
      int inputs = Utils.getInt(st);
      mInputDefs[i] = new InputDefinition[inputs];
      for (int j = 0; j < inputs; j++) {
        InputDefinition def = (mInputDefs[i][j] = new InputDefinition());
        def.name = Utils.getString(st);
        def.type = Utils.getString(st);
        switch (def.type.charAt(0)) {
        case 'I':
          def.label = Utils.getString(st);
          break;
        case 'T':
          def.d1 = Utils.getInt(st);
          def.d2 = Utils.getInt(st);
          def.l1 = new String[def.d1 + 1];
          def.l2 = new String[def.d2 + 1];
          for (int i1 = 0; i1 <= def.d1; i1++)
            def.l1[i1] = Utils.getString(st);
          for (int i1 = 0; i1 <= def.d2; i1++)
            def.l2[i1] = Utils.getString(st);
          break;
        case 'V':
          def.d1 = Utils.getInt(st);
          def.l1 = new String[def.d1 + 1];
          for (int i1 = 0; i1 <= def.d1; i1++)
            def.l1[i1] = Utils.getString(st);
          break;
        default:
          throw new RuntimeException("Unknown constraint type: " + def.type);
        }
        def.display = Utils.getString(st);
      }
    }
  }

  private void readIIn(Object st) {
    // This local count shadows the participant count n.
    int n = Utils.getInt(st);
    asIntermediaryInputs = new String[n];
    for (int i = 0; i < n; i++) {
      asIntermediaryInputs[i] = Utils.getString(st);
    }
  }

  private void readIOut(Object st) {
    // This local count shadows the participant count n.
    int n = Utils.getInt(st);
    asIntermediaryOutputs = new String[n];
    for (int i = 0; i < n; i++) {
      asIntermediaryOutputs[i] = Utils.getString(st);
    }
  }

  private void readOut(Object st) {
    // For each participant, reads a count t and then t pairs of a label followed by an output
    // name.
    aasOutputs = new String[n][];
    aasOutputLabels = new String[n][];
    for (int i = 0; i < n; i++) {
      int t = Utils.getInt(st);
      aasOutputs[i] = new String[t];
      aasOutputLabels[i] = new String[t];
      for (int j = 0; j < t; j++) {
        aasOutputLabels[i][j] = Utils.getString(st);
        aasOutputs[i][j] = Utils.getString(st);
      }
    }
  }

  private void readIndConstraints(Object o) {
    // Each induced constraint is a name, a positive arity and the variable names, followed by
    // either one definition token or "{", one line per tuple, and "}". The variables must already
    // be defined.
    csp = true;
    int cos = Utils.getInt(o);

    WPrivConstraint[] pre_cos = new WPrivConstraint[cos];

    for (int counter1 = 0; counter1 < cos; counter1++) {
      WPrivConstraint wc = pre_cos[counter1] = new WPrivConstraint();
      wc.name = Utils.getString(o);
      int arity = Utils.getInt(o);

      if (arity <= 0)
        throw new RuntimeException("0-ary Constraint not supported");

      String[] usedVariables = new String[arity];
      for (int a = 0; a < usedVariables.length; a++) {
        usedVariables[a] = Utils.getString(o);
      }

      int[] varIds = new int[usedVariables.length];

      int tupNum = 1;
      for (int i = 0; i < varIds.length; i++) {
        varIds[i] = getVarID(usedVariables[i]);

        // The tuple count is the product of the domain sizes. Example: domains 2 and 3 give 6
        // lines.
        tupNum *= domains[varIds[i]];
      }

      String defA = Utils.getString(o);
      String lines[] = null;

      if (defA.equals("{")) {
        lines = new String[tupNum];
        for (int i = 0; i < lines.length; i++)
          lines[i] = Utils.getString(o);
        defA = Utils.getString(o);
        if (!defA.equals("}"))
          throw new RuntimeException("No closing brackets (but " + defA + ") after tuples=" + tupNum);
        // In table form the definition becomes null and only definitions is set.
        defA = null;
      }

      wc.varIDs = varIds;
      wc.definition = defA;
      wc.definitions = lines;

    }

    aConstraints = pre_cos;
  }

  private void readOpt(Object o) {
    optimization = true;
    B1 = Utils.getInt(o);
    B2 = Utils.getInt(o);
  }

  private void readPubConstraints(Object o) {
    int cos = Utils.getInt(o);

    WConstraint pre_cos[] = new WConstraint[cos];
    for (int counter1 = 0; counter1 < cos; counter1++) {
      // Parsing of each constraint is delegated to WConstraint.load over the current variables and
      // domains.
      pre_cos[counter1] = WConstraint.load(o, variables, domains, 0, counter1);
    }

    awcPubConstraints = pre_cos;
  }

  private void readGenDisWCSP2(Object o) {
    readGenDisWCSP2(o, false);
  }

  // ///// SECRET READING

  public void setSecrets(Inputs inputs) {
    // Replaces any inputs read from the private file.
    myInputs = inputs;
  }

  private void readGenSecDisWCSP2(Object o) {
    // Reads a count, then that many named secrets. Each name must be one of this participant's
    // INPUTS definitions, and its type decides how many integers follow, each wrapped in SecretI.
    int inputs = Utils.getInt(o);
    for (int j = 0; j < inputs; j++) {
      String name = Utils.getString(o);
      InputDefinition def = null;
      InputDefinition[] pDefs = mInputDefs[index - 1];
      for (int i = 0; i < pDefs.length; i++)
        if (pDefs[i].name.equals(name)) {
          def = pDefs[i];
          break;
        }

      // Lists the known definitions before failing on an unknown name.
      if (def == null) {
        for (int i = 0; i < pDefs.length; i++)
          System.err.println("Known input: " + pDefs[i]);
        throw new RuntimeException("Undefined input " + name + " at A" + index);
      }

      switch (def.type.charAt(0)) {
      // One integer goes into values.
      case 'I':
        try {
          int in = Utils.getInt(o);
          myInputs.values.put(name, new SecretI(in));
        } catch (Exception e) {
          System.err.println("Error reading Input: " + def + " at A" + index);
          throw new RuntimeException(e);
        }
        break;
      // The table takes d1*d2 integers, read row by row into tables.
      case 'T':
        try {
          Object[][] matrix = new Object[def.d1][def.d2];
          for (int i1 = 0; i1 < def.d1; i1++)
            for (int i2 = 0; i2 < def.d2; i2++) {
              matrix[i1][i2] = new SecretI(Utils.getInt(o));
            }
          myInputs.tables.put(name, matrix);
        } catch (Exception e) {
          System.err.println("Error reading Table: " + def + " at A" + index);
          throw new RuntimeException(e);
        }
        break;
      // The vector takes d1 integers and goes into vectors.
      case 'V':
        try {
          Object[] vector = new Object[def.d1];
          for (int i1 = 0; i1 < def.d1; i1++)
            vector[i1] = new SecretI(Utils.getInt(o));
          myInputs.vectors.put(name, vector);
        } catch (Exception e) {
          System.err.println("Error reading Vector: " + def + " at A" + index);
          throw new RuntimeException(e);
        }
        break;
      default:
        throw new RuntimeException("Undefined input type: " + def.type);
      }
    }
  }

  private void readGenDisWCSP2(Object o, boolean givenParticipants) {
    // Dispatches on section keywords until "EOF". Because sections depend on earlier ones, the
    // file must put VARIABLES before constraints and PARTICIPANTS before INPUTS, keys and
    // addresses.
    String str = Utils.getString(o);

    while (!str.equals("EOF")) {
      if (str.equals("VARIABLES")) {
        readVar2(o);
      } else if (str.equals("GENERIC_DISWCSP_V1")) {
        // avoid readingn again the variables
      } else if (str.equals("PARTICIPANTS")) {
        readPar(o, givenParticipants);
      } else if (str.equals("ADDRESSES")) {
        readAddresses(o, givenParticipants);
      } else if (str.equals("PUBLIC-KEYS")) {
        readPK(o);
      } else if (str.equals("INPUTS")) {
        readIn(o);
      } else if (str.equals("INTERMEDIARY-INPUTS")) {
        readIIn(o);
      } else if (str.equals("PUBLIC-CONSTRAINTS")) {
        readPubConstraints(o);
      } else if (str.equals("INDUCED-CONSTRAINTS")) {
        readIndConstraints(o);
      } else if (str.equals("CONSTRAINT-PROBLEM")) {
        csp = true;
      } else if (str.equals("OPTIMIZE")) {
        readOpt(o);
      } else if (str.equals("INTERMEDIARY-OUTPUTS")) {
        readIOut(o);
      } else if (str.equals("OUTPUTS")) {
        readOut(o);
      } else if (str.equals("MODULUS")) {
        // Sets the static modulus used by every SecretI.
        SecretI.modulus = new BigInteger(Utils.getString(o));
      } else {
        // An unknown keyword is reported but not consumed further, so any data it carries will be
        // read as keywords.
        System.out.println("Unknown token in DisCSP public file: " + str);
      }

      str = Utils.getString(o);
      // A null or empty token also ends parsing, so a missing EOF is tolerated.
      if (str == null || str.equals(""))
        break;

      if (MPComputation.debug)
        System.out.println("Reading: " + str);
    }
  }
}
