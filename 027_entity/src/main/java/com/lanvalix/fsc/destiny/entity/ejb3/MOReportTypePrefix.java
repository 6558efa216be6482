/*
 * Stores a prefix string for a site together with a numeric material type, a Dewey flag and an
 * update timestamp. create fills the defaults and persists the row through EJBHelper. The finder
 * and remove also go through EJBHelper. Data passes to and from MOReportTypePrefixVO through the
 * VO's initialize and merge methods.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Hibernate's dynamicUpdate writes only changed columns on update. IDs come from the
 * sMOReportTypePrefixID sequence through HibernateSequenceCache.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(
		name    = "HibernateSequenceCache",
		strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters = {
				@Parameter(name = "seqName", value = "sMOReportTypePrefixID"), 
				  }
)
public class MOReportTypePrefix extends ConsortiumEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long prefixID;
    private Long siteID;
    private String prefix;
    private int materialType;
    private boolean withDewey;

    private Timestamp updated;

    //~ Constructor ...............................................................

    public MOReportTypePrefix(){}

    // Sets the prefix, withDewey false, materialType 0 and updated to now. siteID stays null
    // unless it is set later. Any failure becomes a CreateException whose message includes this
    // object's toString, with a null prefixID, and the stack trace.
    public static MOReportTypePrefix create(String prefix) throws CreateException {

        MOReportTypePrefix mop = new MOReportTypePrefix();

        try {
            mop.setPrefix(prefix);
            mop.setWithDewey(false);
            mop.setMaterialType(0);
            mop.setUpdated(TimestampHelper.getNow());

            // Returns the instance handed back by EJBHelper.create, not necessarily the object
            // built above.
            mop = EJBHelper.create(mop);
            return mop;
        } catch (Exception ex) {
            throw new CreateException("Error creating " +
                                      mop + " -- " +
                                      StringHelper.stackTraceToString(ex));
        }
    }

    public static MOReportTypePrefix findByPrimaryKey(Long prefixID)
      throws FinderException {
        // Looks the row up by prefixID through EJBHelper.findByPrimaryKey.
        return (MOReportTypePrefix)EJBHelper.findByPrimaryKey(MOReportTypePrefix.class, prefixID);
    }

    public void remove() throws RemoveException {
        // Deletes this row through EJBHelper.delete.
        EJBHelper.delete(this);
    }

    //~ Methods ....................................................................

    public Long getPrefixID() {
        return prefixID;
    }

    // Private setter, so the generator alone assigns the ID in normal use.
    private void setPrefixID(Long newID) {
        prefixID = newID;
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long newID) {
        siteID = newID;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String newPrefix) {
        prefix = newPrefix;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int type) {
        materialType = type;
    }

    public boolean isWithDewey() {
        return withDewey;
    }

    public void setWithDewey(boolean newWithDewey) {
        withDewey = newWithDewey;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp timestamp) {
        // Within this class only create sets the timestamp. The other setters leave it unchanged.
        updated = timestamp;
    }

    public MOReportTypePrefixVO getMOReportTypePrefixValue() throws BaseException {
        // Gets a VO instance from EJBHelper.getVO and fills it from this entity.
        MOReportTypePrefixVO vo = (MOReportTypePrefixVO) EJBHelper.getVO(MOReportTypePrefixVO.class);
        vo.initialize(this);
        return vo;
    }

    public void setMOReportTypePrefixValue(MOReportTypePrefixVO vo) throws BaseException {
        // A null VO is ignored. Otherwise the VO's merge receives this entity.
        if (vo != null) vo.merge(this);
    }

    public Serializable getPK() {
        return getPrefixID();
    }

    public String toString() {
        // Prints the raw fields, including a null prefixID before the row is saved. This is the
        // text used in the create error message.
        StringBuilder sb = new StringBuilder(100);
        sb.append("MOReportTypePrefix = {");
        sb.append( " prefixID: " ).append( prefixID );
        sb.append( ", siteID: " ).append( siteID );
        sb.append( ", prefix: " ).append( prefix );
        sb.append( ", materialType: " ).append( materialType );
        sb.append( ", withDewey: " ).append( withDewey );
        sb.append( ", updated: " ).append( updated );
        sb.append( " }" );
        return sb.toString();
    }

}
