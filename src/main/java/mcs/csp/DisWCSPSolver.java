/*
 * Runs one participant's side of a secure multiparty computation over a distributed weighted
 * constraint problem. solve fixes the order of steps. Inputs are Shamir-shared and exchanged, and
 * every participant's shares are bound by name in one Associations, along with the intermediary
 * functions. Then either the MPC.ac expression is evaluated, or the constraints become
 * share-valued weight tables that MPCCSP solves. Finally every output expression is evaluated, and
 * each result is sent as a share to its owner and rebuilt there. Incoming messages arrive through
 * receive, which fills SHAREqueue, myResultShares and the participant's queues, while the waiting
 * methods call yield until enough messages have arrived.
 */
package mcs.csp;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;

import mcs.crypto.SKC;
import mcs.crypto.SS;
import mcs.crypto.SSS;
import mcs.crypto.SSoSI;
import mcs.crypto.ScalarI;
import mcs.crypto.SecretI;
import mcs.crypto.Secret;
import mcs.crypto.Shamir;
import mcs.math.Associations;
import mcs.math.ExpNode;
import mcs.math.ExpReader;
import mcs.mpc.ComputationResult;
import mcs.mpc.Exp;
import mcs.mpc.Function;
import mcs.mpc.IMPCSolver;
import mcs.mpc.MPCCSP;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;

public class DisWCSPSolver implements IMPCSolver, IMPCReceiver
{
	MPCParticipant mParticipant;
	MPComputation MPC;
	public DisWCSPpart myDisWCSPpart;
	/**
	 * Holds incoming SHARE payloads, already decrypted by receive, in arrival order; shareInputs
	 * and shareWCSP take them from the front.
	 */
	ArrayList SHAREqueue=new ArrayList();
	/**
	 * Indexed as [output number][share index - 1]; receive fills it from OUTPUTS messages, one
	 * share from each participant per output.
	 */
	public SS[][] myResultShares;
	int myOutputsNr;
	/**
	 * Counts every OUTPUTS message received; retrieveOutputs waits until it reaches n times this
	 * participant's output count.
	 */
	public int gotOutputs=0;
	MPCCSP mcsp;
	Random rnd;
	
