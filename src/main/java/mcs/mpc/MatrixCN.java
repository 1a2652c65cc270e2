/*
 * Reads one element of a known table or vector. Its one or two index arguments are evaluated as
 * children and each must be public; once all have arrived, the stored element becomes the result.
 */
package mcs.mpc;

import mcs.crypto.ScalarI;
import mcs.math.Associations;
import mcs.math.ExpNode;

class MatrixCN
    extends ComputationNode {
  Object[] vector;
  Object[][]table;
  int expandedParams = 0;
  public ComputationResult[] actualParameters;
  Associations assoc;
  int size = 1;

  MatrixCN(MPCParticipant px, ExpNode expr, Associations assoct, Object matrix) {
    super(expr, px);
    assoc = assoct;
    size = parameters.size();
    if (size > 2)
      throw new RuntimeException("MATRIX has more than 2 parameters");
    actualParameters = new ComputationResult[size];
    result = new ComputationResult();

    if (matrix instanceof Object[][]) {
      table = (Object[][]) matrix;
      if (size != 2)
        throw new RuntimeException("MATRIX " + expr + " has other than 2 parameters");
    }
    else {
      vector = (Object[]) matrix;
      if (size != 1)
        throw new RuntimeException("VECTOR " + expr + " has other than 1 parameters");
    }
  }

  boolean hasNextChild() {
    return expandedParams < size;
  }

  ComputationNode getNextChild() {
    return buildCN(mParticipant, (ExpNode) parameters.elementAt(expandedParams++), assoc);
  }

  void setCrtParam(ComputationResult r) {
    // expandedParams has already been advanced by getNextChild, so the result of the most recently
    // built child is stored at expandedParams-1.
    actualParameters[expandedParams - 1] = r;
    if (!r.present)
      throw new RuntimeException("Secret array index");
    knownParameters++;
    if (knownParameters >= actualParameters.length) {
      // The last index received is the column for a table or the sole index for a vector, so
      // arguments 1 and 2 read table[1][2].
      int index = ( (ScalarI) r.result).getInt();
      Object o;
      if (table != null) {
        int p1 = ( (ScalarI) actualParameters[0].result).getInt();
        o = table[p1][index];
      }
      else {
        o = vector[index];
      }
      if (o == null)
        throw new RuntimeException("Null o");
      // A stored ComputationResult is adopted as is, whether pending or not, while any other
      // object is wrapped as a known value.
      if (o instanceof ComputationResult) {
        result = (ComputationResult) o;
        if (result.present)
          return;
      }
      else {
        result.result = o;
        result.present = true;
      }
    }
  }
}
