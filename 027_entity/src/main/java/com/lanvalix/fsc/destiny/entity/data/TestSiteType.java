package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.FinderException;
import javax.persistence.EntityNotFoundException;

public abstract class TestSiteType extends SiteTypeVO implements ITestWrapper
{
    public static TestSiteType getInstance()
    {
        // The description is random and the priority is 10. Nothing is stored until add.
        TestSiteType vo = (TestSiteType) EJBHelper.getVO(TestSiteType.class);
        vo.setSiteTypeDescription(RandomHelper.getFunnyWord());
        vo.setSiteTypeSortPriority(10);
        return vo;
    }

    public static TestSiteType getInstance(String description, int sortPriority)
    {
        TestSiteType vo = (TestSiteType) EJBHelper.getVO(TestSiteType.class);
        vo.setSiteTypeDescription(description);
        vo.setSiteTypeSortPriority(sortPriority);
        return vo;
    }

    public static TestSiteType[] createArray(int count)
    {
        TestSiteType[] returnval = new TestSiteType[count];
        for (int i = 0; i < count; i++)
        {
            returnval[i] = TestSiteType.getInstance();
        }
        return returnval;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void add(Long siteID, Connection conn)throws Exception
    {
        // siteID and conn are ignored. The generated ID is copied back so remove and
        // reloadFromEntity can find the row.
        SiteType st = new SiteType(getSiteTypeDescription(), getSiteTypeSortPriority());
        st = EJBHelper.create(st);
        setSiteTypeID(st.getSiteTypeID());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCleanupName()
    {
        return "SiteType";
    }
    /**
     * {@inheritDoc}
     */
    public void reloadFromEntity()throws Exception
    {
        try
        {
            // If no row has this ID, the FinderException is swallowed and this object keeps its
            // current values.
            SiteTypeVO st = (SiteTypeVO)EJBHelper.findByPrimaryKey(SiteTypeVO.class, getSiteTypeID());
            setSiteTypeDescription(st.getSiteTypeDescription());
            setSiteTypeID(st.getSiteTypeID());
            setSiteTypeSortPriority(st.getSiteTypeSortPriority());
        }
        catch (FinderException ex) {}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void remove()
    {
        try
        {
            // Any failure, including a row that is already gone, is ignored, so remove never
            // throws.
            EJBHelper.delete(SiteType.class, this.getSiteTypeID());
        }
        catch (Exception ex) {}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDistrictObject()
    {
        return true;
    }
    
    /**
     * Retrieve the name of the default District Media Center site type from the
     * database.
     * @return District Media Center site type name
     * @throws Exception
     */
    public static String getDistrictMediaName() throws Exception
    {
        // This expects the default row with the fixed SiteTypeSpecs ID to exist.
        SiteTypeVO st = (SiteTypeVO)EJBHelper.findByPrimaryKey(SiteTypeVO.class, SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
        return st.getSiteTypeDescription();
    }

    /**
     * This method will remove all site usages and then all site types using a
     * separate admin connection.
     * 
     * @param siteTypeID an array of site types identifiers
     * 
     * @throws Exception if there is an error removing data
     */
    public static void removeSiteTypes(Long[] siteTypeID) throws Exception
    {
        Connection conn = null;
        
        try
        {
            // The admin connection is always closed in finally, even if a removal throws.
            conn = DbUtil.getCircCatAdminConnectionForTesting();
    
            removeSiteTypes(conn, siteTypeID);
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }
    }

    /**
     * This method will remove all site usages and then all site types using the
     * given connection.
     * 
     * @param conn the connection to use
     * @param siteTypeID an array of site types identifiers
     * 
     * @throws Exception if there is an error removing data
     */
    public static void removeSiteTypes(Connection conn, Long[] siteTypeID) throws Exception
    {
        // A null array does nothing, and null entries are skipped by removeSiteType.
        if (siteTypeID != null)
        {
            for (int x = 0; x < siteTypeID.length; x++)
            {
                removeSiteType(conn, siteTypeID[x]);
            }
        }
    }

    /**
     * This method will add a site type record and return the site type
     * identifier.
     * 
     * @param name the description of the site type
     * @param sortOrder the order in the user interface
     * 
     * @return the site type identifier
     * 
     * @throws Exception if there is an error access data
     */
    public static Long addSiteType(String name, int sortOrder) throws Exception
    {
        SiteType st = new SiteType(name, sortOrder);
        st = EJBHelper.create(st);
        return st.getSiteTypeID();
    }

    /**
     * This method will remove all site type records.
     * 
     * @param setup a reference to the EntityTestSetup which cleans up when done
     * 
     * @throws Exception if there is an error accessing data
     */
    public static void removeAllSiteTypes(EntityTestSetup setup) throws Exception
    {
        // tests are responsible for removing any site usages
        EntityTestSetup.executeSimpleSQL(setup.getConnection(), "DELETE FROM SiteType");

        // HACK: invalidate site type cache
        EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.SiteType");
    }

    /**
     * A null name does nothing and an unknown name is ignored. Only the single entity returned by
     * findByDescription is deleted.
     */
    public static void removeSiteTypeByDescription(String siteTypeName) throws Exception
    {
        if (siteTypeName != null)
        {
            try
            {
                SiteType type = SiteType.findByDescription(siteTypeName);
                EJBHelper.delete(type);
            }
            catch (FinderException fex)
            {
                // we can't delete it if it doesn't exist
            }
        } // else do nothing - a null param is meaningless here

    }

    /**
     * This method will remove a site type (given the site type identifier)
     * using a separate admin connection.
     * 
     * @param siteTypeID the identifier of the site type to remove
     * 
     * @throws Exception if there is an error accessing data
     */
    public static void removeSiteType(Long siteTypeID) throws Exception
    {
        Connection conn = null;

        try
        {
            // The admin connection is always closed in finally, even if the removal throws.
            conn = DbUtil.getCircCatAdminConnectionForTesting();

            removeSiteType(conn, siteTypeID);
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }
    }
    
    /**
     * This method will remove a site type (given the site type identifier)
     * using the given connection.
     * 
     * @param conn the connection to use
     * @param siteTypeID the identifier of the site type to remove
     * 
     * @throws Exception if there is an error accessing data
     */
    public static void removeSiteType(Connection conn, Long siteTypeID) throws Exception
    {
        if (siteTypeID != null)
        {
            // ConfigSite rows are detached first so no site still refers to the type being
            // deleted. The ID is concatenated into the SQL, and this is only reached when it is
            // non-null.
            DbUtilCommon.executeUpdate(conn, "UPDATE ConfigSite SET siteTypeID = NULL WHERE siteTypeID = " + siteTypeID);

            try
            {
                // A type that is already gone is not an error, and the cache is still cleared
                // below.
                EJBHelper.delete(SiteType.class, siteTypeID);
            }
            catch (EntityNotFoundException ex)
            {
                // ignore - apparently already deleted
            }
            // ConfigSite was changed by plain SQL. Without clearing the cache, cached ConfigSite
            // entities would still show the old siteTypeID.
            EJBHelper.invalidateEntityCache(ConfigSite.class);
        }
    }

    
    public static void changeSiteType(Long siteTypeID, String name, Integer sortOrder) throws BaseException
    {
        try
        {
            // Only non-null arguments change the stored row. A missing ID becomes a BaseException
            // that carries the ID.
            SiteTypeVO siteType = (SiteTypeVO)EJBHelper.findByPrimaryKey(SiteTypeVO.class, siteTypeID);
            if(name != null)
            {
                siteType.setSiteTypeDescription(name);
            }
            if(sortOrder != null)
            {
                siteType.setSiteTypeSortPriority(sortOrder.intValue());
            }
            siteType = EJBHelper.update(siteType);
        }
        catch (FinderException ex)
        {
            throw new BaseException("changeSiteType: Cannot find the siteType" + siteTypeID, ex);
        }
    }

    public static void addSiteTypeDefault(Long siteTypeID, String siteTypeName, long sortOrder) throws Exception
    {
        PreparedStatement stmt = null;
        Connection conn = null;

        // A null or empty name inserts nothing and never opens a connection.
        if (!StringHelper.isEmpty(siteTypeName))
        {
            try
            {
                String sql = "INSERT INTO SiteType (SiteTypeID, SiteTypeDescription, SiteTypeDescriptionSortable, SiteTypeSortPriority) VALUES (?, ?, ?, ?)";

                // The caller supplies the primary key, so an ID already in use makes executeUpdate
                // throw, and a null siteTypeID throws NullPointerException when setLong unboxes
                // it.
                conn = DbUtil.getCircCatAdminConnectionForTesting();
                stmt = conn.prepareStatement(sql);
                stmt.setLong(1, siteTypeID);
                stmt.setString(2, siteTypeName);
                // The sortable column is filled from makeSortKey because this plain INSERT does
                // not go through the SiteType entity.
                stmt.setString(3, StringHelper.makeSortKey(siteTypeName, 70));
                stmt.setLong(4, sortOrder);
                stmt.executeUpdate();
            }
            finally
            {
                // The statement is closed before its connection, and neither close throws.
                DbUtilCommon.closeNoThrow(stmt);
                DbUtilCommon.closeNoThrow(conn);
            }
        }
    }

    public static void resetDefaultSiteTypes(Connection conn) throws Exception
    {
        // Sites are detached before the DELETE so no ConfigSite row refers to a removed type.
        // Other rows that use site types are left to the tests.
        String sql = "update ConfigSite set sitetypeID=null";
        EntityTestSetup.executeSimpleSQL(conn, sql);
        // tests are responsible for removing any site usages
        EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM SiteType");
        // The defaults use fixed IDs 1 to 4, and each sortable value is the upper-case
        // description.
        sql = "INSERT INTO SiteType (SiteTypeID, SiteTypeDescription," + " SiteTypeDescriptionSortable, SiteTypeSortPriority) " +
            " VALUES (1, 'Elementary Schools', 'ELEMENTARY SCHOOLS', 1)";
        EntityTestSetup.executeSimpleSQL(conn, sql);
        sql = "INSERT INTO SiteType (SiteTypeID, SiteTypeDescription," + " SiteTypeDescriptionSortable, SiteTypeSortPriority) " +
            " VALUES (2, 'Middle Schools', 'MIDDLE SCHOOLS', 2)";
        EntityTestSetup.executeSimpleSQL(conn, sql);
        sql = "INSERT INTO SiteType (SiteTypeID, SiteTypeDescription," + " SiteTypeDescriptionSortable, SiteTypeSortPriority) " +
            " VALUES (3, 'High Schools', 'HIGH SCHOOLS', 3)";
        EntityTestSetup.executeSimpleSQL(conn, sql);
        // up the sortpriority to always be last
        sql = "INSERT INTO SiteType (SiteTypeID, SiteTypeDescription," + " SiteTypeDescriptionSortable, SiteTypeSortPriority) " +
            " VALUES (4, 'District Media', 'DISTRICT MEDIA', " + Integer.MAX_VALUE + ")";
        EntityTestSetup.executeSimpleSQL(conn, sql);
      
        // Both caches are cleared because SiteType and ConfigSite were rewritten with plain SQL.
        EJBHelper.invalidateEntityCache(SiteType.class);
        EJBHelper.invalidateEntityCache(ConfigSite.class);
    }
}
