/*
 * Root XML list named Orders that is itself an ArrayList of OrderVO, so it can be passed wherever
 * a list of orders is expected.
 */
package com.lanvalix.fsc.dap.client.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="Orders")
public class OrderCollectionVO
	extends ArrayList<OrderVO>
{
	private static final long serialVersionUID = 1L;

	public OrderCollectionVO()
	{
	}

	public OrderCollectionVO(int size)
	{
		super(size);
	}

	public OrderCollectionVO(List<OrderVO> orders)
	{
		super(orders);
	}

	@XmlElement(name="Order")
	public List<OrderVO> getOrders()
	{
		// Returns this object, so changes made through the returned list change the collection
		// itself.
		return this;
	}

}
