/*
 * Evaluates a LET node that fills one or more named arrays over an integer range and then
 * evaluates a body. Children are requested in order: the two bound expressions, then one element
 * expression per array per index, then the body. setCrtParam receives their results in that same
 * order, so both bound results must have arrived before the third getNextChild call. Element
 * results are published as static array entries in the participant's arrays, and the body result
 * becomes this node's result.
 */
package mcs.mpc;

import java.math.BigInteger;

import mcs.crypto.SS;
import mcs.crypto.ScalarI;
import mcs.math.Associations;
import mcs.math.ExpNode;

class LetCN
    extends ComputationNode {
  public ComputationResult[] actualParameters;
  public ComputationResult[][]decl;
  Associations assoc;
  /**
   * Index into parameters of the next child; it starts at 1 because element 0 names the loop
   * variable.
   */
  int expandedParameters = 1;
  int evaluatedParameters = 0;
  int arrays;
  int lowBound;
  int upperBound;
  int nbOperands;
  boolean hasMore = true;

  LetCN(MPCParticipant px, ExpNode expr, Associations assoct) {
    super(expr, px);
    assoc = assoct;
    if (parameters.size() < 6)
      throw new RuntimeException("LET has less than 6 parameters");
    actualParameters = new ComputationResult[2];
    // Parameters are the loop variable, the low bound, the upper bound, one name/expression pair
    // per array and then the body, so 6 parameters give 1 array and 8 give 2.
    arrays = parameters.size() / 2 - 2;
    decl = new ComputationResult[arrays][];
    result = new ComputationResult();
  }

  boolean hasNextChild() {
    return hasMore;
  }

  ComputationNode getNextChild() {
    if (expandedParameters <= 2) {
      return buildCN(mParticipant, (ExpNode) parameters.elementAt(expandedParameters++), assoc);
    }
    else
      if (actualParameters[0].present && actualParameters[1].present) {
        if (expandedParameters == 3) {
          lowBound = actualParameters[0].getIntScalar();
          upperBound = actualParameters[1].getIntScalar();
          // The count is reduced modulo the scalar modulus; with lowBound=2 and upperBound=0 it
          // becomes modulus-1, which the next check rejects.
          BigInteger nb = (new BigInteger(upperBound - lowBound + 1 + "")).mod(ScalarI.
              modulus);
          nbOperands = nb.intValue();
          // A residue above half the modulus stands for a negative count.
          if (nbOperands < 0 || nb.compareTo(ScalarI.modulus.shiftRight(1)) > 0)
            throw new RuntimeException(
                "LET element has decreasing indexes (or too small modulus)");
          for (int i = 0; i < arrays; i++)
            decl[i] = new ComputationResult[nbOperands];
          if (MPComputation.debug)
            System.out.println("nbOp=" + nbOperands + " arrays=" + arrays);
        }

        // Element children interleave the arrays within each index: with arrays=2 and lowBound=1,
        // expandedParameters 3, 4 and 5 build array 0 at index 1, array 1 at index 1 and array 0
        // at index 2.
        if (expandedParameters < 3 + arrays * nbOperands) {
          Associations assocx = assoc.replicate();
          int i = (expandedParameters - 3) % arrays;
          // Each element expression sees the loop variable bound to its index in a copy of the
          // associations, so assoc itself is left unchanged.
          assocx.prependAssociation( ( (ExpNode) parameters.elementAt(0)).op(), new ScalarI(lowBound + (expandedParameters - 3) / arrays));
          expandedParameters++;
          return buildCN(mParticipant, (ExpNode) parameters.elementAt(4 + i * 2), assocx);
        }
        else {
          hasMore = false;
          return buildCN(mParticipant, (ExpNode) parameters.elementAt(parameters.size() - 1), assoc);
        }
      } // end if (actualParameters[0].present&&actualParameters[1].present)
      else
        throw new RuntimeException("LET has nonscalar operations nb");
  }

  void setCrtParam(ComputationResult r) {
    if (!r.present)
      r.waitingCN = this; //if not present, initiate waiting
    if (evaluatedParameters < 2)
      actualParameters[evaluatedParameters++] = r;
    else if (evaluatedParameters < 2 + nbOperands * arrays) {
      // Uses the same interleaving as getNextChild: result number 2+k goes to array k%arrays at
      // offset k/arrays.
      int i = (evaluatedParameters - 2) % arrays;
      int op = (evaluatedParameters - 2) / arrays;
      evaluatedParameters++;
      decl[i][op] = r;
      if (MPComputation.debug)
        System.out.println("Registering Array: " +
                           parameters.elementAt(3 + i * 2) +
                           " with: " + r + " at: " + op);
      String arrayName = ( (ExpNode) parameters.elementAt(3 + i * 2)).op();
      if (arrayName.equals(MPC.progressTrace))
        mParticipant.reportProgress("In Computation");
      // Known values are stored directly, while pending results are stored as the placeholder
      // itself, which is why a placeholder without a name is rejected.
      if (r.present)
        Associations.addStaticArrayElement(arrayName, nbOperands + lowBound,
                                           op + lowBound, r.result,
                                           mParticipant.arrays);
      else {
        if (r.name == null)
          throw new RuntimeException("null name:" + this + " for:" + r);
        Associations.addStaticArrayElement(arrayName, nbOperands + lowBound,
                                           op + lowBound, r,
                                           mParticipant.arrays);
      }
    } // end else if (evaluatedParameters<2+nbOperands*arrays)
    else {
      // For the body result, a shared secret gets a fresh operation name from the participant's
      // counter.
      if (r.present) {
        result = r;
        if (result.result instanceof SS) {
          result.name = "" + mParticipant.getIncOpName();
        }
      }
      else {
        // A pending body result gets a fresh named placeholder, and a waiting operation with one
        // input name is registered on the pending result, targeting that placeholder.
        result = new ComputationResult();
        result.name = "" + mParticipant.getIncOpName();
        WaitingOperation x = WaitingList.getFreeWaitingOperation(mParticipant).init(mParticipant, this);
        x.names[0] = r.name;
        r.waitingOperations.add(x);
        x.n = 1;
        x.cnt = knownParameters;
        x.result = result;
      }
    }
  }

} // end LetCN
