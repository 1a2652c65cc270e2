/*
 * Collects the n shares of one shared multiplication, each in its 0-based slot. When the last
 * share arrives, it combines them with SSS.buildMultipliedSS and removes itself from the registry
 * it joined in init. It then marks the result present, notifies the waiting node and each waiting
 * operation, clears its fields and returns to the participant's pool of free objects. setResult
 * must be called before the shares come in, because announcing throws when there is no result.
 */
package mcs.mpc;

import java.util.ArrayList;

import mcs.crypto.SS;
import mcs.crypto.SSIndex;
import mcs.crypto.SSIndexI;
import mcs.crypto.SSS;
import mcs.crypto.SSoSI;

public class RunningMultiplication{
    SSoSI[] shares;
    SS secretShare;
    private String name;
    int cnt;
    int n;
    RunningMultiplications container;
    private ComputationResult result;
    MPCParticipant mParticipant;


    public String toString() {
    	return "name=" + name + " result=" + result;
    }

    public String getName(){return name;}
    
    public ComputationResult getResult() {
    	return result;
    }

    public void setResult(ComputationResult result, String name) {
    	this.result = result;
    }

    public void clean() {
    	shares=null;secretShare=null;container=null;result=null;mParticipant=null;name=null;
    }
    
    public RunningMultiplication init(String name,int n, MPCParticipant mPart){
        mParticipant = mPart;
        this.name = name;
    	shares=new SSoSI[n];cnt=0;this.n=n;result=null;
        RunningMultiplications.addMultiplication(this,name,mParticipant);
        return this;
    }

    /**
     * Share indices are 1-based, while the array slots are 0-based.
     */
    public boolean setShare(SS share, SSIndex indx){return setShare(share,((SSIndexI)indx).getInt()-1);}
    
    public boolean setShare(SS share,int intI){
        if(MPComputation.debug) System.out.println("RM "+result.name+" setShare "+intI+": "+share);
        if(shares[intI]!=null)throw new RuntimeException("Resetting known share of "+result.name);
        shares[intI]=(SSoSI)share;cnt++;
        // Once all n shares are in, the product share is built and announced.
        if(cnt>=n){
            secretShare=SSS.buildMultipliedSS(shares);
            RunningMultiplications.freeMe(this,mParticipant);
            announceWaitingOperations();
            // The participant is saved before clean nulls it, so the object can still go back to
            // the free pool; it needs init again before reuse.
            MPCParticipant bp = mParticipant;
            result.waitingCN = null;
            result.waitingOperations = null;
            clean();
            bp.freeRunningMultiplications.add(this);
            return true;
        }
        return false;
    }

    void announceWaitingOperations(){
    	if(result!=null){
            result.present=true;
            result.result=secretShare;
            if(result.waitingCN!=null)result.waitingCN.incKnownParameters();
            for(WaitingOperation wop:(ArrayList<WaitingOperation>)result.waitingOperations) wop.announceShare(result.name, secretShare);
    	}else {
    		throw new RuntimeException("Empty result");
    	}
	}
}
