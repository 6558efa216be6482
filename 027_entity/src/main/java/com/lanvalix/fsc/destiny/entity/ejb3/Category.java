/*
 * Category is a persisted category scoped by site and collection type, with a restricted flag and
 * a description whose normalised sort key is what lookups match on. Static create and finder
 * methods go through EJBHelper and the named queries declared on the class. attachCopy and
 * detachCopy maintain CopyCategoryJoin rows with direct SQL over a PooledConnection, outside the
 * entity mapping. equals and hashCode compare the context name and business fields but not
 * categoryID, so an unsaved instance and a saved one with the same fields are equal. dynamicUpdate
 * makes Hibernate write only changed columns on update.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name="Category")
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name="seqName", value="sCategoryID") } )
@org.hibernate.annotations.Entity( dynamicUpdate = true )
@NamedQueries({
    @NamedQuery(name="Category.findAll", query="FROM Category ORDER BY CategorySortKey"),
    @NamedQuery(name="Category.findByDescription", query="FROM Category WHERE siteID = :siteID AND categorySortKey = :categorySortKey AND collectionType = :collectionType"),
    @NamedQuery(name="Category.findBySite", query="FROM Category WHERE siteID = :siteID AND collectionType = :collectionType"),
    @NamedQuery(name="Category.findByCollectionType", query="FROM Category WHERE collectionType = :collectionType")
})
public class Category extends ConsortiumEntity
                      implements Serializable {
    private static final long serialVersionUID = 1L;
   
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")        
	private Long categoryID;
    private Long siteID;
    private boolean restricted;
    private int collectionType;
    private String categorySortKey;
    private String description;
    
    // Only BaseException is caught. The CreateException message lists every input, but the cause
    // is not attached.
    public static Category create(Long siteID, String description, int collectionType, boolean restricted) throws CreateException {
    	Category category = new Category();
    	try {
    		category.setSiteID(siteID);
    		category.setCollectionType(collectionType);
    		category.setRestricted(restricted);
    		// Truncation happens before setDescription derives the sort key, so the key is always
    		// computed from the stored text.
    		category.setDescription(StringHelper.truncate(description, 90, false));
    		category = EJBHelper.create(category);
    	}
    	catch (BaseException ex) {
    		throw new CreateException("Couldn't create Category (siteID: " + siteID + ", description: " + description +
    			", collectionType: " + collectionType + ", restricted: " + restricted);
    	}
		return category;
    }
    
    public Serializable getPK() {
        return getCategoryID();
    }
    
    // Typed alternative to getPK, returning the same id.
    public Long getPrimaryKey() {
        return getCategoryID();
    }
    
    public Long getSiteID() { return siteID; }
    public void setSiteID(Long siteID) { this.siteID = siteID; }
    
    public Long getCategoryID() { return categoryID; }
    public void setCategoryID(Long categoryID) { this.categoryID = categoryID; }

    public boolean isRestricted() { return restricted; }
    public void setRestricted(boolean restricted) { this.restricted = restricted; }
    
    public int getCollectionType() { return collectionType; }
    public void setCollectionType(int collectionType) { this.collectionType = collectionType; }
    
    public String getDescription() { return description; }
    // Every description change recomputes the sort key. Its setter is private, so the key changes
    // only through this path.
    public void setDescription(String description) { this.description = description; setCategorySortKey(StringHelper.makeSortKey(description, 90)); }
    public String getCategorySortKey() { return this.categorySortKey; }
    private void setCategorySortKey(String categorySortKey) { this.categorySortKey = categorySortKey; }
    
    // EJBHelper supplies the VO instance, and initialize fills it from this entity.
    public CategoryVO getCategoryValue() throws BaseException {
        CategoryVO vo = (CategoryVO) EJBHelper.getVO(CategoryVO.class);
		vo.initialize(this);
		return vo;
    }
    
    // A null VO is ignored and leaves the entity unchanged. Otherwise this entity is handed to the
    // VO's merge.
    public void setCategoryValue(CategoryVO categoryValue) throws BaseException {
    	if (categoryValue != null) {
    		categoryValue.merge(this);
    	}
    }
    
    public static Category findByDescription(Long siteID, String description, int collectionType) throws FinderException {
    	HashMap<String, Object> vals = new HashMap<String, Object>(3);
    	vals.put("siteID", siteID);
		// Built with the same limit of 90 as setDescription, so a raw description here matches the
		// key stored for it.
		vals.put("categorySortKey", StringHelper.makeSortKey(description, 90));
    	vals.put("collectionType", collectionType);
    	return (Category) EJBHelper.findFirst("Category.findByDescription", vals);
    }
    
    public static Collection<Category> findBySite(Long siteID, int collectionType) throws FinderException {
    	HashMap<String, Object> vals = new HashMap<String, Object>(2);
    	vals.put("siteID", siteID);
    	vals.put("collectionType", collectionType);
    	@SuppressWarnings("unchecked")
		Collection<Category> categories = (Collection<Category>) EJBHelper.findAll("Category.findBySite", vals);
    	// An empty result is an error here, unlike findByCollectionType and findAll, which return
    	// whatever the query yields.
    	if ( categories.isEmpty() ) {
    		throw new FinderException("Unable to locate categories for siteID: " + siteID + " and collectionType: " + collectionType);
    	}
    	return categories;
    }
    
    public static Collection<Category> findByCollectionType(int collectionType) {
    	HashMap<String, Object> vals = new HashMap<String, Object>(2);
    	vals.put("collectionType", collectionType);
    	@SuppressWarnings("unchecked")
		Collection<Category> categories = (Collection<Category>) EJBHelper.findAll("Category.findByCollectionType", vals);
    	return categories;
	}

    public static Collection<Category> findAll() {
    	return EJBHelper.findAll("Category.findAll", new HashMap<String, Object>());
    }
    
    public static Category findByPrimaryKey(Long categoryID) throws FinderException {
        return (Category) EJBHelper.findByPK(Category.class, categoryID);
    }
    
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }
    
    // Needs categoryID to be assigned, meaning the category is already persisted. With copyID 5
    // and categoryID 12 the statement is: IF NOT EXISTS (SELECT 1 ... WHERE copyID = 5 AND
    // categoryID = 12) BEGIN INSERT ... VALUES (5, 12) END. Repeating the call for an existing
    // pair does not add another row.
    public void attachCopy(Long copyID) throws BaseException {
    	PooledConnection conn = null;
    	Statement stmt = null;
    	try {
    		conn = new PooledConnection();
    		stmt = conn.createStatement();
    		// do conditional insert, based on whether row exists or not
    		StringBuilder insert = new StringBuilder();
    		insert.append("IF NOT EXISTS ( SELECT 1 FROM CopyCategoryJoin WITH (NOLOCK) WHERE copyID = ");
    		insert.append(copyID);
    		insert.append(" AND categoryID = ");
    		insert.append(this.getCategoryID());
    		insert.append(") \nBEGIN\n");
    		insert.append("INSERT INTO CopyCategoryJoin (copyID, categoryID ) VALUES (");
    		insert.append(copyID);
    		insert.append(", ");
    		insert.append(this.getCategoryID());
    		insert.append(")\nEND");
    		stmt.execute(insert.toString());
    	}
		catch (SQLException e) {
			throw new BaseException("SQL exception attaching copy to category (copyID: " + copyID + ", categoryID: " + this.getCategoryID() + ")", e);
		}
    	finally {
    		// Runs on both success and failure, so an SQLException does not leave the statement or
    		// pooled connection open.
    		DbUtilCommon.closeNoThrow(null, stmt, conn);
    	}
    }
    
    // Removing a pair that has no row deletes nothing and raises no error.
    public void detachCopy(Long copyID) throws BaseException {
    	PooledConnection conn = null;
    	Statement stmt = null;
    	try {
    		conn = new PooledConnection();
    		stmt = conn.createStatement();
    		stmt.execute("DELETE FROM CopyCategoryJoin WHERE categoryID = " + this.getCategoryID() + " AND copyID = " + copyID);
    	}
		catch (SQLException e) {
			throw new BaseException("SQL exception detaching copy from category (copyID: " + copyID + ", categoryID: " + this.getCategoryID() + ")", e);
		}
    	finally {
    		DbUtilCommon.closeNoThrow(null, stmt, conn);
    	}
    }

	@Override
	public int hashCode() {
		// Uses the usual prime-31 fold over the same fields equals compares. categoryID is left
		// out, so the hash does not change when persist assigns the id.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getContextName() == null) ? 0 : getContextName().hashCode());
		result = prime * result + ((categorySortKey == null) ? 0 : categorySortKey.hashCode());
		result = prime * result + collectionType;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (restricted ? 1231 : 1237);
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof accepts subclasses, so a subclass instance with equal fields compares equal.
		if (!(obj instanceof Category))
			return false;
		Category other = (Category) obj;
		// Null-safe comparison: two null context names count as equal, and null against non-null
		// does not.
		if (getContextName() == null) {
			if (other.getContextName() != null)
				return false;
		} else if (!getContextName().equals(other.getContextName()))
			return false;
		if (categorySortKey == null) {
			if (other.categorySortKey != null)
				return false;
		} else if (!categorySortKey.equals(other.categorySortKey))
			return false;
		if (collectionType != other.collectionType)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (restricted != other.restricted)
			return false;
		if (siteID == null) {
			if (other.siteID != null)
				return false;
		} else if (!siteID.equals(other.siteID))
			return false;
		return true;
	}

	// Includes categoryID, unlike equals and hashCode, so the id shows up in logs.
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Category = {");
		sb.append(" categoryID: ");
		sb.append(categoryID);
		sb.append(", siteID: ");
		sb.append(siteID);
		sb.append(", restricted: ");
		sb.append(restricted);
		sb.append(", collectionType: ");
		sb.append(collectionType);
		sb.append(", categorySortKey: ");
		sb.append(categorySortKey);
		sb.append(", description: ");
		sb.append(description);
		sb.append(" } ");
		return sb.toString();
	}
    
}
