package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.XML;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.Fine;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.entity.ejb3.Job;
import com.lanvalix.fsc.destiny.entity.ejb3.MediaBibTypeCircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PickList;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBibPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.VisualSearch;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Assert;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;

/**
 * Static helpers that seed default visual search nodes and check database state in tests. Every
 * check reports a mismatch through junit.framework.Assert, which throws AssertionFailedError. That
 * is an Error, not a FinderException, so the catch blocks below never swallow a failed assertion.
 */
public class EntityHelper
{
	/**
	 * Only static members, so no instances are created.
	 */
	private EntityHelper() { }

	/**
	 * Returns an XML object needed for a subject search; this is used
	 * for creating a default visual search for a site.
	 * 
	 * @param subject
	 * @return
	 */
	public static String makeXMLSubjectSearch(String subject)
	{
		// Builds one subject search followed by two empty searches, each joined with BOOLEAN 0.
		// For "Bears" the result starts with
		// <fscdoc><SEARCH><TYPE>3</TYPE><TERM>Bears</TERM><PHRASING>all</PHRASING></SEARCH> and
		// ends with the SITE_TYPE element and </fscdoc>.
		String xml = "<fscdoc>";
		xml += "<SEARCH><TYPE>";
		xml += 3;
		xml += "</TYPE><TERM>";
		// Only the subject goes through XML.filterXMLData; every other piece is a fixed literal.
		// Operators and quotes in the subject, such as Heroes OR Heroines, stay part of the term
		// text.
		xml += XML.filterXMLData(subject);
		xml += "</TERM>";
		
		xml += "<PHRASING>all</PHRASING></SEARCH>";
		xml += "<BOOLEAN>0</BOOLEAN>";
		xml += "<SEARCH><TYPE>0</TYPE><TERM></TERM><PHRASING>all</PHRASING></SEARCH>";
		xml += "<BOOLEAN>0</BOOLEAN>";
		xml += "<SEARCH><TYPE>0</TYPE><TERM></TERM><PHRASING>all</PHRASING></SEARCH>";
		xml += "<SITE_TYPE>";
		// Appending the constant directly relies on string concatenation to render it, the same
		// way as the literal 3 above.
		xml += SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
		xml += "</SITE_TYPE>";
		xml += "</fscdoc>";
		
		return xml;
	}
	
	
	/**
	 * Creates the default visual search nodes for a site.
	 * 
	 * @param siteID
	 * @throws BaseException
	 */
	public static void populateVisualSearch(Long siteID) throws BaseException {
		
		try {
			// Each top-level category is created with a null second argument and node type 0. Its
			// children are created under it with node type 1.
			VisualSearch vs = VisualSearch.create(siteID,null);
			
			// Animals
			vs.setDescription("Animals");
			vs.setImageName("animals.gif");
			vs.setNodeType(0);
			// The instance returned by update is kept, and the child nodes are created from that
			// instance rather than the one passed in. The same order is followed for every
			// category below: set the fields, update, then create children.
			vs=EJBHelper.update(vs);
			
			// The label and the search term are separate arguments. They may differ, as with
			// Native Americans and Pioneer Life further down, so changing a label does not change
			// what is searched.
			vs.createChildNode(
					"Bears",
					"bears.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Bears"));
			
			vs.createChildNode(
					"Birds",
					"birds.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Birds"));
			
