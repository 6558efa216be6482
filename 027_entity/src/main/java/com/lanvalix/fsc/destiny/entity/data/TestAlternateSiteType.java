package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AlternateSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.AlternateSiteTypeVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Provides object-oriented test wrapper for AlternateSiteType data voelement.
 * This is not a mirror entity.
 */
public abstract class TestAlternateSiteType  extends AlternateSiteTypeVO implements ITestWrapper  
{
  /**
   * Keeps the random 10-character description that getInstance() assigns.
   */
  public static final int ORDER_RANDOM = 0;
  /**
   * a-b-c...etc.
   */
  public static final int ORDER_NAME_ASC = 1;
  /**
   * ...c-b-a (z-y-x...a etc.)
   */
  public static final int ORDER_NAME_DESC = 2;

  private static final long serialVersionUID = 1L;

  /**
   * Factory method to create a new AlternateSiteType with a random description.
   * @return TestAlternateSiteType
   *   New AlternateSiteType value object.
   */
  @SuppressWarnings("unchecked")
	public static TestAlternateSiteType getInstance() {
    // The cast relies on EJBHelper.getVO returning an instance of the class it is given.
    TestAlternateSiteType vo = (TestAlternateSiteType)EJBHelper.getVO(TestAlternateSiteType.class);
    vo.setAlternateSiteTypeDescription(RandomHelper.getChars( 10 ));
    return vo;
  }
  
  /**
   * Factory method to create a new AlternateSiteType with an externally supplied String as description.
   * Testers supply their own descriptions for both randomized and ordered cases.
   * @param description
   *   Alternate site type description with external description.
   * @return TestAlternateSiteType
   *   New AlternateSiteType value object.
   */
  @SuppressWarnings("unchecked")
	public static TestAlternateSiteType getInstance(String description) {
    TestAlternateSiteType vo = (TestAlternateSiteType)EJBHelper.getVO(TestAlternateSiteType.class);
    vo.setAlternateSiteTypeDescription(description);
    return vo;
  }

  /**
   * Sites attached through this wrapper. addSite adds to it, removeSiteFromAST drops a site, and
   * removeAllSitesFromAST empties it. Adding the same site object twice leaves one entry.
   */
  protected Set<ITestSite> sitesWithMyALT = new HashSet<ITestSite>();

  /**
   * Attaches a site to this type. Call it only after add(), because the stored key is written to
   * the site. A null site, or a site with no ID, is skipped. Re-adding a site already on this type
   * only rewrites the same key.
   */
  public void addSite(ITestSite site) throws Exception
  {
    if (site != null && site.getSiteID() != null)
    {
      ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
      // If the site already has an alternate site type, then we probably don't want to change it.
      Long myASTID = cs.getAlternateSiteTypeID();
      // An unassigned site may be taken. A site held by a different type fails the test instead of
      // being moved.
      if (myASTID != null && !this.getAlternateSiteTypeID().equals(myASTID))
        Assert.fail("This site "+site.getSiteID()+" is already attached to alternate site type"+myASTID);
      cs.setAlternateSiteTypeID(this.getAlternateSiteTypeID());
      EJBHelper.update(cs);
      // The site is recorded only after its row has been updated.
      this.sitesWithMyALT.add(site);
    }
  }

  /**
   * Remove all sites from this AST.
   * 
   */
  public void removeAllSitesFromAST()
  {
    // Detaches every stored site that has this type, including sites attached outside this
    // wrapper. Any failure is swallowed, so some sites may stay attached.
    try
    {
      Collection<ConfigSite> sites = ConfigSite.findByAlternateSiteTypeID(this.getAlternateSiteTypeID());
      for (ConfigSite configSite : sites)
      {
        configSite.setAlternateSiteTypeID(null);
        EJBHelper.update(configSite);
      }
    }
    catch (Exception ex){}
    // Cleared even when the update loop stopped early.
    this.sitesWithMyALT.clear();
  }

