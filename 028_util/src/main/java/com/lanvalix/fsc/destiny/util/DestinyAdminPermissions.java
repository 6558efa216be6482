package com.lanvalix.fsc.destiny.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Destiny administrator's permissions: every permission that allows the Destiny administrator,
 * usable at a site of its products (or only those given).
 */
public class DestinyAdminPermissions extends AbstractPermissions {

    private static final long serialVersionUID = 1L;

    /** The permissions to keep to, null for all. */
    private final Set<Permission> only;

    public DestinyAdminPermissions() {
        only = null;
    }

    /** Only the given permissions, where the Destiny administrator may use them. */
    public DestinyAdminPermissions(Permission[] permissions) {
        only = new HashSet<Permission>(Arrays.asList(permissions));
    }

    public boolean hasPermission(Permission permission) {
        return (only == null || only.contains(permission))
            && Arrays.asList(permission.getDistrictUserParameters()).contains(Permission.ALLOW_DESTINY_ADMIN);
    }

    @Override
    protected boolean canDoPermission(PermissionStore store, Permission permission) {
        return hasPermission(permission) && permission.canDo(store);
    }
}
