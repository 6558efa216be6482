/*
 * Tests saving, loading and updating AuditCopyRemovedValue rows through the EntityTestSetup
 * fixture that suite() builds. Each test registers a test bib/copy and a TestAudit with the
 * tracked setup. It then creates a value keyed by that audit's ID, reloads it with load and
 * compares the fields. The first test also changes every field, calls update() and reloads again.
 * Objects added through setup are removed in finally blocks, and tearDown then deletes all audit
 * and archive records. Tests depend on suite() having assigned the static setup before they run.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnit;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AuditCopyRemovedValueTest extends DestinyTestCase{

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   
   /**
    * Assigned only in suite(). Tests dereference it directly, so running a test method without
    * going through suite() fails on the first setup call.
    */
   private static EntityTestSetup setup = null;   
   
   public AuditCopyRemovedValueTest(String name) {
      super(name);
   }

   public void setUp() throws Exception {
      super.setUp();
   }

   public void tearDown() throws Exception {
      // Runs after each test, before the parent tear-down, and clears all audit and archive
      // records through UtilTestSetup.
      UtilTestSetup.removeAllAuditAndArchiveRecords();
      super.tearDown();
   } 

   public void testSaveAndLoadAndUpdate() throws Exception {
      
      TestAudit audit = TestAudit.create(3);
      
      // Every field differs between set 1 and set 2, for example fine amount 1001 then 555, and
      // date lost yesterday then tomorrow. After update(), a reload that still returned set 1
      // would fail the equality checks.
      Timestamp DATE1 = TimestampHelper.getYesterday();
      Timestamp DATE2 = TimestampHelper.getTomorrow();
      Long FINE_AMOUNT1 = new Long(1001);
      Long FINE_AMOUNT2 = new Long(555);
      Long FINE_PAID1 = new Long(501);
      Long FINE_PAID2 = new Long(47);
      Long FINE_WAIVED1 = new Long(401);
      Long FINE_WAIVED2 = new Long(8);
      String STATUS1 = RandomHelper.getChars(20);
      String STATUS2 = RandomHelper.getChars(20);

      TestBibAndCopy bibCopy = new TestBibAndCopy();
      // The currency IDs are looked up by character code before tracking starts and are not added
      // through setup, so removeAdds does not touch them.
      Long euroCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
      Long norwayCurrencyUnitID = CurrencyUnit.findByCharacterCode("NOK").getCurrencyUnitID();

      //save the setup objects and the audit
      try {
         // trackAdds comes before the adds so that removeAdds in the finally block deletes the
         // copy and the audit even when an assertion fails.
         setup.trackAdds();
         // The copy is added first so it has an ID to store on the audit. The audit is added
         // before the value so getAuditID is set when the value is keyed by it.
         setup.add(bibCopy);
         audit.setCopyID(bibCopy.getCopyID());
         audit.setOriginatorUserID(setup.getSiteAdminTestPatron().getUserID());
         setup.add(audit);
         
         // Built with a null argument, the value has no audit ID yet, and create() must throw
         // NullPointerException. Any other exception propagates and errors the test. If create
         // succeeds, fail() throws an AssertionFailedError that this catch does not swallow.
         AuditCopyRemovedValue savedValue = new AuditCopyRemovedValue(null);
         try {
            savedValue.create();
            this.fail("should fail with null auditID");
         } catch(NullPointerException ex) {}

         savedValue.setAuditID(audit.getAuditID());
         savedValue.setRemoveModifier(2);
         savedValue.setRemoveType(2);
         savedValue.setFinalDateLost(DATE1);
         savedValue.setFinalLostFineAmount(FINE_AMOUNT1);
         savedValue.setFinalLostFineAmountPaid(FINE_PAID1);
         savedValue.setFinalLostFineAmountWaived(FINE_WAIVED1);
         savedValue.setCurrencyUnitID(euroCurrencyUnitID);
         savedValue.setStatusString(STATUS1);
         savedValue.setWasSoftware(true);
         savedValue.create();
         
         // load is keyed by the audit ID alone, so the row just created is found by the key the
         // audit uses. Each field is then compared between the in-memory value and the reloaded
         // one.
         AuditCopyRemovedValue loadedValue = AuditCopyRemovedValue.load(audit.getAuditID());
         assertNotNull("didn't find VO", loadedValue);
         assertEquals("auditID", savedValue.getAuditID(), loadedValue.getAuditID());
         assertEquals("modifier", savedValue.getRemoveModifier(), loadedValue.getRemoveModifier());
         assertEquals("type", savedValue.getRemoveType(), loadedValue.getRemoveType());
         assertEquals("date lost", savedValue.getFinalDateLost(), loadedValue.getFinalDateLost());
         assertEquals("fine amount", savedValue.getFinalLostFineAmount(), loadedValue.getFinalLostFineAmount());
         assertEquals("fine paid", savedValue.getFinalLostFineAmountPaid(), loadedValue.getFinalLostFineAmountPaid());
         assertEquals("fine waived", savedValue.getFinalLostFineAmountWaived(), loadedValue.getFinalLostFineAmountWaived());
         assertEquals("was software", savedValue.isWasSoftware(), loadedValue.isWasSoftware());
         assertEquals("currency unit id", savedValue.getCurrencyUnitID(), loadedValue.getCurrencyUnitID());
         
         // The audit ID stays the same, so update() and the following load address the row created
         // above, while every other field moves to its second value.
         savedValue.setAuditID(audit.getAuditID());
         savedValue.setRemoveModifier(6);
         savedValue.setRemoveType(0);
         savedValue.setFinalDateLost(DATE2);
         savedValue.setFinalLostFineAmount(FINE_AMOUNT2);
         savedValue.setFinalLostFineAmountPaid(FINE_PAID2);
         savedValue.setFinalLostFineAmountWaived(FINE_WAIVED2);
         savedValue.setCurrencyUnitID(norwayCurrencyUnitID);
         savedValue.setStatusString(STATUS2);
         savedValue.setWasSoftware(false);
         
         savedValue.update();
         
         loadedValue = AuditCopyRemovedValue.load(audit.getAuditID());
         assertNotNull("didn't find VO", loadedValue);
         assertEquals("auditID", savedValue.getAuditID(), loadedValue.getAuditID());
         assertEquals("modifier", savedValue.getRemoveModifier(), loadedValue.getRemoveModifier());
         assertEquals("type", savedValue.getRemoveType(), loadedValue.getRemoveType());
         assertEquals("date lost", savedValue.getFinalDateLost(), loadedValue.getFinalDateLost());
         assertEquals("fine amount", savedValue.getFinalLostFineAmount(), loadedValue.getFinalLostFineAmount());
         assertEquals("fine paid", savedValue.getFinalLostFineAmountPaid(), loadedValue.getFinalLostFineAmountPaid());
         assertEquals("fine waived", savedValue.getFinalLostFineAmountWaived(), loadedValue.getFinalLostFineAmountWaived());
         assertEquals("was software", savedValue.isWasSoftware(), loadedValue.isWasSoftware());
         assertEquals("currency unit id", savedValue.getCurrencyUnitID(), loadedValue.getCurrencyUnitID());

      } finally {
         // Runs on success or failure and removes the audit and copy added since trackAdds.
         setup.removeAdds();
      }
   }

   
   /**
    * Same flow as the first test, but the optional date and fine fields are stored as null.
    * assertEquals with a null expected value passes only if load returns null too, not zero or a
    * default. Currency unit and the software flag are left unset, and no update is made.
    */
   public void testSaveAndLoadNullValues() throws Exception {
      
      TestAudit audit = TestAudit.create(3);
      
      String STATUS = RandomHelper.getChars(20);

      TestBibAndCopy bibCopy = new TestBibAndCopy();

      //save the setup objects and the audit
      try {
         setup.trackAdds();
         setup.add(bibCopy);
         audit.setCopyID(bibCopy.getCopyID());
         audit.setOriginatorUserID(setup.getSiteAdminTestPatron().getUserID());
         setup.add(audit);
         
         AuditCopyRemovedValue savedValue = new AuditCopyRemovedValue(null);
         try {
            savedValue.create();
            this.fail("should fail with null auditID");
         } catch(NullPointerException ex) {}

         savedValue.setAuditID(audit.getAuditID());
         savedValue.setRemoveModifier(2);
         savedValue.setRemoveType(2);
         savedValue.setFinalDateLost(null);
         savedValue.setFinalLostFineAmount(null);
         savedValue.setFinalLostFineAmountPaid(null);
         savedValue.setFinalLostFineAmountWaived(null);
         savedValue.setStatusString(STATUS);
         savedValue.create();
         
         AuditCopyRemovedValue loadedValue = AuditCopyRemovedValue.load(audit.getAuditID());
         assertNotNull("didn't find VO", loadedValue);
         assertEquals("auditID", savedValue.getAuditID(), loadedValue.getAuditID());
         assertEquals("modifier", savedValue.getRemoveModifier(), loadedValue.getRemoveModifier());
         assertEquals("type", savedValue.getRemoveType(), loadedValue.getRemoveType());
         assertEquals("date lost", savedValue.getFinalDateLost(), loadedValue.getFinalDateLost());
         assertEquals("fine amount", savedValue.getFinalLostFineAmount(), loadedValue.getFinalLostFineAmount());
         assertEquals("fine paid", savedValue.getFinalLostFineAmountPaid(), loadedValue.getFinalLostFineAmountPaid());
         assertEquals("fine waived", savedValue.getFinalLostFineAmountWaived(), loadedValue.getFinalLostFineAmountWaived());
         
      } finally {
         setup.removeAdds();
      }
   }
   
   /**
    * Runs this class through DestinyTestRunner by its class name.
    */
   public static void main(String[] args) throws Exception {
      String[] testCaseName = {AuditCopyRemovedValueTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Builds the suite and wraps it in EntityTestSetup, storing the wrapper in the static setup
    * field the tests use. With no test_type property the suite holds only
    * testSaveAndLoadAndUpdate. When test_type is set, it is replaced by whatever
    * getSpecificTestMethods returns for this class.
    */
   public static Test suite(){
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      
      newSuite.addTest(new AuditCopyRemovedValueTest("testSaveAndLoadAndUpdate"));
      
      if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)){ 
         newSuite = getSpecificTestMethods(AuditCopyRemovedValueTest.class);
      }

      setup = new EntityTestSetup(newSuite);
      return setup;
   }
}
