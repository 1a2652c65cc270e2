/*
 * Callbacks for reporting progress messages, with an int or double amount, and final results.
 */
package mcs.mpc;

public interface ProgressReporter{
	public void reportProgress(String message,int progress);
	public void reportProgress(String message, double progress);
	public void reportResults(ComputationResult[] results);

}
