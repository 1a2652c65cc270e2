/*
 * Evaluates its parameter expressions one after another as child nodes sharing one association
 * list. The last child's result becomes its own, and earlier results only count toward
 * knownParameters.
 */
package mcs.mpc;

import mcs.math.Associations;
import mcs.math.ExpNode;

/* ***
   Sequence Computation
 */
public class SeqCN extends ComputationNode {
  Associations assoc;
  int crtParam=0;

  SeqCN(MPCParticipant m,ExpNode en,Associations asc) {
    super(en,m);
    assoc=asc;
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
        // Advancing here is what makes getNextChild build the next expression; result stays unset
        // until the final child reports.
        crtParam++;
        if (crtParam>=parameters.size()) {
          this.result=rr;
          if (MPComputation.debug) System.out.println("returning "+this.result);
          return;
        }
  }
}
