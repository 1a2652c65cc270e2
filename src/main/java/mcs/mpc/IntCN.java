/*
 * Leaf node for an integer literal. Its public scalar value is built in the constructor, so
 * evaluate pops it at once and hands the value to the parent without any child step.
 */
package mcs.mpc;

import java.math.BigInteger;

import mcs.crypto.ScalarI;
import mcs.math.ExpNode;

/**
 * Any int
 */

public class IntCN extends ComputationNode {
    
    BigInteger value;

    IntCN(MPCParticipant crtParticipant, String value) {
        super(new ExpNode(value),crtParticipant);
        // Accepts signed decimal text such as "-5"; text that is not a decimal integer makes
        // BigInteger throw NumberFormatException.
        this.value=new BigInteger(value);
        buildResult();
    }
    
    IntCN(MPCParticipant crtParticipant, Integer value) {
        super(new ExpNode(value.toString()),crtParticipant);
        this.value=new BigInteger(""+value);
        buildResult();
    }
    
    IntCN (MPCParticipant crtParticipant, BigInteger value) {
        super(new ExpNode(value.toString()),crtParticipant);
        this.value=value.add(BigInteger.ZERO);
        buildResult();
    }
    
    void buildResult() {
        result=new ComputationResult();
        result.present=true;
        result.result=new ScalarI(value);
    }

    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#hasNextChild()
     */
    boolean hasNextChild() {
        // As a leaf, this node is never asked by evaluate for a child or given a result, so the
        // two methods below raise if they are called.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#getNextChild()
     */
    ComputationNode getNextChild() {
        throw new RuntimeException("no sub-computation for an int");
    }

    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#setCrtParam(mcs.mpc.ComputationResult)
     */
    void setCrtParam(ComputationResult newParam) {
        throw new RuntimeException("no sub-computation for an int");
    }
}
