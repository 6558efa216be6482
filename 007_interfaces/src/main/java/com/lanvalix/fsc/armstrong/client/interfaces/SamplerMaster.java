package com.lanvalix.fsc.armstrong.client.interfaces;

import java.sql.Connection;

/**
 * Class <code>SamplerMaster</code> is an interface used by the Sampler framework to perform actions required
 * to prepare sampling information.  This interface definies a set of stages that are performed in a
 * specific order.  The order is as follows:
 *
 * <ORL>
 * <LI> setup() - This action is called before managed threads are started */
public interface SamplerMaster {

	/**
	 * Perform the setup operation which performs "out of band" operations required to perform initial
	 * sampling setup.
	 *
	 * @param samplerConfig - the preferences for this sampling run
	 * @throws Exception
	 */
	public void setup(SamplerConfig samplerConfig) throws Exception;

	/**
	 * Get the Class name of the underlying SamplerThreadVO. ArmstrongServer uses this to build SamplerThreadVOs to pass to the SamplerThreads on the remote machines.
	 *
	 * @return - the class name of the SamplerThreadVO
	 */
	public String getSamplerThreadVOClassName();


	/**
	 * Master Sampler is used to tear down operations
	 * that are to be run only once.  Such as,
	 * removing the users and their preferences that were created.
	 *
	 * @throws Exception
	 */
	public void tearDown() throws Exception;


	/**
	 * @param conn - the connection to the database
	 * @param summaryInfo - the SamplerSummaryInfoVO that is built before this method is called
	 *
	 * @return SamplerSummaryInfoVO - summary of the results of a sampling run.
	 */
	public SamplerSummaryInfoVO calculateSummaryInfo(Connection conn,
			SamplerSummaryInfoVO summaryInfo);


	/**
	 * Perform the validate operation which performs any actions required to ensure the quality of sampled
	 * data.
	 *
	 * @throws Exception
	 */
	public void validate() throws Exception;

}
