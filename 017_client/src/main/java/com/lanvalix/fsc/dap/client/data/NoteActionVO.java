package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A change to a note made offline (add, update or delete), to be applied on the server.
 */
@StripInvalidXml
@XmlRootElement(name = "noteAction")
public class NoteActionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String remoteId;
	private String action;
	private NoteVO note;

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

	@XmlElement(name = "note")
	public NoteVO getNote()
	{
		return note;
	}

	public void setNote(NoteVO note)
	{
		this.note = note;
	}
}
