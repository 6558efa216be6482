/*
 * Fakes a WebPath Express style XML service over HTTP for tests, so code that calls it gets fixed
 * answers. startServer starts the base HTTP server, makes this object its request processor,
 * publishes host and port as WEBPATHSEARCH_HOST and WEBPATHSEARCH_PORT, and creates empty stores.
 * Only after that can tests add search results, a browse tree, themes and spotlights; calling
 * those methods earlier hits null collections. processRequest picks a response builder by the
 * reqType parameter, and each builder reads the stores to produce XML. headingToHeadingNumberMap
 * is shared by all of them: browse, theme, search-by-number and the catalogue URLs all read the
 * numbers it hands out.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBaseWebPathElement;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestWebPathBranchElement;
import com.lanvalix.fsc.destiny.util.TestWebPathHeadingElement;
import com.lanvalix.fsc.destiny.util.TestWebPathParentElement;
import com.lanvalix.fsc.destiny.util.TestWebPathResultElement;
import com.lanvalix.fsc.destiny.util.TestWebPathSpotlightResult;
import com.lanvalix.fsc.destiny.util.TestWebPathThemeResult;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServer;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServerRequest;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServerRequestProcessor;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathBrowseBranch;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathBrowseHeading;
import com.lanvalix.fsc.test.TransientTestObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@TransientTestObject
public class MockWPEServer2 extends TestHttpServer implements TestHttpServerRequestProcessor, ITestWrapper
{
	private static DestinyLogger logger = new DestinyLogger("mockwebpathserver",MockWPEServer2.class);

	/**
	 * Values compared with the reqType query parameter in processRequest; any other value makes
	 * processRequest return null.
	 */
	public static final String	REQUEST_TYPE_BROWSE						= "browse";
	public static final String	REQUEST_TYPE_GET_RESULTS				= "getResults";
	public static final String	REQUEST_TYPE_SPOTLIGHT					= "spotlight";
	public static final String	REQUEST_TYPE_THEME						= "theme";

	/**
	 * processRequest uses String.contains on this value, so a customernumber is accepted when it
	 * is any substring of it, for example "888", and not only the full value.
	 */
	public static final String	CUSTOMER_NUMBER_MOCK					= "8888888";

	/**
	 * Base for heading numbers: a heading gets the map size at insertion plus this, so the first
	 * heading is "100" and the second "101".
	 */
	protected static final int	STARTING_HEADING_NUMBER					= 100;

	/**
	 * Prefix for the catalogue record URL built in addWPEHeadingsToBibMaster, followed by the
	 * heading number right-justified to eight characters with '0' and then "000".
	 */
	protected static final String	BASE_WPE_HEADING_URL	= "http://www.webpathexpress.com/express.dll/856?h=";
	
	/**
	 * Element 0, "All Domains", is the option shown as selected when no filter applies; getResults
	 * sets to null any domainFilter that is not exactly one of these strings.
	 */
	protected static final String[]			DOMAINS							= { "All Domains", ".com", ".org", ".edu", ".gov", ".uk", ".ca", ".net", ".us", ".au", ".mil" };
	/**
	 * Each code is emitted as a GRADEOPTION; the letters E, M and H in a request's gradeMap drive
	 * the grade filter in doWPESearch.
	 */
	protected static final StringStringLookup[]		GRADE_LEVELS					= {
																							new StringStringLookup("EMH","All Grade Levels"),
																							new StringStringLookup("E","Elementary"),
																							new StringStringLookup("EM","Elementary & Middle"),
																							new StringStringLookup("M","Middle"), 
																							new StringStringLookup("MH","Middle & High"),
																							new StringStringLookup("H","High")
																						};

	/**
	 * Stored search results in insertion order; doWPESearch pages over this list, and an error
	 * message on element 0 also turns browse responses into an error.
	 */
	protected List<TestWebPathResultElement> results								= null;
	/**
	 * TreeMap from node oid ("ROOT", "ROOT_ROOT", "ROOT_ROOT_CAT1") to that node's children:
	 * copies of its ancestor chain, branches and headings, kept in the order added.
	 */
	protected Map<String,List<TestBaseWebPathElement>> browseMap						= null;
	/**
	 * Keyed by theme ID; adding a theme whose ID is already present replaces the earlier one.
	 */
	protected Map<Long,TestWebPathThemeResult> themes									= null;
	/**
	 * Keyed by spotlight ID; adding a spotlight whose ID is already present replaces the earlier
	 * one.
	 */
	protected Map<Long,TestWebPathSpotlightResult> spotlights						= null;
	/**
	 * Lower-cased heading text to heading number string; numbers are never removed or reassigned
	 * while the server runs.
	 */
	protected Map<String,String> headingToHeadingNumberMap								= null;
	/**
	 * When null, addResult stores results but skips heading numbering and catalogue record
	 * creation.
	 */
	protected EntityTestSetup setup														= null;
	
	/**
	 * Collections stay null until startServer runs.
	 */
	public MockWPEServer2(EntityTestSetup setup)
	{
		this.setup = setup;
	}

	/**
	 * The port is read only after the base server has started, and all stores are recreated here,
	 * so data added before a restart is lost.
	 */
	public void startServer() throws BaseException
	{
		super.startServer();
		setRequestProcessor(this);
		String hostname = "localhost";
		String port = String.valueOf(getPort());
		// set the WEBPATHSEARCH_HOST and WEBPATHSEARCH_PORT on the destiny server
		if( !EJBHelper.isRunningInAppServer() )
		{
			// Failing to set the remote properties is only printed; the local properties below are
			// still set and the stores still created.
			try
			{
				((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteSetRemoteProperty("WEBPATHSEARCH_HOST",hostname);
				((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteSetRemoteProperty("WEBPATHSEARCH_PORT",port);
			}
			catch(Exception ex)
			{
				System.err.println("Failed to set WPE mock server port on destiny server");
				ex.printStackTrace();
			}
		}
		// set the WEBPATHSEARCH_HOST and WEBPATHSEARCH_PORT on the test server
		System.setProperty("WEBPATHSEARCH_HOST", hostname);
		System.setProperty("WEBPATHSEARCH_PORT", port);
		results							= new ArrayList<TestWebPathResultElement>();
		browseMap						= new TreeMap<String, List<TestBaseWebPathElement>>();
		themes							= new HashMap<Long,TestWebPathThemeResult>();
		spotlights						= new HashMap<Long,TestWebPathSpotlightResult>();
		headingToHeadingNumberMap		= new HashMap<String,String>();
	}
	
	/**
	 * Reverses startServer's property settings but leaves the stores untouched; the three method
	 * caches are invalidated so later lookups do not reuse browse, spotlight or theme data built
	 * from this server's replies.
	 */
	public void stopServer()
	{
		super.stopServer();
		if( !EJBHelper.isRunningInAppServer() )
		{
			try
			{
				((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteRemoveRemoteProperty("WEBPATHSEARCH_HOST");
				((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteRemoveRemoteProperty("WEBPATHSEARCH_PORT");
			}
			catch(Exception ex)
			{
				System.err.println("Failed to reset WPE mock server port on destiny server");
				ex.printStackTrace();
			}
		}
		System.clearProperty("WEBPATHSEARCH_HOST");
		System.clearProperty("WEBPATHSEARCH_PORT");
		
		// invalidate any web path related cache entries
		EJBHelper.invalidateMethodCache("WPEBrowseCacheFacadeBean.loadBrowseList");
		EJBHelper.invalidateMethodCache("WPESpotlightCacheFacadeBean.loadSpotlight");
		EJBHelper.invalidateMethodCache("WPEThemeCacheFacadeBean.loadTheme");
	}

	/**
	 * Returns null, meaning no HTTP response, when the customer number is missing or not accepted,
	 * or when any exception is logged (unknown reqType, or a non-numeric tid or sid). Otherwise
	 * the body is the XML prolog followed by the builder's output.
	 */
	public byte[] processRequest(TestHttpServerRequest request)
	{
		byte[] result = null;
		StringBuilder cmdResponse = new StringBuilder();
		String reqType = request.getParameterValue("reqType");
		String customernumber = request.getParameterValue("customernumber"); 
		if( customernumber != null && CUSTOMER_NUMBER_MOCK.contains(customernumber) )
		{
			cmdResponse.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			String results = null;
			try
			{
				if (REQUEST_TYPE_GET_RESULTS.equals(reqType))
				{
					results = getResults(request);
				}
				else if(REQUEST_TYPE_BROWSE.equals(reqType))
				{
					results = getBrowseResults(request);
				}
				else if(REQUEST_TYPE_SPOTLIGHT.equals(reqType))
				{
					results = getSpotlightResults(request);
				}
				else if(REQUEST_TYPE_THEME.equals(reqType))
				{
					results = getThemeResults(request);
				}
				else
				{
					throw new BaseException("Request type '" + reqType + "' is not supported by this service.");
				}
				if (results != null)
				{
					// An error result replaces the prolog, so the body holds only the
					// ERROR_MESSAGE element.
					if(results.startsWith("<ERROR_MESSAGE>"))
					{
						cmdResponse = new StringBuilder();
						// erase cmd response if the results contains the error message			
						cmdResponse.append(results);
					}
					else
					{
						cmdResponse.append(results);					
					}
				}
				if (cmdResponse.length() > 0)
				{
					// The body is encoded as ISO-8859-1 to match the encoding named in the prolog.
					result = TestHttpServer.wrapInHttpOKResponse(cmdResponse.toString().getBytes("ISO_8859-1"), null);
				}
			}
			catch(Exception ex)
			{
				logger.error("Cannot process mock WPE request '" + request.getQuery() + "'", ex);
			}
		}
		return result;
	}

	/**
	 * Lower-cases the argument because keys are stored lower-cased; returns null for a heading
	 * that was never numbered.
	 */
	public String getHeadingNumber(String heading)
	{
		return headingToHeadingNumberMap.get(heading.toLowerCase());
	}
	
	/**
	 * Requires startServer first, because themes is null until then.
	 */
	public void addTheme(TestWebPathThemeResult theme)
	{
		themes.put(theme.getThemeID(),theme);
	}
	
	/**
	 * Requires startServer first, because spotlights is null until then.
	 */
	public void addSpotlight(TestWebPathSpotlightResult spotlight)
	{
		spotlights.put(spotlight.getSpotlightID(),spotlight);
	}
	
	// generate the THEME xml into the output
	protected String getThemeResults(TestHttpServerRequest request)
	{
		// A blank tid selects the root theme. An unknown ID yields an empty string, so the
		// response holds only the prolog.
		String themeIDParam = request.getParameterValue("tid");
		StringBuilder result = new StringBuilder();
		Long themeID = null;
		if (StringHelper.isEmptyOrWhitespace(themeIDParam))
		{
			themeID = TestWebPathThemeResult.THEME_ROOT_THEME_ID;
		}
		else
		{
			themeID = new Long(themeIDParam);
		}
		TestWebPathThemeResult theme = themes.get(themeID);
		if(theme != null)
		{
			if( theme.getErrorMessage() != null )
			{
				result.append("<ERROR_MESSAGE>").append(theme.getErrorMessage()).append("</ERROR_MESSAGE>\r\n");
			}
			else
			{
				result.append("<WPEDOC>\r\n");
				result.append(generateXMLForTheme(theme));
				result.append("</WPEDOC>\r\n");
			}
		}
		return result.toString();
	}
	
	/**
	 * Writes TID, the optional PREVTID and NEXTTID, then all branches and then all headings. Each
	 * heading gets its number from the shared map, which is null for headings never registered
	 * there.
	 */
	protected String generateXMLForTheme(TestWebPathThemeResult theme)
	{
		StringBuilder result = new StringBuilder();
		if(theme != null)
		{
			result.append("<TID>").append(theme.getThemeID()).append("</TID>\r\n");
			if(theme.getPrevThemeID() != null)
			{
				result.append("<PREVTID>").append(theme.getPrevThemeID()).append("</PREVTID>\r\n");
			}
			if(theme.getNextThemeID() != null)
			{
				result.append("<NEXTTID>").append(theme.getNextThemeID()).append("</NEXTTID>\r\n");
			}
			List<WebPathBrowseBranch> branchList = theme.getWebPathBranchElements();
			for (WebPathBrowseBranch branch : branchList)
			{
				TestWebPathBranchElement testBranch = new TestWebPathBranchElement(branch);
				result.append(testBranch.toBrowseXML());
			}
			List<WebPathBrowseHeading> headingList = theme.getWebPathHeadingElements();
			for (WebPathBrowseHeading heading : headingList)
			{
				TestWebPathHeadingElement testHeading = new TestWebPathHeadingElement(heading);
				// headings carry the number registered for them in the heading map
				String token = heading.getHeading().toLowerCase();
				testHeading.setHeadingNumber(headingToHeadingNumberMap.get(token));
				result.append(testHeading.toBrowseXML());
			}
		}
		return result.toString();
	}
	
	// generate the SPOTLIGHT xml into the output
	protected String getSpotlightResults(TestHttpServerRequest request)
	{
		// Same flow as getThemeResults: a blank sid selects the default spotlight, and an unknown
		// ID yields an empty body after the prolog.
		String spotlightIDParam = request.getParameterValue("sid");
		StringBuilder result = new StringBuilder();
		Long spotlightID = null;	
		if (StringHelper.isEmptyOrWhitespace(spotlightIDParam))
		{
			spotlightID = TestWebPathSpotlightResult.DEFAULT_SPOTLIGHT_ID;
		}
		else
		{
			spotlightID = new Long(spotlightIDParam);
		}
		TestWebPathSpotlightResult spotlight = spotlights.get(spotlightID);
		if(spotlight != null)
		{
			if( spotlight.getErrorMessage() != null )
			{
				result.append("<ERROR_MESSAGE>").append(spotlight.getErrorMessage()).append("</ERROR_MESSAGE>\r\n");
			}
			else
			{
				result.append("<WPEDOC>\r\n");
				result.append(generateXMLForSpotlight(spotlight));
				result.append("</WPEDOC>\r\n");
			}
		}
		return result.toString();
	}
	
	/**
	 * Only the SID element is written for a spotlight.
	 */
	protected String generateXMLForSpotlight(TestWebPathSpotlightResult spotlight)
	{
		StringBuilder result = new StringBuilder();
		if(spotlight != null)
		{
			result.append("<SID>").append(spotlight.getSpotlightID()).append("</SID>\r\n");
		}
		return result.toString();
	}
	
	// example:
	//
	// String[] tree = { "ROOT>CATEGORY1>CATEGORY2>CATEGORY3>Heading",
	//					 "ROOT>CATEGORY1>CATEGORY2>CATEGORYA>Heading2"
	//					};
	//
	// 
	public void generateBrowseTree(String[] tree) throws Exception
	{
		// Trace for "ROOT>CAT1>Heading": under node ROOT it adds branch ROOT_ROOT (level 1). Under
		// ROOT_ROOT it adds parent ROOT_ROOT and branch ROOT_ROOT_CAT1 (level 2). Under
		// ROOT_ROOT_CAT1 it adds both parents and the heading (level 3). The first token is itself
		// a branch under ROOT.
		for (int index=0; index < tree.length; index++)
		{
			String[] tokens = tree[index].split(">");
			// Each path starts at ROOT, the same key getBrowseResults uses when catOID is absent.
			String currentNode = "ROOT";
			List<TestWebPathParentElement> parentList = new ArrayList<TestWebPathParentElement>();
			for (int i=0; i < tokens.length; i++)
			{
				String token = tokens[i].trim();
				// A node's list is created on first visit, so every node on a path gets an entry
				// even if it ends up holding only parents.
				List<TestBaseWebPathElement> oidList = browseMap.get(currentNode);
				if (oidList == null)
				{
					oidList = new ArrayList<TestBaseWebPathElement>();
					browseMap.put(currentNode, oidList);
				}
				if (parentList.size() > 0)
				{
					// All-or-nothing: if any ancestor of the chain is already in the list, none
					// are added. This keeps a second path through the same node from repeating its
					// ancestors.
					if (!browseListContainsAnyParent(oidList,parentList))
					{
						oidList.addAll(parentList);
					}
				}
				// Only the last token becomes a heading. Headings are appended without a duplicate
				// check, so listing the same path twice gives two heading entries.
				if (i == tokens.length - 1)
				{
					TestWebPathHeadingElement heading = new TestWebPathHeadingElement();
					heading.setLevel(i+1);
					heading.setHeading(token);
					// New headings are numbered through the same routine as addResult, so browse,
					// theme and search responses agree on a heading's number.
					if (!headingToHeadingNumberMap.containsKey(token.toLowerCase()))
					{
						List<String> hlist = new ArrayList<String>();
						hlist.add(token.toLowerCase());
						buildHeadingsToHeadingNumberMap(hlist);
					}
					heading.setHeadingNumber(headingToHeadingNumberMap.get(token.toLowerCase()));
					oidList.add(heading);
				}
				else
				{
					TestWebPathBranchElement branch	 = new TestWebPathBranchElement();
					branch.setData(token);
					branch.setLevel(i+1);
					// The oid is the node path plus the upper-cased token, so tokens that differ
					// only in case share one node. The branch keeps the spelling of the first
					// token seen.
					branch.setOid(currentNode + "_" + token.toUpperCase());
					if (!browseListContainsBranch(oidList,branch))
					{
						oidList.add(branch);
					}
					TestWebPathParentElement parent = new TestWebPathParentElement();
					parent.setData(branch.getData());
					parent.setLevel(branch.getLevel());
					parent.setOid(branch.getOid());
					parentList.add(parent);
				}
				// Descends into the node just created or found; this key must match the oid built
				// above for children to attach to it.
				currentNode = currentNode + '_' + token.toUpperCase();
			}
		}
	}
	
	/**
	 * Compares only TestWebPathParentElement entries of l, by oid, against every element of
	 * parentList; branches and headings in l are ignored.
	 */
	@SuppressWarnings("unchecked")
	protected boolean browseListContainsAnyParent(List<TestBaseWebPathElement> l, List<TestWebPathParentElement> parentList)
	{
		boolean result = false;
		for (Iterator<TestBaseWebPathElement> iter = l.iterator(); iter.hasNext();)
		{
			TestBaseWebPathElement e = iter.next();
			if (e instanceof TestWebPathParentElement)
			{
				for (Iterator<TestWebPathParentElement> parentIter=parentList.iterator(); parentIter.hasNext();)
				{
					TestWebPathParentElement parent = parentIter.next();				
					if ( ((TestWebPathParentElement)e).getOid().equals(parent.getOid()) )
					{							
						result = true;
						break;
					}
				}
				if (result)
				{
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches only TestWebPathBranchElement entries, by oid; returns false for an empty list.
	 */
	@SuppressWarnings("unchecked")
	protected boolean browseListContainsBranch(List<TestBaseWebPathElement> l, TestWebPathBranchElement branch)
	{
		boolean result = false;
		for (Iterator<TestBaseWebPathElement> iter = l.iterator(); iter.hasNext();)
		{
			TestBaseWebPathElement e = iter.next();
			if (e instanceof TestWebPathBranchElement)
			{
				if ( ((TestWebPathBranchElement)e).getOid().equals(branch.getOid()) )
				{
					result = true;
					break;
				}
			}
		}			
		return result;
	}

	/**
	 * Returns an error document whenever the first stored result carries an error message,
	 * whatever catOID was asked for. An unknown catOID still yields a WPEDOC with HEADINGTOTAL 0
	 * and no elements.
	 */
	protected String getBrowseResults(TestHttpServerRequest request)
	{
		String catOID = request.getParameterValue("catOID");
		StringBuilder result = new StringBuilder();
		if (results != null && results.size() > 0 && results.get(0).getErrorMessage() != null)
		{
			result.append("<ERROR_MESSAGE>").append(results.get(0).getErrorMessage()).append("</ERROR_MESSAGE>\r\n");
		}
		else
		{
			if (catOID == null)
			{
				catOID = "ROOT";
			}
			List<TestBaseWebPathElement> l = browseMap.get(catOID);
			int headingTotal = 0;
			if (l != null)
			{
				for (int index=0; index < l.size(); index++)
				{
					TestBaseWebPathElement element = l.get(index);
					if (element instanceof TestWebPathHeadingElement)
					{
						// Only headings are counted; branches and parents do not add to
						// HEADINGTOTAL, and CATEGORYTOTAL is always written as 0.
						headingTotal++;
					}
				}
			}
			result.append("<WPEDOC>\r\n");
			result.append("<HEADINGTOTAL>").append(headingTotal).append("</HEADINGTOTAL>\r\n");
			result.append("<CATEGORYTOTAL>0</CATEGORYTOTAL>\r\n");
			result.append(generateXMLForBrowse(l));
			result.append("</WPEDOC>\r\n");
		}
		return result.toString();
	}

	/**
	 * Concatenates each element's own browse XML in list order; a null list yields an empty
	 * string.
	 */
	@SuppressWarnings("unchecked")
	protected String generateXMLForBrowse(List<TestBaseWebPathElement> l)
	{
		StringBuilder result = new StringBuilder();
		if (l != null)
		{
			for (Iterator<TestBaseWebPathElement> iter=l.iterator(); iter.hasNext();)
			{
				TestBaseWebPathElement e = iter.next();
				result.append(e.toBrowseXML());
			}
		}
		return result.toString();
	}
	
	/**
	 * Requires startServer first. Numbering must run before addWPEHeadingsToBibMaster, which reads
	 * the number to build the record URL.
	 */
	public void addResult(TestWebPathResultElement result) throws Exception
	{
		results.add(result);
		if(setup != null)
		{
			buildHeadingsToHeadingNumberMap(result.getHeadings());
			addWPEHeadingsToBibMaster(result.getHeadings());
		}
	}
	
	/**
	 * The parameter hides the field of the same name; each element goes through addResult, so it
	 * is numbered and catalogued the same way.
	 */
	public void addResults(List<TestWebPathResultElement> results) throws Exception
	{
		for (int index=0; index < results.size(); index++)
		{
			addResult(results.get(index));
		}
	}
	
	/**
	 * Keeps existing numbers and assigns map size plus 100 to new ones. Starting empty,
	 * ["Cats","dogs","CATS"] gives cats=100 and dogs=101, and the third is skipped as already
	 * present.
	 */
	protected void buildHeadingsToHeadingNumberMap(List<String> headings) throws Exception
	{
		Iterator<String> headingIter = headings.iterator();
		while(headingIter.hasNext())
		{
			String heading = headingIter.next();
			heading = new String(heading.toLowerCase());
			if(!headingToHeadingNumberMap.containsKey(heading))
			{
				headingToHeadingNumberMap.put(heading,String.valueOf(headingToHeadingNumberMap.size() + STARTING_HEADING_NUMBER));
			}
		}
	}
	
	/**
	 * Looks up catalogue records by title and collection type 3, so a heading that already has one
	 * is left alone. Otherwise it creates a record through setup and writes the heading URL into
	 * its ElectronicResource column.
	 */
	protected void addWPEHeadingsToBibMaster(List<String> headings) throws Exception
	{
		Iterator<String> headingIter = headings.iterator();
		while(headingIter.hasNext())
		{
			String heading = headingIter.next();
			String headingLower = new String(heading.toLowerCase());
			String title = "WebPath Express Results on \"" + heading + "\"";
			
			Collection c = BibMaster.findByTitleAndCollectionType(title, 3);
			if (c.size() == 0)
			{
				TestBib bib = TestBib.createWPE();
				bib.setTitle(title);
				bib.subject = heading;
				setup.add(bib);
				
				BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
				
				String headingNumber = headingToHeadingNumberMap.get(headingLower);
				String headingNumberStr = StringHelper.rightJustify(headingNumber, 8, '0');
				String url = BASE_WPE_HEADING_URL + headingNumberStr + "000";				
				// The update runs on setup's connection; the BibID comes from the BibMaster record
				// just looked up.
				DbUtil.executeUpdate(setup.getConnection(),"UPDATE BibMaster SET ElectronicResource = '" + url + "' WHERE BibID = " + bm.getBibID());
			}			
		}
	}
	
	// construct the xml results
	protected String getResults(TestHttpServerRequest request)
	{
		String searchText = request.getParameterValue("searchText");
		String firstRec = request.getParameterValue("firstRec");
		String numRecs = request.getParameterValue("numRecs");
		request.getParameterValue("provideSuggestions");
		String gradeMap = request.getParameterValue("gradeMap");
		String domainFilter = request.getParameterValue("domainFilter");
		request.getParameterValue("vDestiny");
		String headingNumber = request.getParameterValue("headingNumber");

		StringBuilder result = new StringBuilder();
	
		// look up the heading number if we didn't specifically pass a searchText
		if( searchText == null && headingNumber != null)
		{
			// The literal text "null" produces a document with only FIRSTHIT 0. searchText stays
			// null, so the search block below is skipped.
			if( headingNumber.equals("null") )
			{
				result.append("<WPEDOC>\r\n");
				result.append("<FIRSTHIT>0</FIRSTHIT>\r\n");
				result.append("</WPEDOC>\r\n");
			}
			else
			{
				// An unknown number leaves searchText null, so the method returns an empty string
				// and the response holds only the prolog.
				searchText = lookupHeading(headingNumber);	
			}
		}
		// massage the searchText
		else
		{
			// remove the %28 and %29 since there is no reason to search for "%28(" or ")%29"
			searchText = StringHelper.replaceAll(searchText,"%28","");
			searchText = StringHelper.replaceAll(searchText,"%29","");
			searchText = StringHelper.replaceAll(searchText,"%20"," ");
			// replace the + with the white space
			searchText = StringHelper.replaceAll(searchText,"+", " ");
			searchText = searchText.trim();
			
			// if we see a search text that comes to us the form of "(xyz)", then take off the
			// enclosing parentheses
			if(StringHelper.startsWith(searchText, "(") && StringHelper.endsWith(searchText, ")"))
			{
				// Only one outer pair is removed. For example, "%28(cats+dogs)%29" becomes
				// "(cats+dogs)", then "(cats dogs)", then "cats dogs".
				searchText = searchText.substring(1,searchText.length()-1);
			}
		}
		if( searchText != null )
		{
			// ignore a domain filter that is not one of the known domains
			if(!Arrays.asList(DOMAINS).contains(domainFilter))			
			{
				// A null filter later counts as All Domains, both for matching and for the
				// selected option.
				domainFilter = null;
			}
			List<TestWebPathResultElement> resultList = doWPESearch(searchText, gradeMap, domainFilter, firstRec, numRecs);
			result.append("<WPEDOC>\r\n");
			result.append("<HITSRETURNED>").append(resultList.size()).append("</HITSRETURNED>\r\n");
			// HITSTOTAL reports the size of every stored result, not the match count. With 10
			// stored and 3 matching, HITSRETURNED is 3 and HITSTOTAL is 10.
			result.append("<HITSTOTAL>").append(resultList.size() > 0 ? results.size():0).append("</HITSTOTAL>\r\n");
			result.append("<HEADINGTEXT>").append(searchText).append("</HEADINGTEXT>\r\n");

			// if the resultList returns anything, then we build the output xml string
			if( resultList.size() > 0 )
			{
				// firstRec is echoed as given; when it is absent, string concatenation writes the
				// text null.
				result.append("<FIRSTHIT>"+firstRec+"</FIRSTHIT>\r\n");
				
				// loop thru our GRADE_LEVELS and see if there is a match.  if there is,
				// then we select that particular grade level
				result.append(buildGradeLevelsForSearchResults(gradeMap));
				result.append(buildDomainOptionsForSearchResults(domainFilter));
				
				// process all the results
				for (int index=0; index < resultList.size(); index++)
				{
					TestWebPathResultElement elem = resultList.get(index);
					// if the result carries an error message, only the error message is returned
					if( elem.getErrorMessage() != null )
					{
						// erase out the actual <WPEDOC> header and just pass the error message
						result = new StringBuilder();
						result.append("<ERROR_MESSAGE>").append(elem.getErrorMessage()).append("</ERROR_MESSAGE>\r\n");
						return result.toString();
					}

					// Text fields go in CDATA sections, and each grade flag is written as 1 or 0.
					result.append("<WS_DETAIL_ENTRY>\r\n");
					result.append("<URL><![CDATA[").append(elem.getUrl()).append("]]></URL>\r\n");
					result.append("<DISPLAYURL><![CDATA[").append(elem.getDisplayURL()).append("]]></DISPLAYURL>\r\n");
					result.append("<TITLE><![CDATA[").append(elem.getTitle()).append("]]></TITLE>\r\n");
					result.append("<GRADEELM><![CDATA[").append(elem.isGradeElementary() ? "1":"0").append("]]></GRADEELM>\r\n");
					result.append("<GRADEMID><![CDATA[").append(elem.isGradeMiddle() ? "1":"0").append("]]></GRADEMID>\r\n");
					result.append("<GRADEHIG><![CDATA[").append(elem.isGradeHigh() ? "1":"0").append("]]></GRADEHIG>\r\n");
					result.append("<DESCRIPTION><![CDATA[").append(elem.getDescription()).append("]]></DESCRIPTION>\r\n");
					result.append("<TOPLEVELDOMAIN><![CDATA[").append(elem.getTopLevelDomain()).append("]]></TOPLEVELDOMAIN>\r\n");
					// generate HEADING tags for each Heading of the result
					for(Iterator<String> headingIter=elem.getHeadings().iterator(); headingIter.hasNext();)
					{
						String heading = headingIter.next();
						result.append("<HEADING><![CDATA[").append(heading).append("]]></HEADING>\r\n");
					}							
					result.append("</WS_DETAIL_ENTRY>\r\n");
				}
			}
			// if we have an empty array, then we just return FIRSTHIT 0
			else
			{
				result.append("<FIRSTHIT>0</FIRSTHIT>\r\n");
			}
			result.append("</WPEDOC>\r\n");
		}
		return result.toString();
	}
	
	/**
	 * Reverse lookup by linear scan that returns the lower-cased heading, or null. Numbers come
	 * from an increasing counter with no removals, so at most one key matches.
	 */
	protected String lookupHeading(String headingNumber)
	{
		String result = null;
		for(Iterator<String> headingIter = headingToHeadingNumberMap.keySet().iterator();headingIter.hasNext();)
		{
			String heading = headingIter.next();
			if(headingToHeadingNumberMap.get(heading).equals(headingNumber))
			{
				result = heading;
				break;
			}
		}		
		return result;
	}
	
	/**
	 * Pages first and filters second: it takes up to numRecs stored results starting at firstRec
	 * (1-based, default 1 and 25), then keeps those that pass all three checks. With 30 stored,
	 * firstRec 26 and numRecs 25 it examines indexes 25 to 29. A firstRec past the end gives a
	 * negative limit and an empty list.
	 */
	@SuppressWarnings("unchecked")
	protected List doWPESearch(String searchText, String gradeMap, String domainFilter, String firstRec, String numRecs)
	{
		boolean limitToElem = false;
		boolean limitToMid = false;
		boolean limitToHigh = false;		
		int startingRec = 1;
		int numberOfRecords = 25;
		int recordOffset = 0;
		
		// massage the first record
		if(firstRec != null)
		{
			startingRec = Integer.parseInt(firstRec);
			recordOffset = startingRec-1;
		}
		
		// massage the num recs
		if(numRecs != null)
		{
			numberOfRecords = Integer.parseInt(numRecs);
		}
		
		// if gradeMap is null, then we assume all grades
		if(gradeMap != null)
		{
			limitToElem = StringHelper.contains(gradeMap,"E");
			limitToMid = StringHelper.contains(gradeMap,"M");
			limitToHigh = StringHelper.contains(gradeMap,"H");
		}
		
		ArrayList<TestWebPathResultElement> results = new ArrayList<TestWebPathResultElement>();
		
		// arrayLimit is the amount of records remaining after the offset, capped at numberOfRecords
		int arrayLimit = this.results.size()-recordOffset;
		
		if(arrayLimit > numberOfRecords)
		{
			arrayLimit = numberOfRecords;
		}
		
		// we start at "firstRec" and then loop until "arrayLimit"
		for(int index=0; index < arrayLimit; index++)
		{
			TestWebPathResultElement elem = this.results.get(index+recordOffset);
			
			boolean searchTextFound = false;
			boolean domainFound = false;
			boolean gradeFound = false;
			
			// for multiple search criteria (space delimited), we break up
			// the string by spaces which gets stored in the searchList array
			String[] searchList = searchText.split(" ");
			
			// now that we have each search term, we go through each 
			for( int x = 0; x < searchList.length; x++)
			{
				String checkText = searchList[x];
				if(StringHelper.contains(elem.getDescription(),checkText,false) || 
						StringHelper.contains(elem.getTitle(),checkText,false) ||
						StringHelper.contains(elem.getHeadingString(), checkText, false))
				{
					searchTextFound = true;
					break;
				}
			}
			
			// check if the domain filter is set to All Domains or if the element's TopLevelDomain
			// equals the domainFilter
			if(domainFilter == null || 
					// all domains is the default
					elem.getTopLevelDomain().equalsIgnoreCase(domainFilter) ||
					domainFilter.equalsIgnoreCase("All Domains"))
			{
				domainFound = true;
			}
			// A non-null gradeMap keeps a result only if one of its grade flags matches a letter
			// in the map; for example, "EM" accepts elementary or middle results.
			if(gradeMap == null ||
					(elem.isGradeElementary() && limitToElem) || 
					(elem.isGradeMiddle() && limitToMid) ||
					(elem.isGradeHigh() && limitToHigh))
			{
				gradeFound = true;
			}
			if(searchTextFound && domainFound && gradeFound)
			{
				results.add(elem);
			}
		}
		return results;
	}
	
	/**
	 * Emits every domain in DOMAINS order and marks the one equal to the filter, ignoring case; a
	 * null filter selects All Domains.
	 */
	protected String buildDomainOptionsForSearchResults(String domainFilter)
	{
		StringBuilder result = new StringBuilder();
		// default domain option is All Domains
		if(domainFilter == null)
		{
			domainFilter = DOMAINS[0];
		}
		
		for (int index=0; index < DOMAINS.length; index++)
		{
			result.append("<DOMAINOPTION>\r\n");
			result.append("<DOMAIN><![CDATA[").append(DOMAINS[index]).append("]]></DOMAIN>\r\n");
			if(DOMAINS[index].equalsIgnoreCase(domainFilter))
			{
				result.append("<SELECTED><![CDATA[1]]></SELECTED>\r\n");
			}			
			result.append("</DOMAINOPTION>\r\n");
		}
		
		return result.toString();
	}
	
	/**
	 * Marks a grade option only when its code equals gradeMap ignoring case, so a null or unlisted
	 * gradeMap leaves none selected.
	 */
	protected String buildGradeLevelsForSearchResults(String gradeMap)
	{
		StringBuilder result = new StringBuilder();
		
		for (int index=0; index < GRADE_LEVELS.length; index++)
		{
			result.append("<GRADEOPTION>\r\n");
			result.append("<GRADEMAP><![CDATA[").append(GRADE_LEVELS[index].getStringCode()).append("]]></GRADEMAP>\r\n");
			result.append("<DESCRIPTION><![CDATA[").append(GRADE_LEVELS[index].getStringDesc()).append("]]></DESCRIPTION>\r\n");
			if(GRADE_LEVELS[index].getStringCode().equalsIgnoreCase(gradeMap))
			{
				result.append("<SELECTED><![CDATA[1]]></SELECTED>\r\n");
			}			
			result.append("</GRADEOPTION>\r\n");
		}		
		return result.toString();
	}
	
	/* **************************************************
	 * Begin methods to support ITestWrapper 
	 ****************************************************/
	public void add(Long siteID, Connection conn) throws Exception
	{
		// ITestWrapper hook: starts the server and ignores both arguments.
		startServer();
	}
	
	/**
	 * Shutdown failures are logged, not thrown, so the cleanup of other test objects can continue.
	 */
	public void remove()
	{
		try
		{
			stopServer();
		}
		catch(Exception ex)
		{
			logger.error("Error shutting down mock server",ex);
		}
	}
	
	/**
	 * Nothing to reload; all state lives in memory in this object.
	 */
	public void reloadFromEntity() throws Exception
	{
		
	}
	
	public String getCleanupName()
	{
		return "MockWPEServer";
	}
	
	public boolean isDistrictObject()
	{
		return true;
	}

}
