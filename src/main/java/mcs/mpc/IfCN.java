/*
 * Evaluates a conditional. The test in parameter 0 is evaluated first, and only then is one branch
 * built: parameter 1 when the test is non-zero, otherwise parameter 2, so the other branch is
 * never evaluated. The branch's result becomes this node's result, or a placeholder tied to a
 * waiting operation when it is still pending.
 */
package mcs.mpc;

import java.math.BigInteger;

import mcs.crypto.SS;
import mcs.math.Associations;
import mcs.math.ExpNode;

/**
 * If first par is not '0' the first family else the second!
 */

public class IfCN extends ComputationNode {
    
    // number of known parameters passed to the waiting operation
    int knownParameters=0;
    public ComputationResult[] actualParameters;
    Associations assoc;
    
    // only the test is evaluated first: if != 0 -> apply(first) else apply(second).
     
    int expandedParameters=0;
    int evaluatedParameters=0;
    boolean hasMore=true;
    
    IfCN(MPCParticipant crtParticipant, ExpNode expTree, Associations a) {
        super(expTree,crtParticipant);
        assoc=a;
        
        // Parameters beyond the third are never read.
        if (parameters.size()<3) 
            throw new RuntimeException("IF has less than 3 parameters: "+expTree);
        
        actualParameters = new ComputationResult[1];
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
        // The first call yields the test. The second call runs only after setCrtParam has stored
        // the test, so actualParameters[0] is set by then.
        if (expandedParameters==0) {
            return buildCN(mParticipant,(ExpNode)parameters.elementAt(expandedParameters++),assoc);
        } else {
            hasMore = false;
            if (actualParameters[0].present) {
                // The test must be a present public scalar; e.g. a test of -3 picks parameter 1,
                // and a test of 0 picks parameter 2.
                if ( actualParameters[0].getBigIntScalar().compareTo(BigInteger.ZERO)!=0 ) {
                    return buildCN(mParticipant,(ExpNode)parameters.elementAt(1),assoc);
                } else {
                    return buildCN(mParticipant,(ExpNode)parameters.elementAt(2),assoc);
                }
            } else throw new RuntimeException("IF has nonscalar test");
        }
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#setCrtParam(mcs.mpc.ComputationResult)
     */
    void setCrtParam(ComputationResult newParam) {
        // The first incoming result is the test; any later one is the chosen branch's value.
        if (evaluatedParameters==0) {
            actualParameters[evaluatedParameters++]=newParam;
        } else {
        
            if (newParam.present) {
                result=newParam;
                if (result.result instanceof SS)
                    result.name=""+mParticipant.getIncOpName();
            } else {
                // the results are virtual -> build one!
                result=new ComputationResult();
                // create waiting operation in queue
                result.name=""+mParticipant.getIncOpName();
                // A pending branch value gets a placeholder result and a one-input waiting
                // operation registered on it; knownParameters is never raised in this class, so
                // the count starts at 0.
                WaitingOperation crtWO=WaitingList.getFreeWaitingOperation(mParticipant).init(
                        this.mParticipant , 
                        this);
                                
                crtWO.names[0]=newParam.name;
                newParam.waitingOperations.add(crtWO);
                crtWO.n=1;
                crtWO.cnt=knownParameters;
                crtWO.result=result;
            }
        }
    }
}