			vs.createChildNode(
					"Cats",
					"cats.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Cats"));
			
			vs.createChildNode(
					"Dinosaurs",
					"dinosaurs.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Dinosaurs"));
			
			vs.createChildNode(
					"Dogs",
					"dogs.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Dogs"));
			
			vs.createChildNode(
					"Horses",
					"horses.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Horses"));
			
			vs.createChildNode(
					"Insects",
					"insects.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Insects"));
			
			vs.createChildNode(
					"Pets",
					"pets.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Pets"));
			
			vs.createChildNode(
					"Pigs",
					"pigs.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Pigs"));
			
			vs.createChildNode(
					"Rabbits",
					"rabbits.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Rabbits"));
			
			vs.createChildNode(
					"Reptiles",
					"reptiles.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Reptiles"));
			
			
			
			// Famous People
			vs = VisualSearch.create(siteID,null);
			
			vs.setDescription("Famous People");
			vs.setImageName("famouspeople.gif");
			vs.setNodeType(0);
			vs=EJBHelper.update(vs);
			
			vs.createChildNode(
					"Athletes",
					"athletes.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Athletes"));
			
			// Either word matches here, because the term is passed to the search as an OR
			// expression.
			vs.createChildNode(
					"Heroes and Heroines",
					"heroesheroines.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Heroes OR Heroines"));
			
			vs.createChildNode(
					"Inventors",
					"inventors.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Inventors"));
			
			// The multiword phrase is wrapped in escaped double quotes, so it stays a single term
			// inside the AND expression.
			vs.createChildNode(
					"US Presidents",
					"uspresidents.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Presidents AND \"United States\""));
			
			
			
			// Folk and Fairy Tales
			vs = VisualSearch.create(siteID,null);
			
			vs.setDescription("Folk and Fairy Tales");
			vs.setImageName("folkfairytales.gif");
			vs.setNodeType(0);
			vs=EJBHelper.update(vs);
			
			vs.createChildNode(
					"Dragons",
					"dragons.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Dragons"));
			
			vs.createChildNode(
					"Nursery Rhymes",
					"nurseryrhymes.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("\"Nursery Rhymes\""));
			
			vs.createChildNode(
					"Tall Tales",
					"talltales.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("\"Tall tales\""));
			
			
			// Geography
			vs = VisualSearch.create(siteID,null);
			
			vs.setDescription("Geography");
			vs.setImageName("geography.gif");
			vs.setNodeType(0);
			vs=EJBHelper.update(vs);
			
			vs.createChildNode(
					"Africa",
					"africa.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Africa"));
			
			vs.createChildNode(
					"Antarctica",
					"antarctica.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Antarctica"));
			
			vs.createChildNode(
					"Asia",
					"asia.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Asia"));
			
			vs.createChildNode(
					"Australia",
					"australia.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Australia"));
			
			vs.createChildNode(
					"Europe",
					"europe.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Europe"));
			
			vs.createChildNode(
					"North America",
					"northamerica.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("\"North America\""));
			
			vs.createChildNode(
					"South America",
					"southamerica.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("\"South America\""));
			
			
			// History
			vs = VisualSearch.create(siteID,null);
			
			vs.setDescription("History");
			vs.setImageName("history.gif");
			vs.setNodeType(0);
			vs=EJBHelper.update(vs);
			
			vs.createChildNode(
					"Exploration",
					"exploration.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Exploration"));
			
			vs.createChildNode(
					"Pioneer Life",
					"pioneerlife.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Frontier OR \"Pioneer Life\""));
			
			// The label and the search term differ on purpose here: the node searches the subject
			// Indians.
			vs.createChildNode(
					"Native Americans",
					"nativeamericans.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Indians"));
			
			// Holidays
			vs = VisualSearch.create(siteID,null);
			
			vs.setDescription("Holidays");
			vs.setImageName("holidays.gif");
			vs.setNodeType(0);
			vs=EJBHelper.update(vs);
			
			vs.createChildNode(
					"Christmas",
					"christmas.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Christmas"));
			
			vs.createChildNode(
					"Halloween",
					"halloween.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Halloween"));
			
			vs.createChildNode(
					"Jewish Holidays",
					"jewishholidays.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("\"Jewish Holidays\""));
			
			vs.createChildNode(
					"Thanksgiving Day",
					"thanksgivingday.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Thanksgiving"));
			
			// Science
			vs = VisualSearch.create(siteID,null);
			
			vs.setDescription("Science");
			vs.setImageName("science.gif");
			vs.setNodeType(0);
			vs=EJBHelper.update(vs);
			
			vs.createChildNode(
					"Endangered Species",
					"endangeredspecies.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("\"Endangered Species\""));
			
			vs.createChildNode(
					"Experiments",
					"experiments.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Experiments"));
			
			vs.createChildNode(
					"Minerals",
					"minerals.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Minerals"));
			
			vs.createChildNode(
					"Oceanography",
					"oceanography.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Oceanography"));
			
			vs.createChildNode(
					"Plants",
					"plants.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Plants"));
			
			vs.createChildNode(
					"Rocks",
					"rocks.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Rocks"));
			
			vs.createChildNode(
					"Solar System",
					"solarsystem.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("\"Solar System\""));
			
			vs.createChildNode(
					"Weather",
					"weather.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Weather"));
			
			
			
			// Sports
			vs = VisualSearch.create(siteID,null);
			
			vs.setDescription("Sports");
			vs.setImageName("sports.gif");
			vs.setNodeType(0);
			vs=EJBHelper.update(vs);
			
			vs.createChildNode(
					"Baseball",
					"baseball.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Baseball"));
			
			vs.createChildNode(
					"Basketball",
					"basketball.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Basketball"));
			
			vs.createChildNode(
					"Football",
					"football.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Football"));
			
			vs.createChildNode(
					"Soccer",
					"soccer.gif",
					1,
					EntityHelper.makeXMLSubjectSearch("Soccer"));
			
		} catch (CreateException cex) {
			// A CreateException at any node stops all remaining nodes from being created and is
			// rethrown with this message. Other exceptions are not wrapped.
			throw new BaseException("Failed to create default data for Visual Search",cex);
		}
		
	}
	

	/**
	 * Copies properties from the source object to the
	 * destination object.
	 * 
	 * <h1>Usage</h1>
	 * <p>
	 * Used in test cases to copy properties from one entity bean to another.
	 * 
	 * <p>
	 * Since this method temporarily replaces the global BeanUtils converters, it
	 * should only be called by test cases, never by application code.
	 * 
	 */
	public static synchronized void copyPropertiesForTestingOnly(Object dest,
      Object src)
      throws IllegalAccessException,
        InvocationTargetException {
	  // Register converters that default to null instead of failing on null/invalid input;
	  // the previous converters are restored afterwards.
	  Converter timestampConverter = ConvertUtils.lookup(Timestamp.class);
	  Converter longConverter = ConvertUtils.lookup(Long.class);
	  Converter bigDecimalConverter = ConvertUtils.lookup(BigDecimal.class);
	  Converter integerConverter = ConvertUtils.lookup(Integer.class);
	  try{
	    // Each replacement converter returns null as its default on null or unparseable input, so
	    // such properties copy as null instead of raising a conversion error.
	    ConvertUtils.register(new SqlTimestampConverter(null), Timestamp.class);
	    ConvertUtils.register(new LongConverter(null), Long.class);
	    ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);
	    ConvertUtils.register(new IntegerConverter(null), Integer.class);
	    // The copy runs only while the replacement converters are registered. The method is
	    // synchronized, so two calls cannot interleave their swaps and restores.
	    BeanUtils.copyProperties(dest, src);
	  }finally{
	    // The restore sits in finally, so the original converters come back even when the copy
	    // throws. Restore order does not matter because each type is registered separately.
	    ConvertUtils.register(longConverter, Long.class);
	    ConvertUtils.register(timestampConverter, Timestamp.class);
	    ConvertUtils.register(bigDecimalConverter, BigDecimal.class);
      ConvertUtils.register(integerConverter, Integer.class);
	  }
  }
	
	

  /**
   * Validate the existence of a copy record in the {@link Copy} table 
   * according to the siteID, barcode and copy collection type.
   * 
   * @param siteID - the site record to validate
   * @param copyBarcode - the copy parameter
   * @param collectionType - the type of copy
   * @throws Exception
   */
  private static void validateCopyExistsInDB(Long siteID, String copyBarcode,
  		int collectionType) throws Exception {
        
    // Finding any matching row passes. A FinderException becomes an assertion failure, and any
    // other exception propagates to the caller.
    try {
      Copy.findByCopyBarcode(siteID, copyBarcode, collectionType);
    } catch (FinderException ex1) {
      
      Assert.fail("The barcode \"" +copyBarcode +"\" was not found in the database");
    }
    
  }
  
  
  /**
   * Validate the existence of a copy record in the {@link Copy} table 
   * according to the siteID and barcode.
   * 
   * @param siteID - the site record to validate
   * @param copyBarcode - the copy parameter
   * @throws Exception
   */
  public static void validateCopyExistsInDB(Long siteID, String copyBarcode) throws Exception {
    // Collection type 0 is used for regular copies here and in validateCopyDoesNotExistInDB.
    validateCopyExistsInDB(siteID, copyBarcode, 0);
  }
  
  
  /**
   * Validates the existence of an Asset copy according to the siteID and Barcode.
   * 
   * @param siteID
   * @param copyBarcode
   * @throws Exception
   */
  public static void validateAssetCopyExistsInDB(Long siteID, String copyBarcode) throws Exception {
    // Collection type 4 is the value this file passes for asset copies.
    validateCopyExistsInDB(siteID, copyBarcode, 4);
  }

  
  /**
   * Validates the existence of an Media copy according to the siteID and Barcode.
   * 
   * @param siteID
   * @param copyBarcode
   * @throws Exception
   */
  public static void validateMediaCopyExistsInDB(Long siteID, String copyBarcode) throws Exception {
    // Collection type 2 is the value this file passes for media copies.
    validateCopyExistsInDB(siteID,copyBarcode,2);
  }
  
  
  /**
	 * Verifies a MediaBibTypeCircPolicy was <em>not</em> found by siteID.
	 * 
	 * @param siteID
	 * @throws Exception
	 */
	public static void validateMediaBibTypeCircPolicyDoesNotExistInDB(Long siteID) throws Exception {
   
   // Passes only when the finder returns an empty collection.
   Collection c = MediaBibTypeCircPolicy.findBySiteID(siteID);
   Assert.assertEquals("The MediaBibTypeCircPolicy items were found for \"" +siteID +"\" in the database", 0, c.size());
  }
  
  
  /**
   * Validate that a copy record was <em>not</em> found in the {@link Copy} table 
   * according to the siteID and barcode.
   * 
   * @param siteID
   * @param copyBarcode
   * @throws Exception
   */
  public static void validateCopyDoesNotExistInDB(Long siteID, String copyBarcode) throws Exception {
    try {
      Copy.findByCopyBarcode(siteID, copyBarcode, 0);
      // This line is reached only if the lookup succeeded. The AssertionFailedError it throws is
      // not caught by the FinderException handler.
      Assert.fail("The barcode \"" +copyBarcode +"\" was found in the database");

    } catch (FinderException ex1) {
      // good something was not found.
    }
  }

    
  /**
   * Validate that a patron record was <em>not</em> found in the {@link Patron} table 
   * according to the patronID.
   * 
   * @param patronID
   * @throws Exception
   */
  public static void validatePatronDoesNotExistInDB(Long patronID) throws Exception {
    try {
      // The lookup goes through EJBHelper.findByPK, not a Patron finder. It still signals absence
      // with a FinderException.
      EJBHelper.findByPK(Patron.class, patronID);
      Assert.fail("The patron \"" +patronID +"\" was found in the database");

    } catch (FinderException ex1) {
      // good something was not found.
    }
  }
  
  
  /**
   * Validate that a site record was <em>not</em> found in the {@link ConfigSite} table 
   * according to the siteID.
   * 
   * @param siteID
   * @throws Exception
   */
  public static void validateSiteDoesNotExistInDB(Long siteID) throws Exception {
    try {
      ConfigSite.findByPrimaryKey(siteID);
      Assert.fail("The site \"" +siteID +"\" was found in the database");

    } catch (FinderException ex1) {
      // good something was not found.
    }
  }
  
  
  /**
   * Validates the existence of a site record based on the siteID.
   * 
   * @param siteID
   * @throws Exception
   */
  public static void validateSiteExistsInDB(Long siteID) throws Exception {
    
    try {
      ConfigSite.findByPrimaryKey(siteID);
      
    } catch (FinderException ex1) {
      
      Assert.fail("The site \"" +siteID +"\" was not found in the database");
    }
    
  }
  
  
  /**
   * Validates the non-existence of a bibMaster record based on the supplied bibID.
   * 
   * @param bibID
   * @throws Exception
   */
  public static void validateBibMasterDoesNotExistInDB(Long bibID) throws Exception {
    try {
      BibMaster.findByPrimaryKey(bibID);
      Assert.fail("Found bibMaster " + bibID + " in the database");
    } catch (FinderException ex1) {
      // good, it wasn't found.
    }
  }
  
  
  public static void validateBibAssetCount(Connection conn, Long bibId, int count) throws Exception {
    validateBibAssetCount(conn, bibId, count, "BibAsset record count mismatch");
  }
  public static void validateBibAssetCount(Connection conn, Long bibId, int count, String message) throws Exception {
	  // %d formats the Long id as a decimal literal inside the SQL text.
	  String query = String.format("SELECT COUNT(*) FROM BibAsset WHERE BibID = %d", bibId);
	  // The expected count comes first, so a mismatch message shows expected versus actual in that
	  // order.
	  Assert.assertEquals(message, count, DbUtilCommon.getQueryCount(conn, query));
  }

  
  /**
   * Validates the existence of a bibMaster record based on the supplied bibID.
   * 
   * @param bibID
   * @throws Exception
   */
  public static void validateBibMasterExistsInDB(Long bibID) throws Exception {
    
    try {
      BibMaster.findByPrimaryKey(bibID);
      
    } catch (FinderException ex1) {
      Assert.fail("Didn't find bibMaster " +bibID +" in the database");
    }
    
  }
  
  
  /**
   * Validates the existence of a sitebib record based on the supplied site and bibID.
   * 
   * @param siteID
   * @param bibID
   * @throws Exception
   */
  public static void validateSiteBibExistsInDB(Long siteID, Long bibID) throws Exception {
    
    try {
      SiteBib.findByPrimaryKey(new SiteBibPK(siteID,bibID));
      
    } catch (FinderException ex1) {
      Assert.fail("Didn't find sitebib site=" +siteID +" bib = " +bibID +" in the database");
    }
    
  }
  
  
  /**
   * Validates the <b>non</b> existence of a sitebib record based on the supplied site and bibID.
   * 
   * @param siteID
   * @param bibID
   * @throws Exception
   */
  public static void validateSiteBibDoesNotExistsInDB(Long siteID, Long bibID) throws Exception {
    
    try {
      SiteBib.findByPrimaryKey(new SiteBibPK(siteID,bibID));
      Assert.fail("Found sitebib site=" +siteID +" bib = " +bibID +" in the database");
      
    } catch (FinderException ex1) {
      // good not found
    }
    
  }
  
  
  
  /**
   * Validates the existence of a hold record based on the supplied holdID.
   * 
   * @param holdID
   * @throws Exception
   */
  public static void validateHoldDoesExistInDB(Long holdID) throws Exception {
    
    try {
      Hold.findByPrimaryKey(holdID);
      
    } catch (FinderException ex1) {
      Assert.fail("Didn't find hold " +holdID +" in the database");
    }
    
  }
  
  
  /**
   * Validates the non-existence of a hold record based on the supplied holdID.
   * 
   * @param holdID
   * @throws Exception
   */
  public static void validateHoldDoesNotExistInDB(Long holdID) throws Exception {
    
    try {
      Hold.findByPrimaryKey(holdID);
      Assert.fail("Found hold " +holdID +" in the database");
      
    } catch (FinderException ex1) {
      // good this was not found.
    }
    
  }
  
  
  /**
   * Validates the existence of a job record based on the supplied jobID.
   * 
   * @param jobID
   * @throws Exception
   */
  public static void validateJobDoesExistInDB(Long jobID) throws Exception {
    
    try {
      Job.findByPrimaryKey(jobID);
      
    } catch (FinderException ex1) {
      Assert.fail("Didn't find job " +jobID +" in the database");
    }
    
  }
  
  
  /**
   * Validates the non-existence of a job record based on the supplied jobID.
   * 
   * @param jobID
   * @throws Exception
   */
  public static void validateJobDoesNotExistInDB(Long jobID) throws Exception {
    
    try {
      Job.findByPrimaryKey(jobID);
      Assert.fail("Found job " +jobID +" in the database");
      
    } catch (FinderException ex1) {
      // good; it was not found.
    }
    
  }
  
  
  /**
   * Validate the existence of a textbook copy record in the {@link Copy} table 
   * according to the siteID and barcode.
   * 
   * @param siteID
   * @param copyBarcode
   * @throws Exception
   */
  public static void validateTextbookCopyExistsInDB(Long siteID, String copyBarcode) throws Exception {
    
    try {
      // Collection type 1 is the value this file passes for textbook copies. The not-exists
      // variant below uses the same value.
      Copy.findByCopyBarcode(siteID, copyBarcode,1);
    } catch (FinderException ex1) {
      Assert.fail("The barcode \"" +copyBarcode +"\" was not found in the database");
    }
    
  }

  
  /**
   * Validate that a Textbook copy record was <em>not</em> found in the {@link Copy} table 
   * according to the siteID and barcode.
   * 
   * @param siteID
   * @param copyBarcode
   * @throws Exception
   */
  public static void validateTextbookCopyDoesNotExistInDB(Long siteID, String copyBarcode) throws Exception {
    try {
      Copy.findByCopyBarcode(siteID, copyBarcode, 1);
      Assert.fail("The barcode \"" +copyBarcode +"\" was found in the database");

    } catch (FinderException ex1) {
      // good this side is not in the db.
    }
  }

  
  /*
   * -- TestCopy
   */
  
  /**
	 * Validate that a copy record was found in the {@link Copy} table according to the
	 * "id" of the copy.
	 * @param copy
	 * @throws Exception
	 */
	public static void validateCopyExistsInDB(TestCopy copy) throws Exception {
		// Checks by primary key only. The barcode on the TestCopy is not consulted.
		validateCopyExistsInDB(copy.ID);
	}
	
	
	/**
	 * Validate that a copy record was found in the {@link Copy} table according to the "id" of the copy.
	 * @param copyID
	 * @throws Exception
	 */
	public static void validateCopyExistsInDB(Long copyID) throws Exception {
		try {
			Copy.findByPrimaryKey(copyID);
		} catch (FinderException ex1) {
			Assert.fail("The copy \"" + copyID + "\" was not found in the database");
		}
	}
	
	public static Patron validatePatronExistsInDB(Long patronID) throws Exception {
	  Patron patron= null;
	  try {
	    patron = (Patron) EJBHelper.findByPK(Patron.class, patronID);
	  } catch (FinderException ex1) {
	    Assert.fail("The patron \"" + patronID + "\" was not found in the database");
	  }
	  // When the patron is missing, fail throws before this line, so the method never returns null
	  // after a failed lookup.
	  return patron;
	}
	
	public static void validateFineExistsInDB(Long fineID) throws Exception {
	  try{
	    Fine.findByPrimaryKey(fineID);
	  }catch(FinderException e){
	    Assert.fail("The fine \"" + fineID + "\" was not found in the database");
	  }
	}
	
	public static void validateFineDoesNotExistsInDB(Long fineID) throws Exception {
    try{
      Fine.findByPrimaryKey(fineID);
      Assert.fail("The fine \"" + fineID + "\" was found in the database!");
    }catch(FinderException e){
      //fall through, that is supposed to happen
    }
  }

	public static void validateCopyDoesNotExistInDB(TestCopy copy) throws Exception {
		validateCopyDoesNotExistInDB(copy.ID);
	}
	
	public static void validateCopyDoesNotExistInDB(Long copyID) throws Exception {
		try {
			Copy.findByPrimaryKey(copyID);
			Assert.fail("The copy \"" + copyID + "\" was found in the database");
		} catch (FinderException ex) {
			// expected result
		}
	}

	
	/*
	 * -- Textbook Copy
	 */
	public static void validateCopyExistsInDB(TestCopyTextbook copy) throws Exception {
		try {
			// The lookup is by ID, but a failure message reports the copy's barcode.
			Copy.findByPrimaryKey(copy.ID);
		} catch (FinderException ex1) {
			Assert.fail("The barcode \"" +copy.barcode +"\" was not found in the database");
		}
	}

	public static void validateCopyDoesNotExistInDB(TestCopyTextbook copy) throws Exception {
		try {
			Copy.findByPrimaryKey(copy.ID);
			Assert.fail("The barcode \"" +copy.barcode +"\" was found in the database");
		} catch (FinderException ex1) {
			// good this side is not in the db.
		}
	}

	
	/**
	 * Validates that the copy record in the db has the checked-out status (100).
	 * We are also verifying the linkage to the patron.
	 * 
	 * @param patronID
	 * @param copyID
	 * @param copyBarcode
	 * @param expectedDueDate
	 * @param temporary
	 * @throws Exception
	 */
	public static void validateCheckedOutCopyInDB(Connection conn, Long patronID, Long copyID,
			String copyBarcode, Timestamp expectedDueDate, Boolean temporary) throws Exception {
		// Fixes the expected status at 100 and requires exactly one matching row.
		validateCopyStatusInDB(conn, patronID, copyID, copyBarcode, expectedDueDate,
				100L, temporary, 1);
	}
	
	/**
	 * Validates that the copy record in the db has the given status
	 * We are also verifying the linkage to the patron.
	 * 
	 * @param patronID can be null
	 * @param copyID can be null
	 * @param copyBarcode can be null, this or the copyID must be set
	 * @param expectedDueDate can be null
	 * @param status the expected status, or -1 to match any status
	 * @param temporary can be null, temporary status
	 * @param expectedCount - number of times the row should be in the db
	 * @throws Exception
	 */
	public static void validateCopyStatusInDB(Connection conn, Long patronID, Long copyID,
			String copyBarcode, Timestamp expectedDueDate, long status,
			Boolean temporary, int expectedCount) throws Exception {
		
		validateCopyStatusInDB(conn, patronID, copyID, copyBarcode, expectedDueDate, status,
				temporary, expectedCount, null);
	}
	
		
	/**
	 * Validates that the copy record in the db has the given status.
	 * @param copyID
	 * @param expectedCopyStatus
	 * @throws Exception 
	 */
	public static void validateCopyStatus(Long copyID, long expectedCopyStatus) throws Exception {
		Assert.assertEquals("didn't find the expected copy status on " + copyID,
				expectedCopyStatus, Copy.findByPrimaryKey(copyID).getStatus());
	}
	
	/**
	 * Validates that the copy record in the db has the given locationID
	 * @param copyID
	 * @param expectedLocationID
	 * @throws Exception 
	 */
	public static void validateCopyLocation(Long copyID, Long expectedLocationID) throws Exception {
		Assert.assertEquals("didn't find the expected copy Location " + copyID,
				expectedLocationID, Copy.findByPrimaryKey(copyID).getLocationID());
	}
	
	/**
	 * Validates that copy is/is not barcoded
	 * @param conn
	 * @param siteId
	 * @param copyId
	 * @param shouldBeBarcoded - true, copy should have barcode; false otherwise
	 * @throws Exception
	 */
	public static void validateCopyIsBarcoded(Connection conn, long siteId, long copyId, boolean shouldBeBarcoded)
	throws Exception {
		// With shouldBeBarcoded false the clause reads IS  NULL, with a harmless extra space.
		// Either way exactly one row for the site and copy must match.
		String query = String.format("SELECT COUNT(*) FROM CopyAllView WHERE SiteID = %d AND CopyID = %d "
			+ "AND CopyBarcode IS %s NULL", new Long(siteId), new Long(copyId), shouldBeBarcoded ? "NOT" : "");
		String message = shouldBeBarcoded ? "Copy should have barcode but it is not barcoded" :
			                                  "Copy is barcoded but should not";
		Assert.assertEquals(message, 1, DbUtilCommon.getQueryCount(conn, query));		
	}
	/**
	 * Validates that the copy record in the db has the given status
	 * We are also verifying the linkage to the patron.
	 * 
	 * @param patronID can be null
	 * @param copyID can be null
	 * @param copyBarcode can be null, this or the copyID must be set
	 * @param expectedDueDate can be null
	 * @param status the expected status, or -1 to match any status
	 * @param temporary can be null, temporary status
	 * @param expectedCount - number of times the row should be in the db
	 * @param textbookClassSectionID can be null
	 * @throws Exception
	 */
	public static void validateCopyStatusInDB(Connection conn, Long patronID, Long copyID,
			String copyBarcode, Timestamp expectedDueDate, long status, 
			Boolean temporary, int expectedCount, Long textbookClassSectionID ) throws Exception {
		
		// fail throws, so the query below is never built with neither key set.
		if ((copyID == null) && (copyBarcode == null)) {
			Assert.fail("copyID or copyBracode MUST be specified");
		}
		StringBuffer buffer = new StringBuffer("SELECT COUNT(*) FROM CopyAllView ");
		if (copyID != null) {
			// When both keys are given, copyID leads and the barcode narrows the match further.
			// The barcode alone is used only when copyID is null.
			buffer.append(" WHERE copyID=").append(copyID);
			if (copyBarcode != null) {
				buffer.append(" AND copyBarcode='").append(copyBarcode).append("'");
			}
		} else {			
			buffer.append(" WHERE copyBarcode='").append(copyBarcode).append("'");
		}

		// -1 is the only status value that skips the check. Any other value, including 0, is
		// filtered on.
		if (status != -1L) {
			buffer.append(" AND Status=").append(status);
		}
		if (patronID != null) {
			buffer.append(" AND PatronID=").append(patronID);
		}

		// The expected due date is compared as the last second of its day.
		if (expectedDueDate != null) {
			expectedDueDate = TimestampHelper.setToLastSecondOfDay(expectedDueDate);
			// The adjusted timestamp is formatted as a database literal, so the comparison is
			// exact to that last second.
			buffer.append(" AND DateDue=").append(TimestampHelper.makeLiteralForDatabase(expectedDueDate));
		}

		if (temporary != null) {
			// The Boolean is stored as 1 or 0. Null leaves the column unchecked.
			buffer.append(" AND Temporary=").append(temporary.booleanValue() ? 1 : 0);
		}

		if (textbookClassSectionID != null) {
			buffer.append(" AND textbookClassSectionID=").append(textbookClassSectionID);
		}

		String query = buffer.toString();
		Assert.assertEquals("copy record not as expected in db", 
				expectedCount, DbUtilCommon.getQueryCount(conn, query));
	}
	
	
	/**
	 * Validates that the audit table entry exists in db and is linked to the correct entities.
	 * 
	 * transType and transModifier can be -1 and the IDs can be null to skip that check.
	 */
	public static void validateAuditRecordInDB(Connection conn,	Long siteID, int transType, int transModifier,
			Long copyID, Long bibID, Long patronID, int expectedCount)throws Exception{

		// SiteID is always part of the filter. The remaining conditions are added only when not -1
		// or not null.
		StringBuffer sql = new StringBuffer("SELECT Count(*) FROM Audit WHERE SiteID =");
		sql.append(siteID);
		if(transType!=-1){
			sql.append(" AND TransType = ").append(transType);
		}
		if(transModifier!=-1){
			sql.append(" AND TransModifier = ").append(transModifier);
		}
		if (copyID != null) {
			sql.append(" AND CopyID = ").append(copyID);
		}
		if (bibID != null) {
			sql.append(" AND BibID = ").append(bibID);
		}

		if (patronID != null) {
			sql.append(" AND PatronID = ").append(patronID);
		}

		Assert.assertEquals("wrong number of audit rows in db", expectedCount, DbUtilCommon.getQueryCount(conn, sql.toString()));
	}
	
  public static void validatePickListDoesNotExistInDB(Long pickListID) throws Exception {
    
    // A null id passes without any lookup.
    if(pickListID!=null){
      try{
        PickList.findByPrimaryKey(pickListID);
        Assert.fail("Found the pick list but shouldn't have!");
      }catch(FinderException fex){
        //do nothing, we should expect this.
      }
    }
  }
	public static void validateCategoryIsAssignedToCopy(Connection conn, Long copyID, Long categoryID)throws Exception{
	  // Requires exactly one join row, so a duplicate assignment also fails.
	  Assert.assertEquals(1,DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyCategoryJoin WHERE CopyID = " + copyID + " AND CategoryID=" +categoryID));
	}
	
	
	/**
   * Validate that a site patron record was found in the {@link SitePatron} table 
   * according to the patronID and siteID.
   * 
   * @param patronID
   * @param siteID
   * @return - the found sitePatron.
   * @throws Exception
   */
  public static SitePatron validateSitePatronExistsInDB(Long siteID, Long patronID ) throws Exception {
    SitePatron sitePatron = null;
    try {
      // The finder takes siteID then patronID, matching this method's parameter order rather than
      // the javadoc's order.
      sitePatron = SitePatron.findByPrimaryKey(siteID, patronID);
    } catch (FinderException ex1) {
      Assert.fail("The sitepatron site \"" + siteID + "\" patronID = " 
          +patronID + " was not found in the database");
    }
    // When the lookup fails, fail has already thrown, so a returned value is always a found
    // record.
    return sitePatron;
  }
  
  /**
   * Validate that a site patron record was NOT found in the {@link SitePatron} table 
   * according to the patronID and siteID.
   * 
   * @param patronID
   * @param siteID
   * @throws Exception
   */
  public static void validateSitePatronDoesNotExistsInDB(Long siteID, Long patronID ) throws Exception {
      try {
        SitePatron.findByPrimaryKey(siteID, patronID);
        Assert.fail("The sitepatron site \"" + siteID + "\" patronID = " 
            +patronID + " was found in the database");
      } catch (FinderException ex1) {
        // We want a Finder Exception here!
      }
  }
  
	/**
	 * Verifies the number of copies associated with Asset bibs.
	 * 
	 * This does not test the type of any given asset bib.
	 * 
   * @param conn
	 * @param siteID
	 * @param bibID
	 * @param expectedCopyCount
	 * @throws Exception
	 */
	public static void validateAssetCopyCount(Connection conn, Long siteID, Long bibID, int expectedCopyCount) throws Exception {
		// Counts rows in CopyAssetView for this site and bib, whatever the asset type.
		String query = String.format("SELECT COUNT(*) FROM CopyAssetView WHERE  SiteID = %d AND BibID = %d", siteID, bibID);
	  Assert.assertEquals(expectedCopyCount, DbUtil.getQueryCount(conn, query));		
	}
	
	/**
	 * Verifies the number of BibAsset records of a bib with the given instructional classification.
	 * 
   * @param conn
	 * @param bibID
	 * @param textbookInstructionalClassificationID
	 * @param expectedAssetCount
	 * @throws Exception
	 */
	public static void validateBibAssetInstructionalClassificationCount(Connection conn, Long bibID, Long textbookInstructionalClassificationID, int expectedAssetCount)
	      throws Exception {
		String query = String.format("SELECT COUNT(*) FROM BibAsset WHERE BibID = %d AND TextbookInstructionalClassificationID = %d",
				bibID, textbookInstructionalClassificationID);
	    Assert.assertEquals(expectedAssetCount, DbUtil.getQueryCount(conn, query));		
	}

	
	public static void validateRedemptionCodeExists(Connection conn, ITestBib bib, String redemptionCode, boolean isReusable, int expectedCount) throws Exception {
		// isReusable is written as 1 or 0. The redemption code is placed between single quotes as
		// given.
		String query = String.format("SELECT COUNT(*) FROM CopyRedemptionCode"
		    + " WHERE BibID = %d AND RedemptionCode = '%s' AND Reusable = %d",
		      bib.getBibID(), redemptionCode, new Integer(isReusable ? 1 : 0));
		Assert.assertEquals(expectedCount, DbUtil.getQueryCount(conn, query));
	}
		
}
