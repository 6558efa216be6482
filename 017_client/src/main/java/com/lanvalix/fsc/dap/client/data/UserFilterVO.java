/*
 * Holds the choices offered for narrowing a user list and carries them as XML through JAXB: five
 * label strings and eight lists of UserFilterValueVO entries, each list wrapped in its own
 * element. All access goes through getter and setter pairs, and the element names come from the
 * annotations on the getters. Every list starts as an empty ArrayList, so a fresh object marshals
 * with empty wrappers, and callers can add to a getter's result without a null check.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UserFilter")
public class UserFilterVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The five label strings map to elements udlabel1 through udlabel5, named by the annotations
     * on their getters; nothing in this class ties a label to any of the value lists.
     */
    private String udLabel1;
    private String udLabel2;
    private String udLabel3;
    private String udLabel4;
    private String udLabel5;
    
    /**
     * Each list is created at construction, so it is never null unless a setter is given null. The
     * setters store the caller's list itself, so later changes the caller makes to it show up here
     * and in the XML.
     */
    private List<UserFilterValueVO> patronTypes = new ArrayList<UserFilterValueVO>();
    private List<UserFilterValueVO> homerooms = new ArrayList<UserFilterValueVO>();
    private List<UserFilterValueVO> gradeLevels = new ArrayList<UserFilterValueVO>();
    private List<UserFilterValueVO> udValues1 = new ArrayList<UserFilterValueVO>();
    private List<UserFilterValueVO> udValues2 = new ArrayList<UserFilterValueVO>();
    private List<UserFilterValueVO> udValues3 = new ArrayList<UserFilterValueVO>();
    private List<UserFilterValueVO> udValues4 = new ArrayList<UserFilterValueVO>();
    private List<UserFilterValueVO> udValues5 = new ArrayList<UserFilterValueVO>();
    
    @XmlElement(name="udlabel1")    
    public String getUdLabel1() {
        return udLabel1;
    }

    public void setUdLabel1(String udLabel1) {
        this.udLabel1 = udLabel1;
    }

    @XmlElement(name="udlabel2")    
    public String getUdLabel2() {
        return udLabel2;
    }

    public void setUdLabel2(String udLabel2) {
        this.udLabel2 = udLabel2;
    }

    @XmlElement(name="udlabel3")    
    public String getUdLabel3() {
        return udLabel3;
    }

    public void setUdLabel3(String udLabel3) {
        this.udLabel3 = udLabel3;
    }

    @XmlElement(name="udlabel4")    
    public String getUdLabel4() {
        return udLabel4;
    }

    public void setUdLabel4(String udLabel4) {
        this.udLabel4 = udLabel4;
    }

    @XmlElement(name="udlabel5")    
    public String getUdLabel5() {
        return udLabel5;
    }

    public void setUdLabel5(String udLabel5) {
        this.udLabel5 = udLabel5;
    }

    /**
     * The wrapper and element annotations nest the entries: two patron types, for example, marshal
     * as a patrontypes element holding two value children. Every list in this class uses the same
     * value child name, and only the wrapper tells them apart.
     */
    @XmlElementWrapper(name="patrontypes")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getPatronTypes() {
        return patronTypes;
    }

    public void setPatronTypes(List<UserFilterValueVO> patronTypes) {
        this.patronTypes = patronTypes;
    }

    @XmlElementWrapper(name="homerooms")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getHomerooms() {
        return homerooms;
    }

    public void setHomerooms(List<UserFilterValueVO> homerooms) {
        this.homerooms = homerooms;
    }

    @XmlElementWrapper(name="gradelevels")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getGradeLevels() {
        return gradeLevels;
    }

    public void setGradeLevels(List<UserFilterValueVO> gradeLevels) {
        this.gradeLevels = gradeLevels;
    }

    @XmlElementWrapper(name="udvalues1")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getUdValues1() {
        return udValues1;
    }

    public void setUdValues1(List<UserFilterValueVO> udValues1) {
        this.udValues1 = udValues1;
    }

    @XmlElementWrapper(name="udvalues2")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getUdValues2() {
        return udValues2;
    }

    public void setUdValues2(List<UserFilterValueVO> udValues2) {
        this.udValues2 = udValues2;
    }

    @XmlElementWrapper(name="udvalues3")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getUdValues3() {
        return udValues3;
    }

    public void setUdValues3(List<UserFilterValueVO> udValues3) {
        this.udValues3 = udValues3;
    }

    @XmlElementWrapper(name="udvalues4")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getUdValues4() {
        return udValues4;
    }

    public void setUdValues4(List<UserFilterValueVO> udValues4) {
        this.udValues4 = udValues4;
    }

    @XmlElementWrapper(name="udvalues5")
    @XmlElement(name="value") 
    public List<UserFilterValueVO> getUdValues5() {
        return udValues5;
    }

    public void setUdValues5(List<UserFilterValueVO> udValues5) {
        this.udValues5 = udValues5;
    }
   
    
}
