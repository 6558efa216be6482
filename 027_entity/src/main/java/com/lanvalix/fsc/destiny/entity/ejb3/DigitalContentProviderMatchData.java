/*
 * Persistent rule that ties a digital content provider to a pattern in a bibliographic record: a
 * bib type, a tag number, a subfield code and a detection prefix. Static methods create, find and
 * remove rules through EJBHelper. Value objects carry data in both directions: create and
 * setDigitalContentMatchDataVO merge a VO onto the entity, and
 * getDigitalContentProviderMatchDataVO copies the entity out. Detection data is trimmed both when
 * it is stored and when it is used as a search value, so the two compare without surrounding
 * whitespace. findAllByBibType returns rules in the order that decides which provider a title
 * matching loop picks first.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.QueryParam;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * findByDetectionData needs an exact match on all four rule columns, while findAllByProviderID
 * returns a provider's rules in key order.
 */
@NamedQueries({
	@NamedQuery(
		name  = "DigitalContentProviderMatchData.findByDetectionData",
		query = "FROM DigitalContentProviderMatchData " +
				"WHERE bibType = :bibType " +
				"AND tagNumber = :tagNumber " +
				"AND subfield = :subfield " +
				"AND detectionData = :detectionData " 
	),
	@NamedQuery(
		name  = "DigitalContentProviderMatchData.findAllByProviderID", 
		query = "FROM DigitalContentProviderMatchData " +	
				"WHERE digitalContentProviderID = :digitalContentProviderID " +
				"ORDER BY DigitalContentProviderMatchDataID"
	)
})
 
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters={
@Parameter(name="seqName", value="sDCPIMatchDataID") }
)
			    			    			    			    			    
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.MEDIUM)
@Table(name = "DigitalContentProviderMatchData")
public class DigitalContentProviderMatchData extends ConsortiumEntity {

    private static final long serialVersionUID = 1L;
    
	// primary key
	@Id
	@GeneratedValue( generator="HibernateSequenceCache" )
	private Long digitalContentProviderMatchDataID;
	
	// Key of the owning provider; it takes part in equals and hashCode and is resolved to a
	// DigitalContentProvider when a rule matches.
	private Long digitalContentProviderID;

	private int bibType;
	private int tagNumber;
	// Single-character subfield code, looked up inside each matching tag.
	private char subfield;
	// Prefix compared with startsWith against trimmed subfield data; the setter trims it, so
	// stored values carry no outer whitespace.
	private String detectionData;
	// Not part of equals or hashCode, so records that differ only in this value compare equal.
	private int versionID;	
	
	
	/**
	 * Creates a DigitalContentProviderMatchData
	 * 
	 * @param vo the values for the new record
	 * @return DigitalContentProviderMatchData a new match record
	 * @throws CreateException if an error occurs during creation
	 */
	public static DigitalContentProviderMatchData create(DigitalContentProviderMatchDataVO vo) throws CreateException {    	
		// The key stays null here; the sequence generator declared on the class supplies it when
		// EJBHelper.create persists the entity.
		DigitalContentProviderMatchData dcp = new DigitalContentProviderMatchData();
    	try {
     		// Any exception, whether from merge or from persisting, is rethrown as a
     		// CreateException that carries the stack trace text.
     		vo.merge(dcp);
    		// Reassigned because EJBHelper.create returns the instance that callers should use
    		// from here on.
    		dcp = EJBHelper.create(dcp);    		
    	} catch (Exception ex) {
    		throw new CreateException( "Unable to create DigitalContentProviderMatchData.\r\n" + StringHelper.stackTraceToString(ex) );
    	}
        return dcp;
    }	
	
    /**
     * Removes a provider matching management record
     * 
     * @param digitalContentProviderMatchDataID key
     * @throws RemoveException if unable to remove
     */
    public static void remove(Long digitalContentProviderMatchDataID) throws RemoveException {
    	try {
    		// FinderException is swallowed, so removing a key with no record ends quietly without
    		// an error.
    		DigitalContentProviderMatchData dcp = DigitalContentProviderMatchData.findByPrimaryKey(digitalContentProviderMatchDataID);
    		EJBHelper.delete(dcp);
    	} catch (FinderException ex) {}	// swallow
    }
    
	
    /**
     * Finds a digital content provider mapping given the provider data
     * 
     * @return digital content provider
     * @throws FinderException object not found
     */
    public static DigitalContentProviderMatchData findByDetectionData( int bibType, int tagNumber, char subfield, String detectionData ) 
    throws FinderException {    
    	// Trimmed to match the form setDetectionData stores; for example, " 856u " is searched as
    	// "856u". Null is passed on unchanged.
    	if( detectionData != null )
    		detectionData = detectionData.trim();
    	return (DigitalContentProviderMatchData) EJBHelper.find("DigitalContentProviderMatchData.findByDetectionData",
    		new QueryParam[]{
    			new QueryParam( "bibType", Integer.valueOf(bibType) ),
    			new QueryParam( "tagNumber", Integer.valueOf(tagNumber) ),
    			new QueryParam( "subfield", Character.valueOf(subfield) ),
    			new QueryParam( "detectionData", detectionData )
    		});    
    }
    
    
    // Native SQL joins the provider table so rules can be ordered by the provider's custom flag,
    // then by detection data descending. The inner join drops rules whose provider row is absent,
    // and bibType, being an int, is appended directly into the text.
    public static Collection<DigitalContentProviderMatchData> findAllByBibType(int bibType) {	
    	String sql = 
    		new StringBuilder()
    			.append("SELECT ").append( EJBHelper.getSelectColumnsString( "DigitalContentProviderMatchData", "md" ) ).append(" ")
    			.append("FROM CircCatAdmin.DigitalContentProviderMatchData md \r\n")
    			.append("JOIN CircCatAdmin.DigitalContentProvider p ON md.DigitalContentProviderID = p.DigitalContentProviderID \r\n")
    			.append("WHERE md.bibType = ").append(bibType).append(" \r\n")
    			.append("ORDER BY p.custom asc, md.detectiondata desc")
    			.toString();
    	
    	return EJBHelper.findAll( sql, DigitalContentProviderMatchData.class );
    }
    

