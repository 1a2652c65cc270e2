/*
 * Runs the secure solving of a weighted constraint problem for one participant. The constructor
 * takes the public problem and derives its sizes. solve stores the given definitions and has
 * prepareAssociations bind those sizes, the domain array _D and one Function per algorithm line;
 * it then evaluates the expression named by the computation's ac setting, or main. PROJ and c
 * decode a single integer that encodes a full assignment, with the least significant digit
 * belonging to variable 0.
 */
package mcs.mpc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;

import mcs.crypto.SS;
import mcs.crypto.Scalar;
import mcs.crypto.ScalarI;
import mcs.csp.WCSP;
import mcs.csp.WConstraint;
import mcs.math.Associations;
import mcs.math.ExpNode;
import mcs.math.ExpReader;

public class MPCCSP
    extends WCSP {
  MPComputation MPC;
  MPCParticipant mParticipant;
  public int index;
  public Associations definitions;

  public void setConstraints(WConstraint[] c) {
    constraints = c;
  }

  int cNr, dNr, nNr, mNr;
  BigInteger tNr;
  BigInteger rtNr;

  public MPCCSP(MPCParticipant mParticipant, WCSP pub) {
    super(pub);
    this.mParticipant = mParticipant;
    MPC = this.mParticipant.MPC;
    // Registered with the participant so it can be fetched back through getMPCCSP.
    this.mParticipant.registerMPCCSP(this);

    constraints = pub.constraints;
    cNr = constraints.length;
    dNr = maxDomain();
    nNr = MPC.participants.length;
    mNr = variables.length;
    // For example, two variables with domains 3 and 4 give rtNr=12, and if dNr is 4 then
    // tNr=4^2=16.
    tNr = (new BigInteger(dNr + "")).pow(mNr);
    rtNr = BigInteger.ONE; //cartesian prod of domains sizes
    for (int i = 0; i < mNr; i++) {
      rtNr = rtNr.multiply(new BigInteger(domains[i] + ""));
    }
  }

  private void prepareAssociations() {
    ScalarI[] domainScalars = new ScalarI[mNr];
    for (int i = 0; i < mNr; i++)
      domainScalars[i] = new ScalarI(domains[i]);
    Associations.prependArray("_D", domainScalars, mParticipant.arrays);
    definitions.prependAssociation("C", new ScalarI(cNr));
    definitions.prependAssociation("T", new ScalarI(tNr));
    definitions.prependAssociation("TuplesNb", new ScalarI(rtNr));
    definitions.prependAssociation("D", new ScalarI(dNr));
    definitions.prependAssociation("M", new ScalarI(mNr));
    try {
      DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(
          MPC.algorithm.getBytes()));

      String line;

      // Each line of the algorithm text defines one Function; a line that fails to parse is
      // reported and skipped instead of stopping the whole setup.
      while ( (line = dataIn.readLine()) != null) {
        if (MPComputation.debug)
          System.out.println("ALGLine: " + line);
        Function f = null;
        try {
          f = new Function(line);
        }
        catch (RuntimeException ex) {
          System.err.println("Error parsing line: " + line);
          ex.printStackTrace();
          continue;
        }
        definitions.prependAssociation(f.name(), f);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }
  } //   end prepareAssociations

  public Scalar PROJ(Scalar e, Scalar x) {
    int ie = ( (ScalarI) e).getInt();
    if (ie < 0)
      throw new RuntimeException("PROJ:bad e=" + ie);
    int ix = ( (ScalarI) x).getInt();
    if (ix < 0 || ix >= mNr)
      throw new RuntimeException("PROJ:bad x=" + ix);
    // Strips the digits of the variables before ix: with domains 3 and 4 and e=7, x=1 reduces e to
    // 2 and returns 2%4+1=3, while x=0 returns 7%3+1=2.
    for (int k = 0; k < ix; k++) {
      ie = (ie - (ie % domains[k])) / domains[k];
    }
    return new ScalarI( (ie % domains[ix]) + 1);
  }

  public Object c(Scalar i, Scalar de) {
    int ii = ( (ScalarI) i).getInt();
    int ide = ( (ScalarI) de).getInt();
    int[] varValues = new int[variables.length];
    // Uses the same mixed-radix decoding as PROJ, but zero-based: de=7 with domains 3 and 4 gives
    // the values 1 and 2.
    for (int vi = 0; vi < variables.length; vi++) {
      varValues[vi] = ide % domains[vi];
      ide = (ide - varValues[vi]) / domains[vi];
    }
    int a = constraints[ii].getArity();
    int[] varIDs = new int[a];
    for (int ci = 0; ci < a; ci++)
      varIDs[ci] = varValues[constraints[ii].getVarID(ci)];

    Object o = constraints[ii].value(varIDs);
    // A known result is unwrapped to its value; a pending result, a null or a share is returned as
    // is, and anything else is rejected.
    if (o instanceof ComputationResult) {
      if ( ( (ComputationResult) o).present) {
        return ( (ComputationResult) o).result;
      }
      return o;
    }
    if (o == null)
      return null;
    if (o instanceof SS)
      return o;
    throw new RuntimeException("Object not of expected SS type: " + o);
  }

  int maxDomain() {
    return iMaxDomain;
  }

  public Associations solve(Associations def) {
    definitions = def;
    prepareAssociations();
    String acs = "main";
    if (MPC.ac != null)
      acs = MPC.ac;
    ExpNode solution = ExpReader.parse(acs);
    ComputationResult mres = Exp.evaluate(mParticipant, solution, definitions);
    if (MPComputation.debug)
      System.out.println(mres);
    // After evaluation, each variable name is bound to _x(i) so that the solution can be read
    // through the returned definitions.
    for (int i = 0; i < mNr; i++) {
      Function f = new Function(variables[i] + "=_x(" + i + ")");
      definitions.prependAssociation(variables[i], f);
    }
    return definitions;
  }
}
