package com.lanvalix.fsc.Z3950.server.authenticate;

import java.util.StringTokenizer;

/**
 * Checks password and an IP pattern per user, unless anonymous logon is allowed.
 */
public class StandardAuthentication extends Authenticate {

    /*__________________________________________________________________________
     * Instance methods
     *__________________________________________________________________________*/

    /***************************************************************************
     * Returns true if the user is authenticated against list of user/groups
     * managed by this object. Group and userName are used to lookup user, then
     * password and clientIP are then used to verify.
     */
    @Override
    public boolean authenticate(String groupName, String userName, String password, String clientIP) {
        // When anonymous logon is allowed every request passes, without any user lookup.
        boolean ok = allowAnonymousLogon();

        if (!ok) {
            // Anonymous logon is not allowed, so the user must be verified
            UserCredentials creds = lookupUser(groupName, userName);
            // An unknown group/user pair is rejected.
            if (creds != null) {
                // Lookup user to find password and authorized ip address
                String pw = creds.getPassword();
                String ip = creds.getIpAddress();
                // Validate the password
                if (pw != null) {
                    // When a password is configured, a null supplied password fails.
                    ok = (password == null) ? false : pw.equals(password);
                } else {
                    // No password has been setup for this user
                    ok = true;
                }
                // Check to see if the user is authorized to connect from this
                // IP
                if (ok && ip != null) {
                    // A configured IP requires a client IP. A null one is rejected.
                    boolean ipOk = (clientIP != null);
                    if (ipOk) {
                        // To verify the IP, we test each token of the IP if it
                        // isn't
                        // a '*', it must match
                        // With the incomming IP.
                        StringTokenizer tok1 = new StringTokenizer(ip, ".");
                        StringTokenizer tok2 = new StringTokenizer(clientIP, ".");
                        while (tok1.hasMoreTokens() && tok2.hasMoreTokens()) {
                            String s1 = tok1.nextToken();
                            String s2 = tok2.nextToken();
                            if (s1.equals("*")) {
                                continue;
                            } else if (s1.equals(s2)) {
                                continue;
                            } else {
                                ipOk = false;
                                break;
                            }
                        }
                        // Every token of the authorized IP must have been
                        // matched by the incoming IP
                        if (ipOk && tok1.hasMoreTokens()) {
                            ipOk = false;
                        }
                    }
                    // With no IP configured, a user with a valid password may connect from any
                    // address.
                    ok = ok && ipOk;
                }
            }
        }
        return ok;
    }

}
