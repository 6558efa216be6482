/*
 * Unit tests for SpanIfNotAllowedTag that drive the tag by hand against a DestinyMockPageContext.
 * Each test puts a SessionStoreProxy with chosen TestPermissions into session scope under
 * "sessionStoreProxyKey" and sets the permission or permissions the tag checks. It then calls
 * doStartTag and doEndTag, in that order. doStartTag is expected to return SKIP_BODY when the
 * session holds a checked permission and EVAL_BODY_INCLUDE when it does not, and doEndTag is
 * expected to return EVAL_PAGE every time. The store comes from the static setup that suite()
 * builds, so the tests only work when run through suite().
 */
package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestPermissions;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests SpanIfNotAllowedTag.
 *
 */
public final class SpanIfNotAllowedTagTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public SpanIfNotAllowedTagTest(String testName)
	{
		super(testName);
	}
	
	/**
	 * Built by suite() and shared by every test method. If a test runs without going through
	 * suite(), this stays null and the test fails on its first use of setup.
	 */
	private static BaseTestSetup setup = null;
	public BaseTestSetup getSetup() { return setup; }
	
	/** Setups before each test. */
	@Override
	public void setUp() throws Exception 
	{
		super.setUp();
	}
	
	/** Cleanups after each test. */
	@Override
	public void tearDown() throws Exception 
	{
		super.tearDown();
    }	
    
    
    public void testHaveSinglePermission() throws Exception
    {
    	
    	SpanIfNotAllowedTag myTag = new SpanIfNotAllowedTag();
    	
    	DestinyMockPageContext context = new DestinyMockPageContext();
        
        myTag.setPageContext(context);
        myTag.setPermission(Permission.CAT_ACCESS_BOOKLIST); 

    	SessionStoreProxy store = setup.getDestinyAdminSessionStore();
    	// The session holds exactly the permission the tag checks, so the tag must hide its body
    	// and doStartTag must return SKIP_BODY.
    	TestPermissions perms = new TestPermissions(Permission.CAT_ACCESS_BOOKLIST);
    	store.setPermissions(perms);
    	// The tag reads the store from session scope under this key, so it has to be in place
    	// before doStartTag is called.
    	context.setAttribute("sessionStoreProxyKey",store,PageContext.SESSION_SCOPE);
    	
    	//test that mock JspWriter is setup correctly by trying to put some text into it.
    	final String TEXT = "This is enclosed text";
    	
    	int action = myTag.doStartTag();
        assertEquals("Expect SKIP_BODY",SpanIfNotAllowedTag.SKIP_BODY,action);      
    	JspWriter pw = context.getOut();
		
    	// The test writes known text straight to the page writer. The later equality check then
    	// shows that neither tag call added any markup of its own.
    	pw.write(TEXT);
    	String result = context.getOutput();
    	  	
    	action = myTag.doEndTag();
    	assertEquals("EVAL_PAGE", SpanIfNotAllowedTag.EVAL_PAGE, action);
    	

    	
    	result = context.getOutput();
	    assertNotNull(result);	    
		// Requiring output equal to TEXT, not just containing it, is what shows the tag wrote
		// nothing before or after the body.
		assertEquals("Should have text we put in", TEXT, result);
  
    }
    
    public void testNoHaveSinglePermission() throws Exception
    {
    	// No permissions are set on the store in this test. It relies on the admin store not
    	// granting CAT_ACCESS_BOOKLIST_ASSET, so the tag must include its body.
    	SessionStoreProxy store = setup.getDestinyAdminSessionStore();
    	SpanIfNotAllowedTag myTag = new SpanIfNotAllowedTag();
    	DestinyMockPageContext context = new DestinyMockPageContext();
        myTag.setPageContext(context);
  
    	myTag.setPermission(Permission.CAT_ACCESS_BOOKLIST_ASSET);
    	
    	context.setAttribute("sessionStoreProxyKey",store,PageContext.SESSION_SCOPE);
    	
    	int action = myTag.doStartTag();
        assertEquals("expect ok: EVAL_BODY_INCLUDE",SpanIfNotAllowedTag.EVAL_BODY_INCLUDE,action);      

        action = myTag.doEndTag();
    	assertEquals("EVAL_PAGE", SpanIfNotAllowedTag.EVAL_PAGE, action);
    	
    	String result = context.getOutput();
    	// Only non-null output is checked, because nothing is written to the page in this test.
    	assertNotNull(result);
       
    }
    
    public void testHaveMultiPermissionsWithCollectionType() throws Exception
    {
    	
    	SpanIfNotAllowedTag myTag = new SpanIfNotAllowedTag();
    	
    	DestinyMockPageContext context = new DestinyMockPageContext();

    	SessionStoreProxy store = setup.getDestinyAdminSessionStore();
    	// The session holds all three permissions, including both that the tag checks.
    	TestPermissions perms = new TestPermissions(Permission.CAT_ACCESS_BOOKLIST_ASSET);
    	perms.addPermission(Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK);
    	perms.addPermission(Permission.CAT_ACCESS_BOOKLIST);
    	store.setPermissions(perms);    	
    	context.setAttribute("sessionStoreProxyKey",store,PageContext.SESSION_SCOPE);
    	
    	//test that mock JspWriter is setup correctly by trying to put some text into it.
    	final String TEXT = "This is enclosed text";
    	
    	// init() runs before the tag is configured and again before the second pass, so the same
    	// tag instance can be reused with a different collection type.
    	myTag.init();    	
        myTag.setPageContext(context);    	
		myTag.setPermissions(new Permission[]{Permission.CAT_ACCESS_BOOKLIST_ASSET,Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK});
		// With collection type 0 the tag includes its body even though the user holds both checked
		// permissions, which is the opposite of the single-permission result.
		myTag.setCollectionType(0);
		
    	int action = myTag.doStartTag();
        assertEquals("Expect ok: EVAL_BODY_INCLUDE",SpanIfNotAllowedTag.EVAL_BODY_INCLUDE,action);      

//test for span preserving tagged content include
    	JspWriter pw = context.getOut();		
    	pw.write(TEXT);
    	String result = context.getOutput();
    	
    	action = myTag.doEndTag();
    	assertEquals("EVAL_PAGE", SpanIfNotAllowedTag.EVAL_PAGE, action);
    	result = context.getOutput();
	    assertNotNull(result);	    
		assertEquals("Should have text we put in", TEXT, result);
     
    	myTag.init();    	
        myTag.setPageContext(context);    	
		myTag.setPermissions(new Permission[]{Permission.CAT_ACCESS_BOOKLIST_ASSET,Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK});
		// Same permissions and same session as the first pass, but collection type 4 makes
		// doStartTag return SKIP_BODY.
		myTag.setCollectionType(4);
		
    	action = myTag.doStartTag();
        assertEquals("Expect SKIP_BODY",SpanIfNotAllowedTag.SKIP_BODY,action);      

//test for span blocking tagged content
    	result = context.getOutput();
    	
    	action = myTag.doEndTag();
    	assertEquals("EVAL_PAGE", SpanIfNotAllowedTag.EVAL_PAGE, action);
    	result = context.getOutput();
	    assertNotNull(result);	    
		// No new text is written in the second pass. The output still equals TEXT from the first
		// pass, so the context keeps its output across passes and the tag added nothing.
		assertEquals("Should have text we put in", TEXT, result);
    
    } 

    
    public void testHaveMultiPermissions() throws Exception
    {
    	
    	SpanIfNotAllowedTag myTag = new SpanIfNotAllowedTag();
    	
    	DestinyMockPageContext context = new DestinyMockPageContext();
    	
        myTag.setPageContext(context);
        // No collection type is set, so these checks show the default behaviour: holding either
        // checked permission on its own gives SKIP_BODY.
        myTag.setPermissions(new Permission[]{Permission.CAT_ACCESS_BOOKLIST_ASSET,Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK});
        
    	SessionStoreProxy store = setup.getDestinyAdminSessionStore();
    	TestPermissions perms = new TestPermissions(Permission.CAT_ACCESS_BOOKLIST_ASSET);
    	store.setPermissions(perms);
    	context.setAttribute("sessionStoreProxyKey",store,PageContext.SESSION_SCOPE);
    	
    	//test that mock JspWriter is setup correctly by trying to put some text into it.
    	final String TEXT = "This is enclosed text";
    	
    	int action = myTag.doStartTag();
        assertEquals("Expect SKIP_BODY",SpanIfNotAllowedTag.SKIP_BODY,action);      
       
    	JspWriter pw = context.getOut();		
    	pw.write(TEXT);
    	String result = context.getOutput();
    	
    	action = myTag.doEndTag();
    	assertEquals("EVAL_PAGE", SpanIfNotAllowedTag.EVAL_PAGE, action);
    	result = context.getOutput();
	    assertNotNull(result);	    
		assertEquals("Should have text we put in", TEXT, result);

		// Swapping in the other permission and putting the store back checks the second array
		// entry. The tag is reused without calling init().
		perms = new TestPermissions(Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK);		
    	store.setPermissions(perms);
    	
    	context.setAttribute("sessionStoreProxyKey",store,PageContext.SESSION_SCOPE);
    	
    	action = myTag.doStartTag();
        assertEquals("Expect SKIP_BODY",SpanIfNotAllowedTag.SKIP_BODY,action);      
       
    	result = context.getOutput();
    	
    	action = myTag.doEndTag();
    	assertEquals("EVAL_PAGE", SpanIfNotAllowedTag.EVAL_PAGE, action);
    	result = context.getOutput();
	    assertNotNull(result);	    
		assertEquals("Should have text we put in", TEXT, result);
    } 

    public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { SpanIfNotAllowedTagTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
    }
 
    
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		// A new TestSuite has no test cases, so this condition is always true. The test list
		// therefore always comes from getSpecificTestMethods, whether or not test_type is set.
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(SpanIfNotAllowedTagTest.class);
		}
		
		// Wrapping the suite in BaseTestSetup and keeping it in the static field is what gives
		// each test method its session store.
		setup = new BaseTestSetup(newSuite);
	
		return setup;
	}

}
