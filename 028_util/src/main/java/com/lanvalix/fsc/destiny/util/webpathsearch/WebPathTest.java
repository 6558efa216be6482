/*
 * Tests the WebPath parsing and search classes in two ways. Some tests feed fixed XML strings
 * straight into WebPathResult.parse and WebPathBrowse.parse and check each parsed field. Others
 * call WebPathSearch against a MockWPEServer, which setUp starts and tearDown stops around every
 * test. The spotlight and theme tests rebuild the expected request URL from the mock host and port
 * read through the UtilTestFacade and compare it exactly, so query parameter order is checked too.
 * A round trip through toXML and parse checks that serialising and reparsing keeps element fields,
 * and suite decides which tests run and wraps them in a UtilTestSetup.
 */
package com.lanvalix.fsc.destiny.util.webpathsearch;

import com.lanvalix.fsc.common.StringURLValue;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.MockWPEServer;
import com.lanvalix.fsc.destiny.util.TestWebPathResultElement;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.scraper.WebPathXMLEntry;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * setUp runs before every test method, so each test works with a newly started mock server and a
 * freshly read host string. Commands a test registers on that server are gone when tearDown stops
 * it.
 */
public class WebPathTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE="UNIT";
	public final boolean runLiveTests = true;

	/**
	 * Created and started in setUp and stopped in tearDown. tearDown calls stopServer only when
	 * this is non-null.
	 */
	private MockWPEServer server = null;
	private String mockHost = null;
	
	/**
	 * Calls the parent setup first, then starts the mock server, then reads host and port. Host
	 * and port are two separate remote properties, each fetched through its own facade lookup and
	 * joined with a colon.
	 */
	@Override
	public void setUp() throws Exception{
		super.setUp();
		//start mock HTTP server
		server = new MockWPEServer();
		// Started here so it is already running when any test body issues a WebPathSearch request.
		// The tests that only parse fixed strings never contact it.
		server.startServer();
		//host and port the mock server is reached at
		mockHost = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("WEBPATHSEARCH_HOST");
		// Appends ":" and the port to the host read above. Both values are used as returned, so a
		// null host would make the string begin with "null" through ordinary string concatenation.
		mockHost = mockHost + ":" + ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("WEBPATHSEARCH_PORT");
	}
	
	/**
	 * Runs the parent teardown first and then stops the mock server if one was created, so the
	 * next test's setUp starts from a stopped server.
	 */
	@Override
	public void tearDown() throws Exception{
		super.tearDown();
		
		//stop the mock server
		if(server!=null)
			server.stopServer();
	}
							
	/**
	 * Browse fixture with totals of 7 headings and 2 categories. It has two WPE_PARENT entries
	 * (the first has no PARENTOID; the second points to the first's OID 621), four WPE_BRANCH
	 * entries and three WPE_HEADING entries at levels 2, 3 and 4. Only the German branch carries
	 * an IMAGEFILENAME, written as plain text rather than CDATA and with no line break after it.
	 * testWebPathBrowseParse asserts each of these values, so any change here needs the matching
	 * assertion changed.
	 */
	public static final String TEST_VALID_WP_XML_BROWSE = 
	"<WPEDOC>\r\n" +
	"    <HEADINGTOTAL>7</HEADINGTOTAL>\r\n" +
	"    <CATEGORYTOTAL>2</CATEGORYTOTAL>\r\n" +
	"    <WPE_PARENT>\r\n" +
	"    <OID><![CDATA[621]]></OID>\r\n" +
	"    <DATA><![CDATA[Education]]></DATA>\r\n" +
	"    <LEVEL><![CDATA[1]]></LEVEL>\r\n" +
	"    <ACTIVE><![CDATA[1]]></ACTIVE>\r\n" +
	"    </WPE_PARENT>\r\n" + 
	"    <WPE_PARENT>\r\n" +
	"    <OID><![CDATA[625]]></OID>\r\n" +
	"    <PARENTOID><![CDATA[621]]></PARENTOID>\r\n" +
	"    <DATA><![CDATA[Fred]]></DATA>\r\n" +
	"    <LEVEL><![CDATA[2]]></LEVEL>\r\n" +
	"    <ACTIVE><![CDATA[1]]></ACTIVE>\r\n" +
	"    </WPE_PARENT>\r\n" +
	"  <WPE_BRANCH>\r\n" +
	"  <OID><![CDATA[340]]></OID>\r\n" +
	"  <DATA><![CDATA[French]]></DATA>\r\n" +
	"  <LEVEL><![CDATA[2]]></LEVEL>\r\n" +
	"  </WPE_BRANCH>\r\n" +
	"  \r\n" +
	"  <WPE_BRANCH>\r\n" +
	"  <OID><![CDATA[339]]></OID>\r\n" +
	"  <DATA><![CDATA[German]]></DATA>\r\n" +
	"  <LEVEL><![CDATA[2]]></LEVEL>\r\n" +
	"  <IMAGEFILENAME>boojun.jpg</IMAGEFILENAME>" +
	"  </WPE_BRANCH>\r\n" +
	"  \r\n" +
	"  <WPE_BRANCH>\r\n" +
	"  <OID><![CDATA[715]]></OID>\r\n" +
	"  <DATA><![CDATA[Italian]]></DATA>\r\n" +
	"  <LEVEL><![CDATA[2]]></LEVEL>\r\n" +
	"  </WPE_BRANCH>\r\n" +
	"  \r\n" +
	"  <WPE_BRANCH>\r\n" +
	"  <OID><![CDATA[342]]></OID>\r\n" +
	"  <DATA><![CDATA[Latin]]></DATA>\r\n" +
	"  <LEVEL><![CDATA[2]]></LEVEL>\r\n" +
	"  </WPE_BRANCH>\r\n" +
	"    <WPE_HEADING>\r\n" +
	"        <HEADINGNUMBER><![CDATA[7025]]></HEADINGNUMBER>\r\n" +
	"        <HEADING><![CDATA[Academic achievement]]></HEADING>\r\n" +
	"        <LEVEL><![CDATA[2]]></LEVEL>\r\n" +
	"        <IMAGEFILENAME><![CDATA[7025.gif]]></IMAGEFILENAME>\r\n" + 
	"    </WPE_HEADING>\r\n" +
	"    <WPE_HEADING>\r\n" +
	"        <HEADINGNUMBER><![CDATA[7038]]></HEADINGNUMBER>\r\n" +
	"        <HEADING><![CDATA[Active learning]]></HEADING>\r\n" +
	"        <LEVEL><![CDATA[3]]></LEVEL>\r\n" +
	"        <IMAGEFILENAME><![CDATA[7038.gif]]></IMAGEFILENAME>\r\n" +
	"    </WPE_HEADING>\r\n" +
	"    <WPE_HEADING>\r\n" +
	"        <HEADINGNUMBER><![CDATA[7211]]></HEADINGNUMBER>\r\n" +
	"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
	"        <LEVEL><![CDATA[4]]></LEVEL>\r\n" +
	"        <IMAGEFILENAME><![CDATA[7211.gif]]></IMAGEFILENAME>\r\n" +
	"    </WPE_HEADING>\r\n" +
	"</WPEDOC>\r\n" ;

	/**
	 * Search-result fixture: first hit 1, 2 hits returned and 4 in total, yet it holds four
	 * WS_DETAIL_ENTRY blocks. It also has six GRADEOPTION blocks with only E selected and eleven
	 * DOMAINOPTION blocks with only the first selected. The display URLs come in three shapes:
	 * scheme and host with a path, scheme with a bare host, and host with a path but no scheme.
	 * Together they cover each branch of display-URL truncation.
	 */
	public static final String TEST_VALID_WP_XML_RESULTS = 
		"<WPEDOC>\r\n" + 
		"    <GRADELEVELDESC><![CDATA[ELEMENTARY]]></GRADELEVELDESC>\r\n" +
		"    <FIRSTHIT>1</FIRSTHIT>\r\n" +
		"    <HITSRETURNED>2</HITSRETURNED>\r\n" +
		"    <HITSTOTAL>4</HITSTOTAL>\r\n" +
		"    <HEADINGTEXT>Art in education</HEADINGTEXT>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[EMH]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[All Grade Levels]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[E]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Elementary]]></DESCRIPTION>\r\n" +
		"       <SELECTED><![CDATA[1]]></SELECTED>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[EM]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Elementary & Middle]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[M]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Middle]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[MH]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Middle & High]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[H]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[High]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[All Domains]]></DOMAIN>\r\n" +
		"       <SELECTED><![CDATA[1]]></SELECTED>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.com]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.org]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.edu]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.gov]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.uk]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.ca]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.net]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.us]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.au]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[.mil]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    \r\n" +
		"    <WS_DETAIL_ENTRY>\r\n" +
		"        <URL><![CDATA[http://www.naea-reston.org/]]></URL>\r\n" +
		"        <DISPLAYURL><![CDATA[http://www.naea-reston.org/index.html]]></DISPLAYURL>\r\n" +
		"        <TOPLEVELDOMAIN><![CDATA[com]]></TOPLEVELDOMAIN>\r\n" +
		"        <TITLE><![CDATA[National Art Education Association]]></TITLE>\r\n" +
		"        <GRADEELM><![CDATA[1]]></GRADEELM>\r\n" +
		"        <GRADEMID><![CDATA[1]]></GRADEMID>\r\n" +
		"        <GRADEHIG><![CDATA[0]]></GRADEHIG>\r\n" +
		"        <DESCRIPTION><![CDATA[The National Art Education Association is made up of over 22,000 educators, from early childhood teachers through college professors, as well as parents, art supply manufacturers, or anyone interested in the state of art education in the United States today. This site gives information about NAEA and links to areas, such as NAEA at a glance, recent news, publications, convention, special programs, membership categories and benefits and also give you an opportunity to take the NAEA survey.]]></DESCRIPTION>\r\n" +
		"        <HEADING><![CDATA[Art]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art--Study and teaching]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Education]]></HEADING>\r\n" +
		"    </WS_DETAIL_ENTRY>\r\n" +
		"    \r\n" +
		"    <WS_DETAIL_ENTRY>\r\n" +
		"        <URL><![CDATA[http://www.noteaccess.com/APPROACHES/ArtEd/History/Logan/Perspective.htm]]></URL>\r\n" +
		"        <DISPLAYURL><![CDATA[http://www.noteaccess.com/APPROACHES/ArtEd/History/Logan/Perspective.html]]></DISPLAYURL>\r\n" +
		"        <TOPLEVELDOMAIN><![CDATA[org]]></TOPLEVELDOMAIN>\r\n" +
		"        <TITLE><![CDATA[A Perspective on Art Education]]></TITLE>\r\n" +
		"        <GRADEELM><![CDATA[0]]></GRADEELM>\r\n" +
		"        <GRADEMID><![CDATA[0]]></GRADEMID>\r\n" +
		"        <GRADEHIG><![CDATA[1]]></GRADEHIG>\r\n" +
		"        <DESCRIPTION><![CDATA[This is a history of Art Education in American Schools.  With tax-supported schools, art has been frequently included as part of the school day.  In the 1930's through the 1950's colleges and schools included art in their curriculum as  &quot;art for art's sake. This perspective in art education begins with the 1880's.  It continues with school arts of the 1920's, the Modernists, war and post war, through the 1940's Psychology and Philosophy for Art Education.  By reading this article, you will see how society and current events influenced perspectives in art education.]]></DESCRIPTION>\r\n" +
		"        <HEADING><![CDATA[Art]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art appreciation]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art--Study and teaching]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Perspective]]></HEADING>\r\n" +
		"    </WS_DETAIL_ENTRY>\r\n" +
		"    \r\n" +
		"    <WS_DETAIL_ENTRY>\r\n" +
		"        <URL><![CDATA[http://www.bob.com/APPROACHES/ArtEd/History/Logan/Perspective.htm]]></URL>\r\n" +
		"        <DISPLAYURL><![CDATA[http://www.bob.com]]></DISPLAYURL>\r\n" +
		"        <TOPLEVELDOMAIN><![CDATA[org]]></TOPLEVELDOMAIN>\r\n" +
		"        <TITLE><![CDATA[A Perspective on Art Education]]></TITLE>\r\n" +
		"        <GRADEELM><![CDATA[0]]></GRADEELM>\r\n" +
		"        <GRADEMID><![CDATA[0]]></GRADEMID>\r\n" +
		"        <GRADEHIG><![CDATA[1]]></GRADEHIG>\r\n" +
		"        <DESCRIPTION><![CDATA[This is a history of Art Education in American Schools.  With tax-supported schools, art has been frequently included as part of the school day.  In the 1930's through the 1950's colleges and schools included art in their curriculum as  &quot;art for art's sake. This perspective in art education begins with the 1880's.  It continues with school arts of the 1920's, the Modernists, war and post war, through the 1940's Psychology and Philosophy for Art Education.  By reading this article, you will see how society and current events influenced perspectives in art education.]]></DESCRIPTION>\r\n" +
		"        <HEADING><![CDATA[Art]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art appreciation]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art--Study and teaching]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Perspective]]></HEADING>\r\n" +
		"    </WS_DETAIL_ENTRY>\r\n" +
		"    \r\n" +
		"    <WS_DETAIL_ENTRY>\r\n" +
		"        <URL><![CDATA[www.bob.com/APPROACHES/ArtEd/History/Logan/Perspective.htm]]></URL>\r\n" +
		"        <DISPLAYURL><![CDATA[www.bob.com]]></DISPLAYURL>\r\n" +
		"        <TOPLEVELDOMAIN><![CDATA[org]]></TOPLEVELDOMAIN>\r\n" +
		"        <TITLE><![CDATA[A Perspective on Art Education]]></TITLE>\r\n" +
		"        <GRADEELM><![CDATA[0]]></GRADEELM>\r\n" +
		"        <GRADEMID><![CDATA[0]]></GRADEMID>\r\n" +
		"        <GRADEHIG><![CDATA[1]]></GRADEHIG>\r\n" +
		"        <DESCRIPTION><![CDATA[This is a history of Art Education in American Schools.  With tax-supported schools, art has been frequently included as part of the school day.  In the 1930's through the 1950's colleges and schools included art in their curriculum as  &quot;art for art's sake. This perspective in art education begins with the 1880's.  It continues with school arts of the 1920's, the Modernists, war and post war, through the 1940's Psychology and Philosophy for Art Education.  By reading this article, you will see how society and current events influenced perspectives in art education.]]></DESCRIPTION>\r\n" +
		"        <HEADING><![CDATA[Art]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art appreciation]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art--Study and teaching]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Perspective]]></HEADING>\r\n" +
		"    </WS_DETAIL_ENTRY>\r\n" +
		"</WPEDOC>\r\n"; 

	/**
	 * No-hit fixture with suggestions. All hit counts are 0, there is no HEADINGTEXT, domain names
	 * have no leading dot, and a SUGGESTIONS block holds three ALTSEARCHTERMS groups of 3, 2 and 1
	 * TERM entries. Here the hit counts follow the option blocks, while TEST_VALID_WP_XML_RESULTS
	 * puts them before; both parse to the expected values.
	 */
	public static final String TEST_VALID_WP_XML_RESULTS_NO_HITS_WITH_SUGGESTIONS =
		"<WPEDOC>\r\n" + 
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[EMH]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[All]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[E]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Elementary]]></DESCRIPTION>\r\n" +
		"       <SELECTED><![CDATA[1]]></SELECTED>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[EM]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Elementary & Middle]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[M]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Middle]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[MH]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Middle & High]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[H]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[High]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[All]]></DOMAIN>\r\n" +
		"       <SELECTED><![CDATA[1]]></SELECTED>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[com]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[org]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[edu]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[gov]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[uk]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[ca]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[net]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[us]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[au]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[mil]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    \r\n" +
		"    <FIRSTHIT>0</FIRSTHIT>\r\n" +
		"    <HITSRETURNED>0</HITSRETURNED>\r\n" +
		"    <HITSTOTAL>0</HITSTOTAL>\r\n" +
		"    <SEARCHPHRASE>jopanise papir foldin</SEARCHPHRASE>\r\n" +
		"    <SUGGESTIONS>\r\n" +
		"       <ALTSEARCHTERMS>\r\n" +
		"          <TERM>japanese</TERM>\r\n" +
		"          <TERM>japonaise</TERM>\r\n" +
		"          <TERM>japonica</TERM>\r\n" +
		"       </ALTSEARCHTERMS>\r\n" +
		"       <ALTSEARCHTERMS>\r\n" +
		"          <TERM>paper</TERM>\r\n" +
		"          <TERM>peppier</TERM>\r\n" +
		"       </ALTSEARCHTERMS>\r\n" +
		"       <ALTSEARCHTERMS>\r\n" +
		"          <TERM>folding</TERM>\r\n" +
		"       </ALTSEARCHTERMS>\r\n" +
		"    </SUGGESTIONS>\r\n" +
		"</WPEDOC>\r\n" ;
	
	/**
	 * Same as the fixture above with the SUGGESTIONS block removed.
	 * testWebPathResultsParse_NoHitsAndNoSuggestions uses it to check that an absent block yields
	 * an empty suggestion list.
	 */
	public static final String TEST_VALID_WP_XML_RESULTS_NO_HITS_NO_SUGGESTIONS =
		"<WPEDOC>\r\n" + 
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[EMH]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[All]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[E]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Elementary]]></DESCRIPTION>\r\n" +
		"       <SELECTED><![CDATA[1]]></SELECTED>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[EM]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Elementary & Middle]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[M]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Middle]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[MH]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[Middle & High]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <GRADEOPTION>\r\n" +
		"       <GRADEMAP><![CDATA[H]]></GRADEMAP>\r\n" +
		"       <DESCRIPTION><![CDATA[High]]></DESCRIPTION>\r\n" +
		"    </GRADEOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[All]]></DOMAIN>\r\n" +
		"       <SELECTED><![CDATA[1]]></SELECTED>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[com]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[org]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[edu]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[gov]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[uk]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[ca]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[net]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[us]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[au]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    <DOMAINOPTION>\r\n" +
		"       <DOMAIN><![CDATA[mil]]></DOMAIN>\r\n" +
		"    </DOMAINOPTION>\r\n" +
		"    \r\n" +
		"    <FIRSTHIT>0</FIRSTHIT>\r\n" +
		"    <HITSRETURNED>0</HITSRETURNED>\r\n" +
		"    <HITSTOTAL>0</HITSTOTAL>\r\n" +
		"    <SEARCHPHRASE>jopanise papir foldin</SEARCHPHRASE>\r\n" +
		"</WPEDOC>\r\n" ;
	
	/**
	 * Variant of the results fixture with no GRADEOPTION, DOMAINOPTION or TOPLEVELDOMAIN elements.
	 * It holds two entries for 2 hits returned out of 4.
	 */
	public static final String TEST_VALID_NO_GRADE_XML_RESULTS = 
		"<WPEDOC>\r\n" + 
		"    <GRADELEVELDESC><![CDATA[ELEMENTARY]]></GRADELEVELDESC>\r\n" +
		"    <FIRSTHIT>1</FIRSTHIT>\r\n" +
		"    <HITSRETURNED>2</HITSRETURNED>\r\n" +
		"    <HITSTOTAL>4</HITSTOTAL>\r\n" +
		"    <HEADINGTEXT>Art in education</HEADINGTEXT>\r\n" +
		"    \r\n" +
		"    <WS_DETAIL_ENTRY>\r\n" +
		"        <URL><![CDATA[http://www.naea-reston.org/]]></URL>\r\n" +
		"        <DISPLAYURL><![CDATA[http://www.naea-reston.org/index.html]]></DISPLAYURL>\r\n" +
		"        <TITLE><![CDATA[National Art Education Association]]></TITLE>\r\n" +
		"        <GRADEELM><![CDATA[1]]></GRADEELM>\r\n" +
		"        <GRADEMID><![CDATA[1]]></GRADEMID>\r\n" +
		"        <GRADEHIG><![CDATA[0]]></GRADEHIG>\r\n" +
		"        <DESCRIPTION><![CDATA[The National Art Education Association is made up of over 22,000 educators, from early childhood teachers through college professors, as well as parents, art supply manufacturers, or anyone interested in the state of art education in the United States today. This site gives information about NAEA and links to areas, such as NAEA at a glance, recent news, publications, convention, special programs, membership categories and benefits and also give you an opportunity to take the NAEA survey.]]></DESCRIPTION>\r\n" +
		"        <HEADING><![CDATA[Art]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art--Study and teaching]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Education]]></HEADING>\r\n" +
		"    </WS_DETAIL_ENTRY>\r\n" +
		"    \r\n" +
		"    <WS_DETAIL_ENTRY>\r\n" +
		"        <URL><![CDATA[http://www.noteaccess.com/APPROACHES/ArtEd/History/Logan/Perspective.htm]]></URL>\r\n" +
		"        <DISPLAYURL><![CDATA[http://www.noteaccess.com/APPROACHES/ArtEd/History/Logan/Perspective.html]]></DISPLAYURL>\r\n" +
		"        <TITLE><![CDATA[A Perspective on Art Education]]></TITLE>\r\n" +
		"        <GRADEELM><![CDATA[0]]></GRADEELM>\r\n" +
		"        <GRADEMID><![CDATA[0]]></GRADEMID>\r\n" +
		"        <GRADEHIG><![CDATA[1]]></GRADEHIG>\r\n" +
		"        <DESCRIPTION><![CDATA[This is a history of Art Education in American Schools.  With tax-supported schools, art has been frequently included as part of the school day.  In the 1930's through the 1950's colleges and schools included art in their curriculum as  &quot;art for art's sake. This perspective in art education begins with the 1880's.  It continues with school arts of the 1920's, the Modernists, war and post war, through the 1940's Psychology and Philosophy for Art Education.  By reading this article, you will see how society and current events influenced perspectives in art education.]]></DESCRIPTION>\r\n" +
		"        <HEADING><![CDATA[Art]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art appreciation]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art--Study and teaching]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Perspective]]></HEADING>\r\n" +
		"    </WS_DETAIL_ENTRY>\r\n" +
		"</WPEDOC>\r\n" ;

	
	/**
	 * The name selects which test method this instance runs, as suite does when it builds the
	 * no-headings test by name.
	 */
	public WebPathTest(String name) {
		super(name);
	}

	public void testWebPathResultsReturnsCorrectlyTruncatedDisplayURL()throws Exception{
		// parse is static and takes the whole XML text. The header numbers checked below come
		// straight from FIRSTHIT, HITSRETURNED, HITSTOTAL and HEADINGTEXT.
		WebPathResult results = WebPathResult.parse(TEST_VALID_WP_XML_RESULTS);
		assertEquals(1, results.getFirstHit());
		assertEquals(2, results.getHitsReturned());
		assertEquals(4, results.getHitsTotal());
		assertEquals("Art in education", results.getHeadingText());
		
		List entries = results.getWebPathResultElements();
		// Four elements, not the HITSRETURNED value of 2: the parsed list has one element for each
		// WS_DETAIL_ENTRY present.
		assertEquals(4, entries.size());
		
		WebPathResultElement element = (WebPathResultElement) entries.get(0);
		assertEquals("http://www.naea-reston.org/", element.getUrl());
		// The display URL here had a page path after the host; only the scheme and host are kept.
		assertEquals("http://www.naea-reston.org", element.getDisplayURL());
		
		element = (WebPathResultElement) entries.get(1);
		assertEquals("http://www.noteaccess.com/APPROACHES/ArtEd/History/Logan/Perspective.htm", element.getUrl());
		assertEquals("http://www.noteaccess.com", element.getDisplayURL());

		element = (WebPathResultElement) entries.get(2);
		assertEquals("http://www.bob.com/APPROACHES/ArtEd/History/Logan/Perspective.htm", element.getUrl());
		// This display URL was already scheme plus host, so truncation leaves it as it was.
		assertEquals("http://www.bob.com", element.getDisplayURL());
		
		element = (WebPathResultElement) entries.get(3);
		assertEquals("www.bob.com/APPROACHES/ArtEd/History/Logan/Perspective.htm", element.getUrl());
		// No scheme: the expected value is the text up to the first slash, with nothing added in
		// front.
		assertEquals("www.bob.com", element.getDisplayURL());
		
		//test the null case
		element = new WebPathResultElement();
		// A newly built element given a null display URL returns null from getDisplayURL instead
		// of throwing, so truncation tolerates null.
		element.setDisplayURL(null);
		assertNull(element.getDisplayURL());
	}
	
	/**
	 * Full field check of the first two parsed entries, followed by a check of every domain
	 * option.
	 */
	public void testWebPathResultsParse()throws Exception{
		WebPathResult results = WebPathResult.parse(TEST_VALID_WP_XML_RESULTS);
		assertEquals(1, results.getFirstHit());
		assertEquals(2, results.getHitsReturned());
		assertEquals(4, results.getHitsTotal());
		assertEquals("Art in education", results.getHeadingText());
		
		List entries = results.getWebPathResultElements();
		assertEquals(4, entries.size());
		
		WebPathResultElement element = (WebPathResultElement) entries.get(0);
		assertEquals("http://www.naea-reston.org/", element.getUrl());
		assertEquals("http://www.naea-reston.org", element.getDisplayURL());
		assertEquals("National Art Education Association", element.getTitle());
		// TOPLEVELDOMAIN is returned exactly as written in the XML, with no dot added.
		assertEquals("com", element.getTopLevelDomain());
		// GRADEELM, GRADEMID and GRADEHIG become booleans: 1 reads as true and 0 as false. This
		// entry is therefore elementary and middle but not high.
		assertTrue(element.isGradeElementary());
		assertTrue(element.isGradeMiddle());
		assertFalse(element.isGradeHigh());
		assertEquals("The National Art Education Association is made up of over 22,000 educators, from early childhood teachers through college professors, as well as parents, art supply manufacturers, or anyone interested in the state of art education in the United States today. This site gives information about NAEA and links to areas, such as NAEA at a glance, recent news, publications, convention, special programs, membership categories and benefits and also give you an opportunity to take the NAEA survey.", element.getDescription());
		List headings = element.getHeadings();
		assertEquals(4, headings.size());
		// getHeadingString joins the HEADING values in document order with a comma and a space, so
		// headings A, B, C, D give "A, B, C, D" with no trailing separator.
		assertEquals("Art, Art in education, Art--Study and teaching, Education", element.getHeadingString());

		element = (WebPathResultElement) entries.get(1);
		assertEquals("http://www.noteaccess.com/APPROACHES/ArtEd/History/Logan/Perspective.htm", element.getUrl());
		assertEquals("http://www.noteaccess.com", element.getDisplayURL());
		assertEquals("A Perspective on Art Education", element.getTitle());
		assertEquals("org", element.getTopLevelDomain());
		assertFalse(element.isGradeElementary());
		assertFalse(element.isGradeMiddle());
		assertTrue(element.isGradeHigh());
		assertEquals("This is a history of Art Education in American Schools.  With tax-supported schools, art has been frequently included as part of the school day.  In the 1930's through the 1950's colleges and schools included art in their curriculum as  &quot;art for art's sake. This perspective in art education begins with the 1880's.  It continues with school arts of the 1920's, the Modernists, war and post war, through the 1940's Psychology and Philosophy for Art Education.  By reading this article, you will see how society and current events influenced perspectives in art education.", element.getDescription());
		headings = element.getHeadings();
		assertEquals(5, headings.size());
		assertEquals("Art, Art appreciation, Art in education, Art--Study and teaching, Perspective", element.getHeadingString());
		
		//test the domain entries
		List domainEntries = results.getWebPathResultDomainElements();
		// Eleven, one per DOMAINOPTION and in document order. The names keep the leading dots this
		// fixture writes.
		assertEquals(11, domainEntries.size());
		
		String[] expected = new String [] {"All Domains", ".com", ".org", ".edu", ".gov", ".uk", ".ca", ".net", ".us", ".au", ".mil"};
		
		for (int i=0; i<expected.length; i++) {
			WebPathResultSelectOptionElement domainElement = (WebPathResultSelectOptionElement) domainEntries.get(i);
			assertEquals(expected[i], domainElement.getOptionName());
			// isSelected returns an Integer, and an option counts as selected when that value is
			// not 0. Only index 0 carries SELECTED 1, so the loop expects true at i == 0 and false
			// elsewhere. Because equals is called on the value, options without SELECTED must come
			// back as a non-null 0.
			assertEquals(i==0, !domainElement.isSelected().equals(Integer.valueOf(0)));
		}
	}
	
	/**
	 * No-hit parse with suggestions. The counts are 0, heading text is absent, and the result list
	 * is empty but not null. Domain options and suggestion groups are still parsed.
	 */
	public void testWebPathResultsParse_NoHitsWithSuggestions()throws Exception{
		WebPathResult results = WebPathResult.parse(TEST_VALID_WP_XML_RESULTS_NO_HITS_WITH_SUGGESTIONS);
		assertEquals(0, results.getFirstHit());
		assertEquals(0, results.getHitsReturned());
		assertEquals(0, results.getHitsTotal());
		// The fixture has no HEADINGTEXT element, and getHeadingText gives null for it.
		assertNull(results.getHeadingText());
		
		assertNotNull("result list should not be null", results.getWebPathResultElements());
		
		assertEquals("result list should be empty", true,results.getWebPathResultElements().isEmpty());
		
		//test the domain entries
		List domainEntries = results.getWebPathResultDomainElements();
		assertEquals(11, domainEntries.size());
		
		// Same loop as in testWebPathResultsParse, but without leading dots, because this fixture
		// writes the names that way. The parser copies names as written.
		String[] expected = new String [] {"All", "com", "org", "edu", "gov", "uk", "ca", "net", "us", "au", "mil"};
		
		for (int i=0; i<expected.length; i++) {
			WebPathResultSelectOptionElement domainElement = (WebPathResultSelectOptionElement) domainEntries.get(i);
			assertEquals(expected[i], domainElement.getOptionName());
			assertEquals(i==0, !domainElement.isSelected().equals(Integer.valueOf(0)));
		}
		
		// One WebPathResultAltSearchTermsElement per ALTSEARCHTERMS block, in document order. Each
		// holds its TERM values in order: 3, 2 and 1 of them here.
		List<WebPathResultAltSearchTermsElement> suggestions = results.getWebPathResultAltSearchTermsElements();
		
		assertEquals("Should have 3 list", 3, suggestions.size());
		
		WebPathResultAltSearchTermsElement element = suggestions.get(0);
		
		List<String> terms = element.getAltTerms();
		
		assertEquals("Should have 3 terms", 3, terms.size());
		
		assertEquals("should be japanese", "japanese", terms.get(0));
		assertEquals("should be japonaise", "japonaise", terms.get(1));
		assertEquals("should be japonica", "japonica", terms.get(2));
		
		element = suggestions.get(1);
		
		terms = element.getAltTerms();
		
		assertEquals("Should have 2 terms", 2, terms.size());
		
		assertEquals("should be paper", "paper", terms.get(0));
		assertEquals("should be peppier", "peppier", terms.get(1));

		element = suggestions.get(2);
		
		terms = element.getAltTerms();
		
		assertEquals("Should have 1 terms", 1, terms.size());
		
		assertEquals("should be folding", "folding", terms.get(0));
		
	}
	
	/**
	 * Checks that an IMAGEDATA block nested inside an entry fills the element's image ID and image
	 * URL. The nested block has its own URL element, and the assertions show its value reaching
	 * getImageDataURL.
	 */
	public void testParse_ObtainsImageData () throws Exception {
		final String XML = "<WPEDOC>\r\n" +
		"    <FIRSTHIT>1</FIRSTHIT>\r\n" +
		"    <HITSRETURNED>2</HITSRETURNED>\r\n" +
		"    <HITSTOTAL>2</HITSTOTAL>\r\n" +
		"    <HEADINGTEXT>Art in education</HEADINGTEXT>\r\n" +
		"    \r\n" +
		"    <WS_DETAIL_ENTRY>\r\n" +
		"        <URL><![CDATA[http://www.naea-reston.org/]]></URL>\r\n" +
		"        <DISPLAYURL><![CDATA[http://www.naea-reston.org/]]></DISPLAYURL>\r\n" +
		"        <TITLE><![CDATA[National Art Education Association]]></TITLE>\r\n" +
		"        <GRADEELM><![CDATA[0]]></GRADEELM>\r\n" +
		"        <GRADEMID><![CDATA[1]]></GRADEMID>\r\n" +
		"        <GRADEHIG><![CDATA[1]]></GRADEHIG>\r\n" +
		"        <DESCRIPTION><![CDATA[The National Art Education Association is made up of over 22,000 educators, from early childhood teachers through college professors, as well as parents, art supply manufacturers, or anyone interested in the state of art education in the United States today. This site gives information about NAEA and links to areas, such as NAEA at a glance, recent news, publications, convention, special programs, membership categories and benefits and also give you an opportunity to take the NAEA survey.]]></DESCRIPTION>\r\n" +
		"        <HEADING><![CDATA[Art]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art in education]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Art--Study and teaching]]></HEADING>\r\n" +
		"        <HEADING><![CDATA[Education]]></HEADING>\r\n" +
		"        <IMAGEDATA>\r\n" +
		"            <ID><![CDATA[A1000]]></ID>\r\n" +
		"            <URL><![CDATA[http://images.example/avatar.jpg]]></URL>\r\n" +
		"        </IMAGEDATA>\r\n" +
		"    </WS_DETAIL_ENTRY>\r\n" +
		"</WPEDOC>";

		// The fixture says 2 hits returned but holds one entry, so only index 0 is read.
		WebPathResult results = WebPathResult.parse(XML);
		
		WebPathResultElement element = (WebPathResultElement) results.getWebPathResultElements().get(0);
		
		// The ID is the text of the nested ID element, kept as a string.
		assertEquals("ID", "A1000", element.getImageDataID());
		assertEquals("ID", "http://images.example/avatar.jpg", element.getImageDataURL());
	}
	
	/**
	 * Same as the suggestions case, but the fixture has no SUGGESTIONS block. The suggestion list
	 * must still come back as an empty list.
	 */
	public void testWebPathResultsParse_NoHitsAndNoSuggestions()throws Exception{
		WebPathResult results = WebPathResult.parse(TEST_VALID_WP_XML_RESULTS_NO_HITS_NO_SUGGESTIONS);
		assertEquals(0, results.getFirstHit());
		assertEquals(0, results.getHitsReturned());
		assertEquals(0, results.getHitsTotal());
		assertNull(results.getHeadingText());
		
		assertNotNull("result list should not be null", results.getWebPathResultElements());
		
		assertEquals("result list should be empty", true,results.getWebPathResultElements().isEmpty());
		
		//test the domain entries
		List domainEntries = results.getWebPathResultDomainElements();
		assertEquals(11, domainEntries.size());
		
		String[] expected = new String [] {"All", "com", "org", "edu", "gov", "uk", "ca", "net", "us", "au", "mil"};
		
		for (int i=0; i<expected.length; i++) {
			WebPathResultSelectOptionElement domainElement = (WebPathResultSelectOptionElement) domainEntries.get(i);
			assertEquals(expected[i], domainElement.getOptionName());
			assertEquals(i==0, !domainElement.isSelected().equals(Integer.valueOf(0)));
		}
		
		List<WebPathResultAltSearchTermsElement> suggestions = results.getWebPathResultAltSearchTermsElements();
		// Calling size() directly here means an absent SUGGESTIONS block has to give an empty list
		// rather than null.
		assertEquals("should be size 0", 0, suggestions.size());
	}
	
	/**
	 * Checks that GRADELEVELDESC is exposed through getGradeLevelDesc. The remaining assertions
	 * repeat the entry checks of testWebPathResultsParse against the same fixture.
	 */
	public void testWebPathResultsParse_Honor_GradeMapSelection()throws Exception{
		
		WebPathResult results = WebPathResult.parse(TEST_VALID_WP_XML_RESULTS);
		assertEquals("ELEMENTARY", results.getGradeLevelDesc());
		
		assertEquals(1, results.getFirstHit());
		assertEquals(2, results.getHitsReturned());
		assertEquals(4, results.getHitsTotal());
		assertEquals("Art in education", results.getHeadingText());
		
		List entries = results.getWebPathResultElements();
		assertEquals(4, entries.size());
		
		WebPathResultElement element = (WebPathResultElement) entries.get(0);
		assertEquals("http://www.naea-reston.org/", element.getUrl());
		assertEquals("http://www.naea-reston.org", element.getDisplayURL());
		assertEquals("National Art Education Association", element.getTitle());
		assertTrue(element.isGradeElementary());
		assertTrue(element.isGradeMiddle());
		assertFalse(element.isGradeHigh());
		assertEquals("The National Art Education Association is made up of over 22,000 educators, from early childhood teachers through college professors, as well as parents, art supply manufacturers, or anyone interested in the state of art education in the United States today. This site gives information about NAEA and links to areas, such as NAEA at a glance, recent news, publications, convention, special programs, membership categories and benefits and also give you an opportunity to take the NAEA survey.", element.getDescription());
		List headings = element.getHeadings();
		assertEquals(4, headings.size());
		assertEquals("Art, Art in education, Art--Study and teaching, Education", element.getHeadingString());

		element = (WebPathResultElement) entries.get(1);
		assertEquals("http://www.noteaccess.com/APPROACHES/ArtEd/History/Logan/Perspective.htm", element.getUrl());
		assertEquals("http://www.noteaccess.com", element.getDisplayURL());
		assertEquals("A Perspective on Art Education", element.getTitle());
		assertFalse(element.isGradeElementary());
		assertFalse(element.isGradeMiddle());
		assertTrue(element.isGradeHigh());
		assertEquals("This is a history of Art Education in American Schools.  With tax-supported schools, art has been frequently included as part of the school day.  In the 1930's through the 1950's colleges and schools included art in their curriculum as  &quot;art for art's sake. This perspective in art education begins with the 1880's.  It continues with school arts of the 1920's, the Modernists, war and post war, through the 1940's Psychology and Philosophy for Art Education.  By reading this article, you will see how society and current events influenced perspectives in art education.", element.getDescription());
		headings = element.getHeadings();
		assertEquals(5, headings.size());
		assertEquals("Art, Art appreciation, Art in education, Art--Study and teaching, Perspective", element.getHeadingString());
		
	}
	
	/**
	 * Browse parse. Totals are read from HEADINGTOTAL and CATEGORYTOTAL (7 and 2), independent of
	 * how many elements follow. Parents, headings and branches are kept in three separate lists,
	 * each in document order.
	 */
	public void testWebPathBrowseParse()throws Exception{
		WebPathBrowse results = WebPathBrowse.parse(TEST_VALID_WP_XML_BROWSE);
		assertEquals(7, results.getHeadingTotal());
		assertEquals(2, results.getCategoryTotal());
		
		List parents = results.getWebPathSearchParents();
		
		assertEquals(2, parents.size());
		
		WebPathBrowseParent parent = (WebPathBrowseParent) parents.get(0);
		assertEquals("621", parent.getOid());
		// The first parent has no PARENTOID element, so its parent OID is null. The second
		// parent's 621 matches the first parent's OID.
		assertNull(parent.getParentOid());
		assertEquals("Education", parent.getData());
		// LEVEL is parsed to an int, and an ACTIVE value of 1 reads as true.
		assertEquals(1, parent.getLevel());
		assertTrue(parent.isActive());
		
		parent = (WebPathBrowseParent) parents.get(1);
		assertEquals("625", parent.getOid());
		assertEquals("621", parent.getParentOid());
		assertEquals("Fred", parent.getData());
		assertEquals(2, parent.getLevel());
		assertTrue(parent.isActive());
		
		List headings = results.getWebPathBrowseElements();
		// Three heading elements, although HEADINGTOTAL says 7: the total and the list are filled
		// separately.
		assertEquals(3, headings.size());
		
		WebPathBrowseHeading element = (WebPathBrowseHeading) headings.get(0);
		// Heading numbers and branch OIDs are kept as strings; the test parses them only to
		// compare them as numbers.
		assertEquals(7025, Integer.parseInt(element.getHeadingNumber()));
		assertEquals("Academic achievement", element.getHeading());
		assertEquals(2, element.getLevel());
		assertEquals("7025.gif", element.getImageFileName());
		
		element = (WebPathBrowseHeading) headings.get(1);
		assertEquals(7038, Integer.parseInt(element.getHeadingNumber()));
		assertEquals("Active learning", element.getHeading());
		assertEquals(3, element.getLevel());
		assertEquals("7038.gif", element.getImageFileName());
		
		element = (WebPathBrowseHeading) headings.get(2);
		assertEquals(7211, Integer.parseInt(element.getHeadingNumber()));
		assertEquals("Art in education", element.getHeading());
		assertEquals(4, element.getLevel());
		assertEquals("7211.gif", element.getImageFileName());
		
		List branches = results.getWebPathBranchElements();
		// Four branches in document order. CATEGORYTOTAL of 2 has no bearing on this count.
		assertEquals(4, branches.size());
		
		WebPathBrowseBranch branch = (WebPathBrowseBranch) branches.get(0);
		assertEquals(340, Integer.parseInt(branch.getOid()));
		assertEquals("French", branch.getData());
		assertEquals(2, branch.getLevel());
		// A branch without IMAGEFILENAME gives null. The German branch's plain-text IMAGEFILENAME,
		// checked below, is read the same way as a CDATA value.
		assertNull(branch.getImageFileName());
		
		branch = (WebPathBrowseBranch) branches.get(1);
		assertEquals(339, Integer.parseInt(branch.getOid()));
		assertEquals("German", branch.getData());
		assertEquals(2, branch.getLevel());
		assertEquals("boojun.jpg", branch.getImageFileName());
		
		branch = (WebPathBrowseBranch) branches.get(2);
		assertEquals(715, Integer.parseInt(branch.getOid()));
		assertEquals("Italian", branch.getData());
		assertEquals(2, branch.getLevel());
		assertNull(branch.getImageFileName());
		
		branch = (WebPathBrowseBranch) branches.get(3);
		assertEquals(342, Integer.parseInt(branch.getOid()));
		assertEquals("Latin", branch.getData());
		assertEquals(2, branch.getLevel());
		assertNull(branch.getImageFileName());
	}
	
	/**
	 * Live browse through the mock server. browseWebPathEntries is called first with null and then
	 * with "621" as its second argument. The expected totals, 11 categories and 27 headings, are
	 * what the mock server answers for this customer.
	 */
	public void testSearchGetMainWebPathEntries()throws Exception{
		WebPathBrowse browse = WebPathSearch.browseWebPathEntries(MockWPEServer.TESTING_VALID_CUSTOMER_1, null);
		assertEquals(11, browse.getCategoryTotal());
		
		browse = WebPathSearch.browseWebPathEntries(MockWPEServer.TESTING_VALID_CUSTOMER_1, "621");
		assertEquals(27, browse.getHeadingTotal());
		
	}
	
	/**
	 * Browse results for heading 114, starting at record 1 with 25 records requested. The expected
	 * answer is a full page of 25 hits out of 110, with a first hit of 1 matching the requested
	 * first record.
	 */
	public void testGetWebPathBrowseResults()throws Exception{
		WebPathSearchParams params = new WebPathSearchParams();
		params.setCustomerNumber(MockWPEServer.TESTING_VALID_CUSTOMER_1);
		params.setHeadingNumber("114");
		params.setFirstRecord(1);
		params.setRecordCount(25);
		
		WebPathResult browse = WebPathSearch.getWebPathBrowseResults(params);
		
		assertEquals(25, browse.getHitsReturned());
		assertEquals(1, browse.getFirstHit());
		assertEquals(110, browse.getHitsTotal());
		
	}
	
	/**
	 * Heading 1474 returns no results: first hit and hits returned are 0. The result, domain and
	 * suggestion lists all come back non-null and empty, so callers can iterate them without null
	 * checks. Unlike the no-hit fixtures, even the domain options are empty here.
	 */
	public void testGetEmptyWebPathBrowseResults()throws Exception{
		WebPathSearchParams params = new WebPathSearchParams();
		params.setCustomerNumber(MockWPEServer.TESTING_VALID_CUSTOMER_1);
		params.setHeadingNumber("1474"); //heading without results
		params.setFirstRecord(1);
		params.setRecordCount(25);
		
		WebPathResult browse = WebPathSearch.getWebPathBrowseResults(params);
		assertEquals(0, browse.getHitsReturned());
		assertEquals(0, browse.getFirstHit());

		assertNotNull("Lists should not be null", browse.getWebPathResultElements());
		assertNotNull("Lists should not be null", browse.getWebPathResultDomainElements());
		assertNotNull("Lists should not be null", browse.getWebPathResultAltSearchTermsElements());

		assertEquals("Lists should be empty", true, browse.getWebPathResultElements().isEmpty());
		assertEquals("Lists should be empty", true, browse.getWebPathResultDomainElements().isEmpty());
		assertEquals("Lists should be empty", true, browse.getWebPathResultAltSearchTermsElements().isEmpty());
		
		
	}
	
	/**
	 * Keyword search for "cats" returns one page of 25 out of 84 hits. The search phrase comes
	 * back as sent, and the first element's URL is checked against the mock server's first result.
	 */
	public void testGetWebPathSearchResults()throws Exception{
		WebPathSearchParams params = new WebPathSearchParams();
		params.setCustomerNumber(MockWPEServer.TESTING_VALID_CUSTOMER_1);
		params.setSearchString("cats");
		params.setFirstRecord(1);
		params.setRecordCount(25);
		
		WebPathResult browse = WebPathSearch.getWebPathSearchResults(params);
		
		assertEquals(25, browse.getHitsReturned());
		assertEquals(1, browse.getFirstHit());
		assertEquals(84, browse.getHitsTotal());
		assertEquals("cats", browse.getSearchPhrase());
		List results = browse.getWebPathResultElements();
		WebPathResultElement element = (WebPathResultElement) results.get(0);
		assertEquals("http://www.fanciers.com/cat-faqs/index.html", element.getUrl());
		
		
	}
	
	/**
	 * Builds a WebPathResult in memory with one element, writes it with toXML and parses that text
	 * back. It then compares the element fields of the original and the reparsed copy.
	 */
	public void testWebPathToXMLRoundTrip()throws Exception{
		WebPathResult browse = new WebPathResult();
		browse.setErrorMessage("ERROR");
		browse.setFirstHit(20);
		browse.setHeadingText("Heading");
		browse.setHitsReturned(55);
		browse.setHitsTotal(103);
		browse.setSearchPhrase("JoeBob");
		
		WebPathResultElement element2 = new WebPathResultElement();
		element2.setDescription("DESC");
		element2.setDisplayURL("displayURL");
		element2.setGradeElementary(true);
		element2.setGradeHigh(true);
		element2.setGradeMiddle(true);
		element2.setTopLevelDomain("mil");
		element2.setHeading("Heading");
		element2.setTitle("Title");
		element2.setUrl("PlainURL");
		
		// addResultElement appends to the result's element list, which toXML writes out; after
		// reparsing the list holds exactly one entry.
		browse.addResultElement(element2);
		
		String xml = browse.toXML();
		
		WebPathResult browse2 = WebPathResult.parse(xml);
		List l = browse2.getWebPathResultElements();
		assertEquals(1,l.size());
		WebPathResultElement element = (WebPathResultElement) l.get(0);
		
		assertEquals(element2.getDescription(), element.getDescription());
		assertEquals(element2.getDisplayURL(), element.getDisplayURL());
		assertEquals(element2.getHeadingString(), element.getHeadingString());
		assertEquals(element2.getTitle(), element.getTitle());
		assertEquals(element2.getUrl(), element.getUrl());
		assertTrue(element2.isGradeElementary());
		assertTrue(element2.isGradeHigh());
		assertTrue(element2.isGradeMiddle());
		assertEquals(element2.getTopLevelDomain(), element.getTopLevelDomain());
		
		List h = element2.getHeadings();
		// setHeading with a single value leaves a heading list of one entry holding that value.
		assertEquals(1, h.size());
		assertEquals("Heading", h.get(0));
	}
	

	//populating an xml entry from an element without headings must not throw
	public void testWebPathToXMLRoundTrip_noHeadingsDoesntBlowaNullPointerWithinThere()throws Exception{
		WebPathResultElement elm = new WebPathResultElement();
		WebPathXMLEntry entry = new WebPathXMLEntry(1);
		// Headings are forced to null, not left at their default, so populateXmlEntry is reached
		// with no heading list at all. The test passes simply by returning without an exception.
		elm.setHeadings(null);
		elm.populateXmlEntry(entry);
	}
	
	public void testParseWebPathSpotlightResult()throws Exception{
		// Fetches spotlight 6 for the valid test customer. Every spotlight and theme call in this
		// class passes 0 as the third argument.
		WebPathSpotlightResult result = WebPathSearch.getWebPathSpotlight(MockWPEServer.TESTING_VALID_CUSTOMER_1,new Long(6), 0);
		assertNotNull("Should have a result", result);
		
		assertEquals("The seventh and final book in J.J. Rowling's Harry Potter series has become online retailer Amazon's most pre-ordered product, with almost 1.6 million copies bought globally ahead of the book's release on July 21.", result.getDescription());
		// Spotlight IDs are Longs. For 6 the mock reports 5 as the previous ID and no next, so the
		// next ID is null rather than 0.
		assertEquals(new Long(6), result.getSpotlightID());
		assertEquals(new Long(5), result.getPrevSpotlightID());
		assertEquals(null, result.getNextSpotlightID());
		assertEquals("In The Spotlight!", result.getTitle());
		assertEquals("Harry Potter book sets records", result.getHeading());
		// Both image file names come back exactly as sent, large image first and link image
		// second.
		assertEquals("harrylarge.jpg", result.getImageFileName());
		assertEquals("harrythumb.jpg", result.getImageLinkFileName());
		
		List<StringURLValue> links = result.getExternalLinks();
		assertNotNull("Should have some external links", links);
		assertEquals(2, links.size());
		
		// Each external link is a StringURLValue whose toHTML renders an anchor element, with the
		// URL in href and the label as the link text.
		assertEquals("<a href=\"http://www.jkrowling.com/\">JK Rowlings Official Web Site</a>", links.get(0).toHTML());
		assertEquals("<a href=\"http://www.mugglenet.com/\">Muggle Net</a>", links.get(1).toHTML());
		
		String destinyVersionRelease = DestinySystemProperties.getDestinyVersion_DestinyReleaseVersion();

		// getActualWPEURL reports the URL the search code requested. It is built from http, the
		// mock host and port, the /wpebrowse/svc path, then reqType, customernumber, language, sid
		// and vDestiny in that fixed order, with vDestiny taken from the release version. The
		// comparison is exact, so reordering parameters in the request builder breaks this test.
		assertEquals("bad url", "http://" + mockHost + "/wpebrowse/svc?reqType=spotlight&customernumber="+MockWPEServer.TESTING_VALID_CUSTOMER_1+"&language=en_US&sid=6&vDestiny="+ destinyVersionRelease, result.getActualWPEURL());
	}
	
	public void testParseWebPathSpotlightResult_NullSpotlightReturnsDefault()throws Exception{
		// A null spotlight ID leaves the sid parameter out of the request entirely, as the
		// expected URL below shows, and the mock answers with spotlight 6.
		WebPathSpotlightResult result = WebPathSearch.getWebPathSpotlight(MockWPEServer.TESTING_VALID_CUSTOMER_1, null, 0);
		assertNotNull("Should have a result", result);
		
		assertEquals(new Long(6), result.getSpotlightID());
		String destinyVersionRelease = DestinySystemProperties.getDestinyVersion_DestinyReleaseVersion();

		assertEquals("bad url", "http://" + mockHost + "/wpebrowse/svc?reqType=spotlight&customernumber="+MockWPEServer.TESTING_VALID_CUSTOMER_1+"&language=en_US&vDestiny="+ destinyVersionRelease, result.getActualWPEURL());
	}
	
	public void testParseWebPathSpotlightResult_BadXMLReturnsErrorMessage()throws Exception{
		// With ID 404 the result is still a non-null object carrying the parse-error message. A
		// failed parse is therefore reported through getErrorMessage rather than thrown.
		WebPathSpotlightResult result = WebPathSearch.getWebPathSpotlight(MockWPEServer.TESTING_VALID_CUSTOMER_1,new Long(404), 0);
		assertNotNull("Should have a result", result);
		
		assertEquals("Error parsing XML from WebPath server", result.getErrorMessage());
	}
	
	public void testParseWebPathSpotlightResult_NotXMLReturnsErrorMessage() throws Exception {
		// ID 405 yields a different message, WebPathResultSpecs.MSG_FAILED_TO_GET_WPE_SPOTLIGHT,
		// so callers can tell the two failure paths apart.
		WebPathSpotlightResult result = WebPathSearch.getWebPathSpotlight(MockWPEServer.TESTING_VALID_CUSTOMER_1,new Long(405), 0);
		assertNotNull("Should have a result", result);
		
		assertEquals(WebPathResultSpecs.MSG_FAILED_TO_GET_WPE_SPOTLIGHT, result.getErrorMessage());
	}
	
	public void testParseWebPathThemeResult()throws Exception{
		// Theme 6 mirrors the spotlight test: the previous ID is null and the next is 7. Its
		// single branch and single heading reuse the WebPathBrowseBranch and WebPathBrowseHeading
		// types from browse parsing.
		WebPathThemeResult result = WebPathSearch.getWebPathTheme(MockWPEServer.TESTING_VALID_CUSTOMER_1,new Long(6), 0);
		assertNotNull("Should have a result", result);
		
		assertEquals(new Long(6), result.getThemeID());
		assertEquals(null, result.getPrevThemeID());
		assertEquals(new Long(7), result.getNextThemeID());
		assertEquals("may.jpg", result.getThemeImageFileName());
		
		List<WebPathBrowseBranch> branches = result.getWebPathBranchElements();
		assertNotNull("Should have some branches", branches);
		assertEquals(1, branches.size());
		
		assertEquals("368", branches.get(0).getOid());
		assertEquals("Visual Arts", branches.get(0).getData());
		assertEquals("cat368.gif", branches.get(0).getImageFileName());
		assertEquals(2, branches.get(0).getLevel());
		
		List<WebPathBrowseHeading> headings = result.getWebPathHeadingElements();
		assertNotNull("Should have some headings", headings);
		assertEquals(1, headings.size());
		
		assertEquals("7211", headings.get(0).getHeadingNumber());
		assertEquals("Art in education", headings.get(0).getHeading());
		assertEquals(2, headings.get(0).getLevel());
		assertEquals("7211.gif", headings.get(0).getImageFileName());
		String destinyVersionRelease = DestinySystemProperties.getDestinyVersion_DestinyReleaseVersion();

		// Same fixed parameter order as the spotlight URL, with reqType=theme and tid in place of
		// sid.
		assertEquals("bad url", "http://" + mockHost + "/wpebrowse/svc?reqType=theme&customernumber="+MockWPEServer.TESTING_VALID_CUSTOMER_1+"&language=en_US&tid=6&vDestiny="+ destinyVersionRelease, result.getActualWPEURL());
	}
	
	public void testParseWebPathThemeResult_NullSpotlightReturnsDefault()throws Exception{
		// A null theme ID leaves out tid, and the mock answers with theme 8, not the 6 that the
		// spotlight default gives.
		WebPathThemeResult result = WebPathSearch.getWebPathTheme(MockWPEServer.TESTING_VALID_CUSTOMER_1, null, 0);
		assertNotNull("Should have a result", result);
		
		assertEquals(new Long(8), result.getThemeID());
		String destinyVersionRelease = DestinySystemProperties.getDestinyVersion_DestinyReleaseVersion();

		assertEquals("bad url", "http://" + mockHost + "/wpebrowse/svc?reqType=theme&customernumber="+MockWPEServer.TESTING_VALID_CUSTOMER_1+"&language=en_US&vDestiny="+ destinyVersionRelease, result.getActualWPEURL());
	}
	
	/**
	 * Registers two canned search responses on the same mock path, one tagged ".com" and one
	 * unfiltered. It then checks that adding a domain filter to otherwise identical params narrows
	 * the results from both elements to the .com one.
	 */
	public void testGetWebPathSearchResults_DomainFilter()throws Exception{
		TestWebPathResultElement elem1 = new TestWebPathResultElement();
		elem1.setTopLevelDomain(".com");
		
		TestWebPathResultElement elem2 = new TestWebPathResultElement();
		elem2.setTopLevelDomain(".net");
		
		List comData = new ArrayList();
		comData.add(elem1);
		List allData = new ArrayList();
		allData.add(elem1);
		allData.add(elem2);
		
		// Command holding only elem1, with ".com" as its final argument.
		MockWPEServer.WebpathSearchCommand comCmd = new MockWPEServer.WebpathSearchCommand(comData, "Bears", false, null, 1, 25, 1, null, null, ".com"); 
		server.addMockCommand("wpebrowse/svc", comCmd);
		
		// Command holding elem1 and then elem2, with null as its final argument.
		MockWPEServer.WebpathSearchCommand allCmd = new MockWPEServer.WebpathSearchCommand(allData, "Bears", false, null, 1, 25, 1, null,null,null);
		server.addMockCommand("wpebrowse/svc", allCmd);
		
		WebPathSearchParams params = new WebPathSearchParams();
		params.setCustomerNumber("8888888");
		params.setSearchString("Bears");
		params.setFirstRecord(1);
		params.setRecordCount(25);
		
		WebPathResult browse = WebPathSearch.getWebPathSearchResults(params);
		
		List results = browse.getWebPathResultElements();
		// Without a domain filter both elements come back, in the order they were added to
		// allData.
		assertEquals("Size of results", 2, results.size());
		
		WebPathResultElement element = (WebPathResultElement) results.get(0);
		assertEquals( elem1.getUrl(), element.getUrl());
		element = (WebPathResultElement) results.get(1);
		assertEquals( elem2.getUrl(), element.getUrl());

		//now filter
		params.setDomainFilter(".com");
		
		// The same params object is reused, so the added domain filter is the only difference from
		// the first call.
		browse = WebPathSearch.getWebPathSearchResults(params);
		
		results = browse.getWebPathResultElements();
		// With the ".com" filter only elem1 comes back.
		assertEquals("Size of results", 1, results.size());
		
		element = (WebPathResultElement) results.get(0);
		assertEquals( elem1.getUrl(), element.getUrl());



	}
	
	/**
	 * Theme counterpart of the spotlight error test: ID 404 gives the parse-error message on a
	 * non-null result.
	 */
	public void testParseWebPathThemeResult_BadXMLReturnsErrorMessage()throws Exception{
		WebPathThemeResult result = WebPathSearch.getWebPathTheme(MockWPEServer.TESTING_VALID_CUSTOMER_1, new Long(404), 0);
		assertNotNull("Should have a result", result);
		
		assertEquals("Error parsing XML from WebPath server", result.getErrorMessage());
	}
	
	public void testParseWebPathThemeResult_NotXMLReturnsErrorMessage() throws Exception {
		WebPathThemeResult result = WebPathSearch.getWebPathTheme(MockWPEServer.TESTING_VALID_CUSTOMER_1, new Long(405), 0);
		assertNotNull("Should have a result", result);
		// A theme retrieval failure uses its own literal message, distinct from the spotlight
		// constant checked earlier.
		assertEquals("Failed to retrieve theme from WebPath Express server", result.getErrorMessage());
	}
	
	/**
	 * Calls DestinyConfigurator.configure before handing this class's name to DestinyTestRunner,
	 * so the class can be run directly.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {WebPathTest.class.getName()};
		DestinyTestRunner.main(testCaseName);	
	}
	
	/**
	 * Builds the suite. By default it holds only the no-headings test added below. When the
	 * test_type system property is set to any value, that suite is replaced by what
	 * getSpecificTestMethods builds for this class. In either case the suite is wrapped in a
	 * UtilTestSetup, stored in the static setup field and returned.
	 */
	public static Test suite() {
		
		TestSuite newSuite;
		String testType = System.getProperty("test_type");
		newSuite = new TestSuite();
		
		//fill-in when there is an new problem.
		newSuite.addTest(new WebPathTest("testWebPathToXMLRoundTrip_noHeadingsDoesntBlowaNullPointerWithinThere"));
		
		// Any non-null test_type takes this branch, whatever its value; the other two conditions
		// test for a missing or empty suite.
		if(testType!=null || newSuite==null || newSuite.countTestCases()<1)
			newSuite = getSpecificTestMethods(WebPathTest.class);
		
		//wrap the suite in the shared test setup
		setup = new UtilTestSetup(newSuite);
		return setup;
	}

	//setups at a class level only, if needed
	private static UtilTestSetup setup = null;
}
