/*
 * Root XML list named OrderResults that is itself an ArrayList of OrderResultVO. The size
 * constructor sets the initial capacity, and the list constructor copies the given results.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="OrderResults")
public class OrderResultCollectionVO
		extends ArrayList<OrderResultVO>
{
	private static final long serialVersionUID = 1L;

	public OrderResultCollectionVO()
	{
	}

	public OrderResultCollectionVO(int size)
	{
		super(size);
	}

	public OrderResultCollectionVO(List<OrderResultVO> orders)
	{
		super(orders);
	}

	@XmlElement(name="OrderResult")
    public List<OrderResultVO> getOrders()
    {
        // Returns the list itself under the OrderResult element name, so edits made through it
        // change this collection.
        return this;
    }
}
