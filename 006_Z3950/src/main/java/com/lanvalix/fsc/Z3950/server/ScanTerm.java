/*
 * Carries one scan result, which is the term, its display text and a count, set by the constructor
 * and read through getters.
 */
package com.lanvalix.fsc.Z3950.server;

import java.io.Serializable;

public class ScanTerm implements Serializable
{
	protected String	term;
	protected String	displayText;
	protected int		count;
	
	public ScanTerm(String term, String displayText, int count)
	{
		this.term = term;
		this.displayText = displayText;
		this.count = count;
	}
	public int getCount()
	{
		return this.count;
	}
	public String getDisplayText()
	{
		return this.displayText;
	}
	public String getTerm()
	{
		return this.term;
	}
}
