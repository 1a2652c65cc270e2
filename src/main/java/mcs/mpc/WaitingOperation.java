/*
 * Holds an arithmetic operation on shares until all its named operands are announced, then
 * computes it and pushes the result to its dependants. Objects come from a per-participant pool:
 * init registers one in the waiting list, setParName names each operand slot, and announceShare
 * fills slots by name. Once all n operands have arrived, evaluate runs, the operation leaves the
 * waiting list and returns to the pool. A result object must be attached before shares arrive,
 * since both announce paths write into it. Results flow onward through announceWaitingOperations,
 * which feeds them by name into other waiting operations and notifies a waiting computation node.
 */
package mcs.mpc;

import java.util.Iterator;

import mcs.crypto.SS;
import mcs.crypto.SSI;
import mcs.crypto.SSS;
import mcs.crypto.ScalarI;
import mcs.crypto.SecretS;
import mcs.crypto.Shamir;
import mcs.math.ExpNode;

/** An operation waiting for some operands */
public class WaitingOperation extends ExpNode {
	      MPComputation MPC;
	      MPCParticipant mParticipant;
	      String[] names;       // the names of the parameters the waiting operation was built for
	      SS[] parameter; // the parameters themselves
	      int n,        // the number of parameters
	          cnt;  // the number of parameters set so far
	      ComputationResult result; // the result of this operation
	      /**
	       * True while the object sits in the pool; init refuses an object that is in use.
	       */
	      boolean free=true;
	      /**
	       * Drops references so a pooled object holds no shares or participant; callers set free
	       * separately.
	       */
	      public void clean() {
	      	 MPC=null;
	      	 mParticipant=null;
	      	 names=null;parameter=null;
	      	 result=null;
	      }
	      public WaitingOperation init(MPCParticipant mp,ExpNode e) {
	      	 super.init(e);
	      	 if (!free) throw new RuntimeException("Not free");
	      	 mParticipant=mp; MPC=mParticipant.MPC;
	          // The slot count comes from the expression's parameters, which are then discarded
	          // outside debug mode, leaving only the names.
	          names = new String[n=((parameters==null)?0:parameters.size())];
	          parameter=new SS[names.length];
	          if (!MPComputation.debug) parameters=null;
	          cnt=0;free=false;
	          WaitingList.addOperation(this,mParticipant);
   	          result=null;
   	          return this;
	      }
	      void setParName(String aName,int parNr)
	         {names[parNr]=aName;}
	      void announceShare(String incomingName,SS inputShare) {
	      	 if (inputShare==null)
	      	   throw new RuntimeException("Got null: "+incomingName);
	      	 if (MPComputation.debug)
	          System.out.println("SET-WO: "+this+" \""+incomingName+"\" "+inputShare+" cnt="+cnt);
	          int pNr;
  	          // A single operand is copied straight into the result, with no name matching.
  	          if (n==1) {
	          	   result.result=((inputShare==null)?null:new SSI((SSI)inputShare));
  	          	   result.present=true;
  	          	   if (MPComputation.debug) System.out.println(this+" got(n=1) "+result);
   	          	   WaitingList.freeMe(this,mParticipant);
  	          	   announceWaitingOperations();
  	          	   // The participant is saved first because clean clears that field.
  	          	   MPCParticipant mps=mParticipant; result.waitingCN=null;
  	          	   result.waitingOperations=null; clean(); free=true;
  	          	   mps.freeWaitingOperations.add(this);
  	          	   return;
  	          }
	          // A linear search matches the name to its slot, and the first equal name wins.
	          for (pNr=0;pNr<n;pNr++) {
	          	  if (incomingName==null)
	          	   throw new RuntimeException("Got null name: "+inputShare);
	          	  if (incomingName.equals(names[pNr])) break; 	
	          }
	          if (pNr>=n) throw new RuntimeException("Parameter Unknown "+incomingName+" at "+this);
	          // cnt counts announcements, so a repeated name overwrites its slot yet still counts
	          // toward n.
	          cnt++;
	          parameter[pNr]=inputShare;
	          if (cnt>=n) {
		          MPCParticipant mps=mParticipant; 
		          // When evaluate returns false, a running multiplication owns the result, so its
		          // dependant links are kept.
		          if (evaluate()) {result.waitingCN=null;
	 	             result.waitingOperations=null;}
	 	          clean(); free=true;
	 	          mps.freeWaitingOperations.add(this);
	          }
	      }

