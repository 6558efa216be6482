package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Where a search term was found in a text: the offset of the first character and the length.
 */
@XmlRootElement(name = "highlight")
public class SearchResultHighlightVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int offset;
	private int length;

	@XmlAttribute
	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	@XmlAttribute
	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}
}
