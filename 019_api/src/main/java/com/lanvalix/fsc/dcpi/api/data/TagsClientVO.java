package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The tags that subscribers set on one meta-record.
 */
@XmlRootElement(name="tags")
public class TagsClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<TagClientVO> tags = new ArrayList<TagClientVO>();

    @XmlElement(name="tag")
    public List<TagClientVO> getTags() {
        return tags;
    }
    public void setTags(List<TagClientVO> tags) {
        this.tags = tags;
    }
}
