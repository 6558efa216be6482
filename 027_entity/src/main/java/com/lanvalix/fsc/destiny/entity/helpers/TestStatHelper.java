package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.churchill.AssetTemplateReconciliationJoblet;
import com.lanvalix.fsc.destiny.entity.churchill.UpdatePendingCircStatisticsJoblet;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateSiteBibCountsJoblet;

/**
 * Holds convenience functions for interacting with 
 * circulation statistics jobs
 */
public class TestStatHelper
{

	/** check 'bit' on usercontext for wait on offline circ stats */
	public static boolean isWaitForOfflineCirculationStats()
	{
		Boolean waitForOfflineCirculationStats = (Boolean) UserContext.getMyTransientObject(USERCONTEXT_PROPERTY_WAIT_FOR_OFFLINE_CIRC_STATS);
	
		// A flag that was never set reads as false.
		return (null != waitForOfflineCirculationStats) && waitForOfflineCirculationStats.booleanValue();
	}

	/** modify state of the usercontext bit,
	 * return previous state
	 */
	public static boolean updateWaitForOfflineCirculationStats( boolean waitForOfflineCirculationStats )
	{	boolean res = isWaitForOfflineCirculationStats();
	
		// The previous state is read before it is overwritten, so a caller can restore it
		// afterwards.
		setWaitForOfflineCirculationStats( waitForOfflineCirculationStats );
		return res;
	}
	
	/** wait for the async offline statistic joblets */
	public static void waitForOfflineCirculationStats()
		throws Exception
	{
		UpdateSiteBibCountsJoblet.waitForOfflineUpdateSiteBibCounts();
		
		UpdatePendingCircStatisticsJoblet.waitForOfflineUpdatePendingCircStats();
		
		AssetTemplateReconciliationJoblet.waitForOfflineUpdateAssetDescriptions();
	}
	
	/** optional wait for async offline statistic joblets */
	public static void waitForOfflineCirculationStatsMaybe()
		throws Exception
	{
		// Waits only when this user context's flag is set. By default nothing is waited for.
		if( isWaitForOfflineCirculationStats() )
		{
			waitForOfflineCirculationStats();
		}

	}

	/** Usercontext bit for waiting on offline circ stats.  Default is false */
	public static final String USERCONTEXT_PROPERTY_WAIT_FOR_OFFLINE_CIRC_STATS
		= EntityTestSetup.class.getName() + ".waitForOfflineCirculationStats";
	/**
	 * Stored in the user context, not a static field, so the flag applies only to callers that
	 * share that context.
	 */
	public static void setWaitForOfflineCirculationStats( boolean waitForOfflineCirculationStats )
	{	UserContext.putMyTransientObject( USERCONTEXT_PROPERTY_WAIT_FOR_OFFLINE_CIRC_STATS
			,new Boolean( waitForOfflineCirculationStats ) );
	}

}
