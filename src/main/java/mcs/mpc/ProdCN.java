/*
 * Evaluates a product over an integer range. Argument 0 names the loop variable, arguments 1 and 2
 * are the bounds, argument 3 is the factor, and an optional argument 4 is a condition. Once both
 * bounds are known, an empty range gives 1. A single value binds the variable and evaluates the
 * factor, or gives 1 when the condition is 0. A longer range is split into two halves joined by a
 * "*" node.
 */
package mcs.mpc;

import java.math.BigInteger;
import java.util.Vector;

import mcs.crypto.SS;
import mcs.crypto.ScalarI;
import mcs.math.Associations;
import mcs.math.ExpNode;

public class ProdCN extends ComputationNode {
	/**
	The prod operation
	*/
	  
	public ComputationResult[] actualParameters;
        Associations assoc;
        /**
         * Next argument to hand out; only 1 and 2, the bounds, are evaluated this way.
         */
        int expandedParameters=1;
	boolean hasMore=true;
        /**
         * Set once the condition has been handed out, so the next getNextChild goes straight to
         * checking its value.
         */
        boolean skipping = false;
        /**
         * Counts results received: the first two are the bounds, the third is the condition when
         * skipping is set.
         */
        int evaluatedParameters=0;


	ProdCN(MPCParticipant _mParticipant,ExpNode _exp,Associations _assoc){
		super(_exp,_mParticipant);
                assoc=_assoc;
		if(parameters.size()<4)throw new RuntimeException("Prod has less than 4 parameters");
		actualParameters=new ComputationResult[3];
		
	}
	
	boolean hasNextChild(){
		return hasMore;
	}

	ComputationNode getNextChild(){
                if(expandedParameters<=2) return buildCN(mParticipant,(ExpNode)parameters.elementAt(expandedParameters++),assoc);//parameters with i<3 should be still evaluated
                // Both bounds are evaluated now; hasMore stays false unless the single-value case
                // still needs the factor after its condition.
                hasMore=false;
                if(actualParameters[0].present&&actualParameters[1].present){
                    int p1,p2;
                    p1=actualParameters[0].getIntScalar();
                    p2=actualParameters[1].getIntScalar();
                    // The count is reduced modulo ScalarI.modulus. A residue above half the
                    // modulus stands for a negative count, and intValue can wrap a large residue
                    // to a negative number; both are treated as an empty range.
                    BigInteger nb=(new BigInteger(""+(p2-p1+1))).mod(ScalarI.modulus);
                    int count=nb.intValue();
                    // Example: bounds 5 and 3 give -1, which mod the modulus is modulus-1, above
                    // half, so count becomes 0 and the product is 1.
                    if(count<0||nb.compareTo(ScalarI.modulus.shiftRight(1))>0)count=0;
                    switch (count){
                        // An empty product is 1, and returning null hands out no further child.
                        case 0:this.result=new ComputationResult(1);return null;
                        case 1:
                            // The variable named by argument 0 is bound to the upper bound, equal
                            // to the lower one here, in the associations that replicate returns.
                            Associations a2=assoc.replicate();
                            a2.prependAssociation(((ExpNode) parameters.elementAt(0)).op(), ((actualParameters[1].result)));
                            if(parameters.size()>4){
                                // First pass: evaluate the condition and come back; its value
                                // arrives in actualParameters[2].
                                if(!skipping){
                                    skipping = true;
                                    hasMore = true;
                                    return buildCN(mParticipant,(ExpNode)parameters.elementAt(4),a2);
                                }
                                // Second pass: a false condition makes this factor 1, the neutral
                                // value of a product.
                                if(actualParameters[2].getIntScalar()==0){
                                    this.result=new ComputationResult(1);
                                    return null;
                                }
                            }
                            return buildCN(mParticipant,(ExpNode)parameters.elementAt(3),a2);
                        // Splits at p1+count/2 so each half covers about half the values and the
                        // products form a balanced tree; e.g. p1=3, p2=7 gives count 5 and halves
                        // [3,4] and [5,7].
                        default:Vector v2=new Vector();
                            // Each half is a new node built from this one with arguments 1 and 2
                            // set to the new bounds.
                            ExpNode en1=new ExpNode(this,true);
                            en1.setElementAt(new ExpNode(""+p1),1);
                            en1.setElementAt(new ExpNode(""+(p1+count/2-1)),2);
                            ExpNode en2=new ExpNode(this,true);
                            en2.setElementAt(new ExpNode(""+(p1+count/2)),1);
                            en2.setElementAt(new ExpNode(""+(p2)),2);
                            v2.addElement(en1);v2.addElement(en2);
                            ExpNode genericProd=new ExpNode("*",v2);
                            return buildCN(mParticipant,genericProd,assoc);
                    }
                }else throw new RuntimeException("PROD has nonscalar operations nb");
	}

	void setCrtParam(ComputationResult cr){
            if(cr==null)throw new RuntimeException("null cr");

            if(evaluatedParameters<2){
                actualParameters[evaluatedParameters++]=cr; 
                return;
            }
            // While a condition is pending, the third result is the condition value, not the
            // product.
            if(skipping && evaluatedParameters==2)actualParameters[evaluatedParameters++]=cr;
            else if(cr.present){
		this.result=cr; 
                if(this.result.result instanceof SS)this.result.name=""+mParticipant.getIncOpName();
            }
            else{
		// Otherwise the result stays pending, and a one-input waiting operation that holds
		// this.result as its output is added to cr's waiting list.
		this.result=new ComputationResult();
                this.result.name=""+mParticipant.getIncOpName();
		WaitingOperation wop=WaitingList.getFreeWaitingOperation(mParticipant).init(mParticipant,this);
                wop.names[0]=cr.name;
		cr.waitingOperations.add(wop);
		wop.n=1;
                wop.cnt=knownParameters;
		wop.result=this.result;
            }
	}

}
