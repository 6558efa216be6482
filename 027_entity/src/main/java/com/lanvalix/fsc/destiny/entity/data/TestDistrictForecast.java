/*
 * Test fixture for a district forecast and its child site forecasts. getInstance gives the
 * district forecast a random name and a window of 7 to 14 days from now, and copies that name onto
 * each child. add() stores the parent first so its generated ID can be set on each child before
 * the children are added. remove() reverses this order, and removeAllForecasts clears both tables
 * in bulk.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictForecast;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictForecastVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Forecast;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastClass;
import com.lanvalix.fsc.destiny.entity.ejb3.ForecastDepartment;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

public abstract class TestDistrictForecast extends DistrictForecastVO implements ITestWrapper
{
	/**
	 * Child site forecasts; may be null, which every loop and numberOfForecasts treat as none.
	 */
	public TestForecast[] forecasts;

	public static TestDistrictForecast getInstance()
	{
		TestDistrictForecast tf = (TestDistrictForecast)EJBHelper.getVO(TestDistrictForecast.class);
		tf.setName(RandomHelper.getFunnyWord());
		tf.setStartTime(TimestampHelper.addDaysToNow(7));
		tf.setEndTime(TimestampHelper.addDaysToNow(14));
		tf.setForecastType(0);
		return tf;
	}

	public static TestDistrictForecast getInstance(TestForecast[] forecasts)
	{
		TestDistrictForecast tf = (TestDistrictForecast)EJBHelper.getVO(TestDistrictForecast.class);
		tf.setName(RandomHelper.getFunnyWord());
		tf.setStartTime(TimestampHelper.addDaysToNow(7));
		tf.setEndTime(TimestampHelper.addDaysToNow(14));
		tf.setForecastType(0);
		tf.forecasts = forecasts;
		if (forecasts != null)
		{
			for (int x = 0; x < forecasts.length; x++)
			{
				// Every child takes the district forecast's random name.
				forecasts[x].setName(tf.getName());
			}
		}
		return tf;
	}

	public static TestDistrictForecast getInstance(TestForecast forecast)
	{
		TestDistrictForecast tf = (TestDistrictForecast)EJBHelper.getVO(TestDistrictForecast.class);
		tf = getInstance(new TestForecast[] { forecast });
		return tf;
	}

	public static TestDistrictForecast[] createArray(int num)
	{
		TestDistrictForecast[] result = new TestDistrictForecast[num];
		for (int index = 0; index < num; index++)
			result[index] = getInstance();
		return result;
	}

	/**
	 * Forces the forecast type to 0 and stamps the creation time before insert. The created
	 * values, including the generated ID, are copied back into this object because the children
	 * need getDistrictForecastID.
	 */
	public void add(Long siteID, Connection conn) throws Exception
	{
		// forecast district testing - enforce forecast type created
		setForecastType(0);
		setCreated(TimestampHelper.getNow());
		DistrictForecastVO vo = (DistrictForecastVO)EJBHelper.create(this);
		EntityHelper.copyPropertiesForTestingOnly(this, vo);
		if (forecasts != null)
		{
			for (int i = 0; i < forecasts.length; i++)
			{
				forecasts[i].setDistrictForecastID(this.getDistrictForecastID());
				// A child with its own site ID is added under that site; otherwise the site passed
				// to this method is used.
				if (forecasts[i].getSiteID() != null)
				{
					forecasts[i].add(forecasts[i].getSiteID(), conn);
				}
				else
				{
					forecasts[i].add(siteID, conn);
				}
			}
		}
	}

	public void remove()
	{
		// Children are removed before the parent, and a missing parent row is ignored.
		if (forecasts != null)
		{
			for (int i = 0; i < forecasts.length; i++)
			{
				forecasts[i].remove();
			}
		}
		
		try
		{
			DistrictForecast f = DistrictForecast.findByPrimaryKey((this.getDistrictForecastID()));
			EJBHelper.removeNoThrow(f);
		}
		catch (Exception ex)
		{
		}
	}

	public void reloadFromEntity() throws Exception
	{
		DistrictForecast f = DistrictForecast.findByPrimaryKey(this.getDistrictForecastID());
		EntityHelper.copyPropertiesForTestingOnly(this, f.getVO());
	}

	/**
	 * Pushes this object's current field values onto the stored entity and forces the write.
	 */
	public void restoreToEntity() throws Exception
	{
		DistrictForecast f = DistrictForecast.findByPrimaryKey(this.getDistrictForecastID());
		merge(f);
		EJBHelper.updateAndForceWriteTestOnly(f);
	}

	public boolean isDistrictObject()
	{
		return false;
	}

	public String getCleanupName()
	{
		return "Forecast";
	}

	/**
	 * @return Returns the forecasts.
	 */
	public final TestForecast[] getForecasts()
	{
		return forecasts;
	}

	/**
	 * @param forecasts The forecasts to set.
	 */
	public final void setForecasts(TestForecast[] forecasts)
	{
		this.forecasts = forecasts;
	}

	/**
	 * @return The number of forecasts.
	 */
	public int numberOfForecasts()
	{
		return forecasts != null ? forecasts.length : 0;
	}

	/**
	 * if the index supplied is not in range, then we return null.
	 * @param index The index of the forecast to return.
	 * @return The forecast at the index, or null if the index is not valid.
	 */
	public TestForecast forecastAtIndex(int index)
	{
		TestForecast f = null;
		if ((index >= 0) && (index < numberOfForecasts()))
		{
			f = forecasts[index];
		}
		return f;

	}

	/**
	 * Deletes all site forecasts, then all district forecasts, with plain SQL on an admin
	 * connection. The entity caches for the affected classes are invalidated so later lookups do
	 * not return deleted rows.
	 */
	public static void removeAllForecasts() throws Exception
	{
		Connection  conn =  DbUtil.getCircCatAdminConnectionForTesting();
		try
		{
			//delete site forecast
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM Forecast");
			EJBHelper.invalidateEntityCache(Forecast.class);
			EJBHelper.invalidateEntityCache(ForecastDepartment.class);
			EJBHelper.invalidateEntityCache(ForecastClass.class);
			//delete district Forecast
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM DistrictForecast");
			EJBHelper.invalidateEntityCache(DistrictForecast.class);
		}
		finally
		{
			DbUtilCommon.closeNoThrow(conn);
		}	

	}

}
