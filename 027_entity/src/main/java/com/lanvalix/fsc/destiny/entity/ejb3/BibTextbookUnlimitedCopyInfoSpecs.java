/*
 * Supplies a shared EJBHelper.ResultSetToPrimaryKeyBuilder that turns a row of the
 * BibTextbookUnlimitedCopyInfo table into its composite key and reports the table name and key
 * columns.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BibTextbookUnlimitedCopyInfoSpecs
{
  public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new BibTextbookUnlimitedCopyInfoSpecs.PrimaryKeyBuilder();

  /**
   * Private constructor: the class only holds the static builder.
   */
  private BibTextbookUnlimitedCopyInfoSpecs()
  {
  }

  private static final class PrimaryKeyBuilder
    implements EJBHelper.ResultSetToPrimaryKeyBuilder, Serializable
  {
    private static final long serialVersionUID = 1L;

    public BibTextbookUnlimitedCopyInfoPK buildPrimaryKey(ResultSet rs) throws SQLException
    {
      // Each ID is read with getInt and then widened to Long. JDBC's getInt returns 0 for SQL
      // NULL, so a null column produces an ID of 0.
      Long bibID = new Long(rs.getInt("BibID"));
      Long siteID = new Long(rs.getInt("SiteID"));
      return new BibTextbookUnlimitedCopyInfoPK(bibID, siteID);
    }

    public String getTableName()
    {
      return "BibTextbookUnlimitedCopyInfo";
    }

    public String getPrimaryKeyColumnNamesCommaDelimited()
    {
      return "BibID, SiteID";
    }
  }
}
