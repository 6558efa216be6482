package com.lanvalix.fss.acapela.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The voices the text-to-speech service offers.
 */
@XmlRootElement(name = "voices")
public class Voices implements Serializable
{
  private static final long serialVersionUID = 1L;

  private List<String> voices = new ArrayList<String>();

  @XmlElement(name = "voice")
  public List<String> getVoices()
  {
    return voices;
  }

  public void setVoices(List<String> voices)
  {
    this.voices = voices;
  }
}