	public DisWCSPSolver(DisWCSPpart a_myDisWCSPpart, Random a_rnd)
	{
		rnd=a_rnd;
		
		myDisWCSPpart=a_myDisWCSPpart;
		mParticipant=myDisWCSPpart.mParticipant;
		MPC=myDisWCSPpart.MPC;
		// index is 1-based, so this participant's output expressions sit at index-1.
		myOutputsNr=myDisWCSPpart.aasOutputs[myDisWCSPpart.index-1].length;
		myResultShares=new SS[myOutputsNr][MPC.participants.length];
	}
	private SKC[] getPrivateKeys()
	{
		return new SKC[0];
	}
	public ComputationResult[] solve()
	{		
		if (MPC.debug) System.out.println("Solving ");
		
		mParticipant.setKeys(getPrivateKeys());
		mParticipant.computationStartMS=System.currentTimeMillis();
		mParticipant.timeInMixnetMS=0;

		
		// Inputs are shared and collected before any association exists, because every later
		// evaluation reads the shares bound here.
		Inputs[] allInputs=shareInputs();		
		
		Associations finalAssociations=null;		

		if (MPC.debug) System.out.println("Build Input Associations");
		
		Associations globalAssociations=buildAssociations(allInputs);
		
		finalAssociations=globalAssociations;		
		
		// Intermediary functions join the same Associations, so constraint weights, MPC.ac and
		// output expressions can all refer to them.
		intermediaryInputs(globalAssociations);					
		
		// With a CSP, MPCCSP.solve evaluates the entry once the -A functions are defined.
		if(MPC.ac!=null && !myDisWCSPpart.csp)
			computeMain(globalAssociations, allInputs);		
			
		// In the CSP case the associations returned by MPCCSP.solve replace the global ones, so
		// the outputs are evaluated against the solved problem.
		if (myDisWCSPpart.csp)
		{
			if (MPC.debug) System.out.println("Compute Constraints");
			
			mcsp = computeConstraints(allInputs, globalAssociations);			
			
			finalAssociations=mcsp.solve(globalAssociations);	
		}	
		
		computeOutputs(finalAssociations, allInputs);		
			
		ComputationResult[] cr=retrieveOutputs();		
		
		mParticipant.computationEndMS=System.currentTimeMillis();	
		
		return cr;
	}
	/**
	 * For every participant's Inputs, prepends each table, vector and single value under its name.
	 * A name used by several participants gets one binding per participant.
	 */
	Associations buildAssociations(Inputs[] allInputs)
	{
		Associations globalAssociations=new Associations();
		
		for(int i=0;i<allInputs.length;i++)
		{
			Inputs pInputs=allInputs[i];					
		
			for (Enumeration e=pInputs.tables.keys();e.hasMoreElements();)
			{
				String tn=(String)e.nextElement();					
								
				globalAssociations.prependAssociation(tn, ((Object[][])pInputs.tables.get(tn)));				
			}		
			for (Enumeration e=pInputs.vectors.keys();e.hasMoreElements();)
			{
				String vn=(String)e.nextElement();
				
				globalAssociations.prependAssociation(vn, ((Object[])pInputs.vectors.get(vn)));				
			}
			for (Enumeration e=pInputs.values.keys();e.hasMoreElements();)
			{
				String vn=(String)e.nextElement();
					
				globalAssociations.prependAssociation(vn, pInputs.values.get(vn));				
			}
			
		}
		
		return globalAssociations;
	}
	/**
	 * The threshold f comes from Shamir.maxNrOfRevealingShares for the MPC's participant count,
	 * and myInputs.share yields one Inputs share per participant. This participant keeps its own
	 * share and sends the others as SHARE/INPUTS. It then waits for the other n-1 shares and
	 * stores each one by its own index, so their arrival order does not matter.
	 */
	Inputs[] shareInputs()
	{		
		Inputs[] allInputs=new Inputs[myDisWCSPpart.n];
		int f=Shamir.maxNrOfRevealingShares(MPC.n_o_p);				
		Inputs[] shares=myDisWCSPpart.myInputs.share(myDisWCSPpart.n, f, rnd);

		for(int p=0;p<myDisWCSPpart.n;p++)
			if(p==myDisWCSPpart.index-1) //my inputs
				allInputs[myDisWCSPpart.index-1]=shares[p];
			else	
				myDisWCSPpart.participants[p].receive("SHARE" ,"INPUTS", shares[p]);					
		
		while(SHAREqueue.size()<myDisWCSPpart.n-1)
			mParticipant.yield();
		
		for(int p=0;p<myDisWCSPpart.n-1;p++)
		{
			Inputs otherPart=(Inputs)SHAREqueue.remove(0);
			allInputs[otherPart.index-1]=otherPart;			
		}
		return allInputs;
	}
	/**
	 * Decodes tuple number e in mixed radix with the constraint's first variable least
	 * significant, and returns the digit of variable x. Example with domains 3 and 4 and e=7: x=0
	 * gives 7%3=1; for x=1, l=(7-1)/3=2, which gives 2%4=2. A negative e or an out-of-range x
	 * throws.
	 */
	public  int PROJ(long e, int x, WPrivConstraint c)
	{
		int l=(int)e;
		if(l<0)
			throw new RuntimeException("PROJ:bad e="+l);
		if(x<0 || x>= c.varIDs.length)
			throw new RuntimeException("PROJ:bad x="+x);
		
		for(int i=0;i<x;i++)
			l=(l - l%myDisWCSPpart.domains[c.varIDs[i]])/myDisWCSPpart.domains[c.varIDs[i]];

		return l%myDisWCSPpart.domains[c.varIDs[x]];
	}
	/**
	 * Binds each variable of c, by name, to its Integer value in tuple e, so a weight expression
	 * can read the tuple's values.
	 */
	void prependTuple(Associations globalAssociations, WPrivConstraint c, long e)
	{
		// Decoded as the weight's position is (getTuplepc: last variable least significant).
		int[] pc = c.getTuplepc(e, myDisWCSPpart.domains);
		for(int x = 0; x < c.varIDs.length; x++)
			globalAssociations.prependAssociation(myDisWCSPpart.variables[c.varIDs[x]], new Integer(pc[x]));		
	}
	/**
	 * Does nothing when no intermediary inputs are given.
	 */
	void intermediaryInputs(Associations globalAssociations)
	{
		if(myDisWCSPpart.asIntermediaryInputs==null)
			return;		
		
		for(int i = 0; i < myDisWCSPpart.asIntermediaryInputs.length; i++)
		{
			Function f=new Function(myDisWCSPpart.asIntermediaryInputs[i]);
			
			globalAssociations.prependAssociation(f.name(), f);
			
			if (MPC.debug) System.out.println("Assoc+=Intermediary Input: "+f.name()+"="+f);
		}
	}
	/**
	 * For each agent constraint, enumerates every tuple. A tuple that is not publicly satisfied is
	 * skipped, so C gets no value for it. Every other tuple's weight expression is parsed and
	 * evaluated with that tuple's values bound. The filled constraints form one WCSP, which is
	 * wrapped in an MPCCSP for this participant.
	 */
	MPCCSP computeConstraints(Inputs[] allInputs, Associations globalAssociations)
	{	
		
		WCSP csp = new WCSP(myDisWCSPpart);				
		
		int numberOfAgentConstraints=0;
		if(myDisWCSPpart.aConstraints!=null) numberOfAgentConstraints=myDisWCSPpart.aConstraints.length;

		for(int i = 0; i < numberOfAgentConstraints; i++)
		{
			/*1. create encoded constraint*/
			WPrivConstraint ac=myDisWCSPpart.aConstraints[i];
			WConstraint C=ac.getConstraint(myDisWCSPpart.domains, i); //i - constraint ID
			
			/*2. for each tuple compute its weight*/		
			long numberOfTuples= ac.tuples(myDisWCSPpart.domains);
			// The tuple count is a long, so the loop covers tables larger than the int range.
			for(long t = 0; t < numberOfTuples; t++)
			{
				/*2.1 test if publicly satisfied*/
				int[] pc= ac.getTuplepc(t, myDisWCSPpart.domains);

				if(MPC.debug) for (int j=0;j<pc.length;j++) System.out.println("C:"+myDisWCSPpart.variables[ac.varIDs[j]]+" "+pc[j]);

				if(!myDisWCSPpart.bPubliclySatisfied(pc, ac.varIDs))
				{
					if(MPC.debug) System.out.println("Tuple "+t+" not publicly satisfied");
					continue;
				}
				
				/*2.2 compute weight*/
								
				String Wt=ac.getWeightOfTuple(t);
				
				ExpNode tree=ExpReader.parse(Wt);
				
				// A copy is made for each tuple so that its variable bindings do not pile up in
				// the global associations or carry into the next tuple.
				Associations nAss=globalAssociations.replicate();
				prependTuple(nAss, ac, t);
				
				// Evaluation can leave interactive operations pending; they are run just below,
				// before the result's type is checked.
				ComputationResult weight=Exp.evaluate(mParticipant,tree, nAss);
				
				// The weight is stored as a share, computed alike by every participant: the
				// mixnet encrypts the constraints' shares.
				mParticipant.doComputations();
				if(weight.result instanceof ScalarI)
					weight.result=SSS.buildSS(new SecretI((ScalarI)weight.result), mParticipant.getMyIndex(), Shamir.maxNrOfRevealingShares(MPC.n_o_p));
				C.setValue(pc, weight.result);
				
				if(MPC.debug) System.out.println("Constraint "+ac+" tuple="+t+" is "+weight);
				
			}//tuples
			
			if(MPC.debug) System.out.println("Got constraint:\n"+C);
			
			csp.addConstraint(C);
			
			if(MPC.debug) System.out.println("Got csp:\n"+csp);
		}//constraints
		
		mParticipant.mProblem=myDisWCSPpart;
		MPCCSP mcsp=new MPCCSP(mParticipant, csp);
				

		if(MPC.debug) System.out.println("Got mpccsp:\n"+csp);

		return mcsp;
	}	
	/**
	 * Parses MPC.ac, or "main" when it is null, and evaluates it against the global associations.
	 * The returned result is not kept.
	 */
	void computeMain(Associations globalAssociations, Inputs[] allInputs)
	{		
		String mains="main";
		
		if(MPC.ac!=null)
			mains=MPC.ac;
		
		ExpNode main=ExpReader.parse(mains);		
		Exp.evaluate(mParticipant, main, globalAssociations);		
	}
	/**
	 * Binds the intermediary output functions, then evaluates the output expressions of all
	 * participants, not only this one. It runs every pending computation before reading any
	 * result. Output j for participant i is sent to participant i with tag j; results that are
	 * neither ScalarI nor SS are not sent.
	 */
	void computeOutputs(Associations globalAssociations, Inputs[] allInputs)
	{
		if(myDisWCSPpart.asIntermediaryOutputs!=null)
		{
			for(int i=0;i<myDisWCSPpart.asIntermediaryOutputs.length;i++)
			{
				Function of=new Function(myDisWCSPpart.asIntermediaryOutputs[i]);
				
				globalAssociations.prependAssociation(of.name(), of);
			}
		}
		
		ComputationResult[][] outputs=new ComputationResult[myDisWCSPpart.n][];
		
		for(int i=0;i<myDisWCSPpart.n;i++)
		{
			outputs[i]=new ComputationResult[myDisWCSPpart.aasOutputs[i].length];
			
			for(int j=0;j<myDisWCSPpart.aasOutputs[i].length;j++)
			{
				String eS=myDisWCSPpart.aasOutputs[i][j];
				ExpNode out=new ExpNode(eS);
				outputs[i][j]=Exp.evaluate(mParticipant, out, globalAssociations);			
			}
		}			
		
		/* compute all pending computations */
		mParticipant.doComputations();
		
		for(int i=0;i<myDisWCSPpart.n;i++)		
			for(int j=0;j<outputs[i].length;j++)
			{
				Object result=outputs[i][j].result;
				// A public value goes as this participant's share of a constant, which every
				// participant's share reconstructs.
				if(result instanceof ScalarI)
					result=SSS.buildSS(new SecretI((ScalarI)result), mParticipant.getMyIndex(), Shamir.maxNrOfRevealingShares(MPC.n_o_p));
				if(result instanceof SS)
					MPC.participants[i].receive("OUTPUTS",""+j, result);
			}
	}
	/**
	 * Waits for one share per participant of every own output; with 3 participants and 2 outputs,
	 * gotOutputs must reach 6. Each output is rebuilt by Shamir from its row of shares and
	 * labelled with the matching aasOutputLabels entry.
	 */
	ComputationResult[] retrieveOutputs()
	{
		while(gotOutputs<myDisWCSPpart.n*myDisWCSPpart.aasOutputs[myDisWCSPpart.index-1].length)
			mParticipant.yield();
		
		int numberOfOutputs=myDisWCSPpart.aasOutputs[myDisWCSPpart.index-1].length;
		Secret[] secrets=new Secret[numberOfOutputs];
		ComputationResult[] result=new ComputationResult[numberOfOutputs];
		
		for(int i=0;i<numberOfOutputs;i++)
		{
			secrets[i]=(new Shamir(myResultShares[i])).getSecret();
			result[i]=new ComputationResult();
			result[i].result=secrets[i].getBI();
			result[i].name=myDisWCSPpart.aasOutputLabels[myDisWCSPpart.index-1][i];
			result[i].present=true;
		}

		return result;
	}
	/**
	 * Dispatches on kind. SHARE, COMPUTE and OUTPUTS payloads are decrypted with the key for the
	 * sender's index, while mixnet payloads are decrypted with the participant's own key. It
	 * returns false when the target queue on the participant is still null, and true otherwise,
	 * including for unknown kinds.
	 */
	public boolean receive(String kind, String tag, Object flux, int indexFrom)
	{
		SKC mySK;		

		mySK=mParticipant.getKey(indexFrom);

		int myIndex=myDisWCSPpart.index-1;
		
		if("SHARE".equals(kind))
		{
			if (MPC.debug) System.out.print("Got:"+kind+" "+tag+" "+flux);

			if(tag.equals("SWCSP"))
			{
				((WCSP)flux).decrypt(mySK);
			}
			else if(tag.equals("INPUTS"))
			{
				((Inputs)flux).decrypt(mySK);
			}
			
			if (MPC.debug) System.out.println(" decrypted: "+flux);
			
			// Every SHARE payload is queued, whatever its tag.
			SHAREqueue.add(flux);
		}
		if("COMPUTE".equals(kind))
		{
			Object[] ssF=new Object[2];

			ssF[0]=tag;//operation;
			// The operation tag and the decrypted share are queued together as a pair.
			ssF[1]= ((SSoSI)flux).decrypt(mySK);

			if (mParticipant.SSqueue==null)
				return false;
			
			mParticipant.SSqueue.add(ssF);
		}
		if("MIXNET".equals(kind))
		{						
			if(tag.equals("SHUFFLING"))				
			{
				ArrayList m=mParticipant.shufflingQ;
				
				if(m==null) return false;
				
				if (MPC.debug) System.out.print("Got:"+kind+" "+tag+" "+flux);
				
				m.add(flux);
			}
			else //SHUFFLED
			{
				ArrayList m=mParticipant.shuffledQ;
				
				if(m==null) return false;	
			
				// A shuffled WCSP or SS array has one encryption layer removed with this
				// participant's own key before queuing; null array entries are skipped.
				if(flux instanceof WCSP)
				{
					if (MPC.debug) System.out.print("Got:"+kind+" "+tag+" "+flux);
	
					((WCSP)flux).decrypt(mParticipant.getSK());
					
					if (MPC.debug) System.out.println(" decrypted: "+flux);
					
					m.add(flux);
				}
				if(flux instanceof SS[])
				{
					SS[] shares=(SS[])flux;
					
					for(int i=0;i<shares.length;i++)
						if (shares[i]!=null) shares[i].decrypt(mParticipant.getSK());
					
					m.add(flux);
				}				
			}
		}
		if("UNMIXNET".equals(kind))
		{						
			if(tag.equals("UNSHUFFLING"))				
			{
				if (MPC.debug)System.out.println(flux+" Received at: "+myIndex);
				
				ArrayList m=mParticipant.unshufflingQ;
				
				if(m==null) return false;
				
				m.add(flux);
			}
			else //UNSHUFFLED
			{
				ArrayList m=mParticipant.unshuffledQ;
				
				if (m==null) return false;
				
				// Unshuffled payloads are always taken as SS arrays and decrypted entry by entry.
				SS[] shares=(SS[])flux;
				
				for(int i=0;i<shares.length;i++)
				{
					if (MPC.debug) System.out.println("e<-["+i+"]"+shares[i]);
					
					if (shares[i]!=null) shares[i].decrypt(mParticipant.getSK());					
					
					if (MPC.debug) System.out.println("u<-["+i+"]"+shares[i]);
				}
				
				m.add(flux);				
			}
		}						 
		if("OUTPUTS".equals(kind))
		{
			// The tag carries the output position j set in computeOutputs, and the share index is
			// 1-based, so it is shifted to fit the array.
			int out_nr=Integer.parseInt(tag);
			SS secret=(SS)flux;
			secret.decrypt(mySK);
			int sshareNr=secret.getIndex().getInt();
			myResultShares[out_nr][sshareNr-1]=secret;
			gotOutputs++;
		}
		return true;
	}
	
	/**
	 * Sends one WCSP share to every participant, itself included. It then waits for all n shares
	 * in SHAREqueue, merges them with addWCSP into one problem, and wraps that in an MPCCSP that
	 * carries this participant's index.
	 */
	MPCCSP shareWCSP()
	{
		ShamirWCSP pW=null;
		WCSP[] shares=pW.getShares();
		
		/*Share the WCSP with other agents*/
		for(int p=0;p<myDisWCSPpart.n;p++)		
			myDisWCSPpart.participants[p].receive("SHARE","SWCSP", shares[p]);	
		
		while(SHAREqueue.size()<myDisWCSPpart.n)
			mParticipant.yield();
		
		WCSP globalProblem=new WCSP(myDisWCSPpart);
		
		for(int i=0;i<myDisWCSPpart.n;i++)
		{	
			WCSP pWCSP=(WCSP)SHAREqueue.remove(0);
			
			globalProblem.addWCSP(pWCSP);
		}
		MPCCSP pcsp=new MPCCSP(mParticipant, globalProblem);
		pcsp.index=myDisWCSPpart.index;
		return pcsp;
	}
}
