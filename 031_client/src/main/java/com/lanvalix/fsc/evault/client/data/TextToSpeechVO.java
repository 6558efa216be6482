/*
 * Pairs an offsets URL with an audio URL, which JAXB writes as child elements of a textToSpeech
 * element. equals and hashCode give the pair value equality, so two objects with the same URLs act
 * as one key in hash-based collections.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="textToSpeech")
public class TextToSpeechVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String offsetUrl = null;
    protected String audioUrl = null;

    public TextToSpeechVO()
    {
    }

    /**
     * The second argument is stored as audioUrl, and the setter for audioUrl takes a parameter
     * with the same mp3Url name.
     */
    public TextToSpeechVO(String offsetUrl, String mp3Url)
    {
        this.offsetUrl = offsetUrl;
        this.audioUrl = mp3Url;
    }

    @XmlElement(name="offsetUrl")
    public String getOffsetUrl()
    {
        return offsetUrl;
    }

    public void setOffsetUrl(String offsetUrl)
    {
        this.offsetUrl = offsetUrl;
    }

    @XmlElement(name="audioUrl")
    public String getAudioUrl()
    {
        return audioUrl;
    }

    public void setAudioUrl(String mp3Url)
    {
        this.audioUrl = mp3Url;
    }

    @Override
    public int hashCode()
    {
        // Folds audioUrl and then offsetUrl into a 31-based hash and counts null as 0; with both
        // null the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((audioUrl == null) ? 0 : audioUrl.hashCode());
        result = prime * result + ((offsetUrl == null) ? 0 : offsetUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires exactly the same class, so a subclass instance never equals a plain
        // TextToSpeechVO, even with identical URLs.
        if (getClass() != obj.getClass())
            return false;
        TextToSpeechVO other = (TextToSpeechVO) obj;
        // A null URL matches only null, in line with hashCode counting null as 0.
        if (audioUrl == null)
        {
            if (other.audioUrl != null)
                return false;
        }
        else if (!audioUrl.equals(other.audioUrl))
            return false;
        if (offsetUrl == null)
        {
            if (other.offsetUrl != null)
                return false;
        }
        else if (!offsetUrl.equals(other.offsetUrl))
            return false;
        return true;
    }

}
