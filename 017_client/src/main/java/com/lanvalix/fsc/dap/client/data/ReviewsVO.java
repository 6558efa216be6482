package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page of the reviews of a title.
 */
@StripInvalidXml
@XmlRootElement(name = "Reviews")
public class ReviewsVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<ReviewVO> reviews = new ArrayList<ReviewVO>();
	private int totalCount;

	@XmlElement(name = "review")
	public List<ReviewVO> getReviews()
	{
		return reviews;
	}

	public void setReviews(List<ReviewVO> reviews)
	{
		this.reviews = reviews;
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
