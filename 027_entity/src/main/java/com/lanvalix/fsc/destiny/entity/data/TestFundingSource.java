/*
 * Builds test funding sources with a random 15-character name or a given name, creates them
 * through FundingSource.create and copies the stored values back into this object. Also offers a
 * shared UNDEFINED instance and static deletes, either by name or of every row. The ID and name
 * double as checkbox limiter values. The direct SQL deletes clear the FundingSource entity cache
 * afterwards, so later lookups stop returning the deleted rows.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.FundingSource;
import com.lanvalix.fsc.destiny.entity.ejb3.FundingSourceVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

/**
 * Concrete FundingSourceVO applicable for use in tests.
 * <P>
 */
public abstract class TestFundingSource extends FundingSourceVO implements
    ITestWrapper, ITestCheckboxLimiterValue
{
  private static final long serialVersionUID = 1L;

  /**
   * Static factory. Use this to construct a random FundingSource.
   */
  public static TestFundingSource getInstance()
  {
    TestFundingSource fs = (TestFundingSource) EJBHelper
      .getVO(TestFundingSource.class);
    fs.setName(RandomHelper.getChars(15));
    return fs;
  }

  /**
   * Static factory. Use this to construct a FundingSource of a known name.
   */
  public static TestFundingSource getInstance(String name)
  {
    TestFundingSource fs = (TestFundingSource) EJBHelper
      .getVO(TestFundingSource.class);
    fs.setName(name);
    return fs;
  }

  /**
   * UNDEFINEDs are a short cut to having unknown data. Please be careful, as
   * having multiple UNDEFINEDs can cause some tests to fail
   */
  public static final TestFundingSource UNDEFINED = TestFundingSource
    .getInstance();
  /**
   * Runs once when the class loads, after UNDEFINED is built; it clears the ID and sets the fixed
   * name Undefined with sort key UNDEFINED.
   */
  static
  {
    UNDEFINED.setFundingSourceID(null);
    UNDEFINED.setName("Undefined");
    UNDEFINED.setNameSortKey("UNDEFINED");
  }

	public void add(Long siteID, Connection conn) throws Exception
	{
		// The entity is created from this object's current values, so the name must be set
		// beforehand.
		FundingSource fs = FundingSource.create(this);
		setFundingSourceID(fs.getFundingSourceID());
		// Make sure local copy contains updated stuff from
		// entity.
		EntityHelper.copyPropertiesForTestingOnly(this, fs.getVO());
	}

	/**
	 * On a successful lookup, finally removes the source; on a failed lookup, catch returns and
	 * finally is handed a null fs.
	 */
	public void remove()
	{
		FundingSource fs = null;
		try
		{
			fs = FundingSource.findByPrimaryKey(getFundingSourceID());
		}
		catch (Exception ex)
		{
			return;
		}
		finally
		{
			EJBHelper.removeNoThrow(fs);
		}
	}

	public void reloadFromEntity() throws Exception
	{
		FundingSource department = FundingSource.findByPrimaryKey(getFundingSourceID());
		// Copy object data from FundingSourceVO to TestFundingSource.
		EntityHelper.copyPropertiesForTestingOnly(this, department.getVO());
	}

	public String getCleanupName()
	{
		return "Funding Source";
	}

	/**
	 * The checkbox limiter ID and name are this funding source's ID and name.
	 */
	public Long gimmeCheckboxLimiterID()
	{
		return getFundingSourceID();
	}

	public String gimmeCheckboxLimiterName()
	{
		return getName();
	}

	public static TestFundingSource[] createArray(int numberOfItems)
	{
		TestFundingSource[] fs = new TestFundingSource[numberOfItems];
		for (int i = 0; i < fs.length; i++)
		{
			fs[i] = TestFundingSource.getInstance();
		}
		return fs;
	}

	/**
	 * Each element gets a random name that is then replaced by the matching entry; an empty names
	 * array gives an empty result.
	 */
	public static TestFundingSource[] createArray(String[] fundingSourceNames)
	{
		TestFundingSource[] fs = new TestFundingSource[fundingSourceNames.length];
		for (int i = 0; i < fs.length; i++)
		{
			fs[i] = TestFundingSource.getInstance();
			fs[i].setName(fundingSourceNames[i]);
		}
		return fs;
	}

  public boolean isDistrictObject()
  {
    return false;        
  }
  
  /**
   * Deletes by name with direct SQL on a CircCat admin connection; the name passes through
   * QueryBuffer.makeSafeSQLString, and the N prefix makes it a Unicode string literal.
   */
  public static void removeFundingSource(String fundingSourceName) throws Exception {
      Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
    try
    {
      EntityTestSetup.executeSimpleSQL(
          conn,
          "DELETE FROM FundingSource WHERE Name = N'"
              + QueryBuffer.makeSafeSQLString(fundingSourceName) + "'");
      // Clears the cached FundingSource entities, because the SQL delete bypassed them.
      EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.FundingSource");
    }
    finally
    {
      DbUtilCommon.closeNoThrow(conn);
    }
  }

  /**
   * Empties the whole FundingSource table, including rows not made by these tests, then clears the
   * entity cache the same way.
   */
  public static void removeAllFundingSources() throws Exception {
    Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
    try
    {
      EntityTestSetup.executeSimpleSQL(
          conn,
          "DELETE FROM FundingSource");
      EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.FundingSource");
    }
    finally
    {
      DbUtilCommon.closeNoThrow(conn);
    }
  }

}
