package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;

/**
 * One named parameter of a named query.
 */
public class QueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Object value;

    public QueryParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
