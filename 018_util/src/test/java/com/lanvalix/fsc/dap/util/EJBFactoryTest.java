package com.lanvalix.fsc.dap.util;

import javax.ejb.Remote;

import junit.framework.TestCase;

import org.jboss.ejb.client.EJBClient;
import org.jboss.ejb.client.EJBLocator;

public class EJBFactoryTest extends TestCase
{
	@Remote
	public interface ShelfFacadeRemote
	{
	}

	public static class ShelfFacadeBean implements ShelfFacadeRemote
	{
	}

	public static class PlainBean implements Runnable
	{
		public void run()
		{
		}
	}

	public void testOutsideJBossLooksUpTheRemoteInterfaceThroughTheEjbClient()
	{
		assertFalse(EJBFactory.isRunningInsideJBoss());

		Object bean = EJBFactory.lookup("remote://127.0.0.1:4447", ShelfFacadeBean.class);

		EJBLocator<?> ejb = EJBClient.getLocatorFor(bean);
		assertEquals("dap-ear/dap-ejb//ShelfFacadeBean!" + ShelfFacadeRemote.class.getName(), ejb.getAppName() + "/"
			+ ejb.getModuleName() + "/" + ejb.getDistinctName() + "/" + ejb.getBeanName() + "!" + ejb.getViewType().getName());
	}

	public void testBeanWithoutRemoteInterfaceIsRefused()
	{
		try
		{
			EJBFactory.lookup("remote://127.0.0.1:4447", PlainBean.class);
			fail();
		}
		catch (RuntimeException expected)
		{
			assertTrue(expected.getMessage().contains("does not have a remote interface"));
		}
	}
}
