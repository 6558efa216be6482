package com.lanvalix.fsc.destiny.session.common.data;

import java.util.LinkedHashMap;

/**
 * The answer of a patron-facing action, as named values (e.g. "holdMessage" and "errors", each a list of texts) that
 * the page or app shows.
 */
public class QuestJSONObject extends LinkedHashMap<String, Object>
{
    private static final long serialVersionUID = 1L;
}
