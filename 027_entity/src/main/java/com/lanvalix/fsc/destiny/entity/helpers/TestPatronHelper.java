/*
 * Test-support helpers that create, change and delete patron records through entity finders and
 * EJBHelper persistence, with a few raw SQL statements where the entity layer is bypassed. The
 * creation paths create a Patron for a site and fill its site-level SitePatron row. When no role
 * or patron type is given they fall back to the site's defaults, and they create a login user only
 * when a login name is supplied. Both entities are saved through EJBHelper.update, and the patron
 * can then be keyword-indexed. After each raw SQL change the entity cache is invalidated so later
 * finders reload from the database. The short addPatron overloads all funnel into the long form,
 * passing nulls and a status of zero.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronNote;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection;
import com.lanvalix.fsc.destiny.entity.ejb3.UsersVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import junit.framework.Assert;

public class TestPatronHelper
  {

  /**
   * Add a patron to Destiny.
   * Params:
   *    siteID -- the site where the patron will be added.
   *    barcode -- the patron's barcode
   *    firstName -- patron first name
   *    middleName -- patron middle name
   *    lastName -- patron last name
   *    loginName -- Destiny Login account ID; optional -- a login is
   *                 created only when both loginName and password are given
   *    password -- Destiny Login account password; optional
   *    patronTypeID -- PatronTypeID value; optional -- if null, default type assigned
   *    patronStatus -- status of patron
   *    getDefaultPatronInfo -- not used
   *    roleID -- role membership; optional -- if null, default role is assigned
   *    user1-user5 -- user fields 1-5
   *    cardExpires -- card expiration
   *    gradYear -- graduation year
   *    districtID -- District ID
   **/
  public static Long addPatron(Long siteID, String barcode, String firstName,
                               String middleName, String lastName,
                               String loginName, String password, Long patronTypeID,
                               int patronStatus, boolean getDefaultPatronInfo,
                               Long roleID,
                               String user1, String user2, String user3, String user4,
                               String user5, Timestamp cardExpires,
                               Integer gradYear, String districtID)
          throws Exception
    {
    Patron patron;
      {
      // Creating the patron for a site is what makes the site-level row that the lookup below
      // finds under the (siteID, patronID) key.
      patron = Patron.create(siteID, barcode);
      }

    SitePatron sitePatron =
            SitePatron.findByPrimaryKey(siteID, patron.getPatronID());

    patron.setFirstName(firstName);
    patron.setMiddleName(middleName);
    patron.setLastName(lastName);
    patron.setDistrictID(districtID);
    patron.setGraduationYear(gradYear);

    if (!StringHelper.isEmpty(loginName)
        && !StringHelper.isEmpty(password))
      {
      // The new user's generated ID is what ties the patron to its login account.
      UsersVO vo = (UsersVO)EJBHelper.getVO(UsersVO.class);
      vo.setLoginID(loginName);
      vo.setPasswordAndEncrypt(password);
      UsersVO user = EJBHelper.create(vo);
      patron.setUserID(user.getUserID());
      }
    if (roleID != null)
      {
      sitePatron.setRoleID(roleID);
      }
    else
      {
      // With no role given, the role comes from the site configuration's default, so every created
      // site patron has a role.
      ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
      sitePatron.setRoleID(cs.getDefaultRoleID());
      }

    sitePatron.setUserField1(user1);
    sitePatron.setUserField2(user2);
    sitePatron.setUserField3(user3);
    sitePatron.setUserField4(user4);
    sitePatron.setUserField5(user5);
    sitePatron.setStatus(patronStatus);
    sitePatron.setCardExpires(cardExpires);

    if (patronTypeID != null)
      {
      sitePatron.setPatronTypeID(patronTypeID);
      }
    else
      {
      // Looked up again separately, so this default applies even when a role was given.
      ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
      sitePatron.setPatronTypeID(cs.getDefaultPatronTypeID());
      }

    // The returned entity is kept so that the ID returned below is read from the saved patron.
    patron = EJBHelper.update(patron);
    sitePatron = EJBHelper.update(sitePatron);

    // Indexing runs only when the keyword helper's flag is on, and only after both saves, so the
    // indexed patron already has its names.
    if (TestKeywordHelper.isIndexPatronOnCreate())
      {
      KeywordUtil.indexPatron(patron.getPatronID());
      }
    return patron.getPatronID();
    }

  public static Long addPatronNote(Long patronID, String text,
                                   boolean urgencyFlag, Long siteID)
  throws Exception
    {
    PatronNote patronNote =
        PatronNote.create(patronID, urgencyFlag, text, siteID);
    // The ID comes from the created note, so a caller can later pass it to removePatronNote.
    return patronNote.getPatronNoteID();
  }

  public static void removePatronNote(Long noteID) throws Exception
    {
    // A null ID does nothing, which lets cleanup code pass an ID that was never set.
    if (noteID != null)
      {
      PatronNote patronNote = PatronNote.findByPrimaryKey(noteID);
      EJBHelper.removeNoThrow(patronNote);
      }
    }

  public static void removePatron(ITestPatron patron)
          throws Exception
    {
    // Null patrons are skipped, so arrays with empty slots can be passed to removePatrons.
    if (patron != null)
      {
      removePatron(patron.getPatronID());
      }
    }

  public static void removePatrons(ITestPatron[] patrons)
          throws Exception
    {
    if (patrons != null)
      {
      // Each element goes through the null-checking overload, so null entries are skipped rather
      // than failing.
      for (int index = 0; index < patrons.length; index++)
        {
        removePatron(patrons[index]);
        }
      }
    }

  public static void removePatrons(Long[] patronIDs)
          throws Exception
    {
    if (patronIDs != null)
      {
      for (int index = 0; index < patronIDs.length; index++)
        {
        Long patronID = patronIDs[index];
        // Null IDs are skipped here; all other IDs go through the full removal, including clearing
        // copies.
        if (patronID != null)
          {
          removePatron(patronID);
          }
        }
      }
    }

  /**
   * Set a patron user field (user1-user5) to the FieldValue
   */
  public static void setPatronUserField(Long patronID, int fieldNum,
                                        String data)
          throws Exception
    {
    Patron patron =
            (Patron) EJBHelper.findByPK(Patron.class, patronID);
    // User fields are stored on the site patron row, not on Patron, so the row is found by patron
    // ID before a field is set.
    SitePatron sp = SitePatron.findByPatronID(patron.getPatronID());

    switch (fieldNum)
      {
      case 1:
        sp.setUserField1(data);
        break;

      case 2:
        sp.setUserField2(data);
        break;

      case 3:
        sp.setUserField3(data);
        break;

      case 4:
        sp.setUserField4(data);
        break;

      case 5:
        sp.setUserField5(data);
        break;

      default:
        // Any number outside 1 to 5, such as 6, throws here before the update, so nothing is
        // saved.
        throw new BaseException("Invalid user field number (should 1 through 5): " +
                                fieldNum);

      }

    EJBHelper.update(sp);
    }

  public static TestPatron getSiteAdminPatron(Long siteID) throws Exception
    {
    // Each assertion fails the running test with its message rather than throwing a checked
    // exception.
    Assert.assertNotNull("EntityTestSetup::getSiteAdminPatron: siteID is null",
                         siteID);
    ITestUser user = EntityTestSetup.getSiteAdmin(siteID);
    Assert.assertNotNull("EntityTestSetup::getSiteAdminPatron: user is null",
                         user);
    Assert.assertNotNull("EntityTestSetup::getSiteAdminPatron: userid is null",
                         user.getUserID());
    // The admin is linked to a patron through its user ID.
    Patron p = Patron.findByUserID(user.getUserID());
    TestPatron tpx = TestPatron.getInstanceFromID(p.getPatronID());
    // Reloading fills the TestPatron from the stored entity, so its fields match the database
    // rather than a fresh instance.
    tpx.reloadFromEntity();
    return tpx;
    }

  public static TestPatron getSiteAdminPatron(TestSite site) throws Exception
    {
    return getSiteAdminPatron(site.getSiteID());
    }

  public static Long getUserIDFromPatronID(Long patronID) throws Exception
    {
    Patron p =
            (Patron) EJBHelper.findByPK(Patron.class, patronID);
    return p.getUserID();
    }

  public static void addPatronToRole(Long patronID, Long roleID)
          throws Exception
    {
    PatronVO patron =
            (PatronVO) EJBHelper.findByPK(PatronVO.class, patronID);
    // The role is changed only on the patron's preferred site row, and the change is saved by
    // updating the whole patron value object.
    patron.getPreferredSitePatronVO().setRoleID(roleID);
    patron = EJBHelper.update(patron);
    }

  public static void addPatronToRole(ITestPatron patron, TestRole role)
          throws Exception
    {
    // Unwraps the test objects and delegates to the ID-based form.
    addPatronToRole(patron.getPatronID(), role.getRoleID());
    }

  public static void addPatronToRole(Long siteID, Long patronID,
                                     String roleName) throws Exception
    {
    Long roleID = null;

    // quotes in the role name are doubled so it stays inside the literal
    String sql = "SELECT RoleID FROM Role WHERE SiteID=" + siteID +
                 " AND RoleName=N'" + String.valueOf(roleName).replace("'", "''") + "'";

    Statement stmt = null;
    Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
    ResultSet rs = null;
      {
      try
        {
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        rs.next();
        // The role ID is read from the first matching row for this site and name.
        roleID = new Long(rs.getLong("RoleID"));
        }
      finally
        {
        // Closed in the reverse order of opening, and even when the query fails, so no connection
        // is left open.
        DbUtilCommon.closeNoThrow(rs);
        DbUtilCommon.closeNoThrow(stmt);
        DbUtilCommon.closeNoThrow(conn);
        }
      }

    Patron patron =
            Patron.findByPrimaryKey_TEST_ONLY(patronID);

    // The role is set on the patron's row for the given site and is then persisted by updating the
    // patron.
    patron.getSitePatronBySiteID(siteID, true).setRoleID(roleID);

    patron = EJBHelper.update(patron);
    }

  /************************************* Remove a Patron by SiteID and Barcode
   *********************************************/
  public static void removePatron(Long siteID, String patronBarcode)
          throws Exception
    {
    // Both values are required; if either is null nothing is removed.
    if (patronBarcode != null && siteID != null)
      {
      try
        {
        Patron patron =
                SitePatron.findByBarcode(siteID, patronBarcode).getPatron();
        EJBHelper.delete(patron);
        }
      catch (FinderException fex)
        {
        // A barcode with no patron at the site raises FinderException, which is ignored, so
        // removing an absent patron is a no-op.
        ;
        }
      }
    }

  public static void removeAllPatronsWithThisBarcode(String patronBarcode)
          throws Exception
    {
    if (patronBarcode != null)
      {
      // The finder takes no site, so matching site patrons from every site are collected and the
      // patron behind each is deleted.
      Collection col = SitePatron.findByBarcode(patronBarcode);
      Iterator<SitePatron> itr = col.iterator();
      while (itr.hasNext())
        {
        EJBHelper.delete(itr.next().getPatron());
        }
      }
    }

  private static void removeThisPatronFromCopies(Long patronID)
    {
    Connection conn = null;
    try
      {
      conn = new PooledConnection();
      // Copies that point at the patron are detached with one bulk update, which bypasses the
      // entity layer.
      DbUtil
              .executeUpdate(conn,
                             "UPDATE Copy SET PatronID = null WHERE PatronID = " + patronID);
      // The whole Copy cache is cleared because the bulk update may have changed any number of
      // copies.
      EJBHelper.invalidateEntityCache(Copy.class);
      }
    catch (Exception ex)
      {
      // Failures are only printed, so patron removal still goes on when this step fails.
      ex.printStackTrace(System.err);
      }
    finally
      {
      DbUtil.closeNoThrow(conn);
      }
    }

  public static void removePatron(Long patronID)
          throws Exception
    {
    if (patronID != null)
      {
      // Copy references are cleared before the patron is deleted.
      removeThisPatronFromCopies(patronID);
      try
        {
        // The finder serves as an existence check: a missing patron throws FinderException, which
        // ends the removal quietly.
        Patron.findByPrimaryKey(patronID);
        EJBHelper.deleteNoThrow(Patron.class, patronID);
        // Flushes the delete so later SQL in the same test no longer sees the patron.
        EJBHelper.forceWrite();
        }
      catch (FinderException ex)
        {
        ;
        }
      }
    }

  /**
   * A convenient utility method to add these users as teachers.
   * The difference between this method and the <code>addPatron</code> methods,
   * is that this method calls <code>setTeacher(true)</code> before
   * adding the patron.
   */
  public static Long addTeacher(Long siteID, TestPatron patron)
          throws Exception
    {
    // This changes the caller's TestPatron as well as the stored record.
    patron.setTeacher(true);
    return TestPatronHelper.addPatron(siteID, patron);
    }

  public static Long addPatron(Long siteID, TestPatron patron) throws Exception
    {
    // Defaults are written into the caller's TestPatron first, so it reflects what was stored.
    if (patron.getPatronTypeID() == null)
      {
      patron.setPatronTypeID(
        TestSiteHelper.getDefaultPatronTypeID(siteID));
      }
    // Site-level values come from the first SitePatronVO, so the TestPatron must hold at least one
    // or get(0) throws.
    if (patron.getSitePatronVOs().get(0).getRoleID() == null)
      {
      patron.setRoleID(
        TestSiteHelper.getDefaultRoleID(siteID));
      }
    Patron p = Patron.create(siteID, patron.getPatronBarcode());
    SitePatron sp = p.getSitePatronBySiteID(siteID, true);

    p.setFirstName(patron.getFirstName());
    p.setMiddleName(patron.getMiddleName());
    p.setLastName(patron.getLastName());
    p.setDistrictID(patron.getDistrictID());
    p.setGraduationYear(patron.getGraduationYear());
    p.setEmailAddress1(patron.getEmailAddress1());
    p.setEmailAddress2(patron.getEmailAddress2());
    p.setBirthDate(patron.getBirthDate());

    sp.setTeacher(patron.isTeacher());
    p.setPictureName(patron.getPictureName());
    p.setGradeLevel(patron.getGradeLevel());
    // A null gender is not copied, so the entity keeps whatever value it already has.
    if (patron.getGender() != null)
      {
      p.setGender(patron.getGender());
      }
    // Only the login name is checked here; the password is passed on as it is, and the new user ID
    // is written to both the TestPatron and the entity.
    if (!StringHelper.isEmpty(patron.getLoginName()))
      {
      UsersVO vo = (UsersVO)EJBHelper.getVO(UsersVO.class);
      vo.setLoginID(patron.getLoginName());
      vo.setPasswordAndEncrypt(patron.getPassword());
      UsersVO user = EJBHelper.create(vo);
      Long userID = user.getUserID();
      patron.setUserID(userID);
      p.setUserID(userID);
      }

    sp.setRoleID(patron.getSitePatronVOs().get(0).getRoleID());
    sp.setUserField1(patron.getSitePatronVOs().get(0).getUserField1());
    sp.setUserField2(patron.getSitePatronVOs().get(0).getUserField2());
    sp.setUserField3(patron.getSitePatronVOs().get(0).getUserField3());
    sp.setUserField4(patron.getSitePatronVOs().get(0).getUserField4());
    sp.setUserField5(patron.getSitePatronVOs().get(0).getUserField5());
    sp.setStatus(patron.getSitePatronVOs().get(0).getStatus());
    sp.setCardExpires(patron.getSitePatronVOs().get(0).getCardExpires());
    sp.setAcceptableUsePolicyOnFile(patron.getSitePatronVOs().get(0).isAcceptableUsePolicyOnFile());
    sp.setHomeroomID(patron.getSitePatronVOs().get(0).getHomeroomID());

    p.setNickname(patron.getNickname());

    // The patron type was defaulted above, so the configuration lookup runs only when the site
    // helper also gave null.
    if (patron.getPatronTypeID() != null)
      {
      sp.setPatronTypeID(patron.getPatronTypeID());
      }
    else
      {
      ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
      sp.setPatronTypeID(cs.getDefaultPatronTypeID());
      }


    // The site patron is saved first, and the returned instance becomes the only element of the
    // patron's site-patron list before the patron is saved.
    sp = EJBHelper.update(sp);
    List<SitePatron> sitePatrons = new ArrayList<SitePatron>();
    sitePatrons.add(sp);
    p.setSitePatrons(sitePatrons);
    p = EJBHelper.update(p);

    if (TestKeywordHelper.isIndexPatronOnCreate())
      {
      KeywordUtil.indexPatron(p.getPatronID());
      }
    // The IDs are written back and the patron is registered with EntityTestSetup so that test
    // cleanup can delete it.
    patron.setPatronID(p.getPatronID());
    patron.setSiteID(sp.getSiteID());
    EntityTestSetup.markForRemove(patron);
    return patron.getPatronID();
    }

  public static TestPatron[] addPatronInGradeLevels1thru12() throws Exception
    {
    TestPatron[] patron = TestPatron.createArray(12);
    // The value is raised before use, so i=0 gives 65, grade "1" and name "AA", and i=11 gives 76,
    // grade "12" and name "LL".
    int ordinalVal = 64;
    String lastName = "";
    for (int i = 0; i < patron.length; i++)
      {
      ordinalVal++;
      // names are doubled letters per grade: AA, BB, CC, ...
      patron[i].setGradeLevel(String.valueOf(i+1));
      char[] letter =
      {(char) ordinalVal, (char) ordinalVal};
      lastName = new String(letter);
      patron[i].setLastName(lastName);
      patron[i].setFirstName(lastName);
      patron[i].setLastFirstMiddleName(lastName);
      }

    return patron;
    }

  public static void addPatrons(Long siteID, TestPatron[] patrons)
          throws Exception
    {
    // Patrons are added in array order, and each is marked for removal by addPatron; a null array
    // throws.
    for (int i = 0; i < patrons.length; i++)
      {
      addPatron(siteID, patrons[i]);
      }
    }

  public static Long addPatronWithFullName(Long siteID, String barcode,
                           String firstName, String middleName, String lastName,
                           String loginName, String password, Long patronTypeID, boolean getDefaultPatronInfo)
    throws Exception
    {
    // Passes status 0, the site's default role looked up directly, and null for user fields, card
    // expiry, graduation year and district.
    return addPatron(siteID, barcode,  firstName,middleName, lastName,
          loginName, password,  patronTypeID, 0, getDefaultPatronInfo, TestSiteHelper.getDefaultRoleID(siteID), null, null, null, null, null, null, null, null);
    }


  public static Long addPatron(Long siteID, String barcode,
                                String firstName, String lastName,
                                String loginName, String password,
                                Long patronTypeID, boolean getDefaultPatronInfo)
          throws Exception
    {
    // The middle name is passed as an empty string, not null.
    return addPatronWithFullName(siteID, barcode, firstName, "", lastName, loginName, password, patronTypeID, getDefaultPatronInfo);
    }

  public static Long addPatron(Long siteID, String barcode,
                                String firstName, String lastName,
                                String loginName, String password,
                                Long patronTypeID)
          throws Exception
    {
    return addPatron(siteID, barcode,
                      firstName, lastName,
                      loginName, password,
                      patronTypeID, false);
    }

  public static Long addPatron(Long siteID, String barcode,
                                String firstName, String lastName,
                                String loginName, String password)
          throws Exception
    {
    // With no patron type given, the long form falls back to the site's default type.
    return addPatron(siteID, barcode,
                     firstName, lastName,
                     loginName, password, null, false);
    }

  public static Long addPatron(Long siteID, String barcode,
                                String firstName, String lastName)
          throws Exception
    {
    // Without login name and password, no login user is created.
    return addPatron(siteID, barcode,
                      firstName, lastName,
                      null, null, null, false);
    }

  public static Long addPatron(Long siteID)
          throws Exception
    {
    // Uses a random barcode and random names, with no login.
    return TestPatronHelper.addPatron(siteID,
                                      RandomHelper.getBarcodePatron(),
                                      RandomHelper.getDestinyFirstName(),
                                      RandomHelper.getDestinyLastName());
    }

  public static void setSitePatronCreateDate(Long siteID,
                                             Long patronID,
                                             Timestamp created)
          throws Exception
    {
    // Only the creation timestamp of the site row is changed.
    SitePatron sp = SitePatron.findByPrimaryKey(siteID, patronID);
    sp.setCreated(created);
    EJBHelper.update(sp);
    }

  public static void setPatronUpdatedTimestamp(Long siteID, Long patronID, Timestamp lastUpdated)
    throws Exception
    {
    String sql =
        "UPDATE Patron SET Updated = " + TimestampHelper.makeLiteralForDatabase(lastUpdated) +
        " WHERE PatronID = " + patronID;

    Connection conn = null;
    try
      {
      // Pending entity changes are flushed first, so a later flush cannot write over the value set
      // by the raw SQL.
      EJBHelper.forceWrite();
      conn = DbUtil.getCircCatAdminConnectionForTesting();
      DbUtilCommon.executeUpdate(conn, sql);
      // Only this patron's cache entry is dropped, so the next entity read picks up the new
      // Updated value.
      EJBHelper.invalidateEntityCache(Patron.class, patronID);
      }
    catch (SQLException ex)
      {
      // The SQL text is put in the message to help trace the failure.
      throw new BaseException("SQL error: sql = " + sql, ex);
      }
    finally
      {
      DbUtil.closeNoThrow(conn);
      }

    // The site row's timestamp is set through the entity and then flushed, so both tables carry
    // the same value.
    SitePatron sp = SitePatron.findByPrimaryKey(siteID, patronID);
    sp.setUpdated(lastUpdated);
    EJBHelper.update(sp);
    EJBHelper.forceWrite();
    }

  public static void demoteTeacher(Long patronID) throws Exception
    {
    // The value object is loaded before the sections change, and only its site patron rows are
    // updated below.
    PatronVO patron = Patron.getVO(patronID);
    boolean teacherHasClasses = SitePatronSpecs.teacherHasClasses(patronID);
    if (teacherHasClasses)
      {
      Collection tbclasses = TextbookClassSection.findTextbookClassSectionsForPatron(patronID);
      Iterator iter = tbclasses.iterator();
      while(iter.hasNext())
        {
        TextbookClassSection tbSection = (TextbookClassSection)iter.next();
        // Default sections are deleted, and one that cannot be removed is left in place; other
        // sections are kept but lose their teacher.
        if(tbSection.isDefaultSection())
          {
          try
            {
            tbSection.remove();
            }
          catch(RemoveException ex)
            {
            // a default section that cannot be removed is skipped
            }
          }
        else
          {
          tbSection.setTeacherPatronID(null);
          tbSection = EJBHelper.update(tbSection);
          }
        }
      // Section changes are flushed before the teacher flags are cleared.
      EJBHelper.forceWrite();
      }

    List<SitePatronVO> sitePatrons = patron.getSitePatronVOs();
    Iterator<SitePatronVO> itr = sitePatrons.iterator();
    while (itr.hasNext())
      {
      SitePatronVO sitePatron = itr.next();
      // The teacher flag is cleared on every site row of the patron, not only on one site.
      sitePatron.setTeacher(false);
      EJBHelper.update(sitePatron);
      }
    }
  }
