package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * One reading-program quiz (Accelerated Reader or Reading Counts) of a title.
 */
public class UniversalDiscoveryProviderReadingProgramRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String interestLevel;
    private String points;
    private String quizNumber;
    private String readingLevel;

    public UniversalDiscoveryProviderReadingProgramRecord()
    {
    }

    public UniversalDiscoveryProviderReadingProgramRecord(String interestLevel, String points, String quizNumber, String readingLevel)
    {
        this.interestLevel = interestLevel;
        this.points = points;
        this.quizNumber = quizNumber;
        this.readingLevel = readingLevel;
    }

    public String getInterestLevel()
    {
        return interestLevel;
    }

    public void setInterestLevel(String interestLevel)
    {
        this.interestLevel = interestLevel;
    }

    public String getPoints()
    {
        return points;
    }

    public void setPoints(String points)
    {
        this.points = points;
    }

    public String getQuizNumber()
    {
        return quizNumber;
    }

    public void setQuizNumber(String quizNumber)
    {
        this.quizNumber = quizNumber;
    }

    public String getReadingLevel()
    {
        return readingLevel;
    }

    public void setReadingLevel(String readingLevel)
    {
        this.readingLevel = readingLevel;
    }
}