	      void announceWaitingOperations() {
	      	   if (result==null)
	      	     throw new RuntimeException("null \"result\" in WO");
		       Iterator sit=result.waitingOperations.iterator();
		       // A waiting computation node gets its known-parameter count raised; then each
		       // dependent operation receives the result under the result's name.
		       if (result.waitingCN!=null)
   			    result.waitingCN.incKnownParameters();
		       if (!sit.hasNext() && result.waitingCN==null) { //DEAD END!
   			        if(WaitingList.size(mParticipant)>0)
	                if (MPComputation.debug) {System.out.println("DEADEND "+this
  					   +" result:"+result); WaitingList.dump(mParticipant);}
		       }
	               while (sit.hasNext())
	                   ((WaitingOperation)sit.next())
	                   .announceShare(result.name,(SS)result.result);
            }

            /**
             * Removes the operation from the waiting list first, then dispatches on the operator,
             * treating a parameter with no index as a public value. It returns false only for a
             * multiplication of two shares.
             */
            boolean evaluate() {
	          boolean regular=true; // false once the operands were swapped
	          WaitingList.freeMe(this,mParticipant);
              if (op().equals("/")) {   // division
       		      // A known value divided by a share is rejected; the swap below is not done yet.
       		      if (((SSI)parameter[1]).getIndex()!=null&&((SSI)parameter[0]).getIndex()==null) throw new RuntimeException("Division with secret share");
       		      // The divisor is the integer that parameter 1 reports from
       		      // getNrOfRevealingShares.
       		      result.result=SSS.divide(parameter[0],new ScalarI(parameter[1].getNrOfRevealingShares()));
       		      result.present=true;
         	      announceWaitingOperations();
        		}
	          // Puts the share first when a public value precedes it, so the copies below keep a
	          // share's index; regular records the swap for subtraction.
	          if (((SSI)parameter[1]).getIndex()!=null&&((SSI)parameter[0]).getIndex()==null) {
	               SS sX=parameter[1]; parameter[1]=parameter[0]; parameter[0]=sX; regular=false; 
	          }
	          // The sum copies parameter 0 and adds every other operand's secret into it.
	          if (op().equals("+")) { // summing
		           SS sum=new SSI((SSI)parameter[0]);
		           for (int i=1;i<parameter.length;i++)
		          	  sum.setSecret(SecretS.sum(sum.toSecret(),parameter[i].toSecret()));
		           result.result=sum;
		           result.present=true;
		           announceWaitingOperations();
		       }
	          if (op().equals("-")) { // subtract
		           SS difference=new SSI((SSI)parameter[0]);
  	               if (parameter.length!=2) throw new RuntimeException(
 		             "Not 2 operands for "+this);
		           // After a swap the public value was the minuend: 5 - s becomes p0=s, p1=5, and
		           // the code computes p1 - p0.
		           if (!regular) // secret-public
		        	   difference.setSecret(SecretS.subtract(parameter[1].toSecret(),difference.toSecret()));
		           else difference.setSecret(SecretS.subtract(difference.toSecret(),parameter[1].toSecret()));
		           result.result=difference;
		           result.present=true;
		           announceWaitingOperations();
		       }
		      // Multiplies the first two secrets locally with no resharing; any operands past the
		      // second are ignored.
		      if (op().equals("X")) {
			           SS product=new SSI((SSI)parameter[0]);
			           product.setSecret(SecretS.multiply(
			           parameter[0].toSecret(),
			           parameter[1].toSecret()));
			           result.result=product;
		               result.present=true;
		               announceWaitingOperations();
           }
	           if (op().equals("*")) { // multiplying
	          	   // With two shares, a running multiplication is set up under the result name.
	          	   // The product is reshared into MPC.n_o_p shares with this participant's
	          	   // randomization share, share ri goes to participant ri, and the running
	          	   // multiplication completes the result later.
	          	   if ((parameter[0].getIndex()!=null)&&(parameter[1].getIndex()!=null)) {
		                   RunningMultiplication rm=RunningMultiplications.
		                                  getFreeRunningMultiplication(mParticipant).init(result.name,MPC.n_o_p,
		              	                                                 mParticipant);
         		       SS r[]=SSS.multiply(parameter[0],parameter[1],mParticipant.getMulRandomizationShare(result.name),
		           MPC.n_o_p,Shamir.maxNrOfRevealingShares(MPC.n_o_p),MPC.rnd);
   		               for (int ri=0;ri<MPC.n_o_p;ri++)
		                  MPC.participants[ri].receive("COMPUTE",result.name,r[ri]);
		                  rm.setResult(result,"WO");
		                  return false;
	          	   } 
  	               if (parameter[1].getIndex()!=null&&(parameter[0].getIndex())==null) {
	                  SS sX=parameter[1]; parameter[1]=parameter[0]; parameter[0]=sX;
	               }
	               // With at least one public operand, the product is computed locally on a copy
	               // of the share.
	               result.present=true;
	               result.result=new SSI((SSI)parameter[0]);
	               ((SSI)result.result).setSecret(SecretS.multiply(
	                     parameter[0].toSecret(),
	                     parameter[1].toSecret()));
		          announceWaitingOperations();
	          	}
	        return true;
            }
}
