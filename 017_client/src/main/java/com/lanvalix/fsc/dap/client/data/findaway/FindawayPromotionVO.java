package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.Date;

/**
 * A promotion (price) of an audiobook at Findaway.
 */
public class FindawayPromotionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	String id;
	Double price;
	Date begin_date;
	Date end_date;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public Double getPrice()
	{
		return price;
	}

	public void setPrice(Double price)
	{
		this.price = price;
	}

	public Date getBegin_date()
	{
		return begin_date;
	}

	public void setBegin_date(Date begin_date)
	{
		this.begin_date = begin_date;
	}

	public Date getEnd_date()
	{
		return end_date;
	}

	public void setEnd_date(Date end_date)
	{
		this.end_date = end_date;
	}
}
