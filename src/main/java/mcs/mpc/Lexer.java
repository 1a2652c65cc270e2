package mcs.mpc;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * The scanner of the SMC language for the CUP parser: upper-case keywords, identifiers, numbers
 * and operators; white space is skipped and a character that starts no token is reported through
 * the parser's error routine.
 */
public class Lexer implements Scanner
{
	static final String[] KEYWORDS = {"THRESHOLD", "AS", "SECURITY", "PARTICIPANTS", "VARIABLES",
		"INPUTS", "OUTPUTS", "BODY"};
	static final int[] KEYWORD_SYMS = {sym.THRESHOLD, sym.AS, sym.SECURITY, sym.PARTICIPANTS,
		sym.VARIABLES, sym.INPUTS, sym.OUTPUTS, sym.BODY};
	static final String OPERATORS = ";+-*/%,=(){}[]";
	static final int[] OPERATOR_SYMS = {sym.SEMI, sym.PLUS, sym.MINUS, sym.TIMES, sym.DIVIDE,
		sym.MOD, sym.COMMA, sym.EQUAL, sym.LPAREN, sym.RPAREN, sym.LBRACE, sym.RBRACE,
		sym.LSQPAREN, sym.RSQPAREN};

	PushbackReader in;
	parser p;

	public Lexer(Reader in, parser p)
	{
		this.in = new PushbackReader(in);
		this.p = p;
	}

	public Symbol next_token() throws IOException
	{
		int c;
		while ((c = in.read()) != -1)
		{
			if (Character.isWhitespace((char)c)) continue;
			int op = OPERATORS.indexOf(c);
			if (op >= 0) return new Symbol(OPERATOR_SYMS[op]);
			if (c >= '0' && c <= '9')
				return new Symbol(sym.NUMBER, new Integer(word(c)));
			if (Character.isLetter((char)c) || c == '_')
			{
				String w = word(c);
				for (int i = 0; i < KEYWORDS.length; i++)
					if (KEYWORDS[i].equals(w)) return new Symbol(KEYWORD_SYMS[i]);
				return new Symbol(sym.IDENT, w);
			}
			p.report_error("Illegal character: '" + (char)c + "'", new Symbol(sym.error));
		}
		return new Symbol(sym.EOF);
	}

	/**
	 * The word that starts with c: letters, digits and '_' (a number has only digits).
	 */
	String word(int c) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		boolean number = c >= '0' && c <= '9';
		while (c != -1 && (number ? c >= '0' && c <= '9'
				: Character.isLetterOrDigit((char)c) || c == '_'))
		{
			sb.append((char)c);
			c = in.read();
		}
		if (c != -1) in.unread(c);
		return sb.toString();
	}
}
