/*
 * Runs a mixnet that secretly permutes either a shared array or the participant's CSP. Each
 * participant shares its data and sends it to participants[0]. Each participant then takes nNr
 * items from shufflingQ, applies its own random permutation plus fresh shares of zero to each, and
 * forwards it. The last stage returns each item to its owner, which takes it from shuffledQ and
 * writes it back. For a CSP argument the whole exchange runs inside the constructor. For an array,
 * argument 1 is first evaluated as a child, and its value gives the number of slots. Inverse
 * permutations are left on the participant in MixnetInv.
 */
package mcs.mpc;

import java.util.ArrayList;
import java.util.Random;

import mcs.crypto.SS;
import mcs.crypto.SSI;
import mcs.crypto.SSIndexI;
import mcs.crypto.SSS;
import mcs.crypto.Scalar;
import mcs.crypto.ScalarI;
import mcs.crypto.SecretI;
import mcs.crypto.Shamir;
import mcs.math.Associations;
import mcs.math.ExpNode;

public class PermuteCN extends ComputationNode {
        /**
         * Items from all participants waiting to be permuted at this stage; registered with the
         * participant and drained by the getPermuteAndSend methods, exactly nNr items per run.
         */
        public ArrayList shufflingQ = new ArrayList();
        /**
         * Gets this participant's own data back once every stage has permuted it; read once by
         * getMyCSPShares or getMyArrayShares.
         */
        public ArrayList shuffledQ = new ArrayList();
        Associations assoc;
        /**
         * One permutation row per CSP variable, sized to the largest domain; only the first
         * domains[i] entries of row i are filled, the rest stay zero.
         */
        public int[][] CSPpermutations;
        public int[][] CSPpermutationsInv;
        /**
         * Permutation of the array slots, used when argument 0 names an array rather than CSP.
         */
        public int[] Apermutations;
        public int[] ApermutationsInv;
        /**
         * zeroShares[slot][p] is participant p's share of a fresh sharing of zero for that slot;
         * adding it rerandomizes the shares of a slot while the secret they share stays the same.
         */
        SS[][] zeroShares;
        Random random;
        MPCCSP mcsp;
        /**
         * Starts at 1, so argument 1, the array length, is the only argument ever handed out as a
         * child.
         */
        int paramCrt=1;
        /**
         * dNr is the largest CSP domain size, mNr the number of CSP variables, nNr the number of
         * participants and so the number of items each stage permutes.
         */
        int dNr,mNr,nNr;
        int mArraySize;
        int domains[];

	PermuteCN(MPCParticipant _mParticipant,ExpNode _exp,Associations _assoc){
		super(_exp,_mParticipant);
                random=MPC.rnd;
                mParticipant.reportProgress("Running a MIXNET",0.0);
                if(!MPC.allowMixnet) throw new RuntimeException("MixNets are not allowed");
		assoc=_assoc;
		if(parameters.size()>2)throw new RuntimeException("PERMUTE has more than 2 parameters: "+parameters.size()+" "+((ExpNode)parameters.elementAt(0)).op()+" "+((ExpNode)parameters.elementAt(1)).op()+" "+((ExpNode)parameters.elementAt(2)).op());
		
		
		// The node's own value is a ready scalar 0; the mixnet acts on the participant's stored
		// data, not through this result.
		result=new ComputationResult();
		result.result=new ScalarI(0);
		result.present=true;
                nNr=MPC.participants.length;
                // For a CSP every step runs here, and hasNextChild then reports no children;
                // otherwise the work waits until setCrtParam receives the array length.
                if(((ExpNode)parameters.elementAt(0)).op().equals("CSP")){
                    mcsp=mParticipant.getMPCCSP();
                    dNr=mcsp.maxDomain();
                    domains=mcsp.domains;
                    mNr=mcsp.variables.length;
                    shuffleCSP();
                }
		mParticipant.reportProgress("MIXNET initialized",0.0);
		
                
                
		
	}
	
	boolean hasNextChild(){
                mParticipant.reportProgress("MIXNET hasNextChild",0.0);
                if(((ExpNode)parameters.elementAt(0)).op().equals("CSP"))return false;
		return paramCrt<2;
	}

	ComputationNode getNextChild(){
                mParticipant.reportProgress("MIXNET getNextChild",0.0);
                /*advanced permutations cannot mix evaluation of parameters*/
                if(paramCrt>=2)throw new RuntimeException("Permutations have no children evaluation");
                paramCrt++;
		return buildCN(mParticipant,(ExpNode)parameters.elementAt(1),assoc);
	}

