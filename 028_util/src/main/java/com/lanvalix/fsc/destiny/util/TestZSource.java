package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a Z39.50 source that a district searches: a random name, this machine on the
 * standard Z39.50 port, and the ID that the entity layer's test setup gives it when it adds it.
 */
public class TestZSource {
    /** The port that Z39.50 servers listen on. */
    public static final int Z3950_PORT = 210;

    private final String name = RandomHelper.getChars(12);
    private final String host = "localhost";
    private final int port = Z3950_PORT;
    private final String database = RandomHelper.getChars(8);
    private final String userName = RandomHelper.getLoginname();
    private final String password = RandomHelper.getPassword();
    private Long ID;

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long id) {
        this.ID = id;
    }
}
