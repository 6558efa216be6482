package com.lanvalix.fsc.armstrong.client.interfaces;

import java.util.Properties;

/**
 * Interface <code>Sampler</code> is the main client interface to a set of batch
 * copies that are to be executed and sampled to analyse the system performance.  This
 * interface defines a set of stages that are performed in a specific order.  The order
 * is as follows:
 *
 * <ORL>
 * <LI> setup() - This action is called before any sampling is performed
 * <LI> sample() - This action is called to collect data about performance
 * <LI> tearDown() - This action is called to cleanup anything before the system is
 * shutdown after sampling is performed.
 * <LI> validate() - This action is called to validate the data collected is correct
 * </ORL>
 *
 * An implementation of this interface is required to load the "Armstrong" client framework
 * </p>
 */
public interface Sampler {

	/**
	 * Perform the sample operation which collects data for which performance data is to be collected.
	 *
	 * @throws Exception
	 */
	public SamplerLoggerVO[] sample(String target) throws Exception;


	/**
	 * Perform the setup operation which performs "out of band" operations required to perform initial
	 * sampling setup.
	 *
	 * @param target - the current connection properties from an end point.
	 * @param clientConfigData - the configuration properties for the sampler.
	 * @throws Exception
	 */
	public void setup(String target, Properties clientConfigData) throws Exception;


	/**
	 * Perform the tearDown operation which performs any cleanup or actions required to properly
	 * terminate the gathering of sampling data.
	 *
	 * @param target
	 * @throws Exception
	 */
	public void tearDown(String target) throws Exception;


	/**
	 * Perform the validate operation which performs any actions required to ensure the quality of sampled
	 * data.
	 *
	 * @throws Exception
	 */
	public void validate(String target) throws Exception;
}
