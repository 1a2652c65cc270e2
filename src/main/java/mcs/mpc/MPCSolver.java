/*
 * Implements both the solver and the message-receiver interfaces: receive accepts every message by
 * returning true, and solve returns null instead of an array of results.
 */
package mcs.mpc;

import java.util.Random;

import mcs.csp.IMPCReceiver;

public class MPCSolver
    implements IMPCSolver, IMPCReceiver
{

  MPCProblem problem;
  Random rnd;

  public MPCSolver(MPCProblem mpcProblem, Random trnd) {
    problem = mpcProblem;
    rnd = trnd;
  }

  //-----==================== Receiver =====================-------------------
  public boolean receive(String label, String sender, Object message, int part) {
    return true;
  }

  //--------------------- IMPCSolver methods start------------------------------

  public mcs.mpc.ComputationResult[] solve() {
    return null;
  }

  //--------------------- IMPCSolver methods end------------------------------

}
