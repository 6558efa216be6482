package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A right a role grants.
 */
@StripInvalidXml
@XmlRootElement(name = "Right")
public class RightVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private RightType type;

	@XmlElement(name = "id")
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlElement(name = "type")
	public RightType getType()
	{
		return type;
	}

	public void setType(RightType type)
	{
		this.type = type;
	}
}
