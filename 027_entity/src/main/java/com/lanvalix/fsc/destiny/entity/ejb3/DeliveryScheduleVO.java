/*
 * Declares the abstract value object for a delivery schedule, keyed by a composite
 * DeliverySchedulePK, with one boolean flag for each weekday from Monday through Sunday.
 * Subclasses implement the accessors, plus initialize and merge, and those two methods may throw
 * BaseException. The static getInstance asks EJBHelper for an object of this type.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class DeliveryScheduleVO implements EntityVO, Serializable
{
  private static final long serialVersionUID = 1L;

//<editor-fold defaultstate="collapsed" desc="Abstract Methods and Properties">
  public abstract void initialize(DeliverySchedule deliveryschedule) throws BaseException;
  public abstract void merge(DeliverySchedule deliveryschedule) throws BaseException;

  /**
   * Unlike the dashboard value objects, this class defines no getPK, so the subclass must map this
   * composite key onto the EntityVO key methods.
   */
  public abstract DeliverySchedulePK getDeliverySchedulePK();
  public abstract void setDeliverySchedulePK(DeliverySchedulePK deliverySchedulePK);
  
  public abstract boolean getMonday();
  public abstract void setMonday(boolean monday);
  
  public abstract boolean getTuesday();
  public abstract void setTuesday(boolean tuesday);
  
  public abstract boolean getWednesday();
  public abstract void setWednesday(boolean wednesday);
  
  public abstract boolean getThursday();
  public abstract void setThursday(boolean thursday);
  
  public abstract boolean getFriday();
  public abstract void setFriday(boolean friday);
  
  public abstract boolean getSaturday();
  public abstract void setSaturday(boolean saturday);
  
  public abstract boolean getSunday();
  public abstract void setSunday(boolean sunday);
  //</editor-fold>
  
//<editor-fold defaultstate="collapsed" desc="Static Methods">
  /**
   * Obtains a new, empty value object.
   * @return An instance of a deliveryschedulevo
   */
  public static DeliveryScheduleVO getInstance()
  {
    // The cast throws ClassCastException if the helper returns an object of some other type.
    return (DeliveryScheduleVO)EJBHelper.getVO(DeliveryScheduleVO.class);
  }
  //</editor-fold>
}
