/*
 * Stores one row per bib ID and tag ID that ties a bibliographic record to a file name,
 * description, expiry date, user ID and two flags. It has two write paths. The entity helper path
 * uses create and remove. The hand-built SQL path uses createViaSQL, updateViaSQL and
 * removeViaSQL, each through a pooled connection, followed by a reload or cache eviction so the
 * entity in memory matches the row. Finders either run the named query or build a parameterized
 * SELECT that the helper maps to keys with the builder in DigitalResourceSpecs. File deletion
 * after removal is shared by the persistence callback and removeViaSQL.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostRemove;

import org.hibernate.HibernateException;

/**
 * Returns every row for one bib ID in ascending tag order. The bibID parameter is bound by
 * findByBibID.
 */
@NamedQueries( {
    @NamedQuery(name = "DigitalResource.findByBibID", query = " FROM DigitalResource" +
    											" WHERE BibID =:bibID" +
    											" Order BY TagID")
})
@Entity
@org.hibernate.annotations.Entity
public class DigitalResource extends ConsortiumEntity implements Serializable
{
    private static final DestinyLogger logger = new DestinyLogger("digitalResource", DigitalResource.class);

    // The order of these columns fixes the parameter indexes 1 to 9 that createViaSQL sets.
    private static final String INSERT_SQL =
        "INSERT INTO DigitalResource" +
        " (BibID, TagID, UserID, FileName, Description, CreatedDate, ExpDate, IsFileResource, AllowMyInfoView)" +
        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    //primary key
    @Id
    @AttributeOverrides(
    { @AttributeOverride(name = "bibID", column = @Column(name = "bibID")),
        @AttributeOverride(name = "tagID", column = @Column(name = "tagID"))
    })
    private DigitalResourcePK digitalResourcePK = new DigitalResourcePK();

    // updateViaSQL finds these fields by reflection, so each field name must equal its column name
    // and have a getter named from it, with an "is" prefix for Boolean fields.
    private Long userID;
    private String fileName;
    private String description;
    private Timestamp createdDate;
    private Timestamp expDate;
    private Boolean isFileResource;
    private Boolean allowMyInfoView;


    // The key object is registered with setManuallyAssignedPrimaryKey before the value object is
    // merged. setBibID and setTagID change that same instance in place, so the registered key
    // carries the final IDs.
    public static DigitalResource create(DigitalResourceVO drv) throws CreateException
    {
        logger.logEnter("ejbCreate");

        DigitalResource dr = new DigitalResource();
        dr.setDigitalResourcePK(new DigitalResourcePK());
        try
        {
            dr.setManuallyAssignedPrimaryKey(dr.getDigitalResourcePK());


            // The TRUE defaults are written onto the caller's value object, not only onto the
            // entity, so drv is changed as a side effect.
            if (drv.isIsFileResource() == null)
                drv.setIsFileResource(Boolean.TRUE);

            if (drv.isAllowMyInfoView() == null)
                drv.setAllowMyInfoView(Boolean.TRUE);

            dr.setDigitalResourceValue(drv);
            // Set after the merge, so the created date is always the current time whatever drv
            // held.
            dr.setCreatedDate(TimestampHelper.getNow());

            dr = EJBHelper.create(dr);
        }
        catch (Exception ex)
        {
            // Any failure, including one from the merge, becomes a CreateException that keeps only
            // the message text.
            throw new CreateException("Failed to create DigitalResourceBean: " + ex.getMessage());
        }

        logger.logExit("ejbCreate");
        return dr;
    }

