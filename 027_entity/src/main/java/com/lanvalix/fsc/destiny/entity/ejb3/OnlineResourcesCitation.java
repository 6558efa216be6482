/*
 * Records online-resource citations as Hibernate entities and converts them to and from
 * OnlineResourcesCitationVO. create sets a key and the subscription flag, then hands the new
 * object to EJBHelper to persist. Later edits go through populate, which copies every field from a
 * VO and then asks EJBHelper to write the row. getVO makes a blank VO and lets it read this
 * entity, findByPrimaryKey loads a row by key, and remove deletes it. equals and hashCode look
 * only at the key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", 
                  strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
                  parameters = {
                      @Parameter(name = "seqName", value = "sOnlineResourcesListDetail")
                                })
public class OnlineResourcesCitation extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;
	// Normally filled by the HibernateSequenceCache generator declared on the class, but create
	// also passes a caller-chosen value to setManuallyAssignedPrimaryKey before persisting.
	@Id @GeneratedValue(generator="HibernateSequenceCache")
	private Long onlineResourcesListDetailID;
    // A primitive, so a new instance starts as false until create or populate sets it.
    private boolean subscriptionRequired;
    private String author1LastName;
    private String author1FirstName;
    private String author1MiddleInitial;
    private String author2LastName;
    private String author2FirstName;
    private String author2MiddleInitial;
    private String author3LastName;
    private String author3FirstName;
    private String author3MiddleInitial;
    private String organization;
    private String title;
    private String sortKey;
    private String publicationDate;
    private String nameOfDatabase;
    private String nameOfService;
    private String nameOfLibrary;
    private String locationOfLibrary;
    private String accessDate;
    private String URL;
    private String nameOfPeriodical;
    private String medium;

    /*
     * has no hibernate-managed relationships
     */
    
    public Serializable getPK() {
        // Identity is the generated key alone, and it stays null until a key is assigned; equals
        // and hashCode both build on this value.
        return getOnlineResourcesListDetailID();
    }

    public Long getPrimaryKey() {
        // The cast cannot fail because getPK returns the Long id field, but the result may be null
        // for an instance that has no key yet.
        return (Long) getPK();
    }
    
    @Override
    public boolean equals(Object obj) {

        boolean retval = false;

        // instanceof rejects null and unrelated types, so equals(null) returns false without
        // reaching the key comparison.
        if (obj instanceof OnlineResourcesCitation) {
            OnlineResourcesCitation rhs = (OnlineResourcesCitation) obj;
            // Only the keys are compared, through ObjectHelper.equals, so two instances with the
            // same key are equal even when their titles or authors differ.
            retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
        }

        return retval;
    }
    
    @Override
    public int hashCode() {
        // Keeps the equals contract by hashing only the key, and uses 0 when it is null.
        return this.onlineResourcesListDetailID != null ? this.onlineResourcesListDetailID.hashCode() : 0;
    }    
    
    // Builds a citation that holds only a key and the subscription flag; every text field stays
    // null until populate is called on the returned object.
    public static OnlineResourcesCitation create(Long onlineResourcesListDetailID, boolean subscriptionRequired) throws CreateException {
        OnlineResourcesCitation citation = new OnlineResourcesCitation();
        citation.setManuallyAssignedPrimaryKey(onlineResourcesListDetailID);
        citation.setSubscriptionRequired(subscriptionRequired);
        try {
            // The reference EJBHelper.create returns replaces the local one, so the caller works
            // with whatever object that call handed back.
            citation = EJBHelper.create(citation);
            return citation;
        } catch (BaseException e) {
            // A persistence failure reaches the caller as a CreateException whose message carries
            // both arguments, for example "(42, true)" for key 42 with a subscription required.
            throw new CreateException("Couldn't create the OnlineResourcesCitation from (onlineResourcesListDetailID, subscriptionRequired) (" + onlineResourcesListDetailID + ", " + subscriptionRequired + ")");
        }
    }

    // Copies all 22 VO fields onto this entity and then writes the row once. The title passes
    // through setTitle's length limit on the way in. The sort key is stored exactly as the VO
    // holds it and is not derived here from the authors or the title.
    public void populate(OnlineResourcesCitationVO vo) throws BaseException {
        setSubscriptionRequired(vo.isSubscriptionRequired());
        setAuthor1LastName(vo.getAuthor1LastName());
        setAuthor1FirstName(vo.getAuthor1FirstName());
        setAuthor1MiddleInitial(vo.getAuthor1MiddleInitial());
        setAuthor2LastName(vo.getAuthor2LastName());
        setAuthor2FirstName(vo.getAuthor2FirstName());
        setAuthor2MiddleInitial(vo.getAuthor2MiddleInitial());
        setAuthor3LastName(vo.getAuthor3LastName());
        setAuthor3FirstName(vo.getAuthor3FirstName());
        setAuthor3MiddleInitial(vo.getAuthor3MiddleInitial());
        setOrganization(vo.getOrganization());
        setTitle(vo.getTitle());
        setSortKey(vo.getSortKey());
        setPublicationDate(vo.getPublicationDate());
        setNameOfDatabase(vo.getNameOfDatabase());
        setNameOfService(vo.getNameOfService());
        setNameOfLibrary(vo.getNameOfLibrary());
        setLocationOfLibrary(vo.getLocationOfLibrary());
        setAccessDate(vo.getAccessDate());
        setURL(vo.getURL());
        setNameOfPeriodical(vo.getNameOfPeriodical());
        setMedium(vo.getMedium());
        
        // The update runs only after every setter, so a single write carries all the copied
        // values, and a BaseException from it propagates to the caller.
        EJBHelper.update(this);
    }

    public void remove() throws RemoveException {
        // Deletion is delegated to EJBHelper.delete, and the exception it raises is declared as
        // RemoveException.
        EJBHelper.delete(this);
    }

    // Returns whatever EJBHelper finds for this class and key, cast to the entity type; lookup
    // failures surface as FinderException.
    public static OnlineResourcesCitation findByPrimaryKey(Long key) throws FinderException {
        return (OnlineResourcesCitation) EJBHelper.findByPrimaryKey(OnlineResourcesCitation.class, key);
    }

    public static OnlineResourcesCitationVO getBlankVO() {
        // OnlineResourcesCitationVO is abstract, so the object EJBHelper.getVO returns must be an
        // instance of a concrete subclass.
        return (OnlineResourcesCitationVO) EJBHelper.getVO(OnlineResourcesCitationVO.class);
    }

    public static OnlineResourcesCitationVO getVO(OnlineResourcesCitation citation) {
        // The blank VO comes first, and initialize then copies the given citation's state into it.
        OnlineResourcesCitationVO vo = getBlankVO();
        vo.initialize(citation);
        return vo;
    }

    public OnlineResourcesCitationVO getVO() {
        return getVO(this);
    }    

    
    public Long getOnlineResourcesListDetailID() {
        return this.onlineResourcesListDetailID;
    }

    public void setOnlineResourcesListDetailID(Long onlineResourcesListDetailID) {
        this.onlineResourcesListDetailID = onlineResourcesListDetailID;
    }

    public boolean isSubscriptionRequired() {
        return subscriptionRequired;
    }

    public void setSubscriptionRequired(boolean subscriptionRequired) {
        this.subscriptionRequired = subscriptionRequired;
    }

    public String getAuthor1LastName() {
        return this.author1LastName;
    }

    public void setAuthor1LastName(String author1LastName) {
        this.author1LastName = author1LastName;
    }

    public String getAuthor1FirstName() {
        return this.author1FirstName;
    }

    public void setAuthor1FirstName(String author1FirstName) {
        this.author1FirstName = author1FirstName;
    }

    public String getAuthor1MiddleInitial() {
        return this.author1MiddleInitial;
    }

    public void setAuthor1MiddleInitial(String author1MiddleInitial) {
        this.author1MiddleInitial = author1MiddleInitial;
    }

    public String getAuthor2LastName() {
        return this.author2LastName;
    }

    public void setAuthor2LastName(String author2LastName) {
        this.author2LastName = author2LastName;
    }

    public String getAuthor2FirstName() {
        return this.author2FirstName;
    }

    public void setAuthor2FirstName(String author2FirstName) {
        this.author2FirstName = author2FirstName;
    }

    public String getAuthor2MiddleInitial() {
        return this.author2MiddleInitial;
    }

    public void setAuthor2MiddleInitial(String author2MiddleInitial) {
        this.author2MiddleInitial = author2MiddleInitial;
    }

    public String getAuthor3LastName() {
        return this.author3LastName;
    }

    public void setAuthor3LastName(String author3LastName) {
        this.author3LastName = author3LastName;
    }

    public String getAuthor3FirstName() {
        return this.author3FirstName;
    }

    public void setAuthor3FirstName(String author3FirstName) {
        this.author3FirstName = author3FirstName;
    }

    public String getAuthor3MiddleInitial() {
        return this.author3MiddleInitial;
    }

    public void setAuthor3MiddleInitial(String author3MiddleInitial) {
        this.author3MiddleInitial = author3MiddleInitial;
    }

    public String getOrganization() {
        return this.organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        // Every title, including each one copied in by populate, passes through
        // StringHelper.truncate with a limit of 150, the same number as
        // OnlineResourcesCitationSpecs.MAX_SIZE_TITLE.
        this.title = StringHelper.truncate(title, 150, false);
    }

    public String getSortKey() {
        return this.sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getPublicationDate() {
        return this.publicationDate;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getNameOfDatabase() {
        return this.nameOfDatabase;
    }

    public void setNameOfDatabase(String nameOfDatabase) {
        this.nameOfDatabase = nameOfDatabase;
    }

    public String getNameOfService() {
        return this.nameOfService;
    }

    public void setNameOfService(String nameOfService) {
        this.nameOfService = nameOfService;
    }

    public String getNameOfLibrary() {
        return this.nameOfLibrary;
    }

    public void setNameOfLibrary(String nameOfLibrary) {
        this.nameOfLibrary = nameOfLibrary;
    }

    public String getLocationOfLibrary() {
        return this.locationOfLibrary;
    }

    public void setLocationOfLibrary(String locationOfLibrary) {
        this.locationOfLibrary = locationOfLibrary;
    }

    public String getAccessDate() {
        return this.accessDate;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    public String getNameOfPeriodical() {
        return this.nameOfPeriodical;
    }

    public void setNameOfPeriodical(String nameOfPeriodical) {
        this.nameOfPeriodical = nameOfPeriodical;
    }

    public String getMedium() {
        return this.medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }
}
