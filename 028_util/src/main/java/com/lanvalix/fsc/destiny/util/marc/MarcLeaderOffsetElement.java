package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One element of a fixed field (&lt;OFFSET Position Length Display Default Validator&gt;): where it
 * stands, how it is edited, its name (DESC), its help (DESCRIPTION) and the codes it may hold.
 */
public class MarcLeaderOffsetElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private int position;
    private int length = 1;
    private String display;
    private String defaultValue;
    private String validator;
    private String desc;
    private String description;
    private final List<MarcLeaderCodeElement> codeElementList = new ArrayList<MarcLeaderCodeElement>();

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    public int getLength() {
        return length;
    }

    void setLength(int length) {
        this.length = length;
    }

    public String getDisplay() {
        return display;
    }

    void setDisplay(String display) {
        this.display = display;
    }

    public String getDefault() {
        return defaultValue;
    }

    void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValidator() {
        return validator;
    }

    void setValidator(String validator) {
        this.validator = validator;
    }

    public String getDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public List<MarcLeaderCodeElement> getCodeElementList() {
        return codeElementList;
    }
}
