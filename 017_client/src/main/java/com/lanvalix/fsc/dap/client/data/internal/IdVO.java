package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An id; entries are the same when their ids are.
 */
@StripInvalidXml
@XmlRootElement(name = "IdVO")
public class IdVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long id;

	@XmlElement(name = "id")
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof IdVO))
			return false;
		IdVO other = (IdVO) obj;
		return Objects.equals(id, other.id);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id);
	}
}
