/*
 * Runs the svn command-line client as a child process and returns what it printed, one array
 * element per line. executeSVNCommand starts "svn " + cmd in the given directory, lets
 * ProcessRedirector fill two in-memory buffers, waits up to five seconds, then destroys the
 * process and returns the collected text split on CRLF; an IOException is logged and yields an
 * empty array.
 */
package com.lanvalix.fsc.commons.util.svn;

import com.lanvalix.fsc.commons.io.ProcessRedirector;
import com.lanvalix.fsc.commons.io.file.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SVNHelper
{
    private static Logger logger = Logger.getLogger(SVNHelper.class);

    public static String[] executeSVNCommand(String cmd)
    {
        // "." runs svn in the JVM's current working directory.
        return executeSVNCommand(new File("."), cmd);
    }

    public static String[] executeSVNCommand(File runFromDir, String cmd)
    {
        Process process = null;
        ByteArrayOutputStream stdin = null;
        ByteArrayOutputStream stderr = null;
        String command = "svn " + cmd;
        String[] result;

        try
        {
            stdin = new ByteArrayOutputStream();
            stderr = new ByteArrayOutputStream();

            // Runtime.exec(String) splits the command on whitespace, so no argument in cmd can
            // itself contain spaces.
            process = Runtime.getRuntime().exec(command, null, runFromDir);

            ProcessRedirector pr = new ProcessRedirector(process, "SVNProcess",
                                                         true, true, stdin, stderr);

            // Wait up to 5 seconds for the process to finish
            pr.waitForCompletion(5000);

            String str = stdin.toString();

            if (stderr.toString().length() > 0)
            {
                // Error text follows the normal output after a marker line, so callers get both in
                // one array.
                str += "Errors encountered\r\n";
                str += stderr.toString();
            }

            result = str.split("\r\n");
        }
        catch (IOException ioe)
        {
            result = new String[0];

            logger.error("Unable to execute SVN command: " + command, ioe);
        }
        finally
        {
            try
            {
                if (process != null)
                {
                    process.destroy();
                    process.waitFor();
                }
            }
            catch (InterruptedException ie)
            {
                logger.error("Unable to clean up the spawned process: " + command,
                             ie);
            }

            FileHelper.closeNoThrow(stdin);
            FileHelper.closeNoThrow(stderr);
        }

        return result;
    }
}
