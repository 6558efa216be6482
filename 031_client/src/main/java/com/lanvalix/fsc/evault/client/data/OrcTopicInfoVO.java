package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A table of contents entry of an ORC book, with its sub topics.
 */
@XmlRootElement(name = "topic")
public class OrcTopicInfoVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String title;
  private Integer page;
  private List<OrcTopicInfoVO> topics = new ArrayList<OrcTopicInfoVO>();

  @XmlAttribute
  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  @XmlAttribute
  public Integer getPage()
  {
    return page;
  }

  public void setPage(Integer page)
  {
    this.page = page;
  }

  @XmlElement(name = "topic")
  public List<OrcTopicInfoVO> getTopics()
  {
    return topics;
  }

  public void setTopics(List<OrcTopicInfoVO> topics)
  {
    this.topics = topics;
  }
}
