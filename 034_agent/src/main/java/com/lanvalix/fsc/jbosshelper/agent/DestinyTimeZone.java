package com.lanvalix.fsc.jbosshelper.agent;

public class DestinyTimeZone
{
    /**
     * these constants values become the replacement contents of different
     * methods of the java.util.TimeZone class.
     */
    public static final String[] METHODS = new String[] {
        "hasPermission",
        "getDefaultRef",
    };
    
    /**
     * Each entry pairs by index with METHODS. A body is Javassist source that replaces the whole
     * method, so it must compile inside java.util.TimeZone.
     */
    public static final String[] METHOD_BODY = new String[] {
        "{return false;}",
        
        "{TimeZone defaultZone =  getDefaultInAppContext();\r\n" +
        "   if (defaultZone == null) {\r\n" + 
        "       defaultZone = setDefaultZone();\r\n" +
        "   }\r\n" + 
        "   return defaultZone;"
        + "}",
    };
    
    /**
     * Case-insensitive lookup. Returns the index shared by METHODS and METHOD_BODY, or -1 when no
     * name matches.
     */
    public static int findMethodIndex(final String methodToGet)
    {
        int i = 0;
        boolean found = false;
        for (; i < METHODS.length; i++) {
            if (METHODS[i].equalsIgnoreCase(methodToGet)) {
                found = true;
                break;
            }
        }
        if (!found) {
            i = -1;
        }
        return i;
    }

}
