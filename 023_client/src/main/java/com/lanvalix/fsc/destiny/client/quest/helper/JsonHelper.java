package com.lanvalix.fsc.destiny.client.quest.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads the JSON object that a Quest answer carries in its X-JSON header ("X-JSON: {...}").
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /** The object's values by name, as text; empty where the text holds no well-formed object. */
    public static Map<String, String> parseJson(String json) {
        Map<String, String> values = new HashMap<String, String>();
        int start = json == null ? -1 : json.indexOf('{');
        if (start < 0) {
            return values;
        }
        try {
            JSONObject object = (JSONObject) new JSONParser().parse(json.substring(start));
            for (Iterator names = object.keySet().iterator(); names.hasNext();) {
                Object name = names.next();
                values.put(String.valueOf(name), String.valueOf(object.get(name)));
            }
        } catch (ParseException e) {
            values.clear();
        }
        return values;
    }
}
