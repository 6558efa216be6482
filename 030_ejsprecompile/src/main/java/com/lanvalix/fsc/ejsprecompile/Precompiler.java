/*
 * Ant task that runs each file picked by its nested filesets through a JavaScript function named
 * Precompile, using Rhino, and writes the returned text under the output directory at the same
 * relative path. execute enters a Rhino context and evaluates the ejsLib file and then the bundled
 * precompile.js resource into one shared scope. Only after that does it look up Precompile, so the
 * loaded scripts must define it as a global. Ant sets ejsLib and outputDir and calls addFileset
 * before execute.
 */
package com.lanvalix.fsc.ejsprecompile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class Precompiler extends Task {
    private String ejsLib;
    private String outputDir;
    /**
     * Fileset elements collected from the build file, processed in the order Ant added them.
     */
    private Vector<FileSet> filesets = new Vector<>();

    /**
     * Evaluates the library first and precompile.js second into the same scope, so the second
     * script can use globals the first one defines.
     */
    private void loadLibs(Context cx, Scriptable scope) throws BuildException {
        try {
            FileInputStream ejsScript = new FileInputStream(this.getEjsLib());
            load(cx, scope, ejsScript);

            InputStream precompileScript = Precompiler.class.getClassLoader().
                    getResourceAsStream("com/lanvalix/fsc/ejsprecompile/js/precompile.js");
            load(cx, scope, precompileScript);
            
        } catch (FileNotFoundException ex) {
            // A missing library file becomes a BuildException that names the configured path; the
            // original exception is not chained.
            throw new BuildException("Could not find the ejsLib at " + this.getEjsLib());
                
        } catch (IOException ex) {
            throw new BuildException("Error occurred reading library", ex);
        }
        
    }
    
    /**
     * Evaluates the whole stream as one script; each script gets the name "script" with lines
     * counted from 1, so Rhino error messages do not tell the two libraries apart.
     */
    private Object load(Context cx, Scriptable scope, InputStream script) throws IOException {
        InputStreamReader isr = new InputStreamReader(script);
        return cx.evaluateReader(scope, isr, "script", 1, null);
    }

    @Override
    public void execute() throws BuildException {
        // Enter binds the context to the current thread; the outer finally calls exit to release
        // it, even when a file fails.
        Context cx = Context.enter();
        Scriptable scope = cx.initStandardObjects();

        //Load ejs libs
        try {
            loadLibs(cx, scope);

            for (FileSet fs : filesets) {
                DirectoryScanner ds = fs.getDirectoryScanner(this.getProject());
                String[] includedFiles = ds.getIncludedFiles();

                for (String includedFile : includedFiles) {
                    // Included names are relative to the scanner's base directory, e.g. base src
                    // and name a/b.ejs give src/a/b.ejs.
                    File found = new File(ds.getBasedir(), includedFile);
                    FileInputStream fis = null;
                    StringBuffer text = new StringBuffer();

                    try {
                        fis = new FileInputStream(found);
                        InputStreamReader reader = new InputStreamReader(fis);
                        int charRead = 0;

                        while ((charRead = reader.read()) != -1) {
                            // Each char is decoded with the platform default charset, the same one
                            // used to encode the output below.
                            text.append((char) charRead);
                        }

                    } catch (IOException ex) {
                        throw new BuildException("Unable to read file " + found.getAbsolutePath(), ex);

                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ex) {
                                //Ignore Failed Close
                            }
                        }
                    }

                    // Looked up again for every file; the call passes only the bare file name and
                    // the full text, and the result's toString is what gets written.
                    Function f = (Function) scope.get("Precompile", scope);
                    Object result = f.call(cx, scope, scope, new Object[]{found.getName(), text.toString()});
                    String compiled = result.toString();

                    // Mirrors the relative path under outputDir, so a/b.ejs goes to
                    // outputDir/a/b.ejs, and missing parent directories are created first.
                    File outputFile = new File(this.getOutputDir(), includedFile);
                    outputFile.getParentFile().mkdirs();
                    FileOutputStream fos = null;

                    try {
                        // False means an existing output file is overwritten rather than appended
                        // to.
                        fos = new FileOutputStream(outputFile, false);
                        fos.write(compiled.getBytes());

                    } catch (IOException ex) {
                        throw new BuildException("Unable to write file " + outputFile.getAbsolutePath(), ex);

                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ex) {
                                //Ignore failed close
                            }
                        }
                    }
                }
            }
        } finally {
            Context.exit();
        }
    }

    /**
     * @return the ejsLib
     */
    public String getEjsLib() {
        return ejsLib;
    }

    /**
     * @param ejsLib the ejsLib to set
     */
    public void setEjsLib(String ejsLib) {
        this.ejsLib = ejsLib;
    }

    /**
     * Called by Ant once for each nested fileset element.
     */
    public void addFileset(FileSet fileset) {
        filesets.add(fileset);
    }

    /**
     * @return the outputDir
     */
    public String getOutputDir() {
        return outputDir;
    }

    /**
     * @param outputDir the outputDir to set
     */
    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }
}
