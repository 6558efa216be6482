/*
 * Reports how many inserts and updates a save produced, which JAXB writes as count attributes on a
 * saveResult element.
 */
package com.lanvalix.fsc.evault.client.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="saveResult")
public class SaveResultVO
{

    private int insertCount;
    private int updateCount;

    /**
     * JAXB needs this no-argument constructor to unmarshal, and both counts start at 0.
     */
    public SaveResultVO()
    {
    }

    /**
     * Takes the insert count first: new SaveResultVO(3, 2) marshals as insertCount="3"
     * updateCount="2".
     */
    public SaveResultVO(int insertCount, int updateCount)
    {
        this.insertCount = insertCount;
        this.updateCount = updateCount;
    }

    @XmlAttribute
    public int getInsertCount()
    {
        return insertCount;
    }

    public void setInsertCount(int insertCount)
    {
        this.insertCount = insertCount;
    }

    @XmlAttribute
    public int getUpdateCount()
    {
        return updateCount;
    }

    public void setUpdateCount(int updateCount)
    {
        this.updateCount = updateCount;
    }

}
