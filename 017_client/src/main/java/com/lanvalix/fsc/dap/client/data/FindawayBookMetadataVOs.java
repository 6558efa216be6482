/*
 * Holds a list of FindawayBookMetadataVO entries under a FindawayBookMetadataVOs root, each
 * written as a repeated FindawayBookMetadata element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "FindawayBookMetadataVOs")
public class FindawayBookMetadataVOs implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<FindawayBookMetadataVO> findawayBookMetadatas;
	
	public FindawayBookMetadataVOs()
	{
		findawayBookMetadatas = new ArrayList<FindawayBookMetadataVO>();
	}
	

	@XmlElement(name = "FindawayBookMetadata")
	public List<FindawayBookMetadataVO> getFindawayBookMetadataVOs()
	{
		return findawayBookMetadatas;
	}
	public void setFindawayBookMetadataVOs(List<FindawayBookMetadataVO> findawayBookMetadatas)
	{
		this.findawayBookMetadatas = findawayBookMetadatas;
	}
	/**
	 * Appends to whatever list is current. After setFindawayBookMetadataVOs, the add lands in the
	 * caller's own list, and it throws if that list is null or unmodifiable.
	 */
	public void addFindawayBookMetadataVO(FindawayBookMetadataVO findawayBookMetadata)
	{
		this.findawayBookMetadatas.add(findawayBookMetadata);
	}
}
