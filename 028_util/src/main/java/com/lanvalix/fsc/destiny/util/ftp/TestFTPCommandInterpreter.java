package com.lanvalix.fsc.destiny.util.ftp;

import com.lanvalix.fsc.commons.string.StringStringLookup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Speaks FTP with one client of a TestFTPServer: log-in against the server's users, active (PORT)
 * or passive (PASV) data connections, and STOR, APPE, RETR and DELE on the files of the server's
 * folder.
 */
public class TestFTPCommandInterpreter implements Runnable {

    private final Socket socket;
    private final TestFTPServer server;
    private Writer out;
    private String user;
    private boolean loggedIn;
    private InetSocketAddress activeAddress;
    private ServerSocket passive;

    public TestFTPCommandInterpreter(Socket socket, TestFTPServer server) {
        this.socket = socket;
        this.server = server;
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            reply("220 Test FTP server ready");
            for (String line; (line = in.readLine()) != null;) {
                int space = line.indexOf(' ');
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String argument = space < 0 ? "" : line.substring(space + 1).trim();
                if (!handle(command, argument)) {
                    break;
                }
            }
        } catch (IOException ex) {
            // the client went away
        } finally {
            close(passive);
            try {
                socket.close();
            } catch (IOException ex) {
                // closing anyway
            }
        }
    }

    /** @return false when the session ends */
    private boolean handle(String command, String argument) throws IOException {
        if ("USER".equals(command)) {
            user = argument;
            loggedIn = false;
            reply("331 Password required for " + argument);
        } else if ("PASS".equals(command)) {
            StringStringLookup account = StringStringLookup.locateByCode(server.getUsers(), user);
            loggedIn = account != null && argument.equals(account.getStringDesc());
            reply(loggedIn ? "230 User logged in" : "530 Login incorrect");
        } else if ("QUIT".equals(command)) {
            reply("221 Goodbye");
            return false;
        } else if ("NOOP".equals(command)) {
            reply("200 OK");
        } else if (!loggedIn) {
            reply("530 Not logged in");
        } else if ("SYST".equals(command)) {
            reply("215 UNIX Type: L8");
        } else if ("TYPE".equals(command) || "MODE".equals(command) || "STRU".equals(command)) {
            reply("200 " + command + " set to " + argument);
        } else if ("PWD".equals(command)) {
            reply("257 \"/\" is the current directory");
        } else if ("CWD".equals(command)) {
            reply("250 Directory changed");
        } else if ("PORT".equals(command)) {
            String[] n = argument.split(",");
            activeAddress = new InetSocketAddress(n[0] + "." + n[1] + "." + n[2] + "." + n[3],
                                                  Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
            close(passive);
            passive = null;
            reply("200 PORT command successful");
        } else if ("PASV".equals(command)) {
            close(passive);
            passive = new ServerSocket(0, 1, socket.getLocalAddress());
            int port = passive.getLocalPort();
            reply("227 Entering Passive Mode (" + socket.getLocalAddress().getHostAddress().replace('.', ',') + ","
                  + port / 256 + "," + port % 256 + ")");
        } else if ("STOR".equals(command) || "APPE".equals(command)) {
            File file = file(argument);
            transfer(null, new FileOutputStream(file, "APPE".equals(command)));
        } else if ("RETR".equals(command)) {
            File file = file(argument);
            if (!file.isFile()) {
                reply("550 " + argument + ": no such file");
            } else {
                transfer(new FileInputStream(file), null);
            }
        } else if ("DELE".equals(command)) {
            reply(file(argument).delete() ? "250 DELE command successful" : "550 " + argument + ": can not delete");
        } else {
            reply("502 " + command + " not implemented");
        }
        return true;
    }

    private File file(String name) {
        return new File(server.getBaseDirectory(), new File(name).getName());
    }

    /** Copies the data connection into the file (from null) or the file into it (to null). */
    private void transfer(InputStream from, OutputStream to) throws IOException {
        reply("150 Opening data connection");
        Socket data = null;
        try {
            data = passive != null ? passive.accept() : new Socket(activeAddress.getAddress(), activeAddress.getPort());
            InputStream source = from != null ? from : data.getInputStream();
            OutputStream target = to != null ? to : data.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) > 0;) {
                target.write(buffer, 0, n);
            }
            target.flush();
        } finally {
            if (from != null) {
                from.close();
            }
            if (to != null) {
                to.close();
            }
            if (data != null) {
                data.close();
            }
            close(passive);
            passive = null;
        }
        reply("226 Transfer complete");
    }

    private static void close(ServerSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ex) {
                // closing anyway
            }
        }
    }

    private void reply(String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
