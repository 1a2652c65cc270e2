package mcs.apps;

import mcs.crypto.PKC;
import mcs.csp.DisCSPpart;
import mcs.csp.WCSP;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.ProgressReporter;
import mcs.net.AppletNetManager;

/**
 * Solves the applet's DisCSP with the other participants through the Hub, as SMC -w -H host -p
 * port does, and reports the results to the applet.
 */
public class AppletSolverThread extends Thread
{
	ProgressReporter gui;
	String host;
	int port;
	int index;
	String publics;
	WCSP wcsp;
	PKC sk;
	String name;
	String algorithm;
	int nop;
	int operations;

	public AppletSolverThread(ProgressReporter gui, String host, int port, int index, String publics,
			WCSP wcsp, PKC sk, String name, String algorithm, int nop, int operations)
	{
		this(null, gui, host, port, index, publics, wcsp, sk, name, algorithm, nop, operations);
	}

	/**
	 * group is the ThreadGroup of this thread; null stands for the caller's group.
	 */
	protected AppletSolverThread(ThreadGroup group, ProgressReporter gui, String host, int port,
			int index, String publics, WCSP wcsp, PKC sk, String name, String algorithm, int nop,
			int operations)
	{
		super(group, "" + index);
		this.gui = gui;
		this.host = host;
		this.port = port;
		this.index = index;
		this.publics = publics;
		this.wcsp = wcsp;
		this.sk = sk;
		this.name = name;
		this.algorithm = algorithm;
		this.nop = nop;
		this.operations = operations;
	}

	/**
	 * This applet's participant, running in this thread and connected to the Hub.
	 */
	MPCParticipant connect(boolean disWCSP)
	{
		MPComputation computation = new MPComputation(name);
		computation.algorithm = algorithm;
		computation.n_o_p = nop;
		computation.mDisWCSP = disWCSP;
		// 0 means the page gave no "operations": the default stays.
		if (operations > 0) computation.OPERATIONS = operations;
		MPCParticipant participant = new MPCParticipant(computation, index);
		participant.progressReporter = gui;
		participant.setSK(sk);
		participant.main = this;
		new AppletNetManager(participant, host, port);
		return participant;
	}

	public void run()
	{
		MPCParticipant participant = connect(false);
		DisCSPpart solver = new DisCSPpart(participant, index, publics);
		solver.constraints = wcsp.constraints;
		participant.nm.setReceiver(solver);
		gui.reportResults(solver.solve());
	}
}
