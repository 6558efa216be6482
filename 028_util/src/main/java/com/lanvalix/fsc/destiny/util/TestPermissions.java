package com.lanvalix.fsc.destiny.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Permissions that a test hands a user: the given ones, usable anywhere or only where the store
 * allows them (as a role's).
 */
public class TestPermissions extends AbstractPermissions {

    private static final long serialVersionUID = 1L;

    private final Set<Permission> held = new HashSet<Permission>();
    private final boolean anywhere;

    /** @param anywhere true: the permissions can be used wherever the user is; false: where a role's could */
    public TestPermissions(Permission[] permissions, boolean anywhere) {
        this(Arrays.asList(permissions), anywhere);
    }

    public TestPermissions(Collection<Permission> permissions, boolean anywhere) {
        held.addAll(permissions);
        this.anywhere = anywhere;
    }

    /** Holds the permissions, usable anywhere. */
    public TestPermissions(Collection<Permission> permissions) {
        this(permissions, true);
    }

    public TestPermissions(Permission permission) {
        this(new Permission[] { permission }, true);
    }

    /** Holds no permission. */
    public TestPermissions() {
        this(new Permission[0], true);
    }

    public boolean hasPermission(Permission permission) {
        return held.contains(permission);
    }

    @Override
    protected boolean canDoPermission(PermissionStore store, Permission permission) {
        return hasPermission(permission) && (anywhere || permission.canDo(store));
    }
}
