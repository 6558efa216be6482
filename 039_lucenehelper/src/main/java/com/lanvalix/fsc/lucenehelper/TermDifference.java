package com.lanvalix.fsc.lucenehelper;

/**
 * TermDifference is a POJO class holding the description of the difference
 * between the query and the document terms to be selected
 * as new query terms. Natural ordering is by descending boosted difference,
 * then by term.
 */
public class TermDifference implements Comparable
{
	private String term;
	private float difference;
	private float boost;
	
	public TermDifference(String aTerm, float aDifference, float aBoost)
	{
		term = aTerm;
		difference = aDifference;
		boost = aBoost;
	}

	public String getTerm()
	{
		return term;
	}

	public void setTerm(String term)
	{
		this.term = term;
	}

	public float getDifference()
	{
		return difference;
	}

	public void setDifference(float difference)
	{
		this.difference = difference;
	}

	public float getBoost()
	{
		return boost;
	}

	public void setBoost(float boost)
	{
		this.boost = boost;
	}

	/**
	 * Sorts in descending order of difference*boost. For example, (2, 1.5)=3.0 sorts before (4,
	 * 0.5)=2.0. Ties fall back to ascending term order, and a null term throws. A
	 * non-TermDifference argument compares as 0.
	 */
	public int compareTo(Object o) {
		int result = 0;
		if (o instanceof TermDifference) {
			TermDifference rhs = (TermDifference) o;
			float boostedDiff = getDifference() * getBoost();
			float rhsBoostedDiff = rhs.getDifference() * rhs.getBoost();
			if (boostedDiff < rhsBoostedDiff) {
				result = 1;
			} else if (boostedDiff > rhsBoostedDiff) {
				result = -1;
			} else {
				// if they are equal we now rely on the term to determine equality
				// or a non-equality
				result = getTerm().compareTo(rhs.getTerm());
			}
		}
		return result;
	}


}
