package com.lanvalix.fsc.Z3950.server.authenticate;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Base for authentication strategies. Credentials are kept sorted by the key group + "/" +
 * userName.
 */
public abstract class Authenticate {

    protected static final String CRLF = "\r\n";

    protected static final String DELIMITER = "/";

    protected boolean allowAnonymous = false;

    /**
     * For example, group "lib" and user "bob" give key "lib/bob". A null group or user becomes the
     * text "null" in the key.
     */
    protected SortedMap users = new TreeMap(); // Key: group/user value:
                                                           // UserCredentials

    public boolean allowAnonymousLogon() {
        return allowAnonymous;
    }

    /***************************************************************************
     * Returns true if the user is authenticated against list of user/groups
     * managed by this object. Group and userName are used to lookup user, then
     * password and clientIP are then used to verify.
     */
    public abstract boolean authenticate(String groupName, String userName, String password, String clientIP);

    /***************************************************************************
     * Returns list user credentials managed by this object.
     */
    public UserCredentials[] getUsers() {
        // Values come back in key order, sorted by group and then user.
        Collection list = users.values();
        UserCredentials[] credsList = new UserCredentials[list.size()];
        credsList = (UserCredentials[]) list.toArray(credsList);
        return credsList;
    }

    /***************************************************************************
     * Looks up user and group. If found return UserCredentials object. If no
     * such user defined, return NULL
     */
    public UserCredentials lookupUser(String group, String userName) {
        // Uses the same key format as setUsers, so lookup and registration must build keys alike.
        return (UserCredentials) users.get(group + DELIMITER + userName);
    }

    /***************************************************************************
     * Sets whether or not anonymous requests can use this server. Default is
     * false.
     */
    public void setAllowAnonymous(boolean allowYN) {
        allowAnonymous = allowYN;
    }

    /***************************************************************************
     * Registers user and group
     */
    public void setUser(UserCredentials creds) {
        // Replaces every registered user with this single one rather than adding to them.
        UserCredentials[] credsList = new UserCredentials[1];
        credsList[0] = creds;
        setUsers(credsList);
    }

    /***************************************************************************
     * Registers a set of user and group
     * 
     */
    public void setUsers(UserCredentials[] creds) {
        // The map is replaced, not merged. When two credentials share a group/user key, the later
        // one wins. creds must be non-null.
        users = new TreeMap();
        for (int i = 0; i < creds.length; i++) {
            users.put(creds[i].getGroup() + DELIMITER + creds[i].getUserName(), creds[i]);
        }
    }

    @Override
    public String toString() {
        Iterator list = users.values().iterator();
        StringBuffer sb = new StringBuffer();
        sb.append("Authenticate:" + CRLF);
        sb.append("  allowAnonymous.... " + allowAnonymous + CRLF);
        while (list.hasNext()) {
            sb.append(((UserCredentials) list.next()).toString());
        }
        sb.append(CRLF);
        return sb.toString();
    }
}
