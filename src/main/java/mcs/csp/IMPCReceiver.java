package mcs.csp;

//all actions after the protocol + inputs get into action
public interface IMPCReceiver
{
	/**
	 * Hands over one object tagged with its source and category.
	 */
	boolean receive (String src,String cat,Object o,int unused);
}
