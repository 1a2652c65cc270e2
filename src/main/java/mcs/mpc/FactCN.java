/*
 * Evaluates the factorial of its single operand, which must be a public scalar.
 */
package mcs.mpc;

import mcs.crypto.Scalar;
import mcs.math.Associations;
import mcs.math.ExpNode;

/**
 * Computes a factorial
 */

public class FactCN extends ComputationNode {
    Associations assoc;
    
    boolean hasMore=true;
    
    
    FactCN(MPCParticipant crtParticipant, ExpNode expTree, Associations a) {
        super(expTree,crtParticipant);
        assoc=a;
        
        if (parameters.size()!=1) throw new RuntimeException("Fact has inapropriate parameters");        
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#hasNextChild()
     */
    boolean hasNextChild() {
        return hasMore;
    } 
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#getNextChild()
     */
    ComputationNode getNextChild() {
        hasMore=false;
        return buildCN(mParticipant,(ExpNode)parameters.elementAt(0),assoc);
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#setCrtParam(mcs.mpc.ComputationResult)
     */
    void setCrtParam(ComputationResult newParam) {
        // The child's result object is reused and its payload replaced by the factorial; a payload
        // that is not a Scalar, null included, raises.
        result=newParam;
        if (result.result instanceof Scalar)
            result.result=((Scalar)result.result).factorial();
        else throw new RuntimeException("Factorial of SS");            
    }
}
