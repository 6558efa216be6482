/*
 * Wraps a JUnit test in the shared base setup and surrounds it with a token-validator swap through
 * the util test facade. setUp runs the base setup first and then installs the validator. tearDown
 * removes the validator before the base teardown, so the two steps run in reverse order.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;

import junit.framework.Test;

public final class UniversalDiscoveryServiceTestSetup extends BaseTestSetup
    {

    public UniversalDiscoveryServiceTestSetup(Test test) {
        super(test);
    }

    @Override
	protected void setUp() throws Exception
    	{
    	// The base setup runs before the facade lookup, so whatever it prepares is in place when
    	// the validator is installed.
    	super.setUp();
    	
        // Install mock AASP token validator for TEST.
        UtilTestFacade utilTestFacade =
            (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
        utilTestFacade.installMockAASPTokenValidator_TEST_ONLY();
    	}
    
    @Override
    protected void tearDown() throws Exception
    	{
        UtilTestFacade utilTestFacade = (UtilTestFacade) EJBFactory
                .lookup(UtilTestFacadeBean.class);
        // The validator is removed before the base teardown runs, undoing setUp in reverse order.
        utilTestFacade.uninstallMockAASPTokenValiator_TEST_ONLY();

    	super.tearDown();
    	}
    }