  /**
   * Clears the site's link only when it points at this type. A site on another type is left
   * unchanged but is still dropped from the local set.
   */
  public void removeSiteFromAST(ITestSite site) throws Exception
  {
    if (site != null && site.getSiteID() != null)
    {
      ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
      Long siteASTID = cs.getAlternateSiteTypeID();
      if (siteASTID != null && this.getAlternateSiteTypeID().equals(siteASTID))
      {
        cs.setAlternateSiteTypeID(null);
        EJBHelper.update(cs);
      }
      this.sitesWithMyALT.remove(site);
    }
  }
  
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
   */
  public void add(Long siteID, Connection conn) throws Exception
  {
    // Creating the entity assigns the key. Copying the stored value back makes this wrapper match
    // the persisted row.
    AlternateSiteType ast = AlternateSiteType.create(this);
    this.setAlternateSiteTypeID(ast.getAlternateSiteTypeID());
    EntityHelper.copyPropertiesForTestingOnly(this, ast.getAlternateSiteTypeValue());
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
   */
  public void remove()
  {
    try
    {
      // Sites are detached first, so no ConfigSite still points at the type when it is removed.
      this.removeAllSitesFromAST();
      AlternateSiteType ast = AlternateSiteType.findByPrimaryKey(this.getAlternateSiteTypeID());
      EJBHelper.removeNoThrow(ast);
    }
    catch (Exception ex){} // failures during cleanup are ignored
  }
  
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#reloadFromEntity()
   */
  public void reloadFromEntity() throws Exception
  {
    AlternateSiteType ast = AlternateSiteType.findByPrimaryKey(this.getAlternateSiteTypeID());
    EntityHelper.copyPropertiesForTestingOnly(this, ast.getAlternateSiteTypeValue());
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getPrimaryKey()
   */
  public Long getPrimaryKey()
  {
      return getAlternateSiteTypeID();
   }
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
   */
  public String getCleanupName()
  {
    return "AlternateSiteType";
  }

  /**
   * Create a random test array of alternate site types with no order specified.
   * @param numberOfItems
   *   Array size to create.
   * @return TestAlternateSiteType[]
   *   Array of randomly described alternate site types.
   */
  public static TestAlternateSiteType[] createArray(int numberOfItems)
  {
    return createArray( numberOfItems, ORDER_RANDOM );
  }

  /**
   * Create a test array of alternate site types with requested order.
   * @param numberOfItems
   *   Array size to create.
   * @param order
   *   Option for ordering the array: random (0), name ascending (1), or name descending (2).
   * @return TestAlternateSiteType[]
   *   Array of alternate site types.
   */
  public static TestAlternateSiteType[] createArray(int numberOfItems, int order)
  {
    TestAlternateSiteType[]  asts = new TestAlternateSiteType[ numberOfItems ];
    for( int i = 0; i < asts.length; i++ )
    {
      asts[ i ] = getInstance();
      StringBuffer temp = new StringBuffer();
      // There is no default branch, so an unrecognized order value keeps the random descriptions.
      switch (order)
      {
        // Single-letter descriptions hold their order only for up to 26 items. At i = 26 the
        // ascending case gives '{'.
        case ORDER_NAME_ASC:
          temp.append((char)('a' + i)); // ASCII code for 'a'
          asts[ i ].setAlternateSiteTypeDescription( temp.toString() );
          break;
        // At i = 26 the descending case gives '`'.
        case ORDER_NAME_DESC:
          temp.append((char)('z' - i)); // ASCII code for 'z'
          asts[ i ].setAlternateSiteTypeDescription( temp.toString() );
          break;
        case ORDER_RANDOM:
          break; // keep the random description
      }      
    }
    return asts;
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
   */
  public boolean isDistrictObject()
  {
    // Tells cleanup that this is a district-level object.
    return true;
  }  
  
  /**
   * Remove a single AlternateSiteType.
   * @param astID
   *   The AlternateSiteTypeID to remove.
   * @throws Exception Generic Exceptions
   */
  public static void removeAlternateSiteType(Long astID) throws Exception
  {
    // A null ID does nothing, and a missing row is ignored.
    if (astID != null)
    {
      try
      {
        EJBHelper.removeNoThrow(AlternateSiteType.findByPrimaryKey(astID));
      }
      catch (FinderException fex)
      {
        //no AlternateSiteType to remove.
      }
    }
  }
  
  /**
   * Add an alternate site type.
   * @param alternateSiteTypeDescription Alternate site type description.
   * @return ID of the newly added alternate site type.
   * @throws Exception Generic Exceptions
   */
  public static Long addAlternateSiteType(String alternateSiteTypeDescription) throws Exception
  {
	AlternateSiteType ast = new AlternateSiteType();
	ast.setAlternateSiteTypeDescription(alternateSiteTypeDescription);	  
    // Returns the key generated for the stored row.
    ast = AlternateSiteType.create(alternateSiteTypeDescription);
    return ast.getAlternateSiteTypeID();
  }
  
}
