package mcs.csp;

public class InputDefinition {

	/*
	 * Defines a private input
	 */

	String name;
	String type;
	String display;
	String label; // only for aggregated private input
	String[] l1, l2;
	/**
	 * l1 and l2 hold d1 + 1 and d2 + 1 labels.
	 */
	int d1, d2;

	public String toString() {
		return name + " " + type + " " + display;
	}
}
