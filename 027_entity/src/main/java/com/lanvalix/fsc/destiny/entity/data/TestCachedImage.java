/*
 * Builds a test fixture for one cached image: a random path under the image cache folder, a random
 * size and the current time. add() can turn it into a file of that size on disk, a row in
 * ImageCacheData, or both. The assert methods then check the file or the row from a test, and
 * remove() deletes whichever exists. Each database call switches the thread's district context to
 * the default district and restores the caller's context in a finally block, even when the
 * statement fails. add() must run first, because it stores the connection that the database
 * asserts and remove() use.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import junit.framework.Assert;

public class TestCachedImage implements ITestWrapper
{
    /**
     * Path relative to the cache folder. It is set only through setImagePath, so imageFile always
     * matches it.
     */
    private String imagePath;
    private int    fileSize;
    private Timestamp cacheDate;

    /**
     * Cache folder plus imagePath. remove() sets it to null after deleting the file.
     */
    private File imageFile;
    /**
     * Null until add() runs. While it is null, the database asserts fail and remove() skips the
     * row delete.
     */
    private Connection connect = null;

    /**
     * Fixed at construction; they decide whether add() writes the row, the file, or both.
     */
    private boolean createInDatabase;
    private boolean createInFileSystem;


    public TestCachedImage()
    {
        this(true, true);
    }

    public TestCachedImage(boolean createInDatabase,
                           boolean createInFileSystem)
    {
        super();
        this.createInDatabase = createInDatabase;
        this.createInFileSystem = createInFileSystem;

        // Goes through setImagePath rather than the field so that imageFile is derived at the same
        // time.
        setImagePath("/schema/" + RandomHelper.getISBN() + ".gif");
        // add() uses this value both as the file's byte length and as the size column.
        this.fileSize = RandomHelper.getInteger(500,1000);
        this.cacheDate = TimestampHelper.getNow();
    }



    /**
     * add
     *
     * @param siteID Long
     * @throws Exception
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(Long, java.sql.Connection)
     */
    public void add(Long siteID, Connection conn) throws Exception
    {
        // Stored before either branch, so later asserts and remove() can query the table even when
        // this fixture did not insert a row.
        this.connect = conn;

        if(imageFile != null && this.createInFileSystem)
        {
            // The parent folder under the cache path may not exist yet for a fresh random path.
            imageFile.getParentFile().mkdirs();
            FileHelper.makeFileWithSpecificSize(this.imageFile, this.fileSize);
        }

        if(this.createInDatabase)
        {
            // Saved so the finally block can put the caller's district context back.
            DistrictContext dc =
                    UserContext.getMyThreadUserContext().getDistrictContext();
            try
            {
                UserContext.getMyThreadUserContext().setDistrictContext(
                        ContextManager.getContextManager().getDefaultDistrictContext());

                // Values are listed by position: path, size, then the cache date. The date goes
                // through TimestampHelper.truncToSecond and is written as a Unicode literal in
                // Timestamp.toString form.
                DbUtil.executeUpdate(conn,
                                     "INSERT INTO ImageCacheData VALUES ('" + imagePath + "', " + this.fileSize + ", " +
                                         "N'" +
                                         TimestampHelper.truncToSecond(cacheDate).toString() + "')");
            }
            finally
            {
                UserContext.getMyThreadUserContext().setDistrictContext(dc);
            }
        }

    }

    /**
     * Touches only the file; the ImageCacheData row keeps its old size and date. The image file
     * must still be non-null, so call this before remove(). A null timestamp leaves the file's
     * modification time as it is.
     */
    public void modifyDataInImageFileCacheDirectoryOnly(byte[] dataToAppend, Timestamp newDateNullIfUnchanged) throws Exception
    {
        FileHelper.write(dataToAppend, getImageFile(), false);
        if (newDateNullIfUnchanged != null)
        {
            getImageFile().setLastModified(newDateNullIfUnchanged.getTime());
        }
    }

    public static void assertFileInformationExistsInDatabase(Connection conn, File cachedFile) throws Exception
    {
        DistrictContext dc =
                UserContext.getMyThreadUserContext().getDistrictContext();
        // Stays empty unless the file lies under the cache folder, and an empty value fails the
        // check below.
        String location = "";
        // Both paths get forward slashes so the prefix test works for Windows paths. For example,
        // C:\cache and C:\cache\schema\x.gif become C:/cache and C:/cache/schema/x.gif, which
        // leaves /schema/x.gif. That is the same form add() stores.
        String cachePath = StringHelper.replaceAll(URLHelper.getCachePathForImages(), "\\", "/");
        String cacheFilePath = StringHelper.replaceAll(cachedFile.getAbsolutePath(), "\\", "/");
        if (cacheFilePath.startsWith(cachePath))
        {
            location = cacheFilePath.substring(cachePath.length());
        }
        // Fails both for a file outside the cache folder and for a file that does not exist.
        if (StringHelper.isEmpty(location) || !cachedFile.exists())
        {
            Assert.fail("This file does not reside in the cache folder");
        }
        else
        {
            // check db
            try
            {
                UserContext.getMyThreadUserContext().setDistrictContext(
                    ContextManager.getContextManager().getDefaultDistrictContext());

                // Exactly one row must match; a duplicate row fails the assert just as a missing
                // one does.
                long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ImageCacheData WHERE ImagePath = N'" + location + "'");

                Assert.assertEquals("File '" + location +
                                                 "' should be listed in the database", 1L, count);
            }
            finally
            {
                UserContext.getMyThreadUserContext().setDistrictContext(dc);
            }
        }
    }

    public void assertExistsInDatabase() throws Exception
    {
        // Without a connection from add(), the test fails instead of querying.
        if (connect != null)
        {
            DistrictContext dc =
                    UserContext.getMyThreadUserContext().getDistrictContext();
            try
            {
                UserContext.getMyThreadUserContext().setDistrictContext(
                        ContextManager.getContextManager().getDefaultDistrictContext());

                long count = DbUtil.getQueryCount(connect, "SELECT COUNT(*) FROM ImageCacheData WHERE ImagePath = N'" + getImagePath() + "'");

                Assert.assertEquals("File should be listed in the database", 1L, count);
            }
            finally
            {
                UserContext.getMyThreadUserContext().setDistrictContext(dc);
            }
        }
        else
            Assert.fail("How do you expect me to find data without a connection?");

    }

    public void assertNotExistsInDatabase() throws Exception
    {
        if (connect != null)
        {
            DistrictContext dc =
                    UserContext.getMyThreadUserContext().getDistrictContext();
            try
            {
                UserContext.getMyThreadUserContext().setDistrictContext(
                        ContextManager.getContextManager().getDefaultDistrictContext());

                long count = DbUtil.getQueryCount(connect, "SELECT COUNT(*) FROM ImageCacheData WHERE ImagePath = N'" + getImagePath() + "'");

                // Any matching row, even a single one, fails this check.
                Assert.assertEquals("File should not be listed in the database", 0L, count);
            }
            finally
            {
                UserContext.getMyThreadUserContext().setDistrictContext(dc);
            }
        }
        else
            Assert.fail("How do you expect me to find data without a connection?");

    }

    public void assertExistsInCacheDirectory() throws Exception
    {
        // Needs a non-null image file, so it cannot be used after remove() has deleted the file.
        Assert.assertTrue(imageFile.exists());
    }

    public void assertNotExistsInCacheDirectory() throws Exception
    {
        // A null image file counts as absent, so this passes after remove().
        Assert.assertFalse(imageFile != null && imageFile.exists());
    }

    /**
     * remove
     *
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
     */
    public void remove()
    {
        // The file is deleted only if it exists. imagePath is kept, so the DELETE below still
        // targets the row.
        if(this.imageFile != null && this.imageFile.exists())
        {
            FileHelper.deleteNoThrow(this.imageFile);
            this.imageFile = null;
        }

        if(this.connect != null)
        {
            DistrictContext dc =
                    UserContext.getMyThreadUserContext().getDistrictContext();
            try
            {
                UserContext.getMyThreadUserContext().setDistrictContext(
                        ContextManager.getContextManager().getDefaultDistrictContext());

                DbUtil.executeUpdate(this.connect,
                                     "DELETE FROM ImageCacheData WHERE ImagePath = N'" + imagePath + "'");
            }
            catch (SQLException ex2)
            {
                ;
            }
            finally
            {
                UserContext.getMyThreadUserContext().setDistrictContext(dc);
            }
        }

    }

    /**
     * reloadFromEntity -- not implemented
     *
     * @throws Exception
     */
    public void reloadFromEntity() throws Exception
    {
        ;
    }

    /**
     * restoreToEntity -- not implemented
     *
     * @throws Exception
     */
    public void restoreToEntity() throws Exception
    {
        ;
    }

    /**
     * getCleanupName
     *
     * @return String
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
     */
    public String getCleanupName()
    {
        // The same table that add() inserts into and remove() deletes from.
        return "ImageCacheData";
    }

    /**
     * isDistrictObject
     *
     * @return boolean
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
     */
    public boolean isDistrictObject()
    {
        return false;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImagePath(final String imagePath)
    {
        this.imagePath = imagePath;
        // The cache path is joined by plain string concatenation, so imagePath should start with a
        // separator, as the constructor's /schema/ path does.
        this.imageFile = new File(URLHelper.getCachePathForImages() + imagePath);
    }

    public int getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(final int fileSize)
    {
        // Changing this after add() affects neither the existing file nor the row, only a later
        // add().
        this.fileSize = fileSize;
    }

    public Timestamp getCacheDate()
    {
        return cacheDate;
    }

    public void setCacheDate(final Timestamp cacheDate)
    {
        this.cacheDate = cacheDate;
    }

    public File getImageFile()
    {
        return imageFile;
    }
}
