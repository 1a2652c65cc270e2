package mcs.mpc;

/**
 * Interface for the methods that should be used
 */
public interface IMPCSolver {
    /**
     * Different types of computations are triggered by the methods 'solve()'
     */
    public ComputationResult[] solve();
}
