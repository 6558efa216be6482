/*
 * Unit tests drive BaseStep.execute() through a TestStep stub whose hook methods record that they
 * were called and return answers taken from public fields. The tests then check which hooks ran
 * and whether the step ended failed or cancelled. Each TestStep is built with one TestChildStep,
 * so tests can check that children run, that a child whose run returns false fails the parent, and
 * that a cancelled child cancels the parent. Several tests call execute a second time after
 * resetCalledFlags to check how a repeat pass behaves. An upgrade property named from
 * getRecoverKeyName plus ".skip" forces a step and its child to be skipped.
 * getSaConnectionForTesting is a separate helper that opens an sa database connection by trying a
 * list of passwords in turn.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeException;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.BaseStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.StepNode;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.swing.data.UpgradeStepState;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests functionality of BaseStep.
 */
public final class BaseStepTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static BaseTestSetup setup = null;

	public BaseStepTest(String testName )
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		UpgradeInfo.reset();

		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}


	/**
	 * On the second execute, a step that already succeeded and is not always-execute is expected
	 * to run none of run, recover or cleanup.
	 */
	public void testFlow_SkippableButNotCrippledStep() throws Exception
	{
		TestStep step = new TestStep();
		step.resultRun = true;
		step.resultIsAlwaysExecute = false;
		step.resultIsCrippled = false;
		step.execute();

		assertEquals(false, step.isFailed());
		assertEquals(true, step.calledIsCrippled);
		assertEquals(true, step.calledIsAlwaysExecute);
		assertEquals(true, step.calledRun);
		assertEquals(true, step.calledCleanup);
		assertEquals(false, step.calledRecover);

		step.resetCalledFlags();
		step.execute();
		assertEquals(false, step.isFailed());
		assertEquals(false, step.calledRun);
		assertEquals(false, step.calledRecover);
		assertEquals(false, step.calledCleanup);
	}

	/**
	 * When isCrippled reports true, execute is expected to call recover instead of run, still call
	 * cleanup, and mark the step failed, and a second pass repeats the same flow.
	 */
	public void testFlow_SkippableButCrippledStep() throws Exception
	{
		TestStep step = new TestStep();
		step.resultRun = true;
		step.resultRecover = true;
		step.resultIsAlwaysExecute = false;
		step.resultIsCrippled = true;
		step.execute();

		assertEquals(true, step.isFailed());
		assertEquals(true, step.calledRecover);
		assertEquals(false, step.calledRun);
		assertEquals(true, step.calledCleanup);

		step.resetCalledFlags();
		step.execute();
		assertEquals(true, step.isFailed());
		assertEquals(true, step.calledRecover);
		assertEquals(false, step.calledRun);
		assertEquals(true, step.calledCleanup);
	}

	/**
	 * With isAlwaysExecute true, the second execute repeats the full flow even though the first
	 * one succeeded.
	 */
	public void testFlow_NotSkippableNotCrippledStep() throws Exception
	{
		TestStep step = new TestStep();
		step.resultRun = true;
		step.resultIsAlwaysExecute = true;
		step.resultIsCrippled = false;
		step.execute();

		assertEquals(false, step.isFailed());
		assertEquals(true, step.calledIsCrippled);
		assertEquals(true, step.calledIsAlwaysExecute);
		assertEquals(true, step.calledRun);
		assertEquals(false, step.calledRecover);
		assertEquals(true, step.calledCleanup);

		step.resetCalledFlags();
		step.execute();
		assertEquals(false, step.isFailed());
		assertEquals(true, step.calledRun);
		assertEquals(true, step.calledCleanup);
		assertEquals(false, step.calledRecover);
		assertEquals(true, step.calledIsCrippled);
		assertEquals(true, step.calledIsAlwaysExecute);
	}

	/**
	 * run throws an UpgradeException here; the catch lets the test go on to the assertions whether
	 * or not execute passes the exception on.
	 */
	public void testFlow_ExceptionOnSkippableAndNotCrippledStep() throws Exception
	{
		TestStep step = new TestStep();
		step.resultIsAlwaysExecute = false;
		step.throwExceptionInRun = true;
		try
		{
			step.execute();
		}
		catch(Exception ex)
		{
			// ignored
		}

		assertEquals(true, step.isFailed());
		assertEquals(true, step.calledRun);
		assertEquals(true, step.calledCleanup);
		assertEquals(false, step.calledRecover);

		// After a failed first pass, the second execute is expected to run the step again, and
		// this time it succeeds.
		step.resetCalledFlags();
		step.throwExceptionInRun = false;
		step.resultRun = true;
		step.execute();
		assertEquals(false, step.isFailed());
		assertEquals(true, step.calledRun);
		assertEquals(true, step.calledCleanup);
		assertEquals(false, step.calledRecover);
	}

	/**
	 * The parent's own run succeeds, so execution goes on to executeChildren and to the child's
	 * run.
	 */
	public void testFlow_ChildrenAreExecuted() throws Exception
	{
		TestStep step = new TestStep();
		step.resultRun = true;
		step.execute();

		assertEquals(true, step.calledExecuteChildren);
		assertEquals(true, ((TestChildStep) step.getChildren().get(0)).calledRun);
	}

	/**
	 * The parent's run returns true, but the child's run returns false, and that alone is expected
	 * to fail the parent.
	 */
	public void testFlow_ParentFailsIfChildUnableToRun() throws Exception
	{
		TestStep step = new TestStep();
		step.resultRun = true;
		TestChildStep child = (TestChildStep) step.getChildren().get(0);
		child.resultRun = false;
		step.execute();

		assertEquals(true, step.isFailed());
		assertEquals(true, step.calledCleanup);
		assertEquals(true, step.calledExecuteChildren);
		assertEquals(true, child.calledRun);
	}

	public void testFlow_ParentIsCancelledIfChildIsCancelled() throws Exception
	{
		TestStep step = new TestStep();
		step.resultRun = true;
		TestChildStep child = (TestChildStep) step.getChildren().get(0);
		child.resultRun = false;
		// Overriding isCancelled on the child is expected to make the parent report both failed
		// and cancelled.
		child.forceCancel = true;
		step.execute();

		assertEquals(true, step.isFailed());
		assertEquals(true, step.isCancelled());
	}


	public void testForceSkipSkipsChildren() throws Exception
 	{
 		TestStep parent = new TestStep();

 		// Setting this key to "true" makes the step skip its own run and cleanup and also its
 		// children.
 		UpgradeInfo.getUpgradeProperties().setProperty(parent.getRecoverKeyName() + ".skip", "true");

		parent.execute();
		assertEquals(false, parent.isFailed());
		assertEquals(false, parent.calledCleanup);
		assertEquals(false, parent.calledExecuteChildren);
		assertEquals(false, ((TestChildStep) parent.getChildren().get(0)).calledRun);

		TestChildStep child = ((TestChildStep) parent.getChildren().get(0));

		// Casting through Object lets the compiler accept the cast to StepNode whatever type
		// getNode is declared to return.
		StepNode childsNode = (StepNode)(Object)child.getNode();
		UpgradeStepState childState = (UpgradeStepState)childsNode.getUserObject();
		assertEquals(UpgradeStepState.States.SKIPPED, childState.getState());

		StepNode grandNodes = (StepNode)(Object)child.getNode();
		UpgradeStepState gChildState = (UpgradeStepState)grandNodes.getUserObject();
		assertEquals(UpgradeStepState.States.SKIPPED, gChildState.getState());
 	}


	

	/**
	 * Each called flag records that its hook ran, each result field sets the value the hook
	 * returns, and the throw flags make run or recover throw.
	 */
	private class TestStep extends BaseStep
	{
		public boolean calledIsHidden = false;
		public boolean calledGetStepName = false;
		public boolean calledRun = false;
		public boolean calledCleanup = false;
		public boolean calledRecover = false;
		public boolean calledIsCrippled = false;
		public boolean calledIsAlwaysExecute = false;
		public boolean calledExecuteChildren = false;

		public boolean resultRun = false;
		public boolean resultRecover = false;
		public boolean resultIsAlwaysExecute = false;
		public boolean resultIsCrippled = false;

		public boolean throwExceptionInRun = false;
		public boolean throwExceptionInRecover = false;

		public TestStep()
		{
			// One child is always added, which every test that reads getChildren().get(0) depends
			// on.
			addChild(new TestChildStep());
		}

		/**
		 * Only the called flags are cleared; calledExecuteChildren and the result and throw
		 * settings stay as they were between passes.
		 */
		public void resetCalledFlags()
		{
			calledRun = false;
			calledGetStepName = false;
			calledIsHidden = false;
			calledIsAlwaysExecute = false;
			calledRecover = false;
			calledIsCrippled = false;
			calledCleanup = false;
		}

		public boolean isHidden()
		{
			calledIsHidden = true;
			return true;
		}
	
		public String getStepName()
		{
			calledGetStepName = true;
			return null;
		}
	
		public boolean run() throws Exception
		{
			calledRun = true;
	
			if (throwExceptionInRun)
			{
				throw new UpgradeException("Message");
			}
	
			return resultRun;
		}
	
		public boolean cleanup() throws Exception
		{
			calledCleanup = true;
	
			return true;
		}

		public boolean recover() throws Exception
		{
			calledRecover = true;
	
			if (throwExceptionInRecover)
			{
				throw new UpgradeException("Message");
			}
	
			return resultRecover;
		}

		public boolean isCrippled() throws Exception
		{
			calledIsCrippled = true;
	
			return resultIsCrippled;
		}

		/**
		 * The call is recorded and then passed on to BaseStep, so the children still run.
		 */
		protected boolean executeChildren(boolean ignore) throws Exception
		{
			calledExecuteChildren = true;

			return super.executeChildren(ignore);
		}

		public boolean isAlwaysExecute()
		{
			calledIsAlwaysExecute = true;

			return resultIsAlwaysExecute;
		}
	}

	/**
	 * resultRun starts true, so the child succeeds unless a test changes it; it is always-execute
	 * and hidden, and its cancel state comes from forceCancel.
	 */
	private class TestChildStep extends BaseStep
	{
		public boolean calledRun = false;

		public boolean resultRun = true;

		public boolean forceCancel = false;

		public String getStepName() {return null;}
		public boolean run() throws Exception {calledRun = true; return resultRun;}
		public boolean isCancelled() {return forceCancel;}
		public boolean cleanup() throws Exception {return true;}
		public boolean recover() throws Exception {return false;}
		public boolean isCrippled() throws Exception {return false;}
		public boolean isHidden() {return true;}
		public boolean isAlwaysExecute() {return true;}
	}

	/**
	 * Get a connection to the database as sa, trying several passwords.  UseConnectionWrapper
	 * indicates if the normal getConnection call should be made, or the one without a wrapper.
	 */
	public static java.sql.Connection getSaConnectionForTesting(boolean useConnectionWrapper) throws UnauthorizedAccessException
	{
		java.sql.Connection saConn = null;

		String jdbcUrl = DbUtil.getJDBCUrl();

		// The passwords are tried in array order, and the first one that connects is used.
		String[] passwords = new String[] {DbUtil.SQL_SA_PASSWORD, "password", "SA_PASSWORD_PLACEHOLDER"};
		int index = 0;
		// An SQLException moves to the next password, so for example a failure on the first entry
		// and a success on the second ends the loop with index 1 and an open connection.
		do
		{
			try
			{
				// The flag picks the wrapped getConnection call or the getConnectionNoWrapper
				// call.
				if (useConnectionWrapper)
				{
					saConn = DbUtilCommon.getConnection(jdbcUrl, "sa", passwords[index]);
				}
				else
				{
					saConn = DbUtilCommon.getConnectionNoWrapper(null, jdbcUrl, "sa", passwords[index]);
				}
			}
			catch (java.sql.SQLException ex)
			{
				saConn = null;
				index++;
			}
		} while ((saConn == null) && (index < passwords.length));

		// A null connection at this point means every password in the array failed.
		if (saConn == null)
		{
			throw new UnauthorizedAccessException("Cannot connect as " + "SA" + " into " + jdbcUrl + " with a variety of passwords");
		}

		return saConn;
	}



	public static void main(String[] args)
	{
		DestinyConfigurator.configure();

		String[] testCaseName = {BaseStepTest.class.getName()};

		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A newly built TestSuite holds no test cases, so this condition holds and the suite is
		// filled from getSpecificTestMethods.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(BaseStepTest.class);
		}

		setup = new BaseTestSetup(newSuite);

		return setup;
	}

}