    // Inserts the row with a prepared statement instead of the entity helper, then reloads it by
    // key so the returned entity is the stored one. The value object is merged into a fresh entity
    // only so its typed getters can feed the parameters.
    public static DigitalResource createViaSQL(DigitalResourceVO drv) throws CreateException
    {
        logger.logEnter("createViaSQL");

        DigitalResource dr = new DigitalResource();

        Connection conn = null;
        PreparedStatement ps = null;

        try
        {
            drv.merge(dr);

            conn = new PooledConnection();
            ps = conn.prepareStatement(INSERT_SQL);

            // getBibID is unboxed here, so a null bib ID throws and is reported as a
            // CreateException.
            ps.setLong(1, dr.getBibID());
            ps.setLong(2, dr.getTagID());
            // Nullable columns get an explicit typed NULL instead of a Java null.
            if (dr.getUserID() != null)
                ps.setLong(3, dr.getUserID());
            else
                ps.setNull(3, Types.INTEGER);
            ps.setString(4, dr.getFileName());
            if (dr.getDescription() != null)
                ps.setString(5, dr.getDescription());
            else
                ps.setNull(5, Types.NVARCHAR);
            // CreatedDate is stamped with the current time whatever the entity holds, as in
            // create.
            ps.setTimestamp(6, TimestampHelper.getNow());
            if (dr.getExpDate() != null)
                ps.setTimestamp(7, dr.getExpDate());
            else
                ps.setNull(7, Types.TIMESTAMP);
            // Null flags default to true as in create, but unlike create the defaults are not
            // written back to drv.
            ps.setBoolean(8, dr.isIsFileResource() != null ? dr.isIsFileResource() : true);
            ps.setBoolean(9, dr.isAllowMyInfoView() != null ? dr.isAllowMyInfoView() : true);

            ps.executeUpdate();

            // A failure of this lookup is also reported as a CreateException, even though the
            // insert has already run.
            dr = findByPrimaryKey(dr.getDigitalResourcePK());
        }
        catch (Exception ex)
        {
            // Unlike create, the message carries the full stack trace and the entity's toString.
            throw new CreateException("Failed to create " + dr + " -- " + StringHelper.stackTraceToString(ex));
        }
        finally
        {
            // No result set is used, so only the statement and the connection are closed, without
            // throwing.
            DbUtil.closeNoThrow(null, ps, conn);
        }

        logger.logExit("createViaSQL");

        return dr;
    }

