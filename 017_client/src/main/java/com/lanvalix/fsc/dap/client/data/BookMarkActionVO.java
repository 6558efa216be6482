package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A change to a bookmark made offline (add, update or delete), to be applied on the server.
 */
@StripInvalidXml
@XmlRootElement(name = "bookMarkAction")
public class BookMarkActionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String remoteId;
	private String action;
	private BookMarkVO bookMark;

	@XmlElement(name = "remoteId")
	public String getRemoteId()
	{
		return remoteId;
	}

	public void setRemoteId(String remoteId)
	{
		this.remoteId = remoteId;
	}

	@XmlElement(name = "action")
	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	@XmlElement(name = "bookMark")
	public BookMarkVO getBookMark()
	{
		return bookMark;
	}

	public void setBookMark(BookMarkVO bookMark)
	{
		this.bookMark = bookMark;
	}
}
