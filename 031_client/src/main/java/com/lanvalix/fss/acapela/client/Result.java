package com.lanvalix.fss.acapela.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer of the text-to-speech service: where to get the spoken audio and the timing of its words.
 */
@XmlRootElement(name = "result")
public class Result implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String voiceUrl;
  private List<String> timingOffsetUrls = new ArrayList<String>();

  @XmlElement
  public String getVoiceUrl()
  {
    return voiceUrl;
  }

  public void setVoiceUrl(String voiceUrl)
  {
    this.voiceUrl = voiceUrl;
  }

  @XmlElement(name = "timingOffsetUrl")
  public List<String> getTimingOffsetUrls()
  {
    return timingOffsetUrls;
  }

  public void setTimingOffsetUrls(List<String> timingOffsetUrls)
  {
    this.timingOffsetUrls = timingOffsetUrls;
  }
}
