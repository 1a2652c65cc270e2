/*
 * Runs one participant of a secure multiparty computation from the command line. main reads
 * options through getopt into static fields and an MPComputation. It then creates an
 * MPCParticipant, gives it the Paillier secret key read by loadSK, and attaches a hub-based or
 * peer-to-peer NetManager. Next it builds a DisCSP or DisWCSP solver that also serves as the
 * network receiver, runs solve, and prints each result as name, tab, "=", tab, value. The static
 * fields carry option values from main into loadSK.
 */
package mcs.apps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;

import mcs.crypto.PaillierPKC;
import mcs.crypto.SecretI;
import mcs.csp.DisCSPpart;
import mcs.csp.DisWCSPSolver;
import mcs.csp.DisWCSPpart;
import mcs.csp.IMPCReceiver;
import mcs.mpc.ComputationResult;
import mcs.mpc.IMPCSolver;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.TextProgressReporter;
import mcs.net.AppletNetManager;
import mcs.net.NetManager;
import mcs.net.P2PNetManager;
import mcs.utils.GetOpt;

public class SMC extends GetOpt
{ 
	/**
	 * useHub is set by -R, and also implicitly by -H and -p.
	 */
	public static boolean useHub = false;
	public static boolean textReporter = false;
	public static int index = 1;
	public static String host="127.0.0.1";
	public static int port=2000;
	/**
	 * loadSK reads this path; -K replaces it.
	 */
	public static String skeyfile = "P/sk.txt";
	
	public static String helpString()
	{
		return 
			"SMC language interpreter for Secure Multiparty Computations\n"+
			"version 1.4.beta"+
			"by Doe, Jane-Alex --- (c) 2003, 2004, 2005\n"+
			"with contributions from: Roe, Sam.\n\n"+
			"Use: java <SMC> [-w] [-x] [-h] [-c] [-d] [-o parallelOperationsNr] [-K keys] "+
			"[-e exp] [-T] [-m] [-n n_o_p] [-A algFile] [-P DisCSPfile] [-S secretsFile] [-i index] [-R] [-H server] [-p port]\n"+
			"\t-A <alg> The file with the algorithm to solve Dis(W)CSPs\n"+ 
			"\t-a <addresses> The file with the addresses of Dis(W)CSP participants\n"+
			"\t-c Check encryption (needs to be enabled at compilation)\n"+
			"\t-d Set debug to true (needs to be enabled at compilation)\n"+
			"\t-e The entry function in the algorithm input with -A\n"+
			"\t-H The host of the Hub (see -R)\n"+
			"\t-i The index of this agent: 1-n_o_p\n"+
			"\t-K The Paillier keys file in format: \t<p>\t<q>\t<g>\n"+
			"\t-m Show messages\n"+
			"\t-n <n_o_p> The number of participants\n"+
			"\t-o <parOps> Set max number of parallel operations\n"+
			"\t-p <port> The port where the Hub is waiting (see -R)\n"+
			"\t-P <publics> The file with the public description of the problem\n"+
			"\t-R Use a Hub\n"+
			"\t-S <secrets> The file with secrets of this agent\n"+
			"\t-T <text reporter> Use a text reporter to follow the computation\n"+
			"\t-v Print Performance\n"+
			"\t-w Use older language version: GENERIC_V2 (used in version 1.2)\n"+
			"\t-x No encryption";
	}//public static String helpString()

