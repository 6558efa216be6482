/*
 * Builds test forecast sections with a random three-character suffix and a span from tomorrow to
 * next week, writes them to the ForecastSection entity and reads them back. A section needs
 * forecast and class IDs before add. It needs the section ID that add sets before addBib links a
 * bib to it with a ForecastBibJoin row. remove deletes those join rows before the section entity.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastSection;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastSectionVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibBase;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * ForecastSection subclass. Contains methods for tests.
 * <P>
 */
public abstract class TestForecastSection extends ForecastSectionVO
    implements
      ITestWrapper
{
  private static final long serialVersionUID = 1L;

  public static TestForecastSection getInstance()
  {
    TestForecastSection tfs = (TestForecastSection) EJBHelper
        .getVO(TestForecastSection.class);
    // Dates default to tomorrow through next week; setDates can replace them before add.
    tfs.setSuffix(RandomHelper.getChars(3));
    tfs.setStartTime(TimestampHelper.getTomorrow());
    tfs.setEndTime(TimestampHelper.getNextWeek());
    return tfs;
  }

  public static TestForecastSection[] createArray(int num)
  {
    TestForecastSection[] result = new TestForecastSection[num];
    for (int index = 0; index < num; index++)
    {
      result[index] = getInstance();
    }
    return result;
  }

  /**
   * In order to be a functional section, the classID and
   * forecastID must exist
   * before add is called
   */
  public void add(Long siteID, Connection conn) throws Exception
  {
    Assert.assertNotNull("ForecastID cannot be null!", getForecastID());
    Assert.assertNotNull("ClassID cannot be null!", getClassID());
    ForecastSection f = ForecastSection.create(getForecastID(), getClassID(),
        getSuffix());
    // The generated section ID is set before the value is pushed into the entity, so the write
    // carries the created key.
    setSectionID(f.getSectionID());
    f.setForecastSectionValue(this);
    f = EJBHelper.update(f);
    EJBHelper.forceWrite(f);
    // Pulls back what the entity holds after the forced write, so this object matches the stored
    // row.
    reloadFromEntity();
  }

  /**
   * will first attempt to remove any existing bibs
   * tied to this section
   */
  public void remove()
  {
    // Starts null so finally has a value to close even when opening the connection throws.
    Connection conn = null;
    try
    {
      conn = new PooledConnection();
      // Join rows naming this section go first, so no bib link is left pointing at the removed
      // section.
      EntityTestSetup.executeSimpleSQL(conn,
          "DELETE FROM ForecastBibJoin WHERE SectionID = " + getSectionID());
      ForecastSection.findByPrimaryKey(getSectionID()).remove();
    }
    catch (Exception ex)
    {
      // Any failure ends removal quietly; the connection is still closed in finally.
      return;
    }
    finally
    {
      DbUtil.closeNoThrow(conn);
    }
  }

  public void reloadFromEntity() throws Exception
  {
    ForecastSection f = ForecastSection.findByPrimaryKey(getSectionID());
    EntityHelper.copyPropertiesForTestingOnly(this, f.getForecastSectionValue());
  }

  /**
   * Add a bib to a forecast by "tieing it in"
   * to this section, class, and forecast values
   */
  public void addBib(Connection conn, TestBibBase bib) throws Exception
  {
    Assert.assertNotNull("Must add section before adding bib!", getSectionID());
    // Inserts one join row tying the bib to this forecast, class and section on the caller's
    // connection, which is left open.
    DbUtil.executeUpdate(conn,
        "INSERT INTO ForecastBibJoin(forecastID, bibID, classID, sectionID) "
            + "VALUES (" + getForecastID() + ", " + bib.getBibID() + ", "
            + getClassID() + ", " + getSectionID() + " )");
  }

  /**
   * Set the dates of this section. Use TestSystemDate.
   */
  public void setDates(TestSystemDate sd)
  {
    // Copies both dates from the given system date, replacing the factory defaults.
    setStartTime(sd.getStartDate());
    setEndTime(sd.getEndDate());
  }

  public void restoreToEntity() throws Exception
  {
    ForecastSection f = ForecastSection.findByPrimaryKey(getSectionID());
    f.setForecastSectionValue(this);
    f = EJBHelper.update(f);
  }

  public boolean isDistrictObject()
  {
    return false;
  }

  public String getCleanupName()
  {
    return "ForecastSection";
  }
}
