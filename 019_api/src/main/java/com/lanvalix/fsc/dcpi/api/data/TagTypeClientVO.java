package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A tag name the index supports, with whether records must carry it, whether the system sets it
 * and whether a record may carry it more than once.
 */
@XmlRootElement(name="tagType")
public class TagTypeClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private boolean required;
    private boolean system;
    private boolean multiValued;

    public TagTypeClientVO() {
    }

    public TagTypeClientVO(Long id, String name, boolean required, boolean system, boolean multiValued) {
        this.id = id;
        this.name = name;
        this.required = required;
        this.system = system;
        this.multiValued = multiValued;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isRequired() {
        return required;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }
    public boolean isSystem() {
        return system;
    }
    public void setSystem(boolean system) {
        this.system = system;
    }
    public boolean isMultiValued() {
        return multiValued;
    }
    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }
}
