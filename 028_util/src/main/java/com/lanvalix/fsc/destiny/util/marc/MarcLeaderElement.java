package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a fixed field for one material (&lt;TAG Number="007" Code="c" Name=... Description=...&gt;):
 * its elements in order.
 */
public class MarcLeaderElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private int number;
    private char code;
    private String name;
    private String description;
    private final List<MarcLeaderOffsetElement> offsetElementList = new ArrayList<MarcLeaderOffsetElement>();

    public int getNumber() {
        return number;
    }

    void setNumber(int number) {
        this.number = number;
    }

    public char getCode() {
        return code;
    }

    void setCode(char code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public List<MarcLeaderOffsetElement> getOffsetElementList() {
        return offsetElementList;
    }
}
