package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One error found in a request: the field and what is wrong with it.
 */
@StripInvalidXml
@XmlRootElement(name = "error")
public class ErrorVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String field;
	private String code;
	private String message;

	@XmlElement(name = "field")
	public String getField()
	{
		return field;
	}

	public void setField(String field)
	{
		this.field = field;
	}

	@XmlElement(name = "code")
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	@XmlElement(name = "message")
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
