/*
 * Multiplies two subexpressions of an expression tree. The evaluator expands the children one at a
 * time with getNextChild and passes each child's result back through setCrtParam. A known zero
 * scalar as the first factor ends expansion early. Once both factors are present, buildResult
 * chooses a method. Two shared secrets need an interactive multiplication whose result arrives
 * later. A secret and a scalar are multiplied locally, and two scalars give a plain scalar
 * product. If a factor is still pending after both children are expanded, a WaitingOperation is
 * queued to finish the product later.
 */
package mcs.mpc;

import java.math.BigInteger;

import mcs.crypto.SS;
import mcs.crypto.SSI;
import mcs.crypto.SSS;
import mcs.crypto.Scalar;
import mcs.crypto.ScalarI;
import mcs.crypto.ScalarS;
import mcs.crypto.SecretI;
import mcs.crypto.SecretS;
import mcs.crypto.Shamir;
import mcs.math.Associations;
import mcs.math.ExpNode;

public class MulCN extends ComputationNode {

    public ComputationResult actualParameters[];
    Associations assoc;
    int expandedParams = 0;
    boolean zero = false;
    
    MulCN(MPCParticipant mpc, ExpNode en, Associations as) {
        super(en, mpc);
        assoc = as;
        // Exactly two operands are accepted.
        if(en.params() != null && en.params().size() == 2) {
            actualParameters = new ComputationResult[2];
            result = new ComputationResult();
        } else {
            throw new RuntimeException("bad number of parameters instead of 2: " + params());
        }
    }

    boolean hasNextChild() {
        return (expandedParams < 2 && !zero);
    }
    ComputationNode getNextChild() {
        // The post-increment means that after this call expandedParams counts the expanded
        // children, and setCrtParam stores at expandedParams - 1. Each call must therefore be
        // followed by setCrtParam for that child.
        return buildCN(mParticipant, (ExpNode)params().elementAt(expandedParams++), assoc);
    }

    void setCrtParam(ComputationResult cr) {
        actualParameters[ expandedParams - 1 ] = cr;
        if(cr.present) {
            knownParameters++;
            // Only the first factor can short-circuit. A zero second factor goes through the
            // normal path because the first child has already been expanded. The cast assumes the
            // Scalar is a ScalarI.
            if(expandedParams == 1 && cr.result instanceof Scalar &&
                    ((ScalarI)cr.result).getBigInt().compareTo(BigInteger.ZERO) == 0) {
                zero = true;
                result.present = true;
                // The result becomes a copy of that zero, and hasNextChild turns false, so the
                // second child is never built.
                result.result = cr.cloneResult();
                return;
            }
        } else {
            // A pending child result points back to this node so it can be notified when it
            // becomes present.
            cr.waitingCN = this;
        }
        if(knownParameters > 2)
            throw new RuntimeException("MUL: knownParameters=" + knownParameters);
        if(knownParameters == 2) { // build the resulting polynomial
            buildResult(); return;
        }
        else {
            if(expandedParams > 2) throw new RuntimeException("MUL: expandedParams=" + expandedParams);
            // Both children are expanded but at most one value is known. Known factors go straight
            // into the waiting operation, with scalars wrapped as SSI. Unknown ones are referred
            // to by the child's name and registered on the child's result so they are filled in
            // later.
            if(expandedParams == 2) { // install the new building instruction into WaitingList
                WaitingOperation wo = WaitingList.getFreeWaitingOperation(mParticipant).init( mParticipant, this );
                // A fresh operation name lets later operations refer to this product before it is
                // computed.
                result.name = "" + mParticipant.getIncOpName();
                if(!knownParameter(0)) {
                    wo.setParName(getChldName(0), 0);
                    setDependentWOfromChld(wo, 0);
                } else {
                    if(actualParameters[0].result instanceof SS) {
                        wo.parameter[0] = (SS)actualParameters[0].result;
                    } else {
                        wo.parameter[0] = new SSI((ScalarI)actualParameters[0].result);
                    }
                }
                if(!knownParameter(1)) {
                    wo.setParName(getChldName(1), 1);
                    setDependentWOfromChld(wo, 1);
                } else {
                    if(actualParameters[1].result instanceof SS) {
                        wo.parameter[1] = (SS)actualParameters[1].result;
                    } else {
                        wo.parameter[1] = new SSI((ScalarI)actualParameters[1].result);
                    }
                }
                wo.n = 2;
                // cnt starts at the number of factors already supplied, out of n = 2.
                wo.cnt = knownParameters;
                // Sharing this node's result object means that completing the waiting operation
                // fills in this node's result.
                wo.result = result; // put the same name as myself
            }
        }
    }

    boolean knownParameter(int n) {
        return (actualParameters[n] != null && actualParameters[n].present);
    }
    void setDependentWOfromChld(WaitingOperation w, int n) {
        if(actualParameters[n] == null) throw new RuntimeException("Null CR");
        actualParameters[n].waitingOperations.add(w);
    }
    String getChldName(int n) {
        return (actualParameters[n] != null)? actualParameters[n].name : null;
    }
    void buildResult() {
        // A factor with no value is treated as scalar 0.
        if (actualParameters[0].result == null)
            actualParameters[0].result = new ScalarI(0); // representation of 0
        if (actualParameters[1].result == null)
            actualParameters[1].result = new ScalarI(0); // representation of 0
        // Two shared secrets need an interactive multiplication. shares holds one share per
        // participant, and share ii goes to participant ii. The RunningMultiplication then sets
        // the result later.
        if(actualParameters[0].result instanceof SS && actualParameters[1].result instanceof SS) {
            // The fresh name labels the shares sent out, and it selects the randomization share
            // used for this multiplication.
            result.name = "" + mParticipant.getIncOpName();
            mParticipant.doSurplusComputations();
            RunningMultiplication rm =
                RunningMultiplications.getFreeRunningMultiplication(mParticipant).init( result.name, MPC.n_o_p, mParticipant );
            SS[] shares = SSS.multiply((SS)actualParameters[0].result,
            		    (SS)actualParameters[1].result,
            		    mParticipant.getMulRandomizationShare(result.name), MPC.n_o_p,
                	    Shamir.maxNrOfRevealingShares(MPC.n_o_p),
                	    MPC.rnd);
            for(int ii = 0; ii < MPC.n_o_p; ii++) {
                MPC.participants[ii].receive("COMPUTE", result.name, shares[ ii ] );
            }
            // result is not yet present here; the RunningMultiplication fills it once the
            // participants' contributions arrive.
            rm.setResult(result, "MUL");
        } else {
            // Swapping puts the secret in slot 0, so (3, s) becomes (s, 3), and the next branch
            // only needs to handle one order.
            if (actualParameters[1].result instanceof SS && actualParameters[0].result instanceof Scalar) {

                ComputationResult x = actualParameters[1];
                actualParameters[1] = actualParameters[0];
                actualParameters[0] = x;
            }
            // A secret times a public scalar needs no messages: the copy of the share has its
            // secret replaced by the local product.
            if(actualParameters[0].result instanceof SS) {
                result.present = true;
                result.result = new SSI((SSI)actualParameters[0].result);
                result.name = "" + mParticipant.getIncOpName();
                ((SSI)result.result).setSecret(
                        SecretS.multiply(((SSI)actualParameters[0].result).toSecret(),
                                new SecretI(((ScalarI)actualParameters[1].result))));
            } else {
                // With both factors public, the product is computed directly.
                result.present = true;
                result.result = ScalarS.multiply((ScalarI)actualParameters[0].result, (ScalarI)actualParameters[1].result);
            }
        }
    }
}