        void setCrtParam(ComputationResult cr){
            //make sure the others obtain their parameters
            mParticipant.reportProgress("MIXNET setCrtParam",0.0);
            // The evaluated argument must be a scalar; its value is the number of slots to
            // shuffle.
            if(!(cr.result instanceof Scalar))throw new RuntimeException("Permutations have no children evaluation");
            mArraySize=((ScalarI)cr.result).getInt();
            // A length of zero or less skips the mixnet, so this participant neither sends nor
            // forwards any array.
            if(mArraySize<=0){
                mParticipant.reportProgress("Mixnet: Array Empty",0.0);
                return;
            }
            mParticipant.reportProgress("Mixnet: Will do surplus Computations",0.0);
            mParticipant.doSurplusComputations();
            mParticipant.reportProgress("Mixnet: Done surplus Computations",0.0);
            shuffleArray(((ExpNode)parameters.elementAt(0)).op());
        }

        /**
         * Order matters: the permutation is drawn before any incoming array is permuted, and this
         * participant waits for its own result only after serving all nNr stage items.
         */
        void shuffleArray(String arrayName){
            buildArrayPermutations();
            submitMyArrayToA1(arrayName);
            getPermuteAndSendArray();
            getMyArrayShares(arrayName);
	}
          
        /**
         * Same sequence as shuffleArray, but the participant's pending computations run first and
         * the data is the CSP.
         */
        void shuffleCSP(){
            mParticipant.doComputations();
            buildCSPPermutations();
            submitMyCSPToA1();
            getPermuteAndSendCSP();
            getMyCSPShares();
	}

        /**
         * Fisher–Yates shuffle: step i swaps slot i with a random slot j in i..nr-1, and count[i]
         * records j. Example with nr=3 and draws 2,2,2: perm goes [0,1,2] to [2,1,0] to [2,0,1],
         * and permInv ends as [1,2,0], so perm[permInv[k]]=k. With nr=0 nothing changes.
         */
        void generateRandomPermutation(int perm[],int permInv[],int nr){
            int count[]=new int[nr];
            for(int i=0;i<nr;i++){
                perm[i]=i;permInv[i]=i;
            }
            String str1="";
            String str2="";
            for(int i=0;i<nr;i++){
                int j=random.nextInt(nr-i)+i;
                int aux;
                aux=perm[j];
                perm[j]=perm[i];
                perm[i]=aux;
                count[i]=j;
                str1+=j+",";
            }
            for(int i=0;i<nr;i++){
                str2+=perm[i]+",";
            }
            if(MPC.debug)System.out.println(mParticipant.index+" Perm: "+str1+" "+str2);
            if(MPC.printMessages)System.out.println(mParticipant.index+" Perm: "+str2);
            // Replaying the recorded swaps last-first on the identity undoes them, which yields
            // the inverse permutation.
            for(int i=nr-1;i>=0;i--){
                int aux=permInv[i];
                permInv[i]=permInv[count[i]];
                permInv[count[i]]=aux;
            }
        }
        
        /**
         * Each variable gets its own permutation over its own domain size, and the inverses are
         * handed to the participant.
         */
        void buildCSPPermutations(){
            CSPpermutations=new int[mNr][dNr];
            CSPpermutationsInv=new int[mNr][dNr];
            for(int i=0;i<mNr;i++){
                 generateRandomPermutation(CSPpermutations[i],CSPpermutationsInv[i],domains[i]);
            }
            mParticipant.MixnetInv=CSPpermutationsInv;
        }
        
        void buildArrayPermutations(){
            Apermutations=new int[mArraySize];
            ApermutationsInv=new int[mArraySize];
            generateRandomPermutation(Apermutations,ApermutationsInv,mArraySize);
            mParticipant.MixnetInv=ApermutationsInv;
        }
        
