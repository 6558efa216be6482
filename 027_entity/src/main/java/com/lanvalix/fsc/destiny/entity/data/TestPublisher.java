/*
 * Wraps the Publisher entity's value object for tests. getInstance builds an unsaved publisher
 * with a null ID and a random 10-character name. add creates the entity and copies its value back
 * onto this object, after which remove and reloadFromEntity work through getPublisherID. Static
 * helpers create a publisher from a bare name and delete publishers by ID, by array, by name
 * within the district, or all at once through SQL.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Publisher;
import com.lanvalix.fsc.destiny.entity.ejb3.PublisherVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * ITestWrapper implementation for Publisher
 */
public abstract class TestPublisher extends PublisherVO implements ITestWrapper
{
    public static TestPublisher getInstance() 
    {
        TestPublisher pub = (TestPublisher)EJBHelper.getVO(TestPublisher.class);
        // ID cleared so the instance reads as unsaved until add copies the entity's value back.
        pub.setPublisherID(null);
        pub.setName(RandomHelper.getChars(10));
        return pub;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception 
    {
        // Only the name and state publisher ID are passed to create.
        Publisher publisher = Publisher.create(getName(), getStatePublisherID());
        EntityHelper.copyPropertiesForTestingOnly(this, publisher.getPublisherValue());
    }

    @Override
    public void remove() 
    {
        // Any exception from the lookup or the delete is swallowed so cleanup never throws.
        try
        {
            Publisher.findByPrimaryKey(getPublisherID()).remove();
        }
        catch (Exception ex)
        {
            // ignore errors in remove()
        }
    }       

    public void reloadFromEntity() throws Exception
    {
        Publisher publisher = Publisher.findByPrimaryKey(getPublisherID());
        EntityHelper.copyPropertiesForTestingOnly(this, publisher.getPublisherValue());
    }

    /**
     * Same value as getPublisherID.
     */
    public Long getPrimaryKey()
    {
        return getPublisherID();
    }
    
    @Override
    public String getCleanupName()
    {
        return "Textbook Publisher";
    }

    /**
     * Each element comes from its own getInstance call, so names are independently random and none
     * is saved yet.
     */
    public static TestPublisher[] createArray(int numberOfItems)
    {
        TestPublisher[] publishers = new TestPublisher[numberOfItems];
        for (int i = 0; i < publishers.length; i++)
        {
            publishers[i] = getInstance();
        }
        return publishers;
    }

    @Override
    public boolean isDistrictObject() 
    {
        return true;
    }

    /**
     * Creates a publisher from the name alone and returns its ID; no wrapper is kept, so the
     * caller deletes it with removePublisher.
     */
    public static Long addVendor(String name) throws Exception
    {
        Publisher publisher = Publisher.create(name);
        return publisher.getPublisherID();
    }

    /**
     * A null ID is skipped and a FinderException for a missing publisher is ignored; other
     * exceptions from remove propagate.
     */
    public static void removePublisher(Long publisherID) throws Exception
    {
        if (publisherID != null)
        {
            try
            {
                Publisher.findByPrimaryKey(publisherID).remove();
            }
            catch (FinderException fex)
            {
                // that's ok in this case, it just means the publisher
                // doesn't exist
            }
        }
    }

    /**
     * A null array does nothing; each entry goes through removePublisher, so null or missing IDs
     * are skipped, but any other failure stops the loop.
     */
    public static void removePublishers(Long[] publishers) 
    throws Exception
    {
        if (publishers != null)
        {
            for (int i = 0; i < publishers.length; i++)
            {
                removePublisher(publishers[i]);
            }
        }
    }

    /**
     * Looks the publisher up by name in the current district; a missing one is ignored.
     */
    public static void removePublisherByName(String publisherName) 
    throws Exception
    {
        if (publisherName != null)
        {
            try
            {
                Publisher.findByNameInDistrict(publisherName).remove();
            }
            catch (FinderException fex)
            {
                // no problem
            }
        }
    }

    /**
     * Deletes every Publisher row with raw SQL, bypassing the entities, so the entity cache is
     * invalidated afterwards; the connection is closed even if the delete fails.
     */
    public static void removeAllPublishers() throws Exception
    {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try 
        {
            EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM Publisher");
            EJBHelper.invalidateEntityCache(Publisher.class);

        }
        finally
        {
            DbUtilCommon.closeNoThrow(conn);
        }
    }
}
