/*
 * Holds one user's names, identifiers and profile values as shown in a user group, and orders
 * users by name. No member carries a JAXB annotation, so JAXB maps each public getter and setter
 * pair under its default property name, for example ud1Value and self. The primitive fields
 * default to 0 or false, so an element that is absent on unmarshal leaves them at those values.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * User info.
 */

@StripInvalidXml
@XmlRootElement(name="UserGroupUser")
public class UserGroupUserVO implements Comparable<UserGroupUserVO>, Serializable {
    private static final long serialVersionUID = 1L;

    
    private String guid;
    private String firstName;
    private String lastName;
    /**
     * middleName is the third sort key, so when first and last names match, a null middle name
     * sorts ahead of any given one.
     */
    private String middleName;
        
    /**
     * Date user was assigned to group.
     */
    private long dateAssigned;
    
    private boolean self;
    
    /**
     * Site-specific ID of the user.
     */
    private long siteUserId;
    
    /**
     * Used to hold state when selecting users for a group. 
     */
    private boolean assigned;
    
    /**
     * Homeroom
     */    
    private String homeroom;
    
    /**
     * User's grade level
     */
    private String gradeLevel;
    
    /**
     * User-Defined Value 1
     */
    private String ud1Value;
    
    /**
     * User-Defined Value 2
     */
    private String ud2Value;
    
    /**
     * User-Defined Value 3
     */
    private String ud3Value;
    
    /**
     * User-Defined Value 4
     */
    private String ud4Value;
    
    /**
     * User-Defined Value 5
     */
    private String ud5Value;
    
    /**
     * User's patron type
     */
    private String patronType;


    
    public long getSiteUserId() {
        return siteUserId;
    }

    public void setSiteUserId(long siteUserId) {
        this.siteUserId = siteUserId;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public long getDateAssigned() {
        return dateAssigned;
    }

    public void setDateAssigned(long dateAssigned) {
        this.dateAssigned = dateAssigned;
    }

    /**
     * Orders by last name, then first name, then middle name. CompareToBuilder stops at the first
     * field that differs and treats a null name as lower than any non-null one. For example,
     * Smith, Ann and Smith, Bob tie on last name, so Ann sorts first. A null argument returns 1,
     * placing this user after it. Two distinct users with the same three names compare as 0 even
     * when their guids differ, so a sorted set or map keyed this way keeps only one of them.
     */
    @Override
	public int compareTo(UserGroupUserVO vo) {
    	if (vo == null) {
    		return 1;
    	}
    	CompareToBuilder builder = new CompareToBuilder();
    	builder.append(this.lastName, vo.lastName);
    	builder.append(this.firstName, vo.firstName);
    	builder.append(this.middleName, vo.middleName);
    	return builder.toComparison();
	}

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getHomeroom() {
        return homeroom;
    }

    public void setHomeroom(String homeroom) {
        this.homeroom = homeroom;
    }

    public String getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(String gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public String getUd1Value() {
        return ud1Value;
    }

    public void setUd1Value(String ud1Value) {
        this.ud1Value = ud1Value;
    }

    public String getUd2Value() {
        return ud2Value;
    }

    public void setUd2Value(String ud2Value) {
        this.ud2Value = ud2Value;
    }

    public String getUd3Value() {
        return ud3Value;
    }

    public void setUd3Value(String ud3Value) {
        this.ud3Value = ud3Value;
    }

    public String getUd4Value() {
        return ud4Value;
    }

    public void setUd4Value(String ud4Value) {
        this.ud4Value = ud4Value;
    }

    public String getUd5Value() {
        return ud5Value;
    }

    public void setUd5Value(String ud5Value) {
        this.ud5Value = ud5Value;
    }

    public String getPatronType() {
        return patronType;
    }

    public void setPatronType(String patronType) {
        this.patronType = patronType;
    }
}
