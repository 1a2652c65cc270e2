package mcs.mpc;

import java.math.BigInteger;

import mcs.crypto.SS;
import mcs.math.Associations;
import mcs.math.ExpNode;

/** 
  *  Implements the "switch" computation. 
  */
public class SwitchCN extends ComputationNode { 
  // the actual parameters: the test.
  public ComputationResult[] actualParameters;
  // number of parameters of this ComputationNode that have been evaluated 
  int knownParameters=0;
  Associations assoc;
  // number of parameters of this ComputationNode that have been expanded (converted to a ComputationNode)
  int expandedParameters=0;
  // number of parameters of this ComputationNode that have been evaluated (their result is known)
  int evaluatedParameters=0;
  boolean hasMore=true;

  SwitchCN(MPCParticipant participant,ExpNode en,Associations asoc) {
      super(en,participant);
      assoc=asoc;
      if (parameters.size()<2)
        throw new RuntimeException("SWITCH has less than 2 parameters: "+en);
	  actualParameters=new ComputationResult[1];
  }
  // the first parameter is the test, the following ones are the branches, the last one being the default
  boolean hasNextChild() {
    return hasMore;
  }
  ComputationNode getNextChild() {
    // The test is expanded first; the chosen branch is built only once the test is known.
    if (expandedParameters==0) {
      ExpNode en=(ExpNode)parameters.elementAt(expandedParameters++);
      return buildCN(mParticipant,en,assoc);
    } else {
      hasMore=false;
      if (!actualParameters[0].present)
        throw new RuntimeException("SWITCH has nonscalar test");
      // BigInteger.intValue keeps only the low 32 bits of the test value, so the range is
      // checked on the whole value.
      BigInteger test=actualParameters[0].getBigIntScalar();
      int intValue=test.intValue();      
      // Branches are parameters 1 to size-2 and the last one is the default. With 5 parameters,
      // values 0..2 pick parameters 1..3 and anything else picks parameter 4.
      if (test.signum()<0 || test.compareTo(BigInteger.valueOf(parameters.size()-3))>0) return buildCN(mParticipant,(ExpNode)parameters.elementAt(parameters.size()-1),assoc);
      return buildCN(mParticipant,(ExpNode)parameters.elementAt(intValue+1),assoc);
    }
  }
  /**
   * Set the evaluation result
   */
  void setCrtParam(ComputationResult rr) {
    // load the test
    if (evaluatedParameters==0) {
 	  // The first result reported is the test; the next is the selected branch.
 	  actualParameters[evaluatedParameters++]=rr;
	  return;
	} else if (rr.present) { // the result of the selected branch has been computed
      result=rr;
      if (result.result instanceof SS) result.name=""+mParticipant.getIncOpName();
    } else { // wait for the selected branch to be computed
      // wait for the results to be collected, then collect
      result=new ComputationResult();
      // An unknown branch result gets a fresh name, and a one-parameter waiting operation copies
      // its value here when it arrives.
      result.name=""+mParticipant.getIncOpName();
      // this operation has one parameter: the selected branch.
      // build a new waiting operation
      WaitingOperation wo2=WaitingList.getFreeWaitingOperation(mParticipant).init(mParticipant,this);        
      wo2.names[0]=rr.name;
      rr.waitingOperations.add(wo2); // add this operation to the waiting operation list on this Result
      wo2.n=1;
      wo2.cnt=knownParameters;
      wo2.result=result; // this operation will return to the result the value of the closure. If this is the case, we assume it will be a SS
    }
  }
}
