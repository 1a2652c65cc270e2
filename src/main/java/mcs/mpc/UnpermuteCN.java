/*
 * Undoes a mixnet permutation on a participant's shared array, or on the CSP's per-variable value
 * blocks, by passing every participant's vector through all participants in reverse order. In the
 * CSP case the whole run starts in the constructor; otherwise it starts after the one child, the
 * array size, is evaluated. Both paths submit the vector, fetch the inverse permutations from the
 * participant's MixnetInv, run the matching permute-and-send loop, then wait in getMyVectorShares.
 * Each participant applies its inverse permutation and adds fresh zero shares to every vector it
 * receives, then forwards it to the previous participant. The first participant returns each
 * vector to its owner, whose array entries are overwritten in place.
 */
package mcs.mpc;

import java.util.ArrayList;
import java.util.Random;

import mcs.crypto.SS;
import mcs.crypto.SSIndexI;
import mcs.crypto.SSS;
import mcs.crypto.Scalar;
import mcs.crypto.ScalarI;
import mcs.crypto.SecretI;
import mcs.crypto.Shamir;
import mcs.math.Associations;
import mcs.math.ExpNode;

// reverse MIXNET: undoes the permutation of a shared array or CSP
public class UnpermuteCN extends ComputationNode {
   
    /**
     * Vectors waiting for this participant's unshuffle step. It is registered with the participant
     * in submitMyVectorToAn, and the permute loops yield until an entry arrives.
     */
    public ArrayList unshufflingQ = new ArrayList();
    /**
     * Receives this participant's own vector once it has passed through every participant;
     * getMyVectorShares waits on it.
     */
    public ArrayList unshuffledQ = new ArrayList();
    Associations assoc;
    int paramCrt=1;
    /**
     * One inverse permutation per CSP variable, read from the participant's MixnetInv; row j
     * reorders the block of slots starting at j*dNr.
     */
    public int[][] CSPpermutationsInv;
    /**
     * Inverse permutation for the array case, read from the same MixnetInv field and cast to a
     * flat array.
     */
    public int[] ApermutationsInv;
    SS[] vectorToPermute;
    /**
     * zeroShares[i][p] is participant p's share of a fresh sharing of zero for slot i; it is
     * rebuilt before each unshuffling pass.
     */
    SS[][] zeroShares;
    Random random=new Random();
    MPCCSP mcsp;
    int 
       dNr,  // the domain size
       mNr,  // the number of variables
       nNr,  // the number of participants
       mArraySize, // the size of the array
       domains[];
    
    UnpermuteCN (MPCParticipant mp,ExpNode p,Associations lp)      {
        super(p,mp);
        mParticipant.reportProgress("Running a reverse MIXNET",0d);
        assoc=lp;
        if (parameters.size()<1) throw new RuntimeException("LET has less than 1 parameters");
        
        // The node itself yields the scalar 0, already present, so parents never wait on it; its
        // real effect is the rewrite of the named array.
        result=new ComputationResult();
        result.result=new ScalarI(0);
        result.present=true;
        nNr=MPC.participants.length;

        // The CSP path reads parameter 1 as the array name, while the array path reads parameter 0
        // as the name and parameter 1 as the size expression.
        if (((ExpNode)parameters.elementAt(0)).op().equals("CSP")) {
            mcsp=mParticipant.getMPCCSP();
            // Every variable gets a block of dNr slots, the largest domain, so block offsets stay
            // uniform even for smaller domains.
            dNr=mcsp.maxDomain();
            domains=mcsp.domains;
            mNr=mcsp.variables.length;
            mParticipant.doSurplusComputations();
            unshuffleCSP(((ExpNode)parameters.elementAt(1)).op());
        }
         
    }

    /**
     * The CSP case finished in the constructor and has no children; otherwise parameter 1 is the
     * single child, giving the array size.
     */
    boolean hasNextChild() {
        if (((ExpNode)parameters.elementAt(0)).op().equals("CSP")) return false;
        return (paramCrt<2);
    }
    ComputationNode getNextChild () {
        if (paramCrt>=2) throw new RuntimeException("Permutations have no children evaluation");
        paramCrt++;
        return buildCN(mParticipant,((ExpNode)parameters.elementAt(1)),assoc);
    }
    /**
     * The child's result must be a scalar. It fixes the vector length, which may exceed the stored
     * array, in which case the extra slots are null.
     */
    void setCrtParam(ComputationResult r) {
        if (!(r.result instanceof Scalar)) throw new RuntimeException("Permutations have no children evaluation");
        mArraySize=((ScalarI)r.result).getInt();
        mParticipant.doSurplusComputations();
        unshuffleArray(((ExpNode)parameters.elementAt(0)).op());
   }

