/*
 * Abstract value object for a vendor's ID, name and name sort key. The static factories get a
 * concrete instance from EJBHelper and fill it. initialize and merge pair it with a Vendor entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class VendorVO implements EntityVO, Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Returns an unfilled instance. The class is abstract, so EJBHelper.getVO must return a
	 * concrete subclass for the cast to succeed.
	 */
	public static VendorVO getInstance()
	{
		return (VendorVO) EJBHelper.getVO(VendorVO.class);
	}

	public static VendorVO getInstance(Long vendorId, String name)
	{
		VendorVO vo = (VendorVO) EJBHelper.getVO(VendorVO.class);
		vo.setName(name);
		// The sort key is built from the same name, capped at 300, so it always matches the name
		// set on the line above.
		vo.setNameSortKey(StringHelper.makeSortKey(name, 300));
		vo.setVendorID(vendorId);

		return vo;
	}

	public static VendorVO getInstance(String name, String nameSortKey, Long vendorID)
	{
		VendorVO vo = (VendorVO) EJBHelper.getVO(VendorVO.class);
		vo.setName(name);
		// Unlike the overload above, this stores the sort key exactly as passed, so the caller
		// must keep it consistent with the name.
		vo.setNameSortKey(nameSortKey);
		vo.setVendorID(vendorID);
		return vo;
	}

	public abstract void initialize(Vendor bean) throws BaseException;

	public abstract void merge(Vendor bean) throws BaseException;

	public abstract Long getVendorID();

	public abstract void setVendorID(Long idVendor);

	public abstract String getNameSortKey();

	public abstract void setNameSortKey(String nameSortKey);

	public abstract String getName();

	public abstract void setName(String name);
}
