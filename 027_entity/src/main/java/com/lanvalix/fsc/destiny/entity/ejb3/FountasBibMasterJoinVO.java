/*
 * Holds a quiz ID, a bib ID and a tag number as a plain value object with no persistence
 * annotations; fields start as null, null and 0.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class FountasBibMasterJoinVO
{
	private Long quizID;
	private Long bibID;
	private int tagNumber;
	
	public Long getQuizID()
	{
		return quizID;
	}
	public void setQuizID(Long quizID)
	{
		this.quizID = quizID;
	}
	
	public Long getBibID()
	{
		return bibID;
	}
	public void setBibID(Long bibID)
	{
		this.bibID = bibID;
	}
	
	public int getTagNumber()
	{
		return tagNumber;
	}
	public void setTagNumber(int tagNumber)
	{
		this.tagNumber = tagNumber;
	}
}
