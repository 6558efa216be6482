package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.marc.validators.FixedMarcFieldValidator;

/**
 * One element of a fixed-length field (leader, 008): its positions, the value held there, the
 * choices it offers (pairs of label and code) and the validator of its value.
 */
public class FixedMarcField {

    private String description;
    private int type;
    private String[][] options;
    private int startPos;
    private int endPos;
    private String value;
    private FixedMarcFieldValidator validator;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[][] getOptions() {
        return options;
    }

    public void setOptions(String[][] options) {
        this.options = options;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    /** @return the number of positions the element takes. */
    public int getLength() {
        return endPos - startPos + 1;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FixedMarcFieldValidator getValidator() {
        return validator;
    }

    public void setValidator(FixedMarcFieldValidator validator) {
        this.validator = validator;
    }

    /** Sets the validator named (a class of the validators package, e.g. "CheckBoxValidator"); none when no such validator. */
    public void setLogicalValidator(String name) {
        validator = null;
        try {
            Class<?> c = Class.forName(FixedMarcFieldValidator.class.getPackage().getName() + "." + name);
            if (FixedMarcFieldValidator.class.isAssignableFrom(c)) {
                validator = (FixedMarcFieldValidator) c.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            validator = null;
        }
    }
}
