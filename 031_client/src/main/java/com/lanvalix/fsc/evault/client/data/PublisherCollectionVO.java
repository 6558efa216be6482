/*
 * Wraps a list of PublisherVO for JAXB: it marshals as one publishers root element with a
 * publisher child element for each entry.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="publishers")
public class PublisherCollectionVO implements Serializable
{
    private static final long serialVersionUID = -1L;

    /**
     * Starts empty, so a fresh instance marshals with no children.
     */
    private List<PublisherVO> publishers = new ArrayList<PublisherVO>();

    public PublisherCollectionVO()
    {
    }

    @XmlElement(name="publisher")
    public List<PublisherVO> getPublishers()
    {
        // Returns the held list itself, so edits made through it show up on marshalling.
        return publishers;
    }

    public void setPublishers(List<PublisherVO> publishers)
    {
        this.publishers = publishers;
    }

}