    void unshuffleCSP(String name) {
		// Example: 3 variables whose largest domain is 4 send a vector of 12 slots.
		submitMyVectorToAn(name,dNr*mNr);
		retriveCSPpermutation();
		permuteAndSendCSP();
		getMyVectorShares(name);
	}
    void unshuffleArray(String name) {
		submitMyVectorToAn(name,mArraySize);
		retriveArraypermutation();
		permuteAndSendArray();
		getMyVectorShares(name);
	}
    
    void retriveCSPpermutation() {
    	CSPpermutationsInv=(int[][])mParticipant.MixnetInv;
    }
    
    void retriveArraypermutation() {
    	ApermutationsInv=(int[])mParticipant.MixnetInv;
    }
    
	void submitMyVectorToAn(String arrayName, int length) {
		// Starts the timer that getMyVectorShares stops.
		mParticipant.mixnetStartMS=System.currentTimeMillis();
		Object[] oVec=Associations.retrieveFirstStaticArray(arrayName,mParticipant.arrays);
		if (oVec==null) throw new RuntimeException("No array named: "+arrayName);
		
		vectorToPermute=new SS[length];

		for (int i=0;i<length;i++) {
    	   // Slots beyond the stored array are padded with null.
    	   if(i>=oVec.length) vectorToPermute[i]=null;
    	   else {
    	   	 if (oVec[i] instanceof ComputationResult) {
                // An entry not yet computed forces the participant's pending computations to run
                // before its value is read.
                if (!((ComputationResult)oVec[i]).present)
                      mParticipant.doComputations();
             }
             Object o=(oVec[i] instanceof ComputationResult)?
             	((ComputationResult)oVec[i]).result:oVec[i];
             // A share is taken as it is. A plain scalar is turned into a share of that public
             // value under this participant's index, using the threshold for MPC.n_o_p
             // participants.
             if (o==null) vectorToPermute[i]=null; else
             vectorToPermute[i]=(SS)((o instanceof SS)?o:
             SSS.buildSS(new SecretI((ScalarI)o),
             new SSIndexI(mParticipant.index),
             Shamir.maxNrOfRevealingShares(MPC.n_o_p)));
             if (MPComputation.debug) System.out.println("VecToPerm["+i+"]="+oVec[i]);
    	   }
		}
		// Both queues are registered before the vector leaves, so anything routed back already has
		// a queue to land in.
		mParticipant.registerUnShuffling(unshufflingQ);
        mParticipant.registerUnShuffled(unshuffledQ);
		// The reverse chain starts at the last participant.
		MPC.participants[nNr-1].receive("UNMIXNET","UNSHUFFLING",vectorToPermute);
		mParticipant.reportProgress("My data sent to UNMIXNET",0d);
	}

	/**
	 * Each of the nNr participants' vectors passes through this participant exactly once, so the
	 * loop takes nNr vectors from the queue, in arrival order.
	 */
	void permuteAndSendCSP() {
		int sl=vectorToPermute.length; 
		// shares of zero used to rerandomize the unshuffled entries
		zeroShares=new SS[sl][]; 
		
		// One zero sharing per slot serves every vector in this pass; each vector uses the column
		// of its owner.
		for(int i=0;i<sl;i++) 
		   zeroShares[i]=
		          new Shamir(new SecretI(0),
		          nNr,
		          Shamir.maxNrOfRevealingShares(nNr),MPC.rnd).getShares();
		for (int i=0;i<nNr;i++) {
	        while (unshufflingQ.size()==0) mParticipant.yield(); 
		    mParticipant.reportProgress((i+1)+"/"+nNr+
		    		" data was received for unshuffling in reverse MIXNET.",
		    		mNr*1d/nNr);        		
		    SS[] s=(SS[])unshufflingQ.remove(0);
		    for (int j=0;j<mNr;j++)
		       unshuffle(s,j*dNr,domains[j],CSPpermutationsInv[j],zeroShares);
		    sendVectorFurther(s);
    		mParticipant.reportProgress((i+1)+"/"+nNr+
    					" data was unshuffled and sent in reverse MIXNET.",
    					mNr*1d/nNr);  
		}
    }