    /*
     * NOTE: You must get an object for this and call it on that object to make it work.
     */
    public DigitalResource updateViaSQL() throws BaseException
    {
        logger.logEnter("updateViaSQL");
        Connection conn = null;

        DigitalResource dr = null;
        StringBuilder sb = new StringBuilder();

        // Builds one UPDATE from every non-static field except the key. For example, with user 5,
        // file a.pdf and allowMyInfoView true on bib 7, tag 3, it gives "UPDATE DigitalResource
        // SET userID = 5,fileName = N'a.pdf',...,allowMyInfoView = 1 WHERE BibID = 7 AND TagID =
        // 3".
        sb.append("UPDATE ").append(DigitalResource.class.getSimpleName()).append(" SET ");

        try
        {
            // Fields and getters are looked up on the runtime class of this instance.
            Class thisClass = this.getClass();
            Field[] fields = thisClass.getDeclaredFields();

            for (Field field : fields)
            {
                String fieldName = field.getName();
                // note: if the field isn't static but it isn't a regular attribute, we want to skip it
                if (!"digitalResourcePK".equals(fieldName) &&
                        Modifier.isStatic(field.getModifiers()) == false)
                {
                    try
                    {
                        // get the value
                        String methodName = (Boolean.class.equals(field.getType()) ? "is" : "get") + StringHelper.makeFirstCharUpperCase(fieldName);
                        // getDeclaredMethod sees only methods declared on this class itself. A
                        // field without one throws NoSuchMethodException and is left out of the
                        // statement.
                        Method m = thisClass.getDeclaredMethod(methodName);
                        m.setAccessible(true);
                        Object fieldValue = m.invoke(this);

                        sb.append(fieldName).append(" = ");

                        // SQLify the value
                        if (fieldValue instanceof String)
                            sb.append("N'").append(QueryBuffer.makeSafeSQLString((String) fieldValue)).append("'");
                        else if (fieldValue instanceof Timestamp)
                            sb.append(TimestampHelper.makeLiteralForDatabase((Timestamp) fieldValue));
                        else if (fieldValue instanceof Boolean)
                            sb.append(((Boolean) fieldValue).booleanValue() ? "1" : "0");
                        else
                            sb.append(fieldValue);

                        sb.append(',');
                    }
                    catch (NoSuchMethodException ex)
                    {
                        // just in case there's a field on the entity that is not in the table, it will not be in the SQL statement
                    }
                }
            }
            // Removes the comma left after the last assignment.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(" WHERE BibID = ").append(getBibID()).append(" AND TagID = ").append(getTagID());

            conn = new PooledConnection();
            DbUtil.executeUpdate(conn, sb.toString());
            // The cache entry is invalidated before the reload, so findByPrimaryKey reads the row
            // just updated rather than a cached copy.
            EJBHelper.invalidateEntityCache(DigitalResource.class, this.getDigitalResourcePK());
            dr = findByPrimaryKey(this.getDigitalResourcePK());
        }
        catch (FinderException ex)
        {
            // A failed lookup after the update is reported apart from failures of the update
            // itself. Every other failure wraps the key of this entity.
            throw new BaseException("Unable to find DigitalResource after update: " + this.getDigitalResourcePK(), ex);
        }
        catch (SecurityException ex)
        {
            throw new BaseException("Unable to update DigitalResource: " + this.getDigitalResourcePK(), ex);
        }
        catch (IllegalArgumentException ex)
        {
            throw new BaseException("Unable to update DigitalResource: " + this.getDigitalResourcePK(), ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new BaseException("Unable to update DigitalResource: " + this.getDigitalResourcePK(), ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new BaseException("Unable to update DigitalResource: " + this.getDigitalResourcePK(), ex);
        }
        catch (SQLException ex)
        {
            throw new BaseException("Unable to update DigitalResource: " + this.getDigitalResourcePK(), ex);
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }

        logger.logExit("updateViaSQL");
        return dr;
    }


    /**
     * Find the collection of DigitalResource for a Bib Record ID
     * @param bibID -- The Bib Record ID
     * @return A collection of DigitalResource entities
     */

    public static Collection<DigitalResource> findByBibID(Long bibID)
    {
        // Binds the :bibID parameter of the named query.
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("bibID", bibID);

        return EJBHelper.findAll("DigitalResource.findByBibID", vals);
    }

    // Same result as findByBibID, but built as SQL with the bib ID as a bound parameter. Rows are
    // loaded through findAll_NoForceWrite, with primaryKeyBuilder turning each row's BibID and
    // TagID into a key. BaseException is rethrown as the unchecked HibernateException, so callers
    // need not declare it.
    public static Collection<DigitalResource> findByBibID_NoForceWrite(Long bibID)
    {
        Collection<DigitalResource> col = new ArrayList<DigitalResource>();
        QueryBuffer buffer = new QueryBuffer();
        // The column list is prefixed with the same alias used in the FROM clause below.
        buffer.append("SELECT " + EJBHelper.getSelectColumnsString("DigitalResource", "digitalResourcesAllCols") + "\r\n");
        buffer.append("FROM DigitalResource digitalResourcesAllCols\r\n");
        buffer.append("WHERE BibID = ");
        // Adds bibID as a placeholder that toPreparedString and getParameters supply together.
        buffer.addParameter(bibID);
        buffer.append(" ORDER BY TagID");

        try
        {
            col =  EJBHelper.findAll_NoForceWrite(buffer.toPreparedString(),
                    DigitalResource.class,
                    DigitalResourceSpecs.primaryKeyBuilder, buffer.getParameters());
        }
        catch (BaseException ex)
        {
            throw new HibernateException("Error occured in DigitalResource findByBibID_NoForceWrite ",ex);
        }
        return col;
    }

    /**
     * Find collection of DigitalResource For Bib ID and description
     * @param bibID
     * @param description
     * @return (Collection) DigitalResources
     */

    public static Collection<DigitalResource> findByBibIDAndDescription(Long bibID, String description)
    {
        Collection<DigitalResource> col = new ArrayList<DigitalResource>();
        QueryBuffer buffer = new QueryBuffer();
        buffer.append("SELECT " + EJBHelper.getSelectColumnsString("DigitalResource", "dr") + "\r\n");
        buffer.append("FROM DigitalResource dr \r\n");
        buffer.append("WHERE BibID = ");
        buffer.addParameter(bibID);
        // Unlike bibID, the description is inlined as an escaped N'' literal. Upper-casing both
        // sides makes the match case-insensitive, so "Map" matches a stored "MAP".
        buffer.append(" AND UPPER(Description) = UPPER(N'").append(QueryBuffer.makeSafeSQLString(description)).append("')");

        buffer.append(" ORDER BY TagID");

        try
        {
            col =  EJBHelper.findAll_NoForceWrite(buffer.toPreparedString(),
                    DigitalResource.class,
                    DigitalResourceSpecs.primaryKeyBuilder, buffer.getParameters());
        }
        catch (BaseException ex)
        {

            // Wrapped the same way as in findByBibID_NoForceWrite.
            throw new HibernateException("Error occured in DigitalResource findByBibIDAndDescription ",ex);

        }
        return col;
    }

    // Runs as the persistence provider's callback after the entity is removed, and is also called
    // directly by removeViaSQL. It deletes the stored file named by fileName.
    @PostRemove
    private void postRemove()
    {
        logger.logEnter("postRemove");
        logger.debug("Removing file --> " + getFileName());
        DigitalResourceSpecs.removeDigitalResourceFile(getFileName());
        logger.logExit("postRemove");
    }

	// Exposes the composite key as the entity's generic key.
	public Serializable getPK()
	{
		return this.getDigitalResourcePK();
	}

    public static DigitalResource findByPrimaryKey(DigitalResourcePK key) throws FinderException {
    	return (DigitalResource) EJBHelper.findByPK(DigitalResource.class, key);
    }

    public static DigitalResource findByBibIDAndTagID(Long bibID, long tagID) throws FinderException
    {
    	// Builds the composite key and delegates to findByPrimaryKey, so a missing row raises
    	// FinderException.
    	DigitalResourcePK key = new DigitalResourcePK(bibID, tagID);
    	return findByPrimaryKey(key);
    }

    // Deletes the row by direct SQL and evicts this instance from the first-level cache. It then
    // deletes the file unless another digital-resource 856 tag in bm, with a different tag ID,
    // still names the same file. For example, if tags 3 and 5 both name x.pdf, removing tag 3
    // keeps x.pdf. With bm null, the file is always deleted.
    public void removeViaSQL(BibMarc bm) throws RemoveException
    {
        Connection conn = null;

        try
        {
            conn = new PooledConnection();
            DbUtil.executeUpdate(conn, "DELETE FROM DigitalResource WHERE BibID = " + getBibID() +
                    " AND TagID = " + getTagID());
            EJBHelper.evictFromLevelOneCache(this);

            boolean doPostRemove = true;

            if (bm != null)
            {
                // doPostRemove is part of the loop condition, so the scan stops at the first tag
                // that still uses the file.
                for (Iterator<BibSubfieldTag856> itr = bm.<BibSubfieldTag856>getAllTags(856).iterator(); itr.hasNext() && doPostRemove; )
                {
                    BibSubfieldTag856 bst = itr.next();
                    if (bst.isDigitalResource() && this.getTagID() != bst.getTagID() &&
                        ObjectHelper.equals(bst.getFileName(), this.getFileName()))
                    {
                        doPostRemove = false;
                    }
                }
            }

            // Called by hand because a direct SQL DELETE does not go through the persistence
            // lifecycle that would run the callback.
            if (doPostRemove)
                postRemove();
        }
        catch (SQLException ex)
        {
            throw new RemoveException("Unable to remove " + this + " -- " + StringHelper.stackTraceToString(ex));
        }
        catch (BaseException ex)
        {
            throw new RemoveException("Unable to remove " + this + " -- " + StringHelper.stackTraceToString(ex));
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }
    }

    // Unlike removeViaSQL, this makes no check against other 856 tags before the file callback.
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }



    // Used in the exception messages of createViaSQL and removeViaSQL.
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("DigitalResource = {");
        sb.append(" digitalResourcePK: ").append(digitalResourcePK);
        sb.append(", userID: ").append(userID);
        sb.append(", fileName: ").append(fileName);
        sb.append(", description: ").append(description);
        sb.append(", createdDate: ").append(createdDate);
        sb.append(", expDate: ").append(expDate);
        sb.append(", isFileResource: ").append(isFileResource);
        sb.append(", allowMyInfoView: ").append(allowMyInfoView);
        sb.append(" }");
        return sb.toString();
    }

