package com.lanvalix.fsc.jbosshelper.agent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import junit.framework.TestCase;

import org.apache.tomcat.util.http.ServerCookie;

/**
 * Starts a JVM with the agent (-javaagent, as the server starts) and has Tomcat write a Set-Cookie value there.
 */
public class DestinyTransformerTest extends TestCase
{
    private File agentJar;

    protected void setUp() throws Exception
    {
        // The agent jar as the build makes it: the manifest names the premain class, the classes come from the class path.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Premain-Class", DestinyTransformer.class.getName());
        manifest.getMainAttributes().putValue("Can-Retransform-Classes", "true");
        agentJar = File.createTempFile("jbosshelper-agent", ".jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(agentJar), manifest);
        out.close();
    }

    protected void tearDown()
    {
        agentJar.delete();
    }

    public void testCookiesAreHttpOnlyUnlessDisabled() throws Exception
    {
        assertEquals("name=value; HttpOnly", cookieInAgentJvm());
        assertEquals("name=value; Secure; HttpOnly", cookieInAgentJvm("-DENABLE_SECURE_ONLY_COOKIE=true"));
        assertEquals("name=value", cookieInAgentJvm("-DDISABLE_HTTP_ONLY_COOKIE=true"));
    }

    private String cookieInAgentJvm(String... properties) throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-javaagent:" + agentJar.getPath());
        for (String property : properties) {
            command.add(property);
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(DestinyTransformerTest.class.getName());
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            output.write(buffer, 0, n);
        }
        assertEquals("agent JVM exit code", 0, process.waitFor());
        return output.toString().trim();
    }

    /** Runs in the agent JVM: a version 0 cookie, neither secure nor HttpOnly by itself. */
    public static void main(String[] args)
    {
        StringBuffer header = new StringBuffer();
        ServerCookie.appendCookieValue(header, 0, "name", "value", null, null, null, -1, false, false);
        System.out.println(header);
    }
}
