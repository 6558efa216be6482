package com.lanvalix.fsc.dap.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A utility specifically for use with main() classes.
 * 
 *
 */

public class CmdLineParser
{
	private List<Arg> argList = new ArrayList<Arg>();

	/**
	 * Prints usage and returns false when -? or -help was given or a required argument is missing.
	 * The missing ones are listed only when help was not requested.
	 */
	public boolean init(String[] args, String progname, Arg[] usage)
	{
		boolean allowExecution = (!parseArgs(args));
		List<Arg> missingRequireds = validate(usage);
		if (!allowExecution || missingRequireds.size() > 0)
		{
			usage(progname, usage);
			if (allowExecution && missingRequireds.size() > 0)
			{
				allowExecution = false;
				System.out.println("The following arguments are required but were not provided:");
				for (Iterator<Arg> iterator = missingRequireds.iterator(); iterator.hasNext();)
				{
					Arg arg = iterator.next();
					System.out.println("-" + arg.code + " " + arg.dummyVarName);
				}
			}
		}

		return allowExecution;
	}

	/**
	 * A required argument counts as missing when no parsed code matches it, or when its code was
	 * given without a value.
	 */
	private List<Arg> validate(Arg[] params)
	{
		List<Arg> missingRequireds = new ArrayList<Arg>();

		for (int i = 0; i < params.length; i++)
			if (params[i].required && getArg(params[i].code, null) == null)
				missingRequireds.add(params[i]);

		return missingRequireds;
	}

	public void usage(String progName, Arg[] params)
	{
		System.out.print("usage: " + progName);
		for (int i = 0; i < params.length; i++)
		{
			System.out.print((!params[i].required) ? " [" : " ");
			System.out.print("-" + params[i].code + " " + ((params[i].dummyVarName != null) ? params[i].dummyVarName : "somevalue"));
			System.out.print((!params[i].required) ? "]" : "");
		}
		System.out.println();
		for (int i = 0; i < params.length; i++)
		{
			StringBuilder lin = new StringBuilder();
			lin.append("-").append(params[i].code).append(" ").append((params[i].dummyVarName != null) ? params[i].dummyVarName : "somevalue");
			if (params[i].content != null)
			{
				lin.append("   ");
				// Pads so the description starts at the next multiple of 10 after at least three
				// spaces. '-o out' plus three spaces is 9 characters, so one more space puts the
				// description at column 10.
				int n = 10 - (lin.length() % 10);
				if (n == 10)
					n = 0;
				while (n > 0)
				{
					lin.append(" ");
					n--;
				}
				lin.append(params[i].content);
			}
			System.out.println(lin.toString());
		}
	}

	/**
	 * Reads the string array of arguments and parses into arguments list of strings.
	 * 
	 * @param args
	 *            Strings to parse
	 * @return true if "-?" or "-help" is among the strings
	 */
	private boolean parseArgs(String[] args)
	{
		boolean help = false;

		int p = 0;
		argList.clear();
		while (p < args.length)
		{
			String code = null;
			String content = null;
			// A lone '-' is too short to be a code and is kept as a positional value.
			if (args[p].startsWith("-") && args[p].length() > 1)
			{
				// Codes are stored lowercased, so lookups must pass lowercase codes.
				code = args[p].substring(1).toLowerCase();
				if (code.equals("?") || code.equalsIgnoreCase("help"))
					help = true;
				p++;
				// The next token becomes the value only if it does not start with '-'. Otherwise p
				// steps back so that token is parsed as its own code, and this code gets a null
				// value.
				if (p < args.length && !args[p].startsWith("-"))
					content = args[p];
				else
					p--;
			} else
			{
				content = args[p];
			}
			argList.add(new Arg(code, content));
			p++;
		}

		return help;
	}

	/**
	 * Returns the first string argument matching 'code'
	 * 
	 * @param code
	 *            The code to search for; null to ignore
	 * @return String: the first match, if any; null if there is none.
	 */
	public String getArg(String code)
	{
		return getArg(code, null);
	}

	/**
	 * Returns the first string argument matching 'code'
	 * 
	 * @param code
	 *            The code to search for; null to ignore
	 * @param defaultString
	 *            Returned if there is no match
	 * @return String: the first match, if any; defaultString if there is none.
	 */
	public String getArg(String code, String defaultString)
	{
		String result = defaultString;
		for (Iterator<Arg> iterator = argList.iterator(); iterator.hasNext();)
		{
			Arg arg = iterator.next();
			// Positional arguments have a null code and never match. When a code repeats, the
			// first one wins.
			if (arg.code != null && arg.code.equals(code))
			{
				result = arg.content;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the first integer argument matching 'code'
	 * 
	 * @param code
	 *            The code to search for; null to ignore
	 * @return Integer: the first match, if any; null if there is none.
	 */
	public Integer getIntArg(String code)
	{
		return getIntArg(code, null);
	}

	/**
	 * Returns the first integer argument matching 'code'
	 * 
	 * @param code
	 *            The code to search for; null to ignore
	 * @param defaultInteger
	 *            Returned if there is no match or it has no value
	 * @return Integer: the first match, if any; defaultInteger if there is none.
	 */
	public Integer getIntArg(String code, Integer defaultInteger)
	{
		String text = getArg(code);
		// An absent code and a code given without a value both return the default.
		if (text == null)
			return defaultInteger;
		try
		{
			return Integer.valueOf(text);
		} catch (NumberFormatException e)
		{
			throw new NumberFormatException("invalid argument " + code + ": " + text);
		}
	}

	/**
	 * Returns the 'index'th non-coded argument
	 * 
	 * @param index
	 *            Which item to return
	 * @return String: the 'index'th non-coded item, if any; null if there is none.
	 */
	public String getNthArg(int index)
	{
		return getNthArg(index, null);
	}

	/**
	 * Returns the 'index'th non-coded argument
	 * 
	 * @param index
	 *            Which item to return
	 * @param defaultString
	 *            Returned if there is no such item
	 * @return String: the 'index'th non-coded item, if any; defaultString if there is none.
	 */
	public String getNthArg(int index, String defaultString)
	{
		String result = defaultString;
		int ctr = 0;
		for (Iterator<Arg> iterator = argList.iterator(); iterator.hasNext();)
		{
			Arg arg = iterator.next();
			// The index counts only positional arguments, starting at 0.
			if (arg.code == null)
			{
				if (ctr == index)
				{
					result = arg.content;
					break;
				}
				ctr++;
			}
		}
		return result;
	}

	public static class Arg
	{
		boolean required;
		String code;
		String dummyVarName;
		String content;

		public Arg(String code, String content)
		{
			this.code = code;
			this.content = content;
		}

		/**
		 * Usage descriptor. The description is stored in content, the field that holds the value
		 * for parsed arguments.
		 */
		public Arg(boolean required, String code, String dummyVarName, String description)
		{
			this.required = required;
			this.code = code;
			this.dummyVarName = dummyVarName;
			content = description;
		}
	}
}
