package com.lanvalix.fsc.jbosshelper.boot;

import java.io.FileInputStream;
import java.util.Properties;

public class Shutdown {

    public static void main(String[] args) {

        String jndiProperty = "JNDI_PORT";
        String portToUse = "1099";


        boolean shutdownKeywordServer = false;
        if (args.length > 0) {
            shutdownKeywordServer = "keywordserver".equalsIgnoreCase(args[0]);
        }

        if (shutdownKeywordServer) {
            jndiProperty = "KEYWORD_JNDI_PORT";
            portToUse = "1098";
        }

        Properties prop = new Properties();

        try {
            // load a properties file
            prop.load(new FileInputStream(
                     "..\\..\\fsc\\bin\\config.properties"));
            
            // A file that loads but lacks the chosen key also leaves the default port.
            portToUse = prop.getProperty(jndiProperty,portToUse);
            

        } catch (Exception ex) {
            System.out.println("Could not load confg.properties to get JNP Port using " + portToUse);
        }

        doShutdown(portToUse);

    }

    @SuppressWarnings("CallToThreadDumpStack")
    public static void doShutdown(String port) {

        try {
            String url = "jnp://localhost:" + port;
            // Failures from the JBoss call are printed, not thrown, so main ends normally either
            // way.
            org.jboss.Shutdown.main(new String[]{"-s", url});
        } catch (Exception ex) {
            System.out.println("\n\n doShutdown() Error:");
            ex.printStackTrace();
        }
    }
}
