/*
 * Holds one participant's view of a problem: the constructor records the index, the participant
 * with its computation, and the algorithm text, and fields are declared for participants, inputs,
 * outputs and public-key values.
 */
package mcs.mpc;

import java.math.BigInteger;

import mcs.csp.InputDefinition;
import mcs.csp.Inputs;

public class MPCProblem {
  MPCParticipant mParticipant;
  MPComputation MPC;

  public Participant[] participants;
  Inputs myInputs;
  InputDefinition[][] mInputDefs;
  String[] functions;
  String[][] aasOutputs;
  String[][] aasOutputLabels;
  BigInteger[] nPK;
  BigInteger[] gPK;
  int index;
  int n;
  String algos;

  public MPCProblem(MPCParticipant px, int i, String fs, String os, String algo,
                    String pubAlgos) {
    index = i;
    mParticipant = px;
    MPC = mParticipant.MPC;
    algos = algo;
  }
}
