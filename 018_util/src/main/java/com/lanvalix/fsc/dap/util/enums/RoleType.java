package com.lanvalix.fsc.dap.util.enums;

/**
 * The role types, each marked as modifiable or not.
 *
 */
public enum RoleType {
    
    // program management roles
    MASTER_DAP_ADMIN(false),
    MASTER_FS_ADMIN(false),
    MARC_ADMIN(false),
    
    // dynamic roles
    FS_INTERNAL_ADMIN(true),
    FS_SITE_ADMIN(true),
    FS_SITE_PATRON(true),
    FS_SITE_GUEST(true),
    
    /**
     * DEFAULT is not modifiable, the same as the program management roles.
     */
    DEFAULT(false);

    private boolean isModifiable = false;
    
    RoleType(boolean isModifiable) {
        this.isModifiable = isModifiable;
    }
    
    /**
     * Returns the constant name itself, for example "FS_SITE_ADMIN".
     */
    public String getName() {
        return name();
    }
    
    public boolean isModifiable() {
        return isModifiable;
    }

}
