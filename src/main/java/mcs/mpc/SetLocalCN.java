/*
 * Binds local names in sequence. Parameters alternate a name node and a value expression, and each
 * evaluated value is prepended to the shared association list under the preceding name, so later
 * values see earlier bindings. The last value is the result.
 */
package mcs.mpc;

import mcs.math.Associations;
import mcs.math.ExpNode;

public class SetLocalCN extends ComputationNode {
  Associations assoc;
  /**
   * Starts at 1 and steps by 2 so only the value positions are evaluated; with four parameters,
   * positions 1 and 3 are built.
   */
  int crtParam=1;

  SetLocalCN(MPCParticipant m,ExpNode en,Associations asc) {
    super(en,m);
    assoc=asc;
    if (parameters.size()<2) throw new RuntimeException("SETLOCAL takes an even number of parameters");
  }

  boolean hasNextChild() {
    return crtParam<parameters.size();
  }

  ComputationNode getNextChild() {
    return buildCN(mParticipant,(ExpNode)parameters.elementAt(crtParam),assoc);
  }
 
  void setCrtParam(ComputationResult rr) {
        if (rr.present)
          knownParameters++;
        else rr.waitingCN=this;
        assoc.prependAssociation(((ExpNode)parameters.elementAt(crtParam-1)).op(),rr);
        crtParam+=2;
        if (crtParam>=parameters.size()) {
          this.result=rr;
          if (MPComputation.debug) System.out.println("returning "+this.result);
          return;
        }
  }
}
