package com.lanvalix.fsc.ejsprecompile;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.FileSet;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

/**
 * Runs the example build file (src/test/resources/example/build.xml) in Ant: ClassPathXML,
 * XdocDepends and the EJS Precompiler, as a build uses them.
 */
public class AntExampleTest extends TestCase
{
    /**
     * Test input standing for the ejsLib: an "ejs" object whose compile(text, options) turns
     * "<%= name %>" tags into a function of locals, as the EJS library's client mode does.
     */
    private static final String EJS_LIB =
        "var ejs = { compile: function (text, opts) {\n"
        + "  var body = 'return ' + JSON.stringify(text).replace(/<%= *(\\w+) *%>/g, '\" + locals.$1 + \"') + ';';\n"
        + "  return new Function('locals', body);\n"
        + "} };\n";

    private File out;
    private File lib;

    protected void setUp() throws Exception
    {
        out = Files.createTempDirectory("antexample").toFile();
        lib = new File(out, "ejs.js");
        Files.write(lib.toPath(), EJS_LIB.getBytes("UTF-8"));
    }

    private Project run(String target, String ejsLib) throws Exception
    {
        File buildFile = new File(getClass().getResource("/example/build.xml").toURI());
        Project project = new Project();
        project.init();
        // Surefire passes Maven's basedir as a system property; the example's basedir is its own folder.
        project.setBasedir(buildFile.getParent());
        project.setUserProperty("out", out.getAbsolutePath());
        project.setUserProperty("ejs.lib", ejsLib);
        ProjectHelper.configureProject(project, buildFile);
        project.executeTarget(target);
        return project;
    }

    private String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    public void testExampleBuild() throws Exception
    {
        Project project = run("all", lib.getAbsolutePath());

        // one entry per path, "LIB/Ant.jar" merged into the first "lib/ant.jar", output last
        String cp = read(new File(out, ".classpath"));
        assertTrue(cp, cp.contains("<classpathentry kind=\"lib\" path=\"lib/ant.jar\" sourcepath=\"lib/src\"/>"));
        assertTrue(cp, cp.contains("<classpathentry kind=\"src\" path=\"test\"/>"));
        assertFalse(cp, cp.contains("Ant.jar"));
        assertTrue(cp, cp.trim().endsWith("<classpathentry kind=\"output\" path=\"classes\"/>\n</classpath>"));

        // nothing generated yet, so the beans must be built
        assertEquals("true", project.getProperty("EJB_NEED_BUILD"));

        // the precompiled template renders without the library
        String js = read(new File(out, "ejs/mail/hello.ejs"));
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            Function f = (Function) cx.evaluateString(scope, "(" + js + ")", "hello.ejs", 1, null);
            NativeObject locals = new NativeObject();
            locals.put("name", locals, "Ann");
            locals.put("count", locals, "2");
            assertEquals("<p>Hello Ann, you have 2 items due.</p>\n", f.call(cx, scope, scope, new Object[] {locals}));
        } finally {
            Context.exit();
        }
    }

    /** The beans are clean once Home, Util and the bean class are generated after the source. */
    public void testXdocDependsCleanWhenGeneratedIsNewer() throws Exception
    {
        File gen = new File(out, "gen/com/lanvalix/fsc/sample/ejb");
        gen.mkdirs();
        long later = System.currentTimeMillis() + 60000;
        for (String name : new String[] {"LoanHome.java", "LoanUtil.java", "Loan.java"}) {
            File f = new File(gen, name);
            f.createNewFile();
            f.setLastModified(later);
        }
        assertNull(run("xdoc", lib.getAbsolutePath()).getProperty("EJB_NEED_BUILD"));

        new File(gen, "LoanUtil.java").delete();
        assertEquals("true", run("xdoc", lib.getAbsolutePath()).getProperty("EJB_NEED_BUILD"));
    }

    /** A UTF-8 template with letters beyond ASCII renders the same letters once precompiled. */
    public void testNonAsciiTemplateKeepsItsLetters() throws Exception
    {
        File templates = new File(out, "templates");
        templates.mkdirs();
        Files.write(new File(templates, "greet.ejs").toPath(),
                "<p>Gr\u00fc\u00dfe <%= name %> \u00e9t\u00e9</p>".getBytes("UTF-8"));

        Project project = new Project();
        project.init();
        Precompiler task = new Precompiler();
        task.setProject(project);
        task.setEjsLib(lib.getAbsolutePath());
        task.setOutputDir(new File(out, "ejs").getAbsolutePath());
        FileSet fs = new FileSet();
        fs.setProject(project);
        fs.setDir(templates);
        fs.setIncludes("*.ejs");
        task.addFileset(fs);
        task.execute();

        String js = read(new File(out, "ejs/greet.ejs"));
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            Function f = (Function) cx.evaluateString(scope, "(" + js + ")", "greet.ejs", 1, null);
            NativeObject locals = new NativeObject();
            locals.put("name", locals, "Ann");
            assertEquals("<p>Gr\u00fc\u00dfe Ann \u00e9t\u00e9</p>", f.call(cx, scope, scope, new Object[] {locals}));
        } finally {
            Context.exit();
        }
    }

    public void testMissingEjsLibFailsTheBuild() throws Exception
    {
        try {
            run("ejs", new File(out, "none.js").getAbsolutePath());
            fail("no ejsLib");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Could not find the ejsLib"));
        }
    }
}
