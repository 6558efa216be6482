/*
 * Pairs one OrderResultVO with a map from String keys to Integer values; the class is Serializable
 * but carries no XML annotations. The constructors chain: the two-argument form calls the
 * one-argument form, which calls the no-argument one and then the setter.
 */
package com.lanvalix.fsc.dap.client.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrderResultInternal
			implements Serializable
{
	private OrderResultVO orderResultVO;
	/**
	 * Empty by default; the two-argument constructor replaces it with the caller's map, null
	 * included, after which getStorehouseMap returns that value.
	 */
	private Map<String, Integer> storehouseMap = new HashMap<String, Integer>();
	
	public OrderResultInternal()
	{
	}
	
	public OrderResultInternal( OrderResultVO ov )
	{
		this();
		this.setOrderResultVO( ov );
	}
	
	public OrderResultInternal( OrderResultVO ov, Map<String, Integer> storehouseMap )
	{
		this(ov);
		this.setStorehouseMap( storehouseMap );
	}

	public OrderResultVO getOrderResultVO()
	{
		return orderResultVO;
	}

	public void setOrderResultVO(OrderResultVO orderResultVO)
	{
		this.orderResultVO = orderResultVO;
	}

	public Map<String, Integer> getStorehouseMap()
	{
		return storehouseMap;
	}

	public void setStorehouseMap(Map<String, Integer> storehouseMap)
	{
		this.storehouseMap = storehouseMap;
	}
}
