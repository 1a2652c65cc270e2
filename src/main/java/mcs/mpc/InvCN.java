/*
 * Evaluates a one-argument inverse node: its single argument is handed out as the only child, and
 * when that child's result arrives it must be a public Scalar, which is replaced by its inverse.
 */
package mcs.mpc;

import mcs.crypto.Scalar;
import mcs.math.Associations;
import mcs.math.ExpNode;

public class InvCN
    extends ComputationNode {
  Associations assoc;
  boolean hasMore = true;

  InvCN(MPCParticipant px, ExpNode expr, Associations assoct) {
    super(expr, px);
    assoc = assoct;
    if (parameters.size() != 1)
      throw new RuntimeException("Inv has inapropriate parameters");
  }

  boolean hasNextChild() {
    return hasMore;
  }

  ComputationNode getNextChild() {
    // Cleared before the child is built, so hasNextChild reports no further children.
    hasMore = false;
    return buildCN(mParticipant, (ExpNode) parameters.elementAt(0), assoc);
  }

  void setCrtParam(ComputationResult r) {
    result = r;
    if (!(result.result instanceof Scalar))
      throw new RuntimeException("Factorial of SS");
    result.result = ( (Scalar) result.result).inverse();
  }

}
