/*
 * Wraps an existing secret share as a leaf node whose result is already present once it is
 * constructed, so it has no children and both child-handling methods throw.
 */
package mcs.mpc;

import mcs.crypto.SS;
import mcs.math.ExpNode;

/* ***
   SS
 */
public class SsCN extends ComputationNode {
    SS value;

    SsCN(MPCParticipant mpc,Object ss) {
        super(new ExpNode(ss.toString()),mpc);
        // A non-SS argument is only reported here in debug mode; the cast below then throws
        // ClassCastException.
        if (MPComputation.debug && !(ss instanceof SS))
          System.out.println(ss+" "+ss.getClass().getName());
        this.value=(SS)ss;
        buildResult();
    }
    
    void buildResult() {
        result=new ComputationResult();
        result.present=true;
        result.result=value; // store the ss
    }

    boolean hasNextChild() {
        return false;
    }
    ComputationNode getNextChild() {
        throw new RuntimeException("no sub-computation for a ss");
    }
    void setCrtParam(ComputationResult mrcr) {
        throw new RuntimeException("no sub-computation for a ss");
    }
}
