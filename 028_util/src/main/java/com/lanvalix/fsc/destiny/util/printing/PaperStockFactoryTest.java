/*
 * Exercises the XML-backed paper stock factory by writing small stock definitions to temporary
 * files, building a PaperStockFactoryFromXml over each file, and checking what the report and name
 * lookups return. Every file-based test follows the same order: create the file, construct the
 * factory, query it, then delete the file in a finally block so a failed assertion still cleans
 * up. One test checks PaperStockValue.asProperties without any file. Another test asks a remote
 * facade for stocks that the deployed configuration is expected to define, so it needs a reachable
 * EJB environment rather than a temp file.
 */
package com.lanvalix.fsc.destiny.util.printing;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class PaperStockFactoryTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   
   static Logger logCat = Logger.getLogger(PaperStockFactoryTest.class);

   /**
    * JUnit 3 style constructor; the name passed up to DestinyTestCase selects which test method
    * this instance runs.
    */
   public PaperStockFactoryTest(String name)
   {
      super(name);
   }

   /**
    * Checks that a missing or unusable stock file never surfaces as an exception from the report
    * lookup and instead yields an empty set.
    */
   public void testGetPaperStockLocatesFile() throws Exception
   {
      PaperStockFactoryFromXml factory = null;
      // Any exception from construction or lookup is turned into a failure here, so the rule
      // covers both steps and not just the query.
      try
      {  
         // The path points below a directory that is never created, so the factory is given a file
         // that cannot exist.
         File f = new File(FileHelper.getTmpDir()+"boguslocation\\that\\doesnt\\exist");
         factory = new PaperStockFactoryFromXml(f);
         Set theStock = factory.getPaperStockByReport("bogus");
         assertNotNull("No stock produced empty list", theStock);
         assertEquals("No stock produced empty list",0, theStock.size());
      }
      catch(Exception ex)
      {
         fail("End user should not see any kind of file error.  It will be in the server log.");
      }

      File f = null;
      // This second case has no catch, so an exception here is reported as a test error rather
      // than through the failure message above.
      try
      {  
         // A temp file created by FileHelper holds no stock entries, yet the lookup must still
         // give a non-null, empty set.
         f = FileHelper.createTempFile("dummy",".xml");
         factory = new PaperStockFactoryFromXml(f);
         Set theStock = factory.getPaperStockByReport("bogus");
         assertNotNull("No stock produced empty list", theStock);
         assertEquals("No stock produced empty list",0, theStock.size());
      }
      finally
      {
         // f stays null if temp file creation throws, and the check keeps the finally block from
         // masking that error with a NullPointerException.
         if (f != null)
            f.delete();
      }
   }
   
   /**
    * Smallest valid file: one stock listing one report, used to show that lookup matches on the
    * report element text.
    */
   public void testLoadPaperStock() throws Exception
   {
      PaperStockFactoryFromXml factory = null;
      
      final String FILE_CONTENTS = 
      		"<paperstock>" +
      		"  <stock name=\"test\">" +
      		"    <report>myreport</report>" +
      		"  </stock>" +
      		"</paperstock>";
      File f = null;
      try
      {
         // The temp file helper takes the XML text and an encoding name; every file-based test
         // here uses windows-1252.
         f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
         factory = new PaperStockFactoryFromXml(f);
         Set theStock = factory.getPaperStockByReport("myreport");
         assertNotNull(theStock);
         assertEquals(1, theStock.size());
         
         // An unknown report returns an empty set rather than null, so callers can iterate without
         // a null check.
         theStock = factory.getPaperStockByReport("bogusreport");
         assertNotNull(theStock);
         assertEquals(0, theStock.size());
      }
      finally
      {
         if (f != null)
            f.delete();
      }
   }

   /**
    * One stock may list several reports, and it must be found under each of them.
    */
   public void testLoadPaperStockOnMultipleReports() throws Exception
   {
      final String STOCK_NAME = "Really Cool Stock";
      final String FILE_CONTENTS = 
         "<paperstock>" +
         "  <stock name=\""+STOCK_NAME+"\">" +
         "    <report>myreport</report>" +
         "    <report>hisreport</report>" +
         "  </stock>" +
         "  <stock name=\"otherstock\">" +
         "    <report>herreport</report>" +
         "  </stock>" +
         "</paperstock>";

      PaperStockFactoryFromXml factory = null;
      Set theStock;
      PaperStockValue value;
      File f=null;

      try
      {
         f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
         factory = new PaperStockFactoryFromXml(f);
                                                   
         theStock = factory.getPaperStockByReport("myreport");
         assertNotNull(theStock);
         assertEquals(1, theStock.size());
         
         // With exactly one element in the set, the first iterator value is the only stock, and
         // its name must match the stock element's name attribute.
         Iterator itr = theStock.iterator();
         value  = (PaperStockValue)itr.next();
         assertEquals(STOCK_NAME, value.getName());
         
         theStock = factory.getPaperStockByReport("hisreport");
         assertNotNull(theStock);
         assertEquals(1, theStock.size());
         
         itr = theStock.iterator();
         value  = (PaperStockValue)itr.next();
         assertEquals(STOCK_NAME, value.getName()); 
      }
      finally
      {
         if (f != null)
            f.delete();
      }
   }

   /**
    * The reverse case: two stocks listing the same report must both come back from one lookup,
    * giving a set of size 2.
    */
   public void testLoadMultiplePaperStockOnOneReport() throws Exception
   {
      final String FILE_CONTENTS = 
         "<paperstock>" +
         "  <stock name=\"hisStock\">" +
         "    <report>theReport</report>" +
         "  </stock>" +
         "  <stock name=\"herStock\">" +
         "    <report>theReport</report>" +
         "  </stock>" +
         "</paperstock>";      

      PaperStockFactoryFromXml factory = null;
      Set theStock;
      File f = null;
      
      try
      {
         f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
         factory = new PaperStockFactoryFromXml(f);
         theStock = factory.getPaperStockByReport("theReport");
         assertNotNull(theStock);
         assertEquals(2, theStock.size());  
      }
      finally
      {
         if (f != null)
            f.delete();
      }        
   }

   /**
    * Every attribute on the stock element must reach the matching PaperStockValue getter with its
    * numeric value, or string value for orientation and printOrder.
    */
   public void testSetAllReportAttributes() throws Exception
   {

      // The numbers are all distinct (1 to 10 and 15 to 18), so a value read into the wrong field
      // shows up as a mismatch instead of passing by coincidence.
      final String FILE_CONTENTS = 
      	"<paperstock>" +
      	"  <stock name=\"hisStock\"" +
      	"    labelsAcross=\"1\"" +
      	"    labelHeight=\"2\"" + 
      	"    labelWidth=\"3\"" + 
      	"    labelSpacing=\"4\"" + 
      	"    marginTop=\"5\"" + 
      	"    marginLeft=\"6\"" + 
      	"    marginBottom=\"7\"" + 
      	"    marginRight=\"8\"" + 
      	"    maxOffsetTop=\"15\"" +
      	"    maxOffsetLeft=\"16\"" +
      	"    maxOffsetBottom=\"17\"" +
      	"    maxOffsetRight=\"18\"" +      	
      	"    useMaxOffsetsForValidation=\"true\"" +      	
      	"    orientation=\"Landscape\"" +
      	"    pageHeight=\"9\"" +
      	"    pageWidth=\"10\"" +
      	"    charsAcross=\"5\"" +
      	"    printOrder=\"Horizontal\">" +      	
      	"    <report>theReport</report>" +
      	"  </stock>" +
      	"</paperstock>";      
      PaperStockFactoryFromXml factory = null;
      Set theStock;
      Iterator itr;
      PaperStockValue stock;
      File f = null;
      
      try
      {
         f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
         factory = new PaperStockFactoryFromXml(f);
         theStock = factory.getPaperStockByReport("theReport");
         assertNotNull(theStock);
         assertEquals(1, theStock.size());        
        
         itr = theStock.iterator();
         stock = (PaperStockValue)itr.next();
         assertEquals("lablesAccross", 1, stock.getLabelsAcross());
         assertEquals("lablesHeight", 2, stock.getLabelHeight());
         assertEquals("labelWidth",3, stock.getLabelWidth());
         assertEquals("labelSpacing",4, stock.getLabelSpacing());
         assertEquals("marginTop",5, stock.getMarginTop());
         assertEquals("marginLeft",6, stock.getMarginLeft());
         assertEquals("marginBottom",7, stock.getMarginBottom());
         assertEquals("marginRight",8, stock.getMarginRight());
         assertEquals("maxOffsetTop", 15, stock.getMaxOffsetTop());
         assertEquals("maxOffsetLeft", 16, stock.getMaxOffsetLeft());
         assertEquals("maxOffsetBottom", 17, stock.getMaxOffsetBottom());
         assertEquals("maxOffsetRight", 18, stock.getMaxOffsetRight());                         
         assertEquals("orientation","Landscape", stock.getOrientation());
         assertEquals("pageHeight",9, stock.getPageHeight());
         assertEquals("pageWidth",10, stock.getPageWidth());
         assertEquals("printOrder","Horizontal", stock.getPrintOrder());
         // The string "true" in the XML becomes the boolean true.
         assertEquals("useMaxOffsetsForValidation", true, stock.getUseMaxOffsetsForValidation());
      }
      finally
      {
         if (f != null)
            f.delete();
      }
   }

   /**
    * A stock with only a name and a report shows the defaults the factory fills in for absent
    * attributes.
    */
   public void testDefaultPaperStockAttributes() throws Exception
   {
      final String FILE_CONTENTS = 
      	"<paperstock>" +
      	"  <stock name=\"hisStock\">" +
      	"    <report>theReport</report>" +
      	"  </stock>" +
      	"</paperstock>";      
      PaperStockFactoryFromXml factory = null;
      Set theStock;
      Iterator itr;
      PaperStockValue stock;
      File f = null;
      
      try
      {
         f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
         factory = new PaperStockFactoryFromXml(f);
         theStock = factory.getPaperStockByReport("theReport");
         assertNotNull(theStock);
         assertEquals(1, theStock.size());        
        
         itr = theStock.iterator();
         stock = (PaperStockValue)itr.next();
         // Absent label and margin sizes default to 0.
         assertEquals("lablesAcross", 0, stock.getLabelsAcross());
         assertEquals("lablesHeight", 0, stock.getLabelHeight());
         assertEquals("labelWidth",0, stock.getLabelWidth());
         assertEquals("labelSpacing",0, stock.getLabelSpacing());
         assertEquals("marginTop",0, stock.getMarginTop());
         assertEquals("marginLeft",0, stock.getMarginLeft());
         assertEquals("marginBottom",0, stock.getMarginBottom());
         assertEquals("marginRight",0, stock.getMarginRight());
         
         // Absent layout attributes default to orientation Portrait, page height 792, page width
         // 612 and print order Horizontal, and the name attribute is still read.
         assertEquals("orientation","Portrait", stock.getOrientation());
         assertEquals("pageHeight",792, stock.getPageHeight());
         assertEquals("pageWidth",612, stock.getPageWidth());
         assertEquals("printOrder","Horizontal", stock.getPrintOrder());
         assertEquals("name","hisStock", stock.getName());
      }
      finally
      {
         if (f != null)
            f.delete();
      }      
   }

   /**
    * Checks the key names and string forms asProperties produces, with no XML involved.
    */
   public void testGetPaperStockProperties() throws Exception
   {
      PaperStockValue value = new PaperStockValue();
      // Each int setter gets a different value from 0 to 9, so every key can be checked against a
      // value that cannot collide.
      value.setLabelHeight(0);
      value.setLabelsAcross(1);
      value.setLabelSpacing(2);
      value.setLabelWidth(3);
      value.setMarginBottom(4);
      value.setMarginLeft(5);
      value.setMarginRight(6);
      value.setMarginTop(7);
      value.setPageHeight(8);
      value.setPageWidth(9);           
      value.setName("Name");
      value.setXmlPath("Xml");
      value.setOrientation("Portrait");
      value.setPrintOrder("Horizontal");
         
         // The int fields come back as strings, for example setMarginTop(7) is stored as "7" under
         // MarginTop, while the stock name is stored under paperStockName.
         Properties props = value.asProperties();
         assertEquals("LabelHeight", "0", props.get("LabelHeight"));
         assertEquals("LabelsAcross", "1", props.get("LabelsAcross"));
         assertEquals("LabelSpacing", "2", props.get("LabelSpacing"));
         assertEquals("LabelWidth", "3", props.get("LabelWidth"));
         assertEquals("MarginBottom", "4", props.get("MarginBottom"));
         assertEquals("MarginLeft", "5", props.get("MarginLeft"));
         assertEquals("MarginRight", "6", props.get("MarginRight"));
         assertEquals("MarginTop", "7", props.get("MarginTop"));
         assertEquals("PageHeight", "8", props.get("PageHeight"));
         assertEquals("PageWidth", "9", props.get("PageWidth"));
         assertEquals("paperStockName", "Name", props.get("paperStockName"));
         assertEquals("Portrait", props.get("Orientation"));
         assertEquals("Horizontal", props.get("PrintOrder"));
         // The max offset setters were never called, so these keys must be missing from the
         // Properties and get returns null.
         assertNull("MaxOffsetBottom", props.get("MaxOffsetBottom"));
         assertNull("MaxOffsetTop", props.get("MaxOffsetTop"));
         assertNull("MaxOffsetLeft", props.get("MaxOffsetLeft"));
         assertNull("MaxOffsetRight", props.get("MaxOffsetRight"));
   }
   
   /**
    * Name lookup returns a single value, or null for an unknown name, unlike report lookup, which
    * returns an empty set.
    */
   public void testLookupStockByName() throws Exception
   {
      final String FILE_CONTENTS = 
         "<paperstock>" +
         "  <stock name=\"hisStock\">" +
         "    <report>theReport</report>" +
         "  </stock>" +
         "  <stock name=\"herStock\">" +
         "    <report>theReport</report>" +
         "  </stock>" +
         "</paperstock>";      
      PaperStockFactoryFromXml factory = null;
      PaperStockValue value;
 
      File f = null;

      try
      {
         f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
         factory = new PaperStockFactoryFromXml(f);
         // Both stocks list the same report; looking up the second by name shows the match is on
         // the name attribute and not on position or report.
         value = factory.getPaperStockByName("herStock");
         assertNotNull(value);
         assertEquals("herStock",value.getName());      
      
         value = factory.getPaperStockByName("bogusStock");
         assertNull("Should return null if stock does not exist",value);
      }
      finally
      {
         if (f != null)
            f.delete();
      }      
   }

   /**
    * The eight stocks are written in the scrambled order A, K, C, B, E, G, T, D, so the report
    * lookup must be returning a set ordered by name.
    */
   public void testGetPaperStockByReportNameSortsAlpha() throws Exception
   {
      final String FILE_CONTENTS = 
         "<paperstock>" +
            "  <stock name=\"A\"><report>theReport</report></stock>" +
            "  <stock name=\"K\"><report>theReport</report></stock>" +
            "  <stock name=\"C\"><report>theReport</report></stock>" +
            "  <stock name=\"B\"><report>theReport</report></stock>" +
            "  <stock name=\"E\"><report>theReport</report></stock>" +
            "  <stock name=\"G\"><report>theReport</report></stock>" +
            "  <stock name=\"T\"><report>theReport</report></stock>" +
            "  <stock name=\"D\"><report>theReport</report></stock>" +
         "</paperstock>";      
      
      PaperStockFactoryFromXml factory = null;
      Set stock;
      Iterator itr;
      File f = null;

      try
      {
         f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
         factory = new PaperStockFactoryFromXml(f);
         stock = factory.getPaperStockByReport("theReport");
         assertNotNull(stock);
         // The size check comes first so that a lost or merged entry fails clearly instead of the
         // iterator running short later.
         assertEquals("size of list",8,stock.size());
         
         itr = stock.iterator();
         // The iterator must yield A, B, C, D, E, G, K, T, which is alphabetical and not the file
         // order.
         assertEquals("alpha sort failed","A",((PaperStockValue)itr.next()).getName());
         assertEquals("alpha sort failed","B",((PaperStockValue)itr.next()).getName());
         assertEquals("alpha sort failed","C",((PaperStockValue)itr.next()).getName());
         assertEquals("alpha sort failed","D",((PaperStockValue)itr.next()).getName());
         assertEquals("alpha sort failed","E",((PaperStockValue)itr.next()).getName());
         assertEquals("alpha sort failed","G",((PaperStockValue)itr.next()).getName());
         assertEquals("alpha sort failed","K",((PaperStockValue)itr.next()).getName());
         assertEquals("alpha sort failed","T",((PaperStockValue)itr.next()).getName());
      }
      finally
      {
         if (f != null)
            f.delete();         
      }
   }
   
   /**
    * The two-argument lookup with true keeps only stocks that have a miniName attribute.
    */
   public void testGetPaperStockByReportName_Mini() throws Exception
   {
      // Of the four stocks, one lists theReport2 and one has no miniName, so exactly two remain
      // for theReport.
      final String FILE_CONTENTS = 
         "<paperstock>" +
            "  <stock name=\"Oswin Pemberly\" miniName=\"Oswin\"><report>theReport</report></stock>" +
            "  <stock name=\"Harlan Pemberly\" miniName=\"Harlan\"><report>theReport</report></stock>" +
            "  <stock name=\"Wendel Pemberly\" miniName=\"Wendel\"><report>theReport2</report></stock>" +
            "  <stock name=\"Quincy Pemberly\"><report>theReport</report></stock>" +
        "</paperstock>";      
     
     PaperStockFactoryFromXml factory = null;
     Set stock;
     Iterator itr;
     File f = null;

     try
     {
        f = FileHelper.createTempXMLFileForImporting(FILE_CONTENTS,"windows-1252");
        factory = new PaperStockFactoryFromXml(f);
        // Passing true for the second argument applies the miniName filter; the one-argument form
        // used elsewhere returns every stock for the report.
        stock = factory.getPaperStockByReport("theReport", true);
        assertNotNull(stock);
        assertEquals("size of list",2,stock.size());
        
        // The two remaining stocks come back in alphabetical order; here their full names and
        // miniNames sort the same way, so either key gives this order.
        itr = stock.iterator();
        assertEquals("alpha sort failed","Harlan",((PaperStockValue)itr.next()).getMiniName());
        assertEquals("alpha sort failed","Oswin",((PaperStockValue)itr.next()).getMiniName());
        
      }
      finally
      {
         if (f != null)
            f.delete();         
      }
   }
   
   /**
    * Checks, through the remote facade, that stocks the running system is expected to define list
    * the reports they serve: spineLabels, copyBarcodes and bookingLabels.
    */
   public void testFactoryStockTypesExist() throws Exception
   {
      // The first argument is the exact stock name and the second is the report name, so a small
      // change to a stock name in the configuration fails the matching line here.
      assertTrue(reportExistsInStock("Demco 5 by 11 - 14216170 (spine)","spineLabels"));
      assertTrue(reportExistsInStock("Demco 10 by 10 - 14216190 (spine)","spineLabels"));
      assertTrue(reportExistsInStock("Demco 8 by 7 - 14218020 (spine)","spineLabels"));
      assertTrue(reportExistsInStock("Demco OCLC 4 - 14216850 (spine/pocket)","spineLabels"));
      assertTrue(reportExistsInStock("Demco 8 by 6 - 14218030 (spine)","spineLabels"));
      assertTrue(reportExistsInStock("Sagebrush Laser 6 by 5 - 0370-00000009 (spine)","spineLabels"));
      assertTrue(reportExistsInStock("University Three Across - 9-62450-15 (spine/pocket)","spineLabels"));
      assertTrue(reportExistsInStock("University OCLC 6 - 342-OS6DL (spine/pocket)","spineLabels"));
      assertTrue(reportExistsInStock("University OCLC 4 - 342-SL4L (spine/pocket)","spineLabels"));
      assertTrue(reportExistsInStock("University 8 by 6 - 9-62450-12 (spine)","spineLabels"));

      assertTrue(reportExistsInStock("University 9-62450-16","copyBarcodes"));
      assertTrue(reportExistsInStock("Sagebrush Laser 0370-00000001","copyBarcodes"));
      assertTrue(reportExistsInStock("Avery white address labels (style 5160)","copyBarcodes"));

      // The escaped quotes are part of the stock name and must match the configured name character
      // for character.
      assertTrue(reportExistsInStock("Avery 1 1/3\" x 4\" mailing labels (8462)","bookingLabels"));
      assertTrue(reportExistsInStock("Avery 2\" x 4\" mailing labels (8463)","bookingLabels"));        
   }        
   
   /**
    * Looks the stock up by name through the test facade bean and reports whether its report list
    * contains reportName.
    */
   private boolean reportExistsInStock(String stockName, String reportName)
      throws Exception
   {
      // Stays false when the facade finds no stock with that name, so a missing stock fails the
      // caller's assertTrue instead of throwing.
      boolean result = false;
      // EJBFactory resolves the facade from its bean class, so this helper only works where that
      // bean is deployed and reachable.
      UtilTestFacade facade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
      PaperStockValue value = facade.remoteGetPaperStockByName(stockName);      
      if (value != null)
      {
         List reports = value.getReports();
         // List.contains compares by equals, so the report name must match exactly, including
         // case.
         result = reports.contains(reportName);
      } 
      return result;      
   }
   
   /**
    * Lets the class run on its own: logging is configured first, then the runner is given this
    * class's name.
    */
   public static void main(String args[])
   {
      DestinyConfigurator.configure();
      String[] testCaseName = { PaperStockFactoryTest.class.getName() };  
      DestinyTestRunner.main(testCaseName);
   }
   
   /**
    * Selects which tests to build into the TestSuite which will be run.
    * @return junit.framework.Test
    */
   public static Test suite()
   {
      // The test_type system property is the only outside input that steers which branch is taken.
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // newSuite is created empty just above, so countTestCases() is 0 and the method always
      // returns getSpecificTestMethods for this class.
      if ((testType == null) && (newSuite != null) && (newSuite.countTestCases() > 0))
         return newSuite;
      else
         return( getSpecificTestMethods( PaperStockFactoryTest.class ) );
   }
}
