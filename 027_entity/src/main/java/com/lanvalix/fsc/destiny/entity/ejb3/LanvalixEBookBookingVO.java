/*
 * Abstract serializable value object holding one e-book booking's booking, site, patron, bib and
 * copy IDs plus its from, to and placed timestamps. Callers get a concrete instance through
 * getInstance and move values between it and a LanvalixEBookBooking entity through initialize and
 * merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Mirrors the LanvalixEBookBooking fields. The class is abstract, so EJBHelper.getVO supplies the
 * concrete instance.
 */
public abstract class LanvalixEBookBookingVO implements EntityVO, Serializable
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The cast throws ClassCastException if EJBHelper.getVO returns an object that is not a
	 * LanvalixEBookBookingVO.
	 */
	public static LanvalixEBookBookingVO getInstance()
	{
		return (LanvalixEBookBookingVO) EJBHelper.getVO(LanvalixEBookBookingVO.class);
	}

	public abstract void initialize( LanvalixEBookBooking inLanvalixEBookBooking )
			throws BaseException;

	/**
	 * Called by LanvalixEBookBooking.setLanvalixEBookBookingValue to write this VO's values into the
	 * entity.
	 */
	public abstract void merge( LanvalixEBookBooking inLanvalixEBookBooking )
			throws BaseException;

	/**
	 * IDs are boxed Long values, so null is a legal value for each getter and setter.
	 */
	public abstract Long getLanvalixEBookBookingID();

	public abstract void setLanvalixEBookBookingID( Long inLanvalixEBookBookingID );

	public abstract Long getSiteID();

	public abstract void setSiteID( Long inSiteID );

	public abstract Long getPatronID();

	public abstract void setPatronID( Long inPatronID );

	public abstract Long getBibID();

	public abstract void setBibID( Long inBibID );

	public abstract Long getCopyID();

	public abstract void setCopyID( Long inCopyID );

	/**
	 * The three dates use java.sql.Timestamp, which can carry nanosecond precision.
	 */
	public abstract Timestamp getDateFrom();

	public abstract void setDateFrom( Timestamp inDateFrom );

	public abstract Timestamp getDateTo();

	public abstract void setDateTo( Timestamp inDateTo );

	public abstract Timestamp getDatePlaced();

	public abstract void setDatePlaced( Timestamp inDatePlaced );
}
