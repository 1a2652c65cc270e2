/*
 * Evaluates an indexed array read inside an expression. Parameter 0 names the array, parameter 1
 * is the index, and the remaining parameters are the element expressions, built as children in
 * that order. After the last element, the node returns the indexed element's result and stores the
 * elements as the array's current value.
 */
package mcs.mpc;

import mcs.math.Associations;
import mcs.math.ExpNode;

// used to compute array[index] appearing in expressions
public class VecCN extends ComputationNode {

    Associations assoc;
    int crtParam=1;
    Object[] vec;
    ComputationResult idx; 
    String arrayName;
    VecCN (MPCParticipant mp,ExpNode p,Associations lp){
        super(p,mp);
        assoc=lp;
        // One slot per element expression; for example, 5 parameters give 3 elements.
        vec=new Object[parameters.size()-2];
        arrayName=((ExpNode)parameters.elementAt(0)).op();
    }
    boolean hasNextChild() {
        return (crtParam<parameters.size());
    }
    ComputationNode getNextChild () {
        return buildCN(mParticipant,((ExpNode)parameters.elementAt(crtParam)),assoc);
    }
    void setCrtParam(ComputationResult r) {
        // An element not yet known links back to this node so it can be counted later.
        if (r.present) knownParameters++;
        else r.waitingCN=this;
        if (crtParam==1) {
            crtParam++;
            idx=r;
            // The index must be known as soon as it is evaluated.
            if (!idx.present)
                throw new RuntimeException("Index not present in "+((ExpNode)parameters.elementAt(1)).op());
        } else {
            vec[crtParam-2]=r;
            if (MPComputation.debug)
            System.out.println("setting array "+arrayName+" value at index "+(crtParam-2)+" namely "+vec[crtParam-2]);
            crtParam++;
            // sunt la ultimul parameter
        if (crtParam>=parameters.size()) {
                int i=idx.getIntScalar();
                // The chosen element's result is returned even if it is not yet present; an index
                // outside the elements throws from the array access.
                result=(ComputationResult)vec[i];
                if (MPComputation.debug)
                System.out.println("returning array "+arrayName+" value at index "+i+" namely "+vec[i]);
                assoc.prependArray(arrayName,vec,mParticipant.arrays);
            }
        }
    }
}
