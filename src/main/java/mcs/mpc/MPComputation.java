/*
 * Holds the settings and shared objects for one secure computation: the debug flag, the random
 * source, the number of participants, the OPERATIONS threshold that doSurplusComputations drains
 * down to, the algorithm text, and the array name whose entries drive progress reports.
 */
package mcs.mpc;

import java.security.SecureRandom;
import java.util.Random;

public class MPComputation
{
  public static boolean debug = false;
  public static final boolean usePK = false;
  // Seeded from the system's entropy first, so the time set below only adds to it.
  public Random rnd = new SecureRandom(SecureRandom.getSeed(20));
  public String name;
  public boolean allowMixnet = true;
  public boolean mDisWCSP = true;
  public boolean printMessages = true;
  public String ac = null;
  public int n_o_p = 0;
  public int OPERATIONS = 10;
  public String algorithm = "";
  public String algFile = null;
  public Participant[] participants;
  public String progressTrace = "_x";
  /**
   * The memory figures are captured once, at construction, and memoryStop measures usage relative
   * to initialMemory.
   */
  public long initialMemory = Runtime.getRuntime().freeMemory();
  public long totalMemory = Runtime.getRuntime().totalMemory();
  public long maxMemory = Runtime.getRuntime().maxMemory();
  public MPComputation(String name)
  {
    rnd.setSeed(System.currentTimeMillis());
    algorithm = "";
    this.name = name;    
    if(debug){
      System.out.println("Max     Memory: "+maxMemory);
      System.out.println("Total   Memory: "+totalMemory);
      System.out.println("Initial Memory: "+initialMemory);
    }
  }

}
