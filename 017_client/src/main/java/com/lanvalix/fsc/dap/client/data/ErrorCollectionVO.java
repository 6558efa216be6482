/*
 * Wraps a list of ErrorVO objects under an errors root, each marshalled as a repeated error
 * element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "errors")
public class ErrorCollectionVO implements Serializable
{
	private static final long serialVersionUID = -1L;
	
	private List<ErrorVO> errors;
	
	/**
	 * The no-argument constructor gives an empty ArrayList. The list constructor and the setter
	 * keep the caller's own list, including null.
	 */
	public ErrorCollectionVO()
	{
		errors = new ArrayList<ErrorVO>();	
	}
	
	public ErrorCollectionVO(List<ErrorVO> errors)
	{
		this.errors = errors;
	}

	@XmlElement(name = "error")
	public List<ErrorVO> getErrors()
	{
		return errors;
	}

	public void setErrors(List<ErrorVO> errors)
	{
		this.errors = errors;
	}
}