        void submitMyArrayToA1(String arrayName) {
            mParticipant.reportProgress("Submit to A1",0.0);
            // Start time for timeInMixnetMS, which is added up when the shuffled array comes back.
            mParticipant.mixnetStartMS=System.currentTimeMillis();
            Object[] os=Associations.retrieveFirstStaticArray(arrayName,mParticipant.arrays);
            if(os==null)throw new RuntimeException("No array named: "+arrayName);
            SS[] sss=new SS[mArraySize];
            for(int i=0;i<mArraySize;i++){
            	// Slots beyond the stored array's length are sent as null.
            	if(os.length<=i){
            		sss[i]=null;
            	}else{
                    // An entry whose value is not yet present makes the participant run its
                    // computations before the value is read.
                    if(os[i] instanceof ComputationResult && !((ComputationResult)os[i]).present)mParticipant.doComputations();
                    Object toShare = os[i] instanceof ComputationResult ? ((ComputationResult)os[i]).result : os[i];
                    // Entries that are already shares are used as they are; a public scalar is
                    // turned into a share for this participant's index with the threshold
                    // Shamir.maxNrOfRevealingShares gives.
                    sss[i] = toShare instanceof SS ? (SS) toShare : 
                            (SS) SSS.buildSS(new SecretI((ScalarI)toShare),new SSIndexI(mParticipant.index),Shamir.maxNrOfRevealingShares(MPC.n_o_p));
                    sss[i]=new SSI((SSI)sss[i]);
                    if(MPC.debug) System.out.println("VecToPerm["+i+"]="+os[i]);
                }
            }
            // One zero sharing per slot among nNr participants; when an array is permuted, only
            // the entry for that array's holder is added.
            zeroShares=new SS[mArraySize][];
            for(int i=0;i<mArraySize;i++) zeroShares[i]=
                            (new Shamir(new SecretI(0),nNr,Shamir.maxNrOfRevealingShares(nNr),MPC.rnd)).getShares();
            // Queues are registered before the data goes out, so forwarded items have somewhere to
            // land.
            mParticipant.registerShuffling(shufflingQ);
            mParticipant.registerShuffled(shuffledQ);
            // Every participant's data enters the chain at participants[0].
            MPC.participants[0].receive("MIXNET","SHUFFLING",sss);
            mParticipant.reportProgress("My data was sent to MIXNET. Waiting my turn...",0.0);
        }
        
        void submitMyCSPToA1() {
            mParticipant.mixnetStartMS=System.currentTimeMillis();
            MixnetWCSP wcsp=new MixnetWCSP(mParticipant,mcsp);
            //send it to A1
            int atomicPredicatesNr = wcsp.getAtomicPredicatesNr();
            // One zero sharing is made per atomic predicate of the wrapped CSP.
            zeroShares=new SS[atomicPredicatesNr][];
            for(int i=0;i<atomicPredicatesNr;i++) zeroShares[i]=
                            (new Shamir(new SecretI(0),nNr,Shamir.maxNrOfRevealingShares(nNr),MPC.rnd)).getShares();
            mParticipant.registerShuffling(shufflingQ);
            mParticipant.registerShuffled(shuffledQ);
            MPC.participants[0].receive("MIXNET","SHUFFLING",wcsp);
            mParticipant.reportProgress("My data was sent to MIXNET. Waiting my turn...",0.0);
        }
        
        /**
         * Acts as one stage for every participant's CSP: it waits, yielding while the queue is
         * empty, for exactly nNr items and permutes each with the same per-variable permutations
         * before passing it on.
         */
        void getPermuteAndSendCSP(){
            for(int i=0;i<nNr;i++){
                while(shufflingQ.size()==0){mParticipant.yield();}
                mParticipant.reportProgress((i+1)+"/"+nNr+" CSPs was received for shuffling in MIXNET.",(mNr*1.0/nNr));
                MixnetWCSP wcsp=(MixnetWCSP)shufflingQ.remove(0);
                wcsp.shuffle(CSPpermutations,zeroShares);
                sendCSPFurther(wcsp);
                mParticipant.reportProgress((i+1)+"/"+nNr+" CSPs were shuffled and sent in MIXNET.",(mNr*1.0/nNr));
            }
        }
        
        /**
         * Array version of getPermuteAndSendCSP: all nNr arrays get the same slot permutation,
         * each with zero shares for its own holder.
         */
        void getPermuteAndSendArray(){
            for(int i=0;i<nNr;i++){
                while(shufflingQ.size()==0){
                    mParticipant.yield();
                }
                mParticipant.reportProgress((i+1)+"/"+nNr+" Arrays were received for shuffling in MIXNET.",(mNr*1.0/nNr));
                SS[] arr=(SS[])shufflingQ.remove(0);
                shuffle(arr,0,mArraySize,Apermutations,zeroShares);
                sendVectorFurther(arr);
                mParticipant.reportProgress((i+1)+"/"+nNr+" CSPs were shuffled and sent in MIXNET.",(mNr*1.0/nNr));
            }
        }
        
