package com.lanvalix.fsc.common;

import java.net.URL;

/**
 * A link and its description, under the name the server code uses.
 */
public class StringURLValue extends com.lanvalix.fsc.commons.string.StringURLValue
{
    private static final long serialVersionUID = 1L;

    public StringURLValue() {
        super();
    }

    public StringURLValue(String linkDescription, URL link) {
        super(linkDescription, link);
    }
}
