package com.lanvalix.fsc.Z3950.server.authenticate;

/**
 * One user an Authenticate strategy knows: group, user name, password and the IP pattern the user
 * may connect from (a null password or IP pattern is not checked).
 */
public class UserCredentials {

    private String group;
    private String userName;
    private String password;
    private String ipAddress;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        // The password is not shown.
        return "  user.............. " + group + "/" + userName + " from " + (ipAddress == null ? "any address" : ipAddress)
            + "\r\n";
    }
}