	public static void main(String main_args[]) throws IOException, FileNotFoundException
	{
		char option;
		boolean performance = false;
		// These defaults apply only when -P or -S is not given.
		String publicsFile = "P/test0.txt";
		String secretsFile = "P/test1.txt";
        String addressFile = null;
		MPComputation computation = new MPComputation("My stand-alone computation");

		while ((option=getopt(main_args, "A:a:cde:hH:i:K:mn:o:P:p:RS:Tvwx")) != '\uffff')
		{
			switch (option)
			{
				case 'A':  
					computation.algFile = optarg;
					// The algorithm file is read at once, during parsing, and its I/O errors
					// propagate out of main.
					loadAlgFile(computation);
					break;	

				case 'c':   
					// -c always stops the program with this exception.
					throw new RuntimeException("Set PaillierPKC.checks to be non \"final\"");

				case 'd':  
					MPComputation.debug=true; break;

				case 'e':  
					computation.ac=optarg; break;
                    
                case 'a':
                    addressFile = optarg;
                    break;                    

				case 'h':   
					System.out.println(helpString());
					return;

				case 'i':   
					// A non-numeric argument for -i, -n, -o or -p throws NumberFormatException out
					// of main.
					index = Integer.parseInt(optarg);
					break;
					
				case 'K':   
					skeyfile = optarg;
					break;
					
				case 'm':   
					computation.printMessages=true; break;

				case 'n':   
					computation.n_o_p=Integer.parseInt(optarg);
					break;
					
				case 'o':   
					computation.OPERATIONS=Integer.parseInt(optarg);
					break;
					
				case 'P':   
					publicsFile=optarg;
					break;

				case 'S':   
					secretsFile=optarg;
					break;

				case 'R':  
					useHub=true; break;

				case 'H':  
                    host=optarg;
					useHub=true; break;
					
				case 'p':   
                    port=Integer.parseInt(optarg);
					useHub=true; break;
					
				case 'T':   
					textReporter = true; break;

				case 'v':   
					performance = true; break;

				case 'w':   
					// Clearing mDisWCSP selects the DisCSPpart branch further down.
					computation.mDisWCSP = false; break;

				case 'x':   
					SecretI.encryption = false;
					break;

				// Any character not matched above is printed with the usage text, and main returns
				// without computing.
				default:    
					System.err.println("Error: "+option+"\n"+helpString());
					return;									
			}//switch (option)

		}//while (getopt(...))
        
		// The participant is created only after parsing, so it receives the final settings of the
		// computation object.
		MPCParticipant pi = new MPCParticipant(computation, index);
		if (textReporter)
		{
			pi.progressReporter = new TextProgressReporter();
		}
		// The key is loaded before any networking is set up, so a missing or malformed key file
		// aborts the run early.
		loadSK(pi);
		// The main thread is recorded on the participant and named after this agent's index.
		pi.main = Thread.currentThread();
		pi.main.setName(""+index);
		NetManager nm;
		if (useHub) 
		{
			if (MPComputation.debug) System.out.println("Use Hub");
			nm = new AppletNetManager(pi, host, port);
		}
		else
		{
			if (MPComputation.debug) System.out.println("No Hub");
			nm = new P2PNetManager(pi);
		}
		pi.nm = nm;
		IMPCSolver solver;
		IMPCReceiver recv;
		if (!(computation.mDisWCSP)) //DisCSP
		{
			// The same object acts as solver and receiver; the cast throws ClassCastException if
			// DisCSPpart does not implement IMPCReceiver.
			solver = new DisCSPpart(pi, index, secretsFile, publicsFile);
			recv = (IMPCReceiver)solver;
		}
		else //DisWCSP
		{
			DisWCSPpart agent = new DisWCSPpart(pi, index, secretsFile, publicsFile, addressFile);
			// The DisWCSP agent is wrapped in a DisWCSPSolver that uses the computation's random
			// source, and that solver becomes the receiver.
			solver = new DisWCSPSolver(agent, computation.rnd);
			recv = (IMPCReceiver)solver;
		}
		// The receiver is attached before solve is called, so messages arriving during the
		// computation reach the solver.
		nm.setReceiver(recv);
		ComputationResult results[] = solver.solve();
		// Print computation results 
		int i;
		for (i=0;i<results.length;i++)
		{
			System.out.println(results[i].name+"\t=\t"+results[i].result);
		}
		// print performance
		if (performance)
		{
			System.out.println("________________________________");
			// Elapsed time is the difference between the participant's end and start millisecond
			// stamps.
			System.out.println((pi.computationEndMS - pi.computationStartMS)+"\t(Computation time (ms))");
			System.out.println(pi.timeInMixnetMS+"\t(Time in mixnets)");
			System.out.println(pi.LC+"\t(Logic clock)");
			System.out.println(pi.TM+"\t(Total messages)");
			System.out.println(pi.nMult+"\t(Multiplications)");
		}
	} // public static void main(String main_args[])
	
	static void loadSK(MPCParticipant s) throws FileNotFoundException, IOException
	{
		// The key file's first three lines are read in order as decimal p, q and g. A missing line
		// makes readLine return null, which BigInteger rejects, and a non-decimal line throws
		// NumberFormatException.
		RandomAccessFile rand = new RandomAccessFile(skeyfile, "r");
		String ln = rand.readLine();
		BigInteger p = new BigInteger(ln);
		ln = rand.readLine();
		BigInteger q = new BigInteger(ln);
		ln = rand.readLine();
		BigInteger g = new BigInteger(ln);
		rand.close();
		s.setSK(new PaillierPKC(p,q,g));
	}

	/**
	 * Joins the algorithm file into one statement per line. A line starting with non-whitespace
	 * begins a new statement, and an indented line is appended to the previous one with no
	 * separator. Blank lines and lines whose trimmed text starts with '#' are skipped. Example:
	 * "x=1", "   +2", "y=3" give "\nx=1+2\ny=3".
	 */
	static void loadAlgFile(MPComputation computation) throws FileNotFoundException, IOException
	{
		String strk="";
		RandomAccessFile rand = new RandomAccessFile(computation.algFile,"r");
		String line;
		computation.algorithm = "";
		while ((line = rand.readLine())!= null)
		{
			strk=line.trim();
			if (strk.equals("")) continue; // empty line
			if (strk.charAt(0) == '#') continue; // comment
			if (!(Character.isWhitespace(line.charAt(0))))
			{// Statement
				computation.algorithm+="\n"+strk;
			}
			else
			{
				computation.algorithm+=strk;
			}
		}//while (...)
		rand.close();
		// The final trim removes the newline placed before the first statement.
		computation.algorithm = computation.algorithm.trim();
	}	                               

}//public class SMC
