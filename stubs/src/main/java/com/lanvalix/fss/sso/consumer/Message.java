package com.lanvalix.fss.sso.consumer;

import java.util.Arrays;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves: its
 * log messages, here the message key followed by the values.
 */
public class Message {

    private Message() {
    }

    public static String format(String key, Object[] values) {
        return (values == null || values.length == 0) ? key : key + " " + Arrays.toString(values);
    }
}
