package com.lanvalix.fsc.destiny.entity.ejb3;

import junit.framework.TestCase;

/**
 * The consortium admin's password, as the install sets it: a new password records when it was
 * changed and leaves the admin's login open.
 */
public class ConsortiumConfigAdminPasswordTest extends TestCase {

    public void testNewPasswordIsStampedAndLeavesTheLoginUnlocked() {
        ConsortiumConfig config = new ConsortiumConfig();
        config.setConsortiumAdminPassword("SECRET");

        assertEquals("SECRET", config.getConsortiumAdminPassword());
        assertNotNull("password update time", config.getPasswordUpdated());
        assertNull("login locked", config.getLoginLocked());
    }
}
