/*
 * Serializable record of a program's ID, name and title count, built either by the three-argument
 * constructor or by the no-argument one followed by setters.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;

public class ProgramLineVO implements Serializable
{
    /**
     * Fields are package-private, so same-package code can read them without the accessors.
     */
    Long programID;
    String programName;
    /**
     * Unlike the nullable ID and name, this primitive count reads 0 when the no-argument
     * constructor is used.
     */
    long numberOfTitles;

    public ProgramLineVO(java.lang.Long programID, java.lang.String programName, long numberOfTitles)
    {
       this.programID = programID;
       this.programName = programName;
       this.numberOfTitles = numberOfTitles;
    }


    public ProgramLineVO()
    {
    }

    public java.lang.Long getProgramID()
    {
        return programID;
    }

    public void setProgramID( java.lang.Long programID)
    {
        this.programID = programID;
    }

    public java.lang.String getProgramName()
    {
        return programName;
    }

    public void setProgramName( java.lang.String programName)
    {
        this.programName = programName;
    }

    public long getNumberOfTitles()
    {
        return numberOfTitles;
    }

    public void setNumberOfTitles( long numberOfTitles)
    {
        this.numberOfTitles = numberOfTitles;
    }

}
