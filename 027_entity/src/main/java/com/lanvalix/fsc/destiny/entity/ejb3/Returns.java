/*
 * Represents one return request as a row of the Returns table. It records who sent it (user,
 * member and site), the carrier, box counts, contact details, reason, RMA, status and dates.
 * Static finders look up a return by primary key or by stateReturnID, or list returns for one
 * sending site or for all sites, each by passing a named query and a parameter map to EJBHelper. A
 * pre-persist hook fills in the creation time and the received box count on the first save. Text
 * setters cut the contact and reason fields to fixed lengths that match ReturnsSpecs, and
 * dynamicUpdate makes Hibernate write only changed columns.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Main Hibernate Entity class for the Returns table
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name="HibernateSequenceCache",
        strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters={@Parameter(name="seqName", value="sReturnsID")})
@NamedQueries({
        // Each listing is newest-first by Created. The state-wide listing groups rows by sending
        // site first, then orders them newest-first within each site.
        @NamedQuery(name = "Returns.findBySiteID", query = "FROM Returns WHERE fromSiteID = :fromSiteID ORDER BY Created DESC"),
        @NamedQuery(name = "Returns.findAllForState", query = "FROM Returns ORDER BY FromSiteID, Created DESC"),
        @NamedQuery(name = "Returns.findByStateReturnID", query = "FROM Returns WHERE stateReturnID = :stateReturnID ORDER BY Created DESC")
})
@Proxy(lazy=true)
public class Returns extends ConsortiumEntity{
    private static final long serialVersionUID = 1L;

    // Generated from the sReturnsID sequence through the cached generator on the first save.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long returnID;

    private Long stateReturnID;
    private Long userID;
    private Long fromMemberID;
    private Long fromSiteID;
    private Long stateCarrierID;
    // As an int, status is 0 on a new instance, which ReturnsSpecs.getDisplayableName renders as
    // Unsent.
    private int status;
    private Long numberOfBoxes;
    // Kept as a Long so that null can mean not yet set, which prePersist relies on when it
    // supplies a default.
    private Long numberOfBoxesReceived;
    private String name;
    private String phoneNumber;
    private String faxNumber;
    private String email;
    private String reasonForReturn;
    private String rma;
    private Timestamp created;
    private Timestamp currentStatusDate;
    private Long jobID;
    private boolean noteExists;

    // JPA calls this only before the entity's first insert, not on later updates, so these
    // defaults never overwrite values on a row that already exists.
    @PrePersist
    private void prePersist() {
        // Default the creation time and received box count before the first save.
        if (getCreated() == null) {
            setCreated(TimestampHelper.getNow());
        }
        // For example, a return saved with numberOfBoxes 4 and no received count starts with
        // numberOfBoxesReceived 4. If numberOfBoxes is also null, both stay null.
        if (getNumberOfBoxesReceived() == null) {
            setNumberOfBoxesReceived(getNumberOfBoxes());
        }
    }

    public Returns() {
    }

    public static Returns findByPrimaryKey(Long primaryKey) throws FinderException {
        return EJBHelper.findByPK(Returns.class, primaryKey);
    }

    public static Returns findByStateReturnID(Long stateReturnID) throws FinderException {
        // Binds stateReturnID and runs the newest-first named query, and the single object from
        // EJBHelper.find is cast to Returns.
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("stateReturnID", stateReturnID);

        return (Returns)EJBHelper.find("Returns.findByStateReturnID", vals);
    }

    /**
     *
     * @return Collection of Returns
     */
    public static Collection<Returns> findBySiteID(Long siteID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        // The caller's siteID is bound to the fromSiteID parameter, so this lists returns sent
        // from that site, newest first.
        vals.put("fromSiteID", siteID);

        return EJBHelper.findAll("Returns.findBySiteID",
                vals);
    }

    /**
     * 
     * @return Collection of Returns for the state.
     */
    public static Collection<Returns> findAllForState() {
        // No parameters are bound because the query has no WHERE clause, so it returns every row
        // grouped by site.
        HashMap<String, Object> vals = new HashMap<String, Object>(0);

        return EJBHelper.findAll("Returns.findAllForState", vals);
    }

    public Long getReturnID() {
        return returnID;
    }

    public void setReturnID(Long returnID) {
        this.returnID = returnID;
    }

    public Long getStateReturnID() {
        return stateReturnID;
    }

    public void setStateReturnID(Long stateReturnID) {
        this.stateReturnID = stateReturnID;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getFromMemberID() {
        return fromMemberID;
    }

    public void setFromMemberID(Long fromMemberID) {
        this.fromMemberID = fromMemberID;
    }

    public Long getFromSiteID() {
        return fromSiteID;
    }

    public void setFromSiteID(Long fromSiteID) {
        this.fromSiteID = fromSiteID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getNumberOfBoxes() {
        return numberOfBoxes;
    }

    public void setNumberOfBoxes(Long numberOfBoxes) {
        this.numberOfBoxes = numberOfBoxes;
    }

    public Long getNumberOfBoxesReceived() {
        return numberOfBoxesReceived;
    }

    public void setNumberOfBoxesReceived(Long numberOfBoxesReceived) {
        this.numberOfBoxesReceived = numberOfBoxesReceived;
    }

    public Long getStateCarrierID() {
        return stateCarrierID;
    }

    public void setStateCarrierID(Long stateCarrierID) {
        this.stateCarrierID = stateCarrierID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Name allows 129 characters, equal to NAME_MAX_LENGTH. Phone and fax allow 30, email 200,
        // reason 255 and RMA 64, each the same figure as its ReturnsSpecs constant.
        this.name = StringHelper.truncate(name, 129, false);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = StringHelper.truncate(phoneNumber, 30, false);
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = StringHelper.truncate(faxNumber, 30, false);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = StringHelper.truncate(email, 200, false);
    }

    public String getReasonForReturn() {
        return reasonForReturn;
    }

    public void setReasonForReturn(String reasonForReturn) {
        this.reasonForReturn = StringHelper.truncate(reasonForReturn, 255, false);
    }

    public String getRma() {
        return rma;
    }

    public void setRma(String rma) {
        this.rma = StringHelper.truncate(rma, 64, false);
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        // Stored as given; prePersist fills created only when it is still null at the first save.
        this.created = created;
    }

    public Timestamp getCurrentStatusDate() {
        return currentStatusDate;
    }

    public void setCurrentStatusDate(Timestamp currentStatusDate) {
        // setStatus does not touch currentStatusDate, so the two are set separately.
        this.currentStatusDate = currentStatusDate;
    }

    public Serializable getPK() {
        return getReturnID();
    }

    public Long getJobID() {
        return jobID;
    }

    public void setJobID(Long jobID) {
        this.jobID = jobID;
    }

    public boolean isNoteExists() {
        return noteExists;
    }

    public void setNoteExists(boolean noteExists) {
        this.noteExists = noteExists;
    }

}
