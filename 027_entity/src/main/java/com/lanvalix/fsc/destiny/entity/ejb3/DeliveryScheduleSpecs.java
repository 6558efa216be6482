package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Static helpers only, so there is no instance.
 */
public class DeliveryScheduleSpecs {

  private DeliveryScheduleSpecs() {
  }

  /**
   * Method that tests if a delivery schedule has shipping days.
   * @param dsv the delivery schedule value object
   * @return true if they have shipping days, or if no schedule is given.
   */
  public static boolean hasShippingDays(DeliveryScheduleVO dsv) {
    boolean result = false;
    if (dsv != null) {
      result = (dsv.getSunday() || dsv.getMonday() || dsv.getTuesday()
        || dsv.getWednesday() || dsv.getThursday() || dsv.getFriday() 
        || dsv.getSaturday());
    }
    else {
      // A null schedule counts as having shipping days, so callers can pass a missing schedule
      // without checking for null first.
      result = true;
    }
    return result;
  }


  public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder
    = new PrimaryKeyBuilder();

  /**
   * Rebuilds a DeliverySchedulePK from a JDBC row. The column and table names returned below must
   * name the same columns that are read here.
   */
  public static final class PrimaryKeyBuilder
    implements EJBHelper.ResultSetToPrimaryKeyBuilder {

    @Override
    public DeliverySchedulePK buildPrimaryKey(ResultSet rs) throws SQLException {
      // getLong returns 0 for SQL NULL, so a null column becomes key part 0, not null.
      Long scheduleSiteID = new Long(rs.getLong("scheduleSiteID"));
      Long shipToSiteID = new Long(rs.getLong("shipToSiteID"));
      return new DeliverySchedulePK(scheduleSiteID, shipToSiteID);
    }

    public String getPrimaryKeyColumnNamesCommaDelimited() {
      return "scheduleSiteID, shipToSiteID";
    }

    public String getTableName() {
      return "deliveryschedule";
    }
  }

}
