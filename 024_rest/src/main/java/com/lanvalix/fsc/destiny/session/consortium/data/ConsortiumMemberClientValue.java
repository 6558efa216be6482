package com.lanvalix.fsc.destiny.session.consortium.data;

import java.io.Serializable;

/**
 * A district of the consortium, as its clients list it: its context name and its name.
 */
public class ConsortiumMemberClientValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String consortiumContextName;
    private final String name;

    public ConsortiumMemberClientValue(String consortiumContextName, String name) {
        this.consortiumContextName = consortiumContextName;
        this.name = name;
    }

    public String getConsortiumContextName() {
        return consortiumContextName;
    }

    public String getName() {
        return name;
    }
}
