/*
 * Holds the settings of a test run as public mutable fields with defaults, and renders most of
 * them for logging through toString. longRunningMode takes one of the OPTION_LONG_RUNNING
 * constants, which DestinyTestSuite uses to include or drop methods marked LongRunningTest.
 * gimmeClassSegments lists a class name and each enclosing package prefix.
 */
package com.lanvalix.fsc.test;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class TestAllOptions
{
    public boolean textMode = false;
    public boolean logFailedTests = false;
    public boolean logAllTests = false;
    public boolean xpServerLogging = false;
    // Tests under these packages are considered for
    // distributed execution
    public ArrayList distributedPackages = new ArrayList();
    // Packages to always ignore
    public ArrayList ignorePackages = new ArrayList();
    public HashMap includePackages = new HashMap();
    public HashMap excludePackages = new HashMap();
    public boolean crcMessagesOn = false;
    public boolean cleanupMessagesOn = false;
    public String detailLogFile = null;
    public String summaryLogFile = null;
    public String xpLogFile = null;
    public String xpDbIP = null;
    public String detailLogUrl = null;
    public String summaryLogUrl = null;
    public String osDescription = "";
    public String sqlServerDescription = "";
    public String memberContext = null;
    /**
     * By default every test runs, regardless of the LongRunningTest marker.
     */
    public int longRunningMode = OPTION_LONG_RUNNING_ALL;
    public String xpCvsTag = null;
    public int maxNewlyFailingTestsToRetryIndividuals = DEFAULT_MAX_NEWLY_FAILING_TESTS_TO_RETRY_INDIVIDUALS;

    public static final int OPTION_LONG_RUNNING_ALL = 1;
    public static final int OPTION_LONG_RUNNING_ONLY = 2;
    public static final int OPTION_LONG_RUNNING_NOT = 3;
    public static final int DEFAULT_MAX_NEWLY_FAILING_TESTS_TO_RETRY_INDIVIDUALS = 1000;

    private static Logger logCat = Logger.getLogger(TestAllOptions.class);

    @Override
    public String toString()
    {
        // Log file paths, URLs and the OS and SQL Server descriptions are not included in this
        // output.
        StringBuffer sb = new StringBuffer();
        sb.append("textmode=");
        sb.append(textMode);
        sb.append(" logFailedTests=");
        sb.append(logFailedTests);
        sb.append(" logAllTests=");
        sb.append(logAllTests);
        sb.append(" xpServerLogging=");
        sb.append(xpServerLogging);
        sb.append(" xpDbIP=");
        sb.append(xpDbIP);
        sb.append(" longRunningTestMode=");
        sb.append(longRunningMode);
        sb.append(" distributed=");
        sb.append(distributedPackages.toString());
        sb.append(" includes=");
        sb.append(includePackages.toString());
        sb.append(" excludes=");
        sb.append(excludePackages.toString());
        sb.append(" ignores=");
        sb.append(ignorePackages.toString());
        sb.append(" xpCvsTag=");
        sb.append(xpCvsTag);
        sb.append(" maxNewlyFailingTestsToRetryIndividuals=");
        sb.append(maxNewlyFailingTestsToRetryIndividuals);
        if (memberContext != null)
        {
            sb.append(" memberContext=");
            sb.append(memberContext.toString());
        }
        return sb.toString();
    }

    /**
     * Returns the full name followed by each shorter prefix cut at the last dot: "a.b.C" gives
     * ["a.b.C", "a.b", "a"], and a name without dots gives a one-element list. The null result
     * applies only when the list is empty.
     */
    public static ArrayList gimmeClassSegments(Class theClass)
    {
        String splitme = theClass.getName();
        logCat.debug("gimmeClassSegments(" + theClass.getName() + ")");
        ArrayList newList = new ArrayList();
        while (splitme.length() > 0)
        {
            newList.add(splitme);
            logCat.debug("gimmeClassSegments: adding " + splitme);
            int pos = splitme.lastIndexOf('.');
            // Because the test is pos > 0, a leading dot is never split off; the loop ends with
            // the remaining text as the last entry.
            if (pos > 0)
            {
                splitme = splitme.substring(0, pos);
            }
            else
            {
                break;
            }
        }

        return newList.size() > 0 ? newList : null;
    }
}
