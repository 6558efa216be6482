package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.destiny.client.backoffice.servlet.AboutForm;
import com.lanvalix.fsc.destiny.client.backoffice.servlet.ExportPatronsForm;
import com.lanvalix.fsc.destiny.client.common.JSPHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ConcurrentModificationException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionForm;
import org.apache.struts.util.ResponseUtils;

/**
 * The test class for UIState
 */
public class UIStateTest extends DestinyTestCase {
	
	/**
	 * Marks this test as a UNIT test
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Used both as the id of every crumb here and as the last argument to JSPHelper.buildLink in
	 * the expected link strings, so both sides of those asserts change together.
	 */
	private static final String ID_CRUMB = "UIStateTest";
	
	/**
	 * The base test setup to perform
	 */
	private static BaseTestSetup setup = null;
	

	public UIStateTest(String testName) {
		super(testName);
	}
	
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * Test adding a crumb to the stack and then peeking at it
	 */
	public void testAddAndPeekLastCrumb() throws Exception{
		UIState state = new UIState();
		
		Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName(RandomHelper.getChars(10));
		crumb.setFormSignature(RandomHelper.getChars(10));
		crumb.setLevel2Menu(RandomHelper.getChars(10));
		crumb.setUrl(RandomHelper.getChars(10));
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb);
		
		Breadcrumb pulledCrumb = state.peekLastBreadcrumb();
		assertEquals(pulledCrumb, crumb);
		