    void permuteAndSendArray() {
		int sl=vectorToPermute.length; 
		// shares of zero used to rerandomize the unshuffled entries
		zeroShares=new SS[sl][]; 
		
		for(int i=0;i<sl;i++) 
		   zeroShares[i]=
		          new Shamir(new SecretI(0),
		          nNr, 
		          Shamir.maxNrOfRevealingShares(nNr),MPC.rnd).getShares();
		for (int i=0;i<nNr;i++) {
	        while (unshufflingQ.size()==0) mParticipant.yield(); 
		    mParticipant.reportProgress((i+1)+"/"+nNr+
		    		" data was received for unshuffling in reverse MIXNET.",
		    		mNr*1d/nNr);        		
		    SS[] s=(SS[])unshufflingQ.remove(0);
		    // The whole array is one block at offset 0.
		    unshuffle(s,0,mArraySize,ApermutationsInv,zeroShares);
		    sendVectorFurther(s);
    		mParticipant.reportProgress((i+1)+"/"+nNr+
    					" data was unshuffled and sent in reverse MIXNET.",
    					mNr*1d/nNr);  
		}
    }
    
	/**
	 * Precondition: s[0] is a share carrying its owner's 1-based index. That index picks the
	 * column of zero shares and the public key used for every slot.
	 */
	void unshuffle(SS[] s,int offset,int siz,int[] perm,SS[][] zeroSharesArgs) {
		if (MPComputation.debug)
			for (int i=0;i<s.length;i++)
				System.out.println("Permutting:"+s[i]);
		if (s.length==0) return;
		int part=s[0].getIndex().getInt()-1;
		if (MPComputation.debug)
		    System.out.println("Shares for participant (-1):"+part);
		SS[] unperm=new SS[siz];
		if (MPComputation.debug) System.out.print("Unperm: ");
		// Block slot l takes s[offset+perm[l]]; for example, perm {2,0,1} yields s[2], s[0], s[1].
		// The zero share for absolute slot i is added under the owner's public key, rerandomizing
		// the entry while keeping its secret.
		for (int i=offset,l=0;i<offset+siz;i++,l++) {
			 if (MPComputation.debug) System.out.print(perm[l]+",");
			 unperm[l]=s[offset+perm[l]]
			 .addEncrypted(zeroSharesArgs[i][part],MPC.participants[part].getPK());
		}
		// The results are written back only after all reads, because writing in place would
		// overwrite entries still to be read.
		for (int i=0;i<siz;i++)  s[offset+i]=unperm[i];
		if (MPComputation.debug) System.out.println("");
		
		if (MPComputation.debug) {
		  System.out.print("adding: ");
			for (int i=offset,l=0;i<offset+siz;i++,l++)
				System.out.print(zeroSharesArgs[i][part]+",");
		  System.out.print("\ngot: ");
			for (int i=offset,l=0;i<offset+siz;i++,l++)
				System.out.print(unperm[l]+",");
		  System.out.println("");
		}

    }
	
	/**
	 * With 1-based index myi, participants[myi-2] is the previous participant, so with 3
	 * participants a vector visits 3, 2, 1. The first participant ends the chain and sends the
	 * vector to the owner named by the index in its first share.
	 */
	void sendVectorFurther(SS[] vecToSend) {
		int myi=mParticipant.getMyIntIndex();
		if (myi>1) MPC.participants[myi-2].receive("UNMIXNET","UNSHUFFLING",vecToSend);
		else {
		  int idx=vecToSend[0].getIndex().getInt();
		  MPC.participants[idx-1].receive("UNMIXNET","UNSHUFFLED",vecToSend);
		}
	}

	void getMyVectorShares(String arrayName) {
		mParticipant.reportProgress("Waiting my unshuffled data in reverse MIXNET",0d);        		
        while (unshuffledQ.size()==0) mParticipant.yield(); 
    	SS[] s=(SS[])unshuffledQ.remove(0);
		Object[] vec=Associations.retrieveFirstStaticArray(arrayName,mParticipant.arrays);
		// Only the stored array's length is copied back, which drops any padded slots.
		for (int i=0;i<vec.length;i++) {
			if (MPComputation.debug) System.out.println(arrayName+"["+i+"] = "+s[i]);
	    	vec[i]=s[i];
		}
		// Adds the time since submitMyVectorToAn to the participant's running mixnet total.
		mParticipant.timeInMixnetMS+=System.currentTimeMillis()-mParticipant.mixnetStartMS;
	}
}
