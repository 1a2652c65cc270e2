import mcs.mpc.parser;

class testlex 
{
	public static void main(String[] main_args)
	{
		parser lex = new parser();
		// A source file argument is required; without one this line throws before the try block.
		lex.sourceFilename = main_args[0];
		try 
		{
			lex.user_init();
			lex.parse();
			lex.debug_parse();
		}
		catch (Exception e2)
		{
			System.err.println( e2 );
			e2.printStackTrace();
		}
	} // public static void main(String[] main_args)
} // class testlex
