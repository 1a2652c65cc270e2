/*
 * Turns the applet's WCSP into this participant's secret inputs and solves the distributed WCSP
 * with the other participants through the Hub. run first connects with the DisWCSP flag set. It
 * then fills one Inputs entry per constraint, named by the part for input k, and hands them to the
 * part as secrets. Only after that does it register a DisWCSPSolver as the net manager's receiver,
 * solve, and pass the results to the progress reporter.
 */
package mcs.apps;

import mcs.crypto.PKC;
import mcs.csp.DisWCSPSolver;
import mcs.csp.DisWCSPpart;
import mcs.csp.Inputs;
import mcs.csp.WCSP;
import mcs.csp.WConstraint;
import mcs.mpc.MPCParticipant;
import mcs.mpc.ProgressReporter;

/**
 * Solves the applet's DisWCSP with the other participants through the Hub: the applet's
 * constraint k is this participant's k-th input of the INPUTS section.
 */
public class AppletDisWCSPSolverThread extends AppletSolverThread
{
	public AppletDisWCSPSolverThread(ThreadGroup group, ProgressReporter gui, String host, int port,
			int index, String publics, WCSP wcsp, PKC sk, String name, String algorithm, int nop,
			int operations)
	{
		super(group, gui, host, port, index, publics, wcsp, sk, name, algorithm, nop, operations);
	}

	public void run()
	{
		MPCParticipant participant = connect(true);
		DisWCSPpart part = new DisWCSPpart(participant, index, publics);
		Inputs inputs = new Inputs(index);
		for (int k = 0; k < wcsp.constraints.length; k++)
		{
			WConstraint c = wcsp.constraints[k];
			// A binary constraint becomes a table whose entry [a][b] is its value at (a, b). For
			// dimensions 2 and 3 that gives a 2×3 table.
			if (c.getArity() == 2)
			{
				Object[][] table = new Object[c.getDim(0)][c.getDim(1)];
				for (int a = 0; a < table.length; a++)
					for (int b = 0; b < table[a].length; b++)
						table[a][b] = c.value(new int[] {a, b});
				inputs.tables.put(part.getInputName(k), table);
			}
			else
			{
				// Any arity other than 2 is read as a vector over the first dimension only.
				Object[] vector = new Object[c.getDim(0)];
				for (int a = 0; a < vector.length; a++)
					vector[a] = c.value(new int[] {a});
				inputs.vectors.put(part.getInputName(k), vector);
			}
		}
		part.setSecrets(inputs);
		DisWCSPSolver solver = new DisWCSPSolver(part, participant.MPC.rnd);
		participant.nm.setReceiver(solver);
		gui.reportResults(solver.solve());
	}
}