    public static Collection<DigitalContentProviderMatchData> findAllByProviderID(Long providerID) {    
    	return EJBHelper.findAll("DigitalContentProviderMatchData.findAllByProviderID",
        		new QueryParam[]{
        			new QueryParam( "digitalContentProviderID", providerID )
        		});	
    }
    

    /**
     * Retrieves a provider matching management
     * 
     * @param digitalContentProviderMatchDataID key
     * @return DigitalContentProviderMatchData with given key
     * @throws FinderException entity does not exist
     */
    public static DigitalContentProviderMatchData findByPrimaryKey(Long digitalContentProviderMatchDataID) throws FinderException {
		return (DigitalContentProviderMatchData) EJBHelper.findByPK(DigitalContentProviderMatchData.class, digitalContentProviderMatchDataID);
    }    
	

    public DigitalContentProviderMatchDataVO getDigitalContentProviderMatchDataVO() throws BaseException {
    	// EJBHelper supplies the VO instance, and initialize then copies this entity's fields into
    	// it.
    	DigitalContentProviderMatchDataVO vo = (DigitalContentProviderMatchDataVO) EJBHelper.getVO( DigitalContentProviderMatchDataVO.class );
    	vo.initialize( this );
    	return vo;    	
    }


	// Uses the same rule fields and provider key as equals, but neither the generated key nor
	// versionID. For example, with bibType 1, tagNumber 856, subfield 'u' (117) and both
	// references null, the result goes 33, 1912, 61301, 1961632, 62772224.
	@Override
	public int hashCode() {
		final int prime = 32;
		int result = 1;
		result = prime * result + bibType;
		result = prime * result + tagNumber;
		result = prime * result + (int) subfield;
		result = prime * result + ((digitalContentProviderID == null) ? 0 : digitalContentProviderID.hashCode());
		result = prime * result + ((detectionData == null) ? 0 : detectionData.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
	    // Two records are equal when their rule fields, provider key and inherited context name
	    // all match; the primary key is never compared.
	    if (this == obj) return true;
	    if (obj == null) return false;

	    if (!(obj instanceof DigitalContentProviderMatchData)) return false;
	    
	    DigitalContentProviderMatchData bst = (DigitalContentProviderMatchData) obj;

	    if( bibType != bst.bibType )
	    	return false;
	    
	    if( tagNumber != bst.tagNumber )
	    	return false;
	    
	    if( subfield != bst.subfield )
	    	return false;
	    
	    if ( ! ObjectHelper.equals( detectionData, bst.detectionData ) )
	        return false;
	    
	    if ( ! ObjectHelper.equals( digitalContentProviderID, bst.digitalContentProviderID ) )
	        return false;
	    
        // Context name is not folded into hashCode, which stays consistent, since equal objects
        // still share every hashed field.
        if ( ! ObjectHelper.equals( getContextName(), bst.getContextName() ) )
            return false;

	    return true;
	}	

    
    public Long getDigitalContentProviderID() {
    	return digitalContentProviderID;
    }
    
    public void setDigitalContentProviderID( Long s ) {
    	this.digitalContentProviderID = s;
    }
    
    
    // No setter exists, because the generator assigns this value on persist.
    public Long getDigitalContentProviderMatchDataID() {
    	return digitalContentProviderMatchDataID;
    }
    
    public int getBibType() {
    	return bibType;
    }
    
    public void setBibType( int b ) {
    	this.bibType = b;
    }
    
    
    public int getTagNumber() {
    	return tagNumber;
    }
    
    public void setTagNumber( int i ) {
    	this.tagNumber = i;
    }
    
    
    public char getSubfield() {
    	return subfield;
    }
    
    public void setSubfield( char c ) {
    	this.subfield = c;
    }
    
    
    public String getDetectionData() {
    	return detectionData;
    }
    
    public void setDetectionData( String s ) {
    	// Same trimming as findByDetectionData, so a stored value can be found again by its
    	// untrimmed input.
    	if( s != null )
    		s = s.trim();
    	this.detectionData = s;
    }
    
    
    public int getVersionID() {
    	return versionID;
    }
    
    public void setVersionID( int i ) {
    	this.versionID = i;
    }
    
	// Returns the generated key, which stays null until the record is persisted.
	public Serializable getPK() {
		return getPrimaryKey();
	}	
	
	public Long getPrimaryKey() {
		return getDigitalContentProviderMatchDataID();
	}

	// Unlike create, this writes to an existing record, with values merged first and then saved
	// through EJBHelper.update.
	public void setDigitalContentMatchDataVO( DigitalContentProviderMatchDataVO vo ) throws BaseException {
		vo.merge( this );
		EJBHelper.update( this );
	}


}
