/*
 * Evaluates its single argument, which must be a scalar, and reads it as a tuple number of the
 * participant's problem. The result is 1 if that tuple is publicly satisfied, else 0.
 */
package mcs.mpc;

import mcs.crypto.Scalar;
import mcs.crypto.ScalarI;
import mcs.math.Associations;
import mcs.math.ExpNode;

public class PublicCN extends ComputationNode {
        Associations assoc;
	boolean hasMore=true;


	PublicCN(MPCParticipant _mParticipant,ExpNode _exp,Associations _assoc){
		super(_exp,_mParticipant);
                assoc=_assoc;
                if(parameters.size()!=1)throw new RuntimeException("PUBLIC has inapropriate parameters");
	}
	
	boolean hasNextChild(){
		return hasMore;
	}

	ComputationNode getNextChild(){
		hasMore=false;
		return buildCN(mParticipant,(ExpNode)parameters.elementAt(0),assoc);
	}

	void setCrtParam(ComputationResult cr){

		// The child's result object is reused, and its value is overwritten with the 0/1 answer.
		this.result=cr;
		if(!(this.result.result instanceof Scalar)) throw new RuntimeException("PUBLIC of SS");
        	int value = ((Scalar)this.result.result).intVal();

	    	int tuple[] = mParticipant.mProblem.getTuple(value);
            	if(mParticipant.mProblem.bPubliclySatisfied(tuple)) this.result.result=new ScalarI(1);
            	else this.result.result=new ScalarI(0);
	}

}
