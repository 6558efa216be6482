package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Text copied from a book, and how much of the book may still be copied.
 */
@StripInvalidXml
@XmlRootElement(name = "copyText")
public class CopyTextVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String text;
	private Integer percentRemaining;

	@XmlElement(name = "text")
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@XmlElement(name = "percentRemaining")
	public Integer getPercentRemaining()
	{
		return percentRemaining;
	}

	public void setPercentRemaining(Integer percentRemaining)
	{
		this.percentRemaining = percentRemaining;
	}
}
