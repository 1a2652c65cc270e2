package mcs.mpc;

/**
	Report the protocol in textual format.
	*/
public class TextProgressReporter implements ProgressReporter {

	/**
		Put a text on the screen
		*/
	public void reportProgress(String s,int j) {
	  // Prints the step number, then the message.
	  System.out.println(j+": "+s);
	}
	
	public void reportProgress(String s,double j) {
	  System.out.println(j+": "+s);
	}
	
	/**
	 * Text mode reports no final results.
	 */
	public void reportResults(ComputationResult[] j) {
	}
	
}
