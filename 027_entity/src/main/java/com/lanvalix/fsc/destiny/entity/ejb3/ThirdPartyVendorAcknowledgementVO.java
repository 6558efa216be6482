/*
 * Abstract value object for a third-party vendor acknowledgement, holding a vendor name, a name
 * and an authorization timestamp behind abstract accessors. The static factories get a concrete
 * implementation of this class from EJBHelper.getVO. initialize and merge exchange data between
 * the value object and a ThirdPartyVendorAcknowledgement entity, and both may fail with
 * BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class ThirdPartyVendorAcknowledgementVO implements EntityVO,
	Serializable
{

  private static final long serialVersionUID = 1L;

  public static ThirdPartyVendorAcknowledgementVO getInstance()
  {
    return ((ThirdPartyVendorAcknowledgementVO) EJBHelper
	    .getVO(ThirdPartyVendorAcknowledgementVO.class));
  }

  public static ThirdPartyVendorAcknowledgementVO getInstance(
      String vendorName, String name,
      Timestamp dateOfAuthorization)
  {
    // Obtains the concrete instance the same way as the no-argument factory, then fills all three
    // fields through the abstract setters, so the values are stored however the implementation
    // keeps them.
    ThirdPartyVendorAcknowledgementVO vo = (ThirdPartyVendorAcknowledgementVO) EJBHelper
	    .getVO(ThirdPartyVendorAcknowledgementVO.class);
    vo.setVendorName(vendorName);
    vo.setName(name);
    vo.setDateOfAuthorization(dateOfAuthorization);
    return vo;

  }

  public abstract void initialize(ThirdPartyVendorAcknowledgement en)
      throws BaseException;

  public abstract void merge(ThirdPartyVendorAcknowledgement en)
      throws BaseException;

  public abstract String getVendorName();

  public abstract void setVendorName(String aValue);

  public abstract String getName();

  public abstract void setName(String aValue);

  public abstract Timestamp getDateOfAuthorization();

  public abstract void setDateOfAuthorization(Timestamp aValue);

}