       /**
        * Permutes shares[offset..offset+lngt-1]. New slot j takes old slot offset+perm[j],
        * plus the holder's share of zero encrypted under the holder's public key. The holder is
        * taken from the first share's 1-based index, so all shares must belong to one holder.
        * Results are built in aux, because moving in place would overwrite sources not yet read.
        */
       void shuffle(SS[] shares,int offset,int lngt,int[] permutationsCSP,SS[][] zeroSharesArgs){
            if(MPC.debug) {
                for(int i=0;i<shares.length;i++)System.out.println("Permutting:"+shares[i]);
            }
            // An empty array has no holder, so it is left as it is.
            if(shares.length==0)return;
            int k=0,useShare=shares[k].getIndex().getInt()-1;
            if(MPC.debug) System.out.println("Shares for participant (-1):"+useShare);
            SS[] aux=new SS[lngt];
            int lm=offset+lngt;
            if(MPC.debug) System.out.print("Perm: ");
            for(int i=offset,j=0;i<lm;i++,j++){
                if(MPC.debug) System.out.print(permutationsCSP[j]+",");
                aux[j]=shares[offset+permutationsCSP[j]].addEncrypted(zeroShares[i][useShare],MPC.participants[useShare].getPK());
            }
            // Example: with perm [2,0,1] and offset 0, new slot 0 holds old slot 2, slot 1 old
            // slot 0 and slot 2 old slot 1.
            for(int i=0;i<lngt;i++)shares[offset+i]=aux[i];
            if(MPC.debug) System.out.println("");
            if(MPC.debug){
                System.out.print("adding: ");for(int i=offset,j=0;i<lm;i++,j++)System.out.print(zeroShares[i][useShare]+",");
                System.out.print("\ngot: ");for(int i=offset,j=0;i<lm;i++,j++)System.out.print(aux[j]+",");
                System.out.println("");
            }
        }
        
        /**
         * The next hop is the current thread's name read as an integer, so a non-numeric name
         * makes parseInt throw. Below nNr the CSP goes to MPC.participants at that position;
         * otherwise it returns to its owner, whose 1-based ID is shifted to a 0-based position.
         */
        void sendCSPFurther(MixnetWCSP wcsp){
            int tnrF=Integer.parseInt(Thread.currentThread().getName());
            if(tnrF<nNr)MPC.participants[tnrF].receive("MIXNET","SHUFFLING",wcsp);
            else MPC.participants[wcsp.getOwnerID()-1].receive("MIXNET","SHUFFLED",wcsp);
        }
        
        /**
         * Routes like sendCSPFurther but by the participant's own index; at the last stage the
         * owner comes from the first share's 1-based index, and an empty array is dropped.
         */
        void sendVectorFurther(SS[] arr){
            int tnrn=mParticipant.getMyIntIndex();
            if(tnrn<nNr){
               MPC.participants[tnrn].receive("MIXNET","SHUFFLING",arr);
               return;
            }
            if(arr.length<=0)return;
            int ownerIndex=arr[0].getIndex().getInt();
            MPC.participants[ownerIndex-1].receive("MIXNET","SHUFFLED",arr);
        }

        void getMyCSPShares(){
            mParticipant.reportProgress("Waiting my shuffled data in MIXNET",0.0);
            while(shuffledQ.size() == 0) mParticipant.yield();
            // Time from submitting data to getting it back is added to the participant's mixnet
            // total.
            mParticipant.timeInMixnetMS+=System.currentTimeMillis()-mParticipant.mixnetStartMS;
            mParticipant.reportProgress("Got my shuffled data in MIXNET",0.0);
            MixnetWCSP wcsp=(MixnetWCSP)shuffledQ.remove(0);
            // The problem's constraints are replaced by the shuffled ones that passed through
            // every stage.
            mcsp.setConstraints(wcsp.getConstraints());
        }
        
        void getMyArrayShares(String arrayName){
            mParticipant.reportProgress("Waiting my shuffled data in MIXNET",0.0);
            while(shuffledQ.size()==0)mParticipant.yield();
            mParticipant.timeInMixnetMS+=System.currentTimeMillis()-mParticipant.mixnetStartMS;
            mParticipant.reportProgress("Got my shuffled data in MIXNET",0.0);
            SS[] arr=(SS[])shuffledQ.remove(0);
            Object[] os=Associations.retrieveFirstStaticArray(arrayName,mParticipant.arrays);
            // Shuffled shares overwrite the stored array in place; a stored array shorter than
            // mArraySize throws here.
            for(int i=0;i<mArraySize;i++){
                if(MPC.debug)System.out.println(arrayName+"["+i+"] = "+arr[i]);
                if(os.length>i)os[i]=arr[i];
                else throw new RuntimeException("Bad length for array: "+arrayName);
            }
        }

}
