package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

/** A record's default call number and the number of the tag it came from (both null when none). */
public class DefaultCallNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    public String defaultCallNumber;
    public Integer tagNumber;

    public DefaultCallNumber(String defaultCallNumber, Integer tagNumber) {
        this.defaultCallNumber = defaultCallNumber;
        this.tagNumber = tagNumber;
    }
}
