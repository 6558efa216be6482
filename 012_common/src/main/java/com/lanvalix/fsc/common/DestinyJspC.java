package com.lanvalix.fsc.common;

import org.apache.jasper.JspC;

public class DestinyJspC extends JspC {

    /**
     * Constructor.
     */
    public DestinyJspC() {
        // use the default district context manager while compiling JSPs
        System.setProperty("CONTEXT_MANAGER_CLASS", "com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager");
    }
}
