/*
 * Stores an alternate site type as a Hibernate/JPA entity: a description plus a sort key derived
 * from it. Static helpers create, find and delete these rows through EJBHelper. The description
 * setter is the only code that writes both description columns, so every create path and every
 * lookup by description share the same 50-character truncation and the same sort-key rule.
 * AlternateSiteTypeVO carries the data in and out: the entity hands itself to the VO's initialize
 * to be read, and to the VO's merge to take on the VO's values.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

@GenericGenerator(name="HibernateSequenceCache",
        strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters=@Parameter(name="seqName", value="sSiteTypeID"))

@NamedQueries({
    // This query matches on the sortable column, not the raw description, so callers must pass a
    // value already run through makeSortableAlternateSiteTypeDescription, as findByDescription
    // does.
    @NamedQuery(
        name = "AlternateSiteType.findByDescription",
        query = "FROM AlternateSiteType ast WHERE AlternateSiteTypeDescriptionSortable = :descriptionSortable"
    ),
	 @NamedQuery(
		        name = "AlternateSiteType.findAll",
		        query = "FROM AlternateSiteType ORDER BY AlternateSiteTypeDescriptionSortable "
		    )
})

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Proxy(lazy=true)
public class AlternateSiteType extends ConsortiumEntity  implements Serializable {

	private static final long serialVersionUID = 1L;	
	
	@Id  @GeneratedValue(generator="HibernateSequenceCache")
	private Long alternateSiteTypeID;	
    
    public String alternateSiteTypeDescription;
    public String alternateSiteTypeDescriptionSortable;	

	// The key reported for ConsortiumEntity handling is the generated ID, which is null until the
	// entity has been created.
	public Serializable getPK() {
		return getAlternateSiteTypeID();
	}
	
	   public AlternateSiteType() {}
	   
		public AlternateSiteType(String description) { 
			setAlternateSiteTypeDescription(description);
		}
		
	    public static AlternateSiteType create(String description) throws BaseException {
	    	AlternateSiteType altSiteType = new AlternateSiteType(description);
			return  EJBHelper.create(altSiteType);
		}
	    
	    public Long getAlternateSiteTypeID() {
			return alternateSiteTypeID;
		}
	    
	    public void setAlternateSiteTypeID(Long newID){
	    	alternateSiteTypeID = newID;
	    }
	    
	    public String getAlternateSiteTypeDescription() { 
			return alternateSiteTypeDescription;
		}
	    
		// Truncates to 50 characters first and builds the sort key from the truncated text, so the
		// two columns always describe the same string; a later call with new text rewrites both.
		public void setAlternateSiteTypeDescription(String newDescription){
			alternateSiteTypeDescription = StringHelper.truncate(newDescription, 50, false);
	    	alternateSiteTypeDescriptionSortable = makeSortableAlternateSiteTypeDescription(alternateSiteTypeDescription);
	    }

	    public String getAlternateSiteTypeDescriptionSortable() {
			return alternateSiteTypeDescriptionSortable;
		}
	    
	    // Shared by the setter and findByDescription, so stored keys and searched keys are built
	    // the same way, also limited to 50.
	    public static String makeSortableAlternateSiteTypeDescription(String description){
	        return StringHelper.makeSortKey(description, 50);
	    }
	 
	    // The raw description is turned into its sort key here before the named query runs; the
	    // cast assumes EJBHelper.find yields a single AlternateSiteType.
	    public final static AlternateSiteType findByDescription (String description) throws FinderException {
	    	HashMap<String,Object> vals = new HashMap<String,Object>(1);
	    	vals.put("descriptionSortable", makeSortableAlternateSiteTypeDescription(description));
	    	return (AlternateSiteType)EJBHelper.find("AlternateSiteType.findByDescription",vals);
	    }
	    
	    public final static AlternateSiteType findByPrimaryKey (Long altSiteTypeID) throws FinderException {
	    	return  (AlternateSiteType)EJBHelper.findByPK(AlternateSiteType.class, altSiteTypeID);
	    }
	    
	    private static void fixUpAlternateSiteTypeDesc(AlternateSiteType ast){
	    	ast.setAlternateSiteTypeDescription(StringHelper.truncate(ast.getAlternateSiteTypeDescription(),
	    			50, false));
	    }
	    
	 // -- VO population

	    public void setAlternateSiteTypeValue(AlternateSiteTypeVO vo) throws BaseException {
	        // A null VO is ignored; otherwise the VO's merge copies its values onto this entity.
	        if (vo != null) {
	            vo.merge(this);
	        }
	    }

	    public AlternateSiteTypeVO getAlternateSiteTypeValue() throws BaseException {
	        // EJBHelper supplies the concrete VO instance, which then fills itself from this
	        // entity.
	        AlternateSiteTypeVO vo = EJBHelper.getVO(AlternateSiteTypeVO.class);
	        vo.initialize(this);
	        return vo;
	    }

	 // -- Create from VO

	    public static AlternateSiteType create(AlternateSiteTypeVO alternateSiteTypeVO) throws CreateException {
	    	AlternateSiteType alternateSiteType = null;
	    	alternateSiteType = new AlternateSiteType();

	        try {
	            // An empty description is rejected here, but this CreateException is thrown inside
	            // the try, so the catch below catches it and rethrows it wrapped with its stack
	            // trace text.
	            if (StringHelper.isEmpty(alternateSiteTypeVO.getAlternateSiteTypeDescription())) {
	                throw new CreateException("Alternate Site Type Description must be supplied");
	            }
	            alternateSiteType.setAlternateSiteTypeDescription(alternateSiteTypeVO.getAlternateSiteTypeDescription());
	            fixUpAlternateSiteTypeDesc(alternateSiteType);
	            
	            alternateSiteType = EJBHelper.create(alternateSiteType);
	        } catch (Exception ex) {
	            // Any failure, whether from the check above or from EJBHelper.create, reaches the
	            // caller as one CreateException.
	            throw new CreateException("Failed to create Zone: " + StringHelper.stackTraceToString(ex));
	        }
	        return alternateSiteType;
	    }
	    
	    // The named query has no parameters, so an empty map is passed; results come back ordered
	    // by sort key.
	    public static Collection<AlternateSiteType> findAll() {
	    	HashMap<String,Object> vals = new HashMap<String,Object>(1);
	        return EJBHelper.findAll("AlternateSiteType.findAll", vals);
		}
	    
	    // Native SQL instead of a named query: it returns only the types referenced by at least
	    // one ConfigSite row, ordered by sort key, and binds no parameters.
	    public static Collection<AlternateSiteType> findAllAttached() {
	    	return EJBHelper.findAll("SELECT * FROM AlternateSiteType ast WHERE EXISTS " +
	    										"(SELECT cs.SiteID FROM ConfigSite cs WHERE cs.AlternateSiteTypeID = ast.AlternateSiteTypeID) " +
	    										"ORDER BY ast.AlternateSiteTypeDescriptionSortable",
	    										AlternateSiteType.class,
	    										new Object[0]);
		}
	    
	    public void remove() throws RemoveException {
	        EJBHelper.delete(this);
	    }
	}