    // Changes the existing key object in place rather than replacing it, so the key registered in
    // create keeps these values.
    public void setBibID(Long bibID)
    {
        this.digitalResourcePK.setBibID(bibID);
    }

    public Long getBibID()
    {
    	return this.digitalResourcePK.getBibID();
    }

    public void setTagID(long tagID)
    {
    	this.digitalResourcePK.setTagID(tagID);
    }

    public long getTagID()
    {
    	return this.digitalResourcePK.getTagID();
    }

	public DigitalResourcePK getDigitalResourcePK() {
		return digitalResourcePK;
	}

	public void setDigitalResourcePK(DigitalResourcePK digitalResourcePK) {
		this.digitalResourcePK = digitalResourcePK;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public Timestamp getExpDate() {
		return expDate;
	}

	// The argument passes through setToLastSecondOfDay, so getExpDate returns the adjusted value,
	// not the one given.
	public void setExpDate(Timestamp expdate) {
		this.expDate = TimestampHelper.setToLastSecondOfDay(expdate);
	}

	public Boolean isIsFileResource() {
		return isFileResource;
	}

	public void setIsFileResource(Boolean isFileResource) {
		this.isFileResource = isFileResource;
	}

    public Boolean isAllowMyInfoView() {
        return allowMyInfoView;
    }

    public void setAllowMyInfoView(Boolean allowMyInfoView) {
        this.allowMyInfoView = allowMyInfoView;
    }

	// Fills a new value object from this entity's current state.
	public DigitalResourceVO getDigitalResourceValue() throws BaseException
	{
		DigitalResourceVO vo = DigitalResourceVO.getInstance();
		vo.initialize(this);
		return vo;
	}

	// Copies the value object into this entity. create relies on this before it sets the created
	// date.
	public void setDigitalResourceValue(DigitalResourceVO digitalResourceVO) throws BaseException
	{
		digitalResourceVO.merge(this);
	}
}
