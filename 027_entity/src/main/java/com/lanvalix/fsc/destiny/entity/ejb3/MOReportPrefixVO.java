/*
 * Declares the value-object contract for MOReportPrefix: a getter and setter for each entity
 * field, plus initialize and merge methods that take the entity. Instances are never built
 * directly here and always come from EJBHelper.getVO, which getInstance and the entity both call.
 * toString reads through the abstract getters, so it shows whatever the implementation holds.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class MOReportPrefixVO implements EntityVO, Serializable {


	private static final long serialVersionUID = 1L;

	/**
	 * MOReportPrefix.getMOReportPrefixValue calls this on a fresh instance. merge is called from
	 * setMOReportPrefixValue.
	 */
	public abstract void initialize(MOReportPrefix entity) throws BaseException;
    public abstract void merge(MOReportPrefix entity) throws BaseException;

    
    public static MOReportPrefixVO getInstance() {
        // Uses the same lookup as the entity's value method, so both return the same
        // implementation type.
        return (MOReportPrefixVO) EJBHelper.getVO(MOReportPrefixVO.class);
    }
    
// ~ VO Body Code
    public abstract Long getPrefixID();
    public abstract void setPrefixID(Long prefixID);
    public abstract Long getSiteID();
    public abstract void setSiteID(Long siteID);
    public abstract String getPrefix();
    public abstract void setPrefix(String prefix);
    public abstract int getReportType();
    public abstract void setReportType(int reportType);
    public abstract boolean isWithDewey();
    public abstract void setWithDewey(boolean withDewey);
    public abstract Timestamp getUpdated();
    public abstract void setUpdated(Timestamp updated);
//  ~ End VO Body Code

    public String toString() {
        // Uses the same format as MOReportPrefix.toString, but goes through the getters instead of
        // fields.
        StringBuilder sb = new StringBuilder(100);
        sb.append("MOReportPrefix = {");
        sb.append( " prefixID: " ).append( getPrefixID() );
        sb.append( ", siteID: " ).append( getSiteID() );
        sb.append( ", prefix: " ).append( getPrefix() );
        sb.append( ", reportType: " ).append( getReportType() );
        sb.append( ", withDewey: " ).append( isWithDewey() );
        sb.append( ", updated: " ).append( getUpdated() );
        sb.append( " }" );
        return sb.toString();
    }

}
