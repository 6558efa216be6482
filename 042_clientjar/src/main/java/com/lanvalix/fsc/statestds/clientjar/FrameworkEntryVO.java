/*
 * Serializable bean pairing a framework oid with its data string; the private fields are reached
 * only through the getters and setters, which check nothing and accept null.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;

public class FrameworkEntryVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Instance variable and methods
    private String framework_data;
    /**
     * Kept as a Long object, so an entry can have no oid at all.
     */
    private Long framework_oid;
	
	
    
    public String getFramework_data() {
        return framework_data;
    }
    
    public void setFramework_data(String frameworkData) {
        framework_data = frameworkData;
    }
    
    public Long getFramework_oid() {
        return framework_oid;
    }
    
    public void setFramework_oid(Long frameworkOid) {
        framework_oid = frameworkOid;
    }
	
}
