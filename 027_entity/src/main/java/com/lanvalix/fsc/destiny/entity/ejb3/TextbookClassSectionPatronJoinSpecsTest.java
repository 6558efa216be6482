/*
 * Exercises TextbookClassSectionPatronJoinSpecs against a live test database, checking both that
 * join rows between a patron and a textbook class section are added or removed and how that
 * changes the class section recorded on the patron's checked-out CopyTextbook rows. Each test
 * registers its fixtures through the shared static EntityTestSetup that suite() builds, calls one
 * Specs method, then counts join rows with SQL and reloads copies through
 * CopyTextbook.findByPrimaryKey. The tests need that setup, so they must run through suite(), and
 * each test's cleanup is paired with trackAdds in a finally block.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSystemDate;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TextbookClassSectionPatronJoinSpecsTest
    extends DestinyTestCase
{
  /**
   * Public string constant holding "UNIT"; nothing in this class reads it.
   */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public TextbookClassSectionPatronJoinSpecsTest(String name)
  {
    super(name);
  }

  @Override
  public void setUp() throws Exception
  {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception
  {
    super.tearDown();
  }

  /**
   * Runs this class standalone by passing its fully qualified name to DestinyTestRunner.
   */
  public static void main(String[] args) throws Exception
  {
    String[] testCaseName = {
        TextbookClassSectionPatronJoinSpecsTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Shared by every test method and null until suite() assigns it, so invoking a test without
   * going through suite() fails on the first setup call.
   */
  private static EntityTestSetup setup = null;

  /**
   * Builds the suite that supplies the shared setup: the wrapped EntityTestSetup is both stored in
   * the static field and returned to the runner.
   */
  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A freshly constructed TestSuite holds zero tests, so countTestCases() is 0 here and the
    // condition always holds whatever test_type is set to.
    if ((testType != null) || (newSuite.countTestCases() < 1))
    {
      newSuite = getSpecificTestMethods(TextbookClassSectionPatronJoinSpecsTest.class);
    }

    // Wrapping the suite in EntityTestSetup is what lets the test methods reach a connection and
    // site ID through the static field.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }

  /**
   * Expects adding a join to tag only the copies of the section's textbook that this patron has
   * out normally, leaving other patrons' copies, lost copies and other titles untouched.
   */
  public void test_PatronClassSectionJoinTriggerChecksOutToClass() throws Exception
  {
    try
    {
      // Starts recording what setup.add registers so the finally block can remove exactly those
      // records.
      setup.trackAdds();

      TestSiteTextbook site2 = new TestSiteTextbook();
      setup.add(site2);
      TestPatron teacher = TestPatron.getInstance(true);
      setup.add(teacher);
      // The section's system date takes this due date, which is also the value later passed when
      // checking out the copy held at the second site.
      Timestamp DUE_DATE = TimestampHelper.getNow();
      TestSystemDate sd = TestSystemDate.getInstance(1);
      sd.setDueDate(DUE_DATE);
      setup.add(sd);
      TestPatron tp = TestPatron.getInstance();
      setup.add(tp);
      TestPatron tp2 = TestPatron.getInstance();
      setup.add(tp2);
      TestTextbookClass ttc = TestTextbookClass.getInstance(1);
      // The section gets a teacher and the system date, the two things the no-teacher test leaves
      // out.
      ttc.sections[0].setTeacherPatronID(teacher.getPatronID());
      ttc.sections[0].setSystemDate(sd);
      setup.add(ttc);
      // Three copies of one bib, each given a different fate below: normal loan to tp, loan to
      // tp2, and loan to tp then marked lost.
      TestTextbookBibAndCopies textCopy = TestTextbookBibAndCopies.create(3);
      setup.add(textCopy);
      ttc.sections[0].assignTextbook(setup.getConnection(), textCopy);
      // A copy of a separate bib that is never assigned to the section, used as the negative case
      // for an unrelated title.
      TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
      setup.add(tbx);
      // A copy of the section's bib held at site2, added through TestCopyHelper rather than
      // setup.add.
      TestCopyTextbook otherSiteCopy = new TestCopyTextbook();
      TestCopyHelper.addCopy(site2, textCopy.getTestBib(), otherSiteCopy);

      TestCopyHelper.checkOutCopy(textCopy.copies[0], tp, TimestampHelper.getNow(), TimestampHelper
          .getNextWeek());
      TestCopyHelper.checkOutCopy(textCopy.copies[1], tp2, TimestampHelper.getNow(), TimestampHelper
          .getNextWeek());
      TestCopyHelper.checkOutCopy(textCopy.copies[2], tp, TimestampHelper.getNow(), TimestampHelper
          .getNextWeek());
      TestCopyHelper.checkOutCopy(tbx, tp, TimestampHelper.getNow(), TimestampHelper.getNextWeek());

      // copies[2] is first checked out to tp and then marked lost at the main site, so the
      // assertion below expects no class section on it.
      TestCopyHelper.makeCopyLost(setup.getSiteID(), tp.getPatronID(), textCopy.copies[2]
          .getCopyID());

      TestCopyHelper.checkOutCopy(otherSiteCopy, tp, DUE_DATE, TimestampHelper.getNextWeek());

      Long classSectionID = ttc.sections[0].getTextbookClassSectionID();
      CopyTextbook ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      // The join is added after all checkouts exist, so whatever class sections appear on the
      // copies come from this call.
      TextbookClassSectionPatronJoinSpecs.addTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), setup.getSiteID(), classSectionID);
      // Counts join rows for this patron and section by concatenating the numeric IDs into the
      // SQL; exactly one is expected.
      long count = DbUtil.getQueryCount(
              setup.getConnection(),
              "SELECT COUNT(*) FROM TextbookClassSectionPatronJoin WHERE PatronID = "
                  + tp.getPatronID() + " AND TextbookClassSectionID = " + classSectionID);

      assertEquals("Join was added", 1, count);
      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      // copies[0] is the only copy both checked out to tp and still in normal loan, and it is
      // expected to carry the new section ID.
      assertEquals("Wrong class section", classSectionID, ct.getClassSectionID());
      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[1].getCopyID());
      // copies[1] belongs to tp2, who was never joined, so its class section stays null.
      assertNull("Wrong class section", ct.getClassSectionID());
      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[2].getCopyID());
      assertNull("Wrong class section", ct.getClassSectionID());

      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[2].getCopyID());
      assertNull("Wrong class section", ct.getClassSectionID());

      // tbx is out to tp but is a different bib, so the section's textbook assignment does not
      // cover it.
      ct = CopyTextbook.findByPrimaryKey(tbx.getCopyID());
      assertNull("Wrong class section", ct.getClassSectionID());

    }
    finally
    {
      // Runs even when an assertion throws, so fixtures from a failed test do not leak into the
      // next one.
      setup.removeAdds();
    }

  }

  /**
   * Same join as above but with a section that has no teacher or system date set; the copy is
   * expected to stay untagged.
   */
  public void test_PatronClassSectionJoinTriggerChecksOutToClassNoTeacher() throws Exception
  {
    try
    {
      setup.trackAdds();

      TestPatron tp = TestPatron.getInstance();
      setup.add(tp);
      // Unlike the first test, the section is left without setTeacherPatronID or setSystemDate.
      TestTextbookClass ttc = TestTextbookClass.getInstance(1);
      setup.add(ttc);
      TestTextbookBibAndCopies textCopy = TestTextbookBibAndCopies.create(1);
      setup.add(textCopy);
      ttc.sections[0].assignTextbook(setup.getConnection(), textCopy);

      TestCopyHelper.checkOutCopy(textCopy.copies[0], tp, TimestampHelper.getNow(), TimestampHelper
          .getNextWeek());
      Long classSectionID = ttc.sections[0].getTextbookClassSectionID();
      CopyTextbook ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      TextbookClassSectionPatronJoinSpecs.addTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), setup.getSiteID(), classSectionID);
      // Clears cached CopyTextbook entities so the next lookup reads the row as the join call left
      // it rather than the instance loaded before it.
      EJBHelper.invalidateEntityCache(CopyTextbook.class);
      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      assertNull("Wrong class section", ct.getClassSectionID());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Expects deleting a join with the reset flag true to remove the row and clear the class section
   * on the patron's class checkouts for that section.
   */
  public void testdeleteTextbookClassSectionPatronJoinWithReset() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestPatron tp = TestPatron.getInstance();
      setup.add(tp);
      TestPatron teacher = TestPatron.getInstance(true);
      setup.add(teacher);
      TestTextbookClass ttc = TestTextbookClass.getInstance(1);
      ttc.sections[0].setTeacherPatronID(teacher.getPatronID());
      setup.add(ttc);
      // Enrolls tp so that a join exists for the delete below to remove.
      ttc.sections[0].assignStudent(setup.getConnection(), tp);

      TestTextbookBibAndCopies textCopy = TestTextbookBibAndCopies.create(1);
      setup.add(textCopy);
      ttc.sections[0].assignTextbook(setup.getConnection(), textCopy);
      // A second bib that is never assigned to the section, yet is still checked out to the class
      // below.
      TestTextbookBibAndCopies textCopy2 = TestTextbookBibAndCopies.create(1);
      setup.add(textCopy2);

      TestCircHelper.checkOutCopyToClass(textCopy.copies[0], tp, ttc.sections[0]);
      TestCircHelper.checkOutCopyToClass(textCopy2.copies[0], tp, ttc.sections[0]);

      CopyTextbook ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      // The final argument true asks for the reset; both copies, including the one from the
      // unassigned bib, are then expected to have a null class section.
      TextbookClassSectionPatronJoinSpecs.deleteTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), ttc.sections[0].getTextbookClassSectionID(), true);
      long count = DbUtil.getQueryCount(
              setup.getConnection(),
              "SELECT COUNT(*) FROM TextbookClassSectionPatronJoin WHERE PatronID = "
                  + tp.getPatronID() + " AND TextbookClassSectionID = "
                  + ttc.sections[0].getTextbookClassSectionID());
      assertEquals("Join was removed", 0, count);

      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      assertNull("Should be cleared out", ct.getClassSectionID());
      ct = CopyTextbook.findByPrimaryKey(textCopy2.copies[0].getCopyID());
      assertNull("Should be cleared out", ct.getClassSectionID());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Mirrors the reset test with the flag false: the join row goes away but the copy keeps its
   * class section.
   */
  public void testdeleteTextbookClassSectionPatronJoinWithoutReset() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestPatron tp = TestPatron.getInstance();
      setup.add(tp);
      TestPatron teacher = TestPatron.getInstance(true);
      setup.add(teacher);
      TestTextbookClass ttc = TestTextbookClass.getInstance(1);
      ttc.sections[0].setTeacherPatronID(teacher.getPatronID());
      setup.add(ttc);
      ttc.sections[0].assignStudent(setup.getConnection(), tp);

      TestTextbookBibAndCopies textCopy = TestTextbookBibAndCopies.create(1);
      setup.add(textCopy);
      ttc.sections[0].assignTextbook(setup.getConnection(), textCopy);
      TestCircHelper.checkOutCopyToClass(textCopy.copies[0], tp, ttc.sections[0]);

      CopyTextbook ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      // With false as the last argument, the copy's class section must come back equal to the
      // section ID.
      TextbookClassSectionPatronJoinSpecs.deleteTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), ttc.sections[0].getTextbookClassSectionID(), false);
      long count = DbUtil.getQueryCount(
              setup.getConnection(),
              "SELECT COUNT(*) FROM TextbookClassSectionPatronJoin WHERE PatronID = "
                  + tp.getPatronID() + " AND TextbookClassSectionID = "
                  + ttc.sections[0].getTextbookClassSectionID());
      assertEquals("Join was removed", 0, count);

      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      assertEquals("Should be unchanged", ttc.sections[0].getTextbookClassSectionID(),
          ct.getClassSectionID());

    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Expects each added join to tag only the copies whose checkout due date equals the due date of
   * that section's system date.
   */
  public void testAddTextbookClassSectionPatronJoinRespectsDueDate() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestPatron tp = TestPatron.getInstance();
      setup.add(tp);
      // Four due dates but only three system dates use them, so a checkout due on DUE_DATE_4
      // matches no section.
      Timestamp DUE_DATE_1 = TimestampHelper.addDays(1);
      Timestamp DUE_DATE_2 = TimestampHelper.addDays(2);
      Timestamp DUE_DATE_3 = TimestampHelper.addDays(3);
      Timestamp DUE_DATE_4 = TimestampHelper.addDays(4);

      TestPatron teacher = TestPatron.getInstance(true);
      setup.add(teacher);

      TestSystemDate sd1 = TestSystemDate.getInstance(1);
      sd1.setDueDate(DUE_DATE_1);
      setup.add(sd1);
      TestSystemDate sd2 = TestSystemDate.getInstance(1);
      sd2.setDueDate(DUE_DATE_2);
      setup.add(sd2);
      TestSystemDate sd3 = TestSystemDate.getInstance(1);
      sd3.setDueDate(DUE_DATE_3);
      setup.add(sd3);
      // Three sections, each with its own system date: sections[0] on day 1, sections[1] on day 2,
      // sections[2] on day 3.
      TestTextbookClass ttc = TestTextbookClass.getInstance(3);
      ttc.sections[0].setTeacherPatronID(teacher.getPatronID());
      ttc.sections[0].setSystemDate(sd1);
      ttc.sections[1].setTeacherPatronID(teacher.getPatronID());
      ttc.sections[1].setSystemDate(sd2);
      ttc.sections[2].setTeacherPatronID(teacher.getPatronID());
      ttc.sections[2].setSystemDate(sd3);
      setup.add(ttc);

      // One bib of four copies is assigned to all three sections, so only the due date can tell
      // the sections apart.
      TestTextbookBibAndCopies textCopy = TestTextbookBibAndCopies.create(4);
      setup.add(textCopy);
      ttc.sections[0].assignTextbook(setup.getConnection(), textCopy);
      ttc.sections[1].assignTextbook(setup.getConnection(), textCopy);
      ttc.sections[2].assignTextbook(setup.getConnection(), textCopy);

      // The third argument is the date compared with the section's due date: copies 0 and 2 use
      // day 1, copy 1 day 2, copy 3 day 4.
      TestCircHelper.checkOutCopy(textCopy.copies[0], tp, DUE_DATE_1, TimestampHelper.getNow());

      TestCircHelper.checkOutCopy(textCopy.copies[1], tp, DUE_DATE_2, TimestampHelper.getNow());

      TestCircHelper.checkOutCopy(textCopy.copies[2], tp, DUE_DATE_1, TimestampHelper.getNow());
      TestCircHelper.checkOutCopy(textCopy.copies[3], tp, DUE_DATE_4, TimestampHelper.getNow());

      // Joins are added in section order 0, 1, 2 for the same patron.
      TextbookClassSectionPatronJoinSpecs.addTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), setup.getSiteID(), ttc.sections[0].getTextbookClassSectionID());

      TextbookClassSectionPatronJoinSpecs.addTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), setup.getSiteID(), ttc.sections[1].getTextbookClassSectionID());

      TextbookClassSectionPatronJoinSpecs.addTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), setup.getSiteID(), ttc.sections[2].getTextbookClassSectionID());

      CopyTextbook ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      assertEquals("Matches date 1", ttc.sections[0].getTextbookClassSectionID(), ct
          .getClassSectionID());
      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[1].getCopyID());
      assertEquals("Matches date 2", ttc.sections[1].getTextbookClassSectionID(), ct
          .getClassSectionID());
      // copies[2] shares day 1 with copies[0], so it also lands on sections[0] rather than on the
      // section added last.
      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[2].getCopyID());
      assertEquals("Matches date 1", ttc.sections[0].getTextbookClassSectionID(), ct
          .getClassSectionID());
      // Day 4 matches none of the three system dates, so copies[3] stays null.
      ct = CopyTextbook.findByPrimaryKey(textCopy.copies[3].getCopyID());
      assertNull("Should be unchanged", ct.getClassSectionID());

    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Expects a reset delete to move the copy to another class the patron is still enrolled in when
   * that class has the same textbook and system date.
   */
  public void testdeleteTextbookClassSectionPatronJoinHasMatchingClassRemaining() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestPatron tp = TestPatron.getInstance();
      setup.add(tp);
      TestPatron teacher = TestPatron.getInstance(true);
      setup.add(teacher);

      Timestamp DUE_DATE_1 = TimestampHelper.addDays(1);
      TestSystemDate sd1 = TestSystemDate.getInstance(1);
      sd1.setDueDate(DUE_DATE_1);
      setup.add(sd1);
      TestTextbookClass ttc = TestTextbookClass.getInstance(1);
      ttc.sections[0].setTeacherPatronID(teacher.getPatronID());
      ttc.sections[0].setSystemDate(sd1);
      setup.add(ttc);

      // The second class gets the same teacher and the same system date sd1, so its due date
      // matches the existing checkout.
      TestTextbookClass ttc2 = TestTextbookClass.getInstance(1);
      ttc2.sections[0].setTeacherPatronID(teacher.getPatronID());
      ttc2.sections[0].setSystemDate(sd1);
      setup.add(ttc2);
      ttc.sections[0].assignStudent(setup.getConnection(), tp);
      ttc2.sections[0].assignStudent(setup.getConnection(), tp);

      TestTextbookBibAndCopies textCopy = TestTextbookBibAndCopies.create(1);
      setup.add(textCopy);

      ttc.sections[0].assignTextbook(setup.getConnection(), textCopy);
      // Both sections are assigned the same bib, giving the remaining class a claim on the copy.
      ttc2.sections[0].assignTextbook(setup.getConnection(), textCopy);

      // The copy is checked out to the first section with sd1's due date, the date both sections
      // share.
      TestCircHelper.checkOutCopyToClass(textCopy.copies[0], tp, ttc.sections[0]
          .getTextbookClassSectionID(), sd1.getDueDate(), TimestampHelper.getNow());

      // Reset delete for the first section only; the join to the second class is left in place.
      TextbookClassSectionPatronJoinSpecs.deleteTextbookClassSectionPatronJoin(setup.getConnection(),
          tp.getPatronID(), ttc.sections[0].getTextbookClassSectionID(), true);

      long count = DbUtil.getQueryCount(
              setup.getConnection(),
              "SELECT COUNT(*) FROM TextbookClassSectionPatronJoin WHERE PatronID = "
                  + tp.getPatronID() + " AND TextbookClassSectionID = "
                  + ttc.sections[0].getTextbookClassSectionID());
      assertEquals("Join for first class removed", 0, count);
      count = DbUtil.getQueryCount(
              setup.getConnection(),
              "SELECT COUNT(*) FROM TextbookClassSectionPatronJoin WHERE PatronID = "
                  + tp.getPatronID() + " AND TextbookClassSectionID = "
                  + ttc2.sections[0].getTextbookClassSectionID());
      // Confirms the second class's join survived, the precondition for the reassignment checked
      // next.
      assertEquals("Join for second clas retained", 1, count);

      CopyTextbook ct = CopyTextbook.findByPrimaryKey(textCopy.copies[0].getCopyID());
      // The expected class section is the second class's section, not null, even though the
      // message says unchanged.
      assertEquals("Should be unchanged", ttc2.sections[0].getTextbookClassSectionID(), ct
          .getClassSectionID());
    }
    finally
    {
      setup.removeAdds();
    }
  }
}
