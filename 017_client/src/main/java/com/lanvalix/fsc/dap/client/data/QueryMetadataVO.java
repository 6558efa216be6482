package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Paging of a search result: where the page starts, its size and the total number of hits.
 */
@StripInvalidXml
@XmlRootElement(name = "QueryMetadata")
public class QueryMetadataVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int offset;
	private int limit;
	private int totalCount;

	@XmlElement(name = "offset")
	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	@XmlElement(name = "limit")
	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	@XmlElement(name = "totalCount")
	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}
}
