/*
 * Builds homeroom fixtures for tests: wrappers with random or given names that are inserted at a
 * site, reloaded, and removed again. The factories get instances from EJBHelper.getVO; createArray
 * can prefix the names so they come out in a set order. remove first clears the homeroom from
 * SitePatron rows, then deletes it. The class also exposes the homeroom's ID and name as a
 * checkbox limiter value, and has static helpers that delete homerooms by ID or delete them all.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Homeroom;
import com.lanvalix.fsc.destiny.entity.ejb3.HomeroomVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestHomeroom;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestHomeroom 
implements HomeroomVO, ITestHomeroom, ITestWrapper, ITestCheckboxLimiterValue{
  
  // Name-ordering options for createArray(int, int).
  public static final int CREATEOPTION_DEFAULT_ORDER = 0;
  public static final int CREATEOPTION_IN_NAME_ORDER = 1;
  public static final int CREATEOPTION_IN_NAME_ORDER_DESC = 2;
  
  /**
   * Clears the ID and gives a random 10-character name; the factories below repeat both steps on
   * instances from EJBHelper.getVO.
   */
  public TestHomeroom() {
    setHomeroomID(null);
    setName(RandomHelper.getChars(10));
  }
  
  public static TestHomeroom getInstance() {
	  TestHomeroom h = (TestHomeroom)EJBHelper.getVO(TestHomeroom.class);
	  h.setHomeroomID(null);
	  h.setName(RandomHelper.getChars(10));
	  return h;
  }
  
  /**
   * A null name keeps a random 10-character name, so callers can pass null when the name does not
   * matter.
   */
  public static TestHomeroom getInstance(String name) {
    TestHomeroom h   	= getInstance();
    h.setHomeroomID(null);
    if (name == null) {
      h.setName(RandomHelper.getChars(10));
    } else {
      h.setName(name);
    }
    return h;
  }
  
  /**
   * A null patron leaves the patron ID unset; the name follows the same null rule as
   * getInstance(String).
   */
  public static TestHomeroom getInstance(String name, ITestPatron patron) {
    TestHomeroom h = getInstance();
    h.setHomeroomID(null);
    if (patron != null) {
      h.setPatronID(patron.getPatronID());
    }
    if (name == null) {
      h.setName(RandomHelper.getChars(10));
    } else {
      h.setName(name);
    }
    return h;
  }
  
  /**
   * conn is not used; after the insert, the created VO's properties are copied back into this
   * wrapper.
   */
  public void add(Long siteID, Connection conn) throws Exception {
    setSiteID(siteID);
    HomeroomVO hr = (HomeroomVO)EJBHelper.create(this);
    EntityHelper.copyPropertiesForTestingOnly(this, hr);
  }

  public String getNameSortKey() {
    // Recomputed from the current name on every call, so it follows any later setName.
    return StringHelper.makeSortKey(getName(), 270);
  }
  
  private void removeThisHomeroomFromPatrons() {
    Connection conn = null;
    try {
      conn = new PooledConnection();
      // Unlinks this homeroom from all SitePatron rows so the delete in remove() is not blocked by
      // them. Any exception ends the method quietly and the connection is still closed.
      DbUtil.executeUpdate(conn, "UPDATE SitePatron SET homeroomID = null WHERE homeroomID = " + getHomeroomID());
    } catch (Exception ex) {
      return;
    } finally {
      DbUtil.closeNoThrow(conn);
    }   
  }

  public void remove() {
    // Exceptions from either step are swallowed, so remove never throws.
    try {
      removeThisHomeroomFromPatrons();
      EJBHelper.delete(this);
    } catch (Exception ex) {
      
    }
  }

  public void reloadFromEntity() throws Exception {
    HomeroomVO hr = (HomeroomVO)EJBHelper.findByPK(this);
    EntityHelper.copyPropertiesForTestingOnly(this, hr);
  }
  
  public Long getPrimaryKey() {
    return getHomeroomID();
  }
 
  public String getCleanupName() {
    return "Homeroom";
  }
  
  public static TestHomeroom[] createArray(int numberOfItems){
	  
	  TestHomeroom[] hr 		= new TestHomeroom[numberOfItems];
	  for (int x=0;x<numberOfItems; x++) {
		  hr[x]					= getInstance();
	  }
	  return hr;
  }
  
  public static TestHomeroom[] createArray(String ... names){
	  // Zero names fails the test through Assert.fail; each name overwrites the random name of the
	  // instance at the same index.
	  if (names.length == 0) {
		  Assert.fail("cannot create array of zero homerooms. You can, not here...");
	  }
	  TestHomeroom[] hr 		= new TestHomeroom[names.length];
	  for (int x=0;x<names.length; x++) {
		  hr[x]					= getInstance();
		  hr[x].setName(names[x]);
	  }
	  return hr;
  }
  
  public static TestHomeroom[] createArray(int numberOfItems, int testHomeroom_createOption){
	  // Element 0 gets "Aa" or "Zz" as its prefix; each pass then moves both prefixes one step, so
	  // every element gets a different prefix.
	  String firstLetters = "Aa";
	  String lastLetters = "Zz";
	  TestHomeroom[] hr 		= new TestHomeroom[numberOfItems];
	  for (int x=0;x<numberOfItems; x++) {
		  hr[x]					= getInstance();
		  switch (testHomeroom_createOption) {
		  	case CREATEOPTION_DEFAULT_ORDER:
		  		// do nothing, do not change the name, it will be random.
		  		break;
		  	case CREATEOPTION_IN_NAME_ORDER:
		  		// prefixes make the names sort ascending or descending
		  		hr[x].setName(firstLetters.toString()+hr[x].getName());
		  		break;
		  	case CREATEOPTION_IN_NAME_ORDER_DESC:
		  		hr[x].setName(lastLetters.toString()+hr[x].getName());
		  		break;
		  	// Assert.fail throws, so an unknown option stops the loop at the first element.
		  	default:
		  		// some other option, you need to fix this routine, or the test caller..
		  		Assert.fail ("unknown option");
		  		break;
		  }
		  lastLetters = UtilTestSetup.decrementString(lastLetters);
		  firstLetters = UtilTestSetup.incrementString(firstLetters);
	  }
	  return hr;
  }
  	
  @Override
  public boolean isDistrictObject() {
	// Always false: homerooms here are site-level objects.
	return false;
  }

  /**
   * Deletes every Homeroom row through the circ/cat admin connection, not just rows this test
   * made, and invalidates the entity cache so cached Homeroom entities are not served afterwards.
   */
  public static void removeAllHomerooms() throws Exception {
    Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
    try {
      EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM Homeroom");
      EJBHelper.invalidateEntityCache(Homeroom.class);
    } finally {
	  DbUtilCommon.closeNoThrow(conn);
    }
  }

	@Override
	public Long gimmeCheckboxLimiterID() {
		return getHomeroomID();
	}

	@Override
	public String gimmeCheckboxLimiterName() {
		return getName();
	}
  
  /**
   * A null array does nothing; null entries inside it are skipped by removeHomeroom.
   */
  public static void removeHomerooms(Long[] homerooms) throws Exception {
    
    if (homerooms != null) {
      for (int i = 0; i < homerooms.length; i++) {
        removeHomeroom(homerooms[i]);
      }
    }
  }

  /**
   * Deletes by ID only and leaves SitePatron links alone, unlike the instance method remove().
   */
  public static void removeHomeroom(Long homeroomID) throws Exception {
    
    if (homeroomID != null) {
      EJBHelper.delete(Homeroom.class, homeroomID);
    }
  }
  
}