		assertEquals("active crumbs", 1, state.getNumberOfBreadcrumbs());
		assertEquals("passivated crumbs", 0, state.getNumberOfPassivatedBreadcrumbs());

	}
	
	/**
	 * Test adding a crumb to the stack and then popping it off
	 */
	public void testAddAndPopLastCrumb() throws Exception{
		UIState state = new UIState();
		
		Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName(RandomHelper.getChars(10));
		crumb.setFormSignature(RandomHelper.getChars(10));
		crumb.setLevel2Menu(RandomHelper.getChars(10));
		crumb.setUrl(RandomHelper.getChars(10));
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb);
		
		assertEquals("active crumbs", 1, state.getNumberOfBreadcrumbs());
		assertEquals("passivated crumbs", 0, state.getNumberOfPassivatedBreadcrumbs());
		
		// Get the last crumb off the stack
	
		Breadcrumb pulledCrumb = state.popLastBreadcrumb();
		assertEquals(pulledCrumb, crumb);
		
		assertEquals("Active crumbs", 0, state.getNumberOfBreadcrumbs());
		// Popping does not discard the crumb. It moves to the passivated set and can be looked up
		// by its index.
		assertEquals("Passivated crumbs", 1, state.getNumberOfPassivatedBreadcrumbs());
		
		Breadcrumb passivatedCrumb = state.getPassivatedCrumb(pulledCrumb.getIndex());
		assertNotNull("Passivated crumb", passivatedCrumb);
		assertEquals(pulledCrumb, passivatedCrumb);
		
		
	}
	
	
	/**
	 * Add 2 crumbs and clear them
	 */
	public void testClearCrumbs() throws Exception{
		
		UIState state = new UIState();
		
		Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
		Breadcrumb crumb2 = new Breadcrumb(ID_CRUMB);
		
		// add the crumbs to the stack
		state.addBreadcrumb(crumb);
		state.addBreadcrumb(crumb2);
		
		assertEquals("active crumbs", 2, state.getNumberOfBreadcrumbs());
		assertEquals("passivated crumbs", 0, state.getNumberOfPassivatedBreadcrumbs());
	
		state.clearBreadcrumbs();

		assertEquals("active crumbs", 0, state.getNumberOfBreadcrumbs());
		// Clearing passivates the crumbs rather than dropping them: two active crumbs become two
		// passivated.
		assertEquals("passivated crumbs", 2, state.getNumberOfPassivatedBreadcrumbs());
	}
	
	/**
	 * Test that when a crumb is peeked to the top of the stack all the crumbs
	 * after it are passivated
	 */
	public void testPeekCrumbPassivatesCrumbsAfterIt() throws Exception{
		UIState state = new UIState();
		
		Breadcrumb[] crumb = new Breadcrumb[3];
		
		// add three new crumbs to the stack
		for(int index = 0; index < crumb.length; index++){
			crumb[index] = new Breadcrumb(ID_CRUMB);
			crumb[index].setFormName(RandomHelper.getChars(10));
			crumb[index].setFormSignature(RandomHelper.getChars(10));
			crumb[index].setLevel2Menu(RandomHelper.getChars(10));
			crumb[index].setUrl(RandomHelper.getChars(10));
			state.addBreadcrumb(crumb[index]);
		}
		
		assertEquals("Active crumbs", crumb.length, state.getNumberOfBreadcrumbs());
		assertEquals("Passivated crumbs", 0, state.getNumberOfPassivatedBreadcrumbs());
		
		// Peek the first crumb
		Breadcrumb pulledCrumb = state.trimStackToBreadcrumb(crumb[0].getFormName(), crumb[0].getFormSignature(), crumb[0].getIndex());
		assertEquals(pulledCrumb, crumb[0]);
		
		// Ensure that all crumbs after the first one are passivated
		
		assertEquals("Active crumbs", 1, state.getNumberOfBreadcrumbs());
		assertEquals("Passivated crumbs", 2, state.getNumberOfPassivatedBreadcrumbs());
		
		// The crumb trimmed to stays active, so no passivated entry exists for its index.
		assertNull("First crumb should not have been passivated", state.getPassivatedCrumb(pulledCrumb.getIndex()));
		
		for(int index = 1; index < crumb.length; index++){
			Breadcrumb passivatedCrumb = state.getPassivatedCrumb(crumb[index].getIndex());
			assertNotNull("passivated crumb", passivatedCrumb);
			assertEquals(crumb[index], passivatedCrumb);	
		}
				
	}
	
	
	/**
	 * Test that passivated crumbs are discarded once the passivation
	 * timeout has passed
	 */
	public void testPassivatedCrumbTimeout() throws Exception{
		
		/**
		 * The passivation timeout in milliseconds
		 */
		final int TIMEOUT_MILLIS = 2000;
		
		/**
		 * The amount of time in milliseconds to wait for the passivated
		 * crumb to time out taking into account clock skewing
		 */
		final int TIMEOUT_WITH_ADJ_FOR_CLOCK_SKEWING = TIMEOUT_MILLIS + 500;
		
		UIState state = new UIState();
		// Sets the passivation timeout for this state only, in milliseconds.
		state.setCrumbPassivationTimeout(TIMEOUT_MILLIS);
		
		Breadcrumb[] crumb = new Breadcrumb[3];
		
		// add three new crumbs to the stack
		for(int index = 0; index < crumb.length; index++){
			crumb[index] = new Breadcrumb(ID_CRUMB);
			crumb[index].setFormName(RandomHelper.getChars(10));
			crumb[index].setFormSignature(RandomHelper.getChars(10));
			crumb[index].setLevel2Menu(RandomHelper.getChars(10));
			crumb[index].setUrl(RandomHelper.getChars(10));
			state.addBreadcrumb(crumb[index]);
		}
		
		// Peek the second crumb
		Breadcrumb pulledCrumb = state.trimStackToBreadcrumb(crumb[1].getFormName(), crumb[1].getFormSignature(), crumb[1].getIndex());
		assertEquals(pulledCrumb, crumb[1]);
		
		// Ensure that the crumb after the second one is passivated
		
		assertEquals("active crumbs", 2, state.getNumberOfBreadcrumbs());
		assertEquals("passivated crumbs", 1, state.getNumberOfPassivatedBreadcrumbs());
				
		// Pause for 2500 millis to allow the passsivated crumb to timeout
		// adjust for clock skewing
		Thread.sleep(TIMEOUT_WITH_ADJ_FOR_CLOCK_SKEWING);
				
		// A call on the state is made before the count is checked. The test asserts the expiry
		// only after this call.
		state.peekLastBreadcrumb();
		assertEquals("passivated crumbs", 0, state.getNumberOfPassivatedBreadcrumbs());				

	}
	
	
	/**
	 * Test getting the crumb next to the last one on the stack
	 */
	public void testGetBreadcrumbByIndexFromLast() throws Exception{
		UIState state = new UIState();
		
		Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName(RandomHelper.getChars(10));
		crumb.setFormSignature(RandomHelper.getChars(10));
		crumb.setLevel2Menu(RandomHelper.getChars(10));
		crumb.setUrl(RandomHelper.getChars(10));
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb);
		
		Breadcrumb crumb2 = new Breadcrumb(ID_CRUMB);
		crumb2.setFormName(RandomHelper.getChars(10));
		crumb2.setFormSignature(RandomHelper.getChars(10));
		crumb2.setLevel2Menu(RandomHelper.getChars(10));
		crumb2.setUrl(RandomHelper.getChars(10));
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb2);
		
		Breadcrumb crumb3 = new Breadcrumb(ID_CRUMB);
		crumb3.setFormName(RandomHelper.getChars(10));
		crumb3.setFormSignature(RandomHelper.getChars(10));
		crumb3.setLevel2Menu(RandomHelper.getChars(10));
		crumb3.setUrl(RandomHelper.getChars(10));
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb3);
		
		// The offset counts back from the top of the stack. With three crumbs, 1 gives the middle
		// one.
		Breadcrumb pulledCrumb = state.getCrumbByIndexFromLast(1);
		assertEquals(pulledCrumb, crumb2);
	}
	
	
	/**
	 * Test that all the crumbs added to the stack are 
	 * present in according to the getNumberOfBreadcrumbs call
	 * even if much happens at the same time
	 */
	public void testConcurrentModificationOfBreadcrumbsOnAdd(){
	
		UIState state = new UIState();
		
		// add 1000 crumbs to the UIState
		for( int i= 0; i < 1000; ++i){
			Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
			crumb.setFormName(RandomHelper.getChars(10));
			crumb.setFormSignature(RandomHelper.getChars(10));
			crumb.setLevel2Menu(RandomHelper.getChars(10));
			crumb.setUrl(RandomHelper.getChars(10));
			
			// add the crumb to the stack
			state.addBreadcrumb(crumb);
		}
		
		UITestUserThread tClear;

		tClear = new UITestUserThread(state, 0);
		// Returns only once the clear has passivated at least one of the 1000 crumbs, so the adds
		// below begin while the clear may still be running.
		tClear.waitOnClearToStart();
		UITestUserThread[] actionThreads = new UITestUserThread[5];

		for (int i=0;i<5;++i) {
			actionThreads[i] = new UITestUserThread(state, 1);
			
			// stagger the thread starts
			try {
				// A 50 ms gap between starts spreads the five adds across the clear.
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}

		String s = tClear.getResult();
		// The clear thread's result doubles as the failure message, so a non-null result fails
		// with its own text.
		assertNull(s, s);
		
		for (int i = 0; i < actionThreads.length; i++) {
			// Only waits for each add to finish; their results are not checked.
			actionThreads[i].getResult();
		}
		
		// The final count of 5 means all five adds survive the concurrent clear of the 1000
		// earlier crumbs.
		assertEquals(5, state.getNumberOfBreadcrumbs());	
	}
	
	
	/**
	 * Test that when some crumbs are popped of the stack
	 * at the same time, the crumbs that are on it
	 * have the correct amount left
	 */
	public void testConcurrentModificationOfBreadcrumbsOnPop(){
		
		UIState state = new UIState();
		
		// add 1000 crumbs to the UIState
		for( int i= 0; i < 1000; ++i){
			Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
			crumb.setFormName(RandomHelper.getChars(10));
			crumb.setFormSignature(RandomHelper.getChars(10));
			crumb.setLevel2Menu(RandomHelper.getChars(10));
			crumb.setUrl(RandomHelper.getChars(10));
			// add the crumb to the stack
			state.addBreadcrumb(crumb);
		}
		
		UITestUserThread tClear;

		tClear = new UITestUserThread(state, 0);
		// Same start-up rule as the add test: the pops begin only after passivation has started.
		tClear.waitOnClearToStart();
		UITestUserThread[] actionThreads = new UITestUserThread[5];

		for (int i=0;i<5;++i) {
			actionThreads[i] = new UITestUserThread(state, 2);
			// stagger the thread starts
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}

		String s = tClear.getResult();
		assertNull(s, s);
		
		for (int i = 0; i < actionThreads.length; i++) {
			// Pops may run on an emptied stack; their results are waited on but not checked.
			actionThreads[i].getResult();
		}
		
		// Zero active crumbs means the clear and the five pops together leave an empty stack.
		assertEquals(0, state.getNumberOfBreadcrumbs());
		
		
		
	}
	
	
	/**
	 * Thread class to hammer UIState.  Will perform the action
	 * on UIState right away
	 */
	private class UITestUserThread extends Thread {
		private UIState state;
		private int action;
		private String reason = null;
		
		/**
		 * Callers pass the literals 0, 1 and 2, which must keep matching these values.
		 */
		public static final int ACTION_CLEAR  = 0;
		public static final int ACTION_ADD  = 1;
		public static final int ACTION_POP  = 2;
		

		/**
		 * The thread starts as soon as it is built. The fields are set before start(), so run()
		 * always sees them.
		 */
		public UITestUserThread(UIState state, int action) {
			this.state = state;
			this.action = action;
			start();
		}

		/**
		 * Waits until the user class has completed
		 * its task.
		 */
		public String getResult() {
			// Wait for thread to stop
			while (isAlive()) {
				synchronized (this) {
					try {
						wait(100);
					} catch (InterruptedException ex) {
					}
				}
			}
			// Null when the action ran without an exception, otherwise a description of the
			// exception.
			return reason;
		}
		
		/**
		 * Waits until UIState starts being cleared before
		 * we try to beat up UIState
		 */
		public void waitOnClearToStart() {
			// Relies on clearBreadcrumbs passivating active crumbs. The state must hold crumbs
			// before this is called, or the loop never ends; both callers first add 1000.
			while (state.getNumberOfPassivatedBreadcrumbs() == 0) {
				// Wait for the clear to start
				try {
					Thread.sleep(10);
				} 
				catch (Exception e) {
				}
			}

		}

		/**
		 * Runs the test and manages the synchronization
		 */
		@Override
		public void run() {
			try {
				if(this.action == ACTION_CLEAR){
					this.state.clearBreadcrumbs();
				}
				else if(this.action == ACTION_ADD){
					Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
					crumb.setFormName(RandomHelper.getChars(10));
					crumb.setFormSignature(RandomHelper.getChars(10));
					crumb.setLevel2Menu(RandomHelper.getChars(10));
					crumb.setUrl(RandomHelper.getChars(10));
					
					// add the crumb to the stack
					this.state.addBreadcrumb(crumb);
				}
				else if( this.action == ACTION_POP){
					this.state.popLastBreadcrumb();
				}
				reason = null;
				
			} catch (ConcurrentModificationException cme) {
				reason = "A ConcurrentModificationException occurred";
			} catch (Exception ex) {
				reason = ex.toString();
			}

			// Wakes a getResult caller blocked in wait(100) on this thread object.
			synchronized (this) {
				notifyAll();
			}
		}
	}
	
	
	/**
	 * Testing that the form can be found for a crumb
	 */
	public void testFindFormOnBreadcrumb() throws Exception{
		UIState state = new UIState();
		
		ActionForm formToFind = new AboutForm();
		
		Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
		crumb.setCachedForm(formToFind);
		crumb.setFormName("backoffice_servlet_AboutForm");
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb);
		
		ActionForm foundForm = state.findFormOnBreadcrumb("backoffice_servlet_AboutForm");
		assertEquals("Form not found", formToFind, foundForm);
		// An unknown form name yields null rather than an exception.
		assertNull("Should not find a form named Some Garbage", state.findFormOnBreadcrumb("Some Garbage"));
				

		// clear breadcrumbs
		state = new UIState();
		
		crumb = new Breadcrumb(ID_CRUMB);
		crumb.setCachedForm(new ExportPatronsForm());
		crumb.setFormName("backoffice_servlet_ExportPatronsForm");
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb);
		
		crumb = new Breadcrumb(ID_CRUMB);
		crumb.setCachedForm(formToFind);
		crumb.setFormName("backoffice_servlet_AboutForm");
	
		// add the crumb to the stack
		state.addBreadcrumb(crumb);
		
		// now add another crumb with a different form
		crumb = new Breadcrumb(ID_CRUMB);
		crumb.setCachedForm(new ExportPatronsForm());
		crumb.setFormName("backoffice_servlet_ExportPatronsForm");
		
		// add the crumb to the stack
		state.addBreadcrumb(crumb);
		
		
		// The matching crumb is in the middle of the stack, with ExportPatronsForm crumbs below
		// and above it, and its form is still found.
		foundForm = state.findFormOnBreadcrumb("backoffice_servlet_AboutForm");
		assertEquals("Form not found", formToFind, foundForm);
		assertNull("Should not find a form named Some Garbage", state.findFormOnBreadcrumb("Some Garbage"));	
	}
	
    /**
     * Test that the first breadcrumb on the stack is found
     */
	public void testGetFirstCrumb() throws Exception{
		//clear breadcrumbs
		UIState state = new UIState();



		//Test to ensure the first breadcrumb is found from one page
		state = new UIState();

		Breadcrumb expected = new Breadcrumb(ID_CRUMB);
		expected.setFormName("backoffice_servlet_AboutForm");

		// add the crumb to the stack
		state.addBreadcrumb(expected);

		Breadcrumb result = state.getFirstBreadcrumb();
		assertEquals("Breadcrumb not found", expected, result);


		//Test to ensure the first breadcrumb is found from many pages
		state = new UIState();

		expected = new Breadcrumb(ID_CRUMB);
		expected.setFormName("backoffice_servlet_AboutForm");

		// add the crumb to the stack
		state.addBreadcrumb(expected);

		Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName("backoffice_servlet_ExportPatronsForm");

		// add the crumb to the stack
		state.addBreadcrumb(crumb);

		crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName("backoffice_servlet_ExportPatronsForm");

		// add the crumb to the stack
		state.addBreadcrumb(crumb);

		// The first crumb is the earliest one added, not the top of the stack.
		result = state.getFirstBreadcrumb();
		assertEquals("Breadcrumb not found", expected, result);
	}


	
	/**
	 * Test building breadcrumb links
	 */
	public void testBuildBreadcrumbLinks() throws Exception{
		final String CRUMB_NAME_WITH_XML_CHARS = "Test &1 <Stuff>";
		final String OTHER_CRUMB_NAME_WITH_XML_CHARS = "!! TEST &&2 <Yo>";
		
		UIState state = new UIState();
		// just one crumb test
		state.setFormName("backoffice_servlet_AboutForm");
		Breadcrumb crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName("backoffice_servlet_AboutForm");
		crumb.setName(CRUMB_NAME_WITH_XML_CHARS);
		crumb.setFormSignature(CRUMB_NAME_WITH_XML_CHARS);
		state.addBreadcrumb(crumb);
		String result = state.buildBreadcrumbLinks();
		// When the last crumb's form matches the request form, it is shown in strong tags without
		// a link. Names are escaped with ResponseUtils.filter, and output ends with a non-breaking
		// space.
		assertEquals("<strong>" + ResponseUtils.filter(CRUMB_NAME_WITH_XML_CHARS) + "</strong>&nbsp;", result);
		
		// three crumbs
		state = new UIState();
		state.setFormName("cataloging_servlet_ImportBibForm");
		Breadcrumb linkedCrumb = new Breadcrumb(ID_CRUMB);
		linkedCrumb.setFormName("backoffice_servlet_ExportPatronsForm");
		linkedCrumb.setName(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		linkedCrumb.setFormSignature(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		state.addBreadcrumb(linkedCrumb);	
		
		Breadcrumb middleCrumb = new Breadcrumb(ID_CRUMB);
		middleCrumb.setFormName("backoffice_servlet_AboutForm");
		middleCrumb.setName(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		middleCrumb.setFormSignature(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		state.addBreadcrumb(middleCrumb);	

		// last crumb has the form of the request so it is not linked
		crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName("cataloging_servlet_ImportBibForm");
		crumb.setName(CRUMB_NAME_WITH_XML_CHARS);
		crumb.setFormSignature(CRUMB_NAME_WITH_XML_CHARS);
		state.addBreadcrumb(crumb);	
		
		result = state.buildBreadcrumbLinks();

		// two linked crumbs and one not linked crumb separated by &gt
		assertEquals(
				(JSPHelper.buildLink(linkedCrumb.getFormattedUrl(), ResponseUtils.filter(linkedCrumb.getName()), null, "CrumbLink", null, ID_CRUMB)) + "&nbsp;&gt;&nbsp;" + 
				(JSPHelper.buildLink(middleCrumb.getFormattedUrl(), ResponseUtils.filter(middleCrumb.getName()), null, "CrumbLink", null, ID_CRUMB)) + "&nbsp;&gt;&nbsp;" + 
				"<strong>" + ResponseUtils.filter(CRUMB_NAME_WITH_XML_CHARS) + "</strong>&nbsp;", 
				result);
		
		// three crumbs where the request form differs from the last crumb
		
		state = new UIState();
		state.setFormName("backoffice_servlet_AboutForm");
		linkedCrumb = new Breadcrumb(ID_CRUMB);
		linkedCrumb.setFormName("backoffice_servlet_ExportPatronsForm");
		linkedCrumb.setName(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		linkedCrumb.setFormSignature(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		state.addBreadcrumb(linkedCrumb);	
		
		// add two crumbs with the same name, they should be added as two 
		// separate crumbs
		middleCrumb = new Breadcrumb(ID_CRUMB);
		middleCrumb.setFormName("backoffice_servlet_AboutForm");
		middleCrumb.setName(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		middleCrumb.setFormSignature(OTHER_CRUMB_NAME_WITH_XML_CHARS);
		state.addBreadcrumb(middleCrumb);	
		
		// last crumb has a different form than the request so it is linked
		crumb = new Breadcrumb(ID_CRUMB);
		crumb.setFormName("cataloging_servlet_ImportBibForm");
		crumb.setName(CRUMB_NAME_WITH_XML_CHARS);
		crumb.setFormSignature(CRUMB_NAME_WITH_XML_CHARS);
		state.addBreadcrumb(crumb);	
		
		result = state.buildBreadcrumbLinks();
		
		
		// With the request on AboutForm and the last crumb on ImportBibForm, the last crumb is
		// linked like the others instead of shown in strong tags.
		assertEquals(
				(JSPHelper.buildLink(linkedCrumb.getFormattedUrl(), ResponseUtils.filter(linkedCrumb.getName()), null, "CrumbLink", null, ID_CRUMB)) + "&nbsp;&gt;&nbsp;" + 
				(JSPHelper.buildLink(middleCrumb.getFormattedUrl(), ResponseUtils.filter(middleCrumb.getName()), null, "CrumbLink", null, ID_CRUMB)) + "&nbsp;&gt;&nbsp;" + 
				(JSPHelper.buildLink(crumb.getFormattedUrl(), ResponseUtils.filter(crumb.getName()), null, "CrumbLink", null, ID_CRUMB)) + "&nbsp;", 
				result);	
		
		// Passing false renders escaped names only: no links and no strong tags, with the same
		// separators.
		result = state.buildBreadcrumbLinks(false);
		
		// The crumbs built are just simple text crumbs
		
		assertEquals(
				ResponseUtils.filter(linkedCrumb.getName()) + "&nbsp;&gt;&nbsp;" + 
				ResponseUtils.filter(middleCrumb.getName()) + "&nbsp;&gt;&nbsp;" +
				ResponseUtils.filter(crumb.getName()) + "&nbsp;", 
				result);	
		
		
	}
	
	public static void main(String[] args) {
		
        // Set up logging for testing
        DestinyConfigurator.configure();
        
        // Call the destiny test runner to run the tests of this class
        String testCaseName[] = {UIStateTest.class.getName()};
        // Logging is configured first so the tests run with the test logging setup.
        DestinyTestRunner.main(testCaseName);
        
    }
	
    public static Test suite() {
        
        // We check for "test_type" variable to see if test_all_tests is being called
        String testType = System.getProperty("test_type");
        
        // Scope a TestSuite variable for use
        TestSuite newSuite = new TestSuite();
        
        // If a test type is set or if there are no suites, find the test suites manually
        if((testType != null) || (newSuite == null || newSuite.countTestCases() < 1)) {
            // No suites so find tests manually
            newSuite = DestinyTestCase.getSpecificTestMethods(UIStateTest.class); 
        }
        
        // Wrap the suite in the base test setup
        setup = new BaseTestSetup(newSuite);
        // The suite is wrapped in BaseTestSetup, and the wrapper is kept in the static setup
        // field.
        return setup;
        
    }
    
}
