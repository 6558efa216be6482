package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;
import java.util.Collection;

/**
 * What a user may do: the permissions they hold, each usable where the user is (the
 * PermissionStore). A user's session keeps one of the implementations (a role's, a guest's, a
 * district user's, the Destiny administrator's).
 */
public interface Permissions extends Serializable {

    /** @return true when every one of the permissions can be used (a null permission asks for none) */
    boolean canDoAll(PermissionStore store, Permission[] permissions);

    boolean canDoAll(PermissionStore store, Collection<Permission> permissions);

    /** @return true when one of the permissions can be used, or none is asked for */
    boolean canDoAny(PermissionStore store, Permission[] permissions);

    boolean canDoAny(PermissionStore store, Collection<Permission> permissions);

    /** @return true when one of the checker's permissions can be used for the checker's patron */
    boolean canDoAny(Checker checker);

    /** @return true when every one of the checker's permissions can be used for the checker's patron */
    boolean canDoAll(Checker checker);

    /** @return true when the user holds the permission, wherever they are */
    boolean hasPermission(Permission permission);

    /** @return a question whether the permissions can be used there, for the patron set on it */
    static Checker checker(PermissionStore store, Permission[] permissions) {
        return new Checker(store, permissions);
    }

    /**
     * The permissions asked for where the user is, and the patron whose records they are for
     * (null: no one's in particular). A permission that patrons have over their own records
     * (Permission.isPatronEmpowered) is then usable only for the logged-in patron.
     */
    final class Checker implements Serializable {

        private static final long serialVersionUID = 1L;

        private final PermissionStore store;
        private final Permission[] permissions;
        private Long patronID;

        Checker(PermissionStore store, Permission[] permissions) {
            this.store = store;
            this.permissions = permissions == null ? new Permission[0] : permissions;
        }

        public Checker setPatronID(Long patronID) {
            this.patronID = patronID;
            return this;
        }

        public PermissionStore getStore() {
            return store;
        }

        public Permission[] getPermissions() {
            return permissions.clone();
        }

        /** @return false when the permission is a patron's own and the patron is another than the one logged in */
        public boolean isForThePatron(Permission permission) {
            Long loggedIn = store.getLoggedInPatronID();
            return permission == null || !permission.isPatronEmpowered() || patronID == null || loggedIn == null
                || loggedIn.equals(patronID);
        }
    }
}
