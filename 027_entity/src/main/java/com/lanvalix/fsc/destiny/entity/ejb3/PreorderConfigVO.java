package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Data Transfer Object (DTO) for preorder configuration. Stores 
 * information necessary to configure and run the preorder work 
 * flow.
 */
public abstract class PreorderConfigVO
implements EntityVO, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Values returned by getStatus. STATUS_UNDEFINED covers missing dates and any case the
   * comparisons do not decide.
   */
  public static final int STATUS_UNDEFINED = -1;
  public static final int STATUS_NOT_STARTED = 0;
  public static final int STATUS_IN_PROGRESS = 1;
  public static final int STATUS_FINISHED = 2;

  /**
   * The class is abstract, so the concrete instance comes from EJBHelper.getVO.
   */
  public static PreorderConfigVO getInstance()
  {
    return (PreorderConfigVO)EJBHelper.getVO(PreorderConfigVO.class);
  }
  
  /**
   * Return an int stating the current status of the preorder process, as per the logic 
   * stated below.
   * <ul>
   * <li> IF start date or end date is missing
   * <ul><code>STATUS_UNDEFINED</code></ul>
   * <li> IF today _is after_ start date AND today _is before_ end date
   * <ul><code>STATUS_IN_PROGRESS</code></ul>
   * <li> ELSE IF today _is before_ start date
   * <ul><code>STATUS_NOT_STARTED</code></ul>
   * <li> ELSE IF today _is after_ end date
   * <ul><code>STATUS_FINISHED</code></ul>
   * <li>ELSE
   * <ul><code>STATUS_UNDEFINED</code></ul>
   * </ul>
   * 
   * @return an int stating the current status of the preorder process
   */
  public int getStatus() {
    // beginDate is the last second of today and endDate is the first second of today. A config
    // that starts or ends today therefore counts as in progress. For example, a start at 09:00
    // today is before 23:59:59 today, so the first test passes when the end date is later than
    // 00:00:00 today.
    int retval = STATUS_UNDEFINED;
    Timestamp beginDate = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNow());
    Timestamp endDate = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow());
    // Without both dates no status can be worked out, and STATUS_UNDEFINED is kept.
    if (getStartDate() != null && getEndDate() != null) {
      if (beginDate.after(getStartDate()) && endDate.before(getEndDate())) {
        retval = STATUS_IN_PROGRESS;
      } else if (beginDate.before(getStartDate())) {
        retval = STATUS_NOT_STARTED;
      } else if (endDate.after(getEndDate())) {
        retval = STATUS_FINISHED;
      }
    }

    return retval;
  }

  public abstract void initialize(PreorderConfig bm)
  throws BaseException;

  public abstract void merge(PreorderConfig bm) throws BaseException;
  
  public abstract Long getPreorderConfigID();
  
  public abstract void setPreorderConfigID(Long preorderConfigID);
  
  public abstract int getAdoptionYear();
  
  public abstract void setAdoptionYear(int adoptionYear);
  
  public abstract boolean isFinalized();
  
  public abstract void setFinalized(boolean finalized);
  
  public abstract Timestamp getStartDate();
  
  public abstract void setStartDate(Timestamp startDate);
  
  public abstract Timestamp getEndDate();
  
  public abstract void setEndDate(Timestamp endDate);
  
  /**
   * Null until a preorderConfigID has been assigned.
   */
  public Serializable getPK() {
    return getPreorderConfigID();
  }
}
