package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;

/**
 * One parameter of a collection's URL template, as a subscriber fills it in; the client passes it
 * on unread.
 */
public class UrlParameterClientVO implements Serializable {
    private static final long serialVersionUID = 1L;
}
