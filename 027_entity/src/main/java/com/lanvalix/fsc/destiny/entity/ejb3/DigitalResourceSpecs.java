/*
 * Holds the size limits and constants for digital resources, the row-to-key builder that the SQL
 * finders pass to the entity helper, and the file deletion run after a resource is removed.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DigitalResourceSpecs
{
    public static final	int MAX_SIZE_OF_DESCRIPTION = 256;
    public static final	int MAX_SIZE_OF_FILENAME = 1000;
	public static final Long USER_ID_FOR_DESTINY_ADMIN = 0L;
    public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new PrimaryKeyBuilder();

    private DigitalResourceSpecs()
    {
    }

    /**
     * Maps a result row to a composite key and names the table and key columns for the helper.
     */
    private static final class PrimaryKeyBuilder implements EJBHelper.ResultSetToPrimaryKeyBuilder, Serializable
    {
        private static final long serialVersionUID = 1L;

		public DigitalResourcePK buildPrimaryKey(ResultSet rs) throws SQLException
        {
			// BibID is read as an int and then boxed as a Long, while TagID is read directly as a
			// long.
			Long bibID = new Long(rs.getInt("BibID")) ;
        	long tagID = rs.getLong("TagID");
            return new DigitalResourcePK(bibID, tagID);
        }
        
        public String getTableName()
        {
            return "DigitalResource";
        }
        
        public String getPrimaryKeyColumnNamesCommaDelimited()
        {
            return "BibID, TagID";
        }
    }

    public static void removeDigitalResourceFile(String fileName)
    {
        // Joins the digital resources base path, a slash and the stored name. For a.pdf it targets
        // base/a.pdf.
        String file = URLHelper.getAbsoluteDigitalResourcesPath() + "/" + fileName;
        FileHelper.deleteNoThrow(file);
    }
}
