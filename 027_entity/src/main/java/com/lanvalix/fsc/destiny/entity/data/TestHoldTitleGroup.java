/*
 * Creates a hold title group row for tests and links chosen bibs to it at one site. A caller gets
 * a wrapper from getInstance or createArray, attaches bibs with andAttachBib, then calls add. add
 * inserts the group, copies the created values back, and sets the group ID on each attached bib's
 * SiteBib row. remove clears those SiteBib links with a bulk update before deleting the group.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldTitleGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldTitleGroupVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestBibBase;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

public abstract class TestHoldTitleGroup implements HoldTitleGroupVO, ITestWrapper {

  /* Bibs whose SiteBib rows get joined to this group when it is added. */
  private List<Long> attachedBibID = new ArrayList<Long>();

  /**
   * The instance comes from EJBHelper.getVO and gets a random 10-character name.
   */
  public static TestHoldTitleGroup getInstance() {
    TestHoldTitleGroup tp =  (TestHoldTitleGroup) EJBHelper.getVO(TestHoldTitleGroup.class);
    tp.setName(RandomHelper.getChars(10));  
    return tp;
  }
  
  public static TestHoldTitleGroup getInstance(String name) {
    TestHoldTitleGroup tp =  (TestHoldTitleGroup) EJBHelper.getVO(TestHoldTitleGroup.class);
    tp.setName(name);
    return tp;
  }
  
  /**
   * A null bib or a bib without an ID fails the test at once through Assert.fail, so nothing is
   * added to the list. The other two overloads apply the same rule to other bib wrapper types.
   */
  public TestHoldTitleGroup andAttachBib(TestBibBase bib) {
    if (bib == null || bib.getBibID() == null) {
      Assert.fail("TestBib must be added to site");
    }
    attachedBibID.add(bib.getBibID());
    return this;
  }

  public TestHoldTitleGroup andAttachBib(TestBibAndCopyBase bib) {
    if (bib == null || bib.getBibID() == null) {
      Assert.fail("TestBib must be added to site");
    }
    attachedBibID.add(bib.getBibID());
    return this;
  }

  public TestHoldTitleGroup andAttachBib(TestBibAndCopies bib) {
    if (bib == null || bib.getBibID() == null) {
      Assert.fail("TestBib must be added to site");
    }
    attachedBibID.add(bib.getBibID());
    return this;
  }
  
  /**
   * Creates many test hold title groups, each with a random name.
   * 
   * @param num the number of TestHoldTitleGroup objects to create
   * @return a list of TestHoldTitleGroup objects.
   */
  public static TestHoldTitleGroup[] createArray(int num) {
    // Each element gets its own getInstance call and its own random name; num 0 gives an empty
    // array.
    TestHoldTitleGroup[] result = new TestHoldTitleGroup[num];
    for (int index = 0; index < num; index++) {
      result[index] = getInstance();
    }
    return result;
  }
  
  /**
   * Generates an array of TestHoldTitleGroups and sets their names
   * to the given Strings, in order:
   * <code>
   * TestHoldTitleGroup[] sources = TestHoldTitleGroup.createArray(2, "Hold Title Group1", "Hold Title Group2");
   * </code>
   *
   * @param numPatronTypes
   *          the number of objects to create.
   * @param names
   *          the names to assign. Must not have more Strings than
   *          numPatronTypes.
   * 
   * @return a list of TestHoldTitleGroup objects.
   */
  public static TestHoldTitleGroup[] createArray(int numPatronTypes, String... names) {
    // Names replace the random names from index 0 upward; for example, createArray(3, "A") gives
    // "A" plus two random names. More names than numPatronTypes index past the array and throw.
    TestHoldTitleGroup[] sources = createArray(numPatronTypes);
    for (int i = 0; i < names.length; i++) {
      sources[i].setName(names[i]);
    }
    return sources;
  }

  public void add(Long siteID, Connection conn) throws Exception {
    
    // A non-null group ID means the group was already added; Assert.fail throws, so the SiteBib
    // loop below is never reached in that case.
    if (getHoldTitleGroupID() != null) {
      Assert.fail("Add already called on TestHoldTitleGroup");
    } else {
      if (siteID == null) {
        Assert.fail("TestHoldTitleGroup must be added to a site!");
      }
      setSiteID(siteID);
      // Copies the created VO's properties back into this wrapper before getHoldTitleGroupID() is
      // read for the SiteBib joins below.
      HoldTitleGroupVO htgvo = (HoldTitleGroupVO)EJBHelper.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, htgvo);  
    }
    
    for (Long bibID : attachedBibID) {
      
      try {
        // Each attached bib must already have a SiteBib row at this site (a FinderException fails
        // the test) and must not belong to another group yet.
        SiteBib sb = SiteBib.findByNewPrimaryKey(siteID, bibID);
        if (sb.getHoldTitleGroupID() != null) {
          Assert.fail("SiteBib join for BibID " + bibID + " at site " + siteID + " already joined to hold title group " + sb.getHoldTitleGroupID());
        }
        sb.setHoldTitleGroupID(getHoldTitleGroupID());
        EJBHelper.update(sb);
      }
      catch (FinderException ex) {
         Assert.fail("BibID " + bibID + " not attached to siteID " + siteID);
      }
    }
  }

  private void removeThisGroupFromSiteBibs() {
    Connection conn = null;
    try {
      conn = new PooledConnection();
      // Clears the group from every SiteBib row at any site, not just those attached here. Any
      // exception ends the method quietly, while finally still closes the connection.
      DbUtil.executeUpdate(conn, "UPDATE SiteBib SET HoldTitleGroupID = null WHERE HoldTitleGroupID = " + getHoldTitleGroupID());
    } catch (Exception ex) {
      return;
    } finally {
      DbUtil.closeNoThrow(conn);
    }
  }

  public void remove() {
    try {
      // The links are cleared before the delete; an exception from either step is swallowed, so
      // remove never throws.
      removeThisGroupFromSiteBibs();    
      EJBHelper.delete(this);
    } catch (Exception ex) {

    }
  }

  public void reloadFromEntity() throws Exception {
    HoldTitleGroup htg = (HoldTitleGroup)EJBHelper.findByPK(HoldTitleGroup.class, getHoldTitleGroupID());
    EntityHelper.copyPropertiesForTestingOnly(this, htg.getVO());
  }
  
  /**
   * Loads the group with the given ID instead of this wrapper's own ID, and overwrites this
   * wrapper's properties with it.
   */
  public void reloadFromEntity(Long holdTitleGroupID) throws Exception {
    HoldTitleGroup htg = (HoldTitleGroup)EJBHelper.findByPK(HoldTitleGroup.class, holdTitleGroupID);
    EntityHelper.copyPropertiesForTestingOnly(this, htg.getVO());
  }

  public void restoreToEntity() throws Exception {}

  public String getCleanupName() {
    return "HoldTitleGroup";
  }

}
