package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.data.JobFile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.Remote;

import junit.framework.TestCase;

/**
 * Rules of the server utilities the entity beans stand on: exception wrapping and deadlock
 * detection, barcode forms and check characters, bean JNDI names, the job file column.
 */
public class ServerUtilRulesTest extends TestCase {

    @Remote
    public interface SampleFacade {
    }

    @Local
    public interface SampleFacadeLocal extends SampleFacade {
    }

    public static class SampleFacadeBean implements SampleFacade, SampleFacadeLocal {
    }

    public void testWrappedBaseExceptionKeepsRootAndFindsDeadlockDeepDown() {
        BaseException inner = new BaseException("Root BaseException", new Exception("Root Exception"));
        BaseException outer = new BaseException("Parent exception", inner);
        assertFalse(outer.getCause() instanceof BaseException);
        assertSame(inner, outer.getRealCause());
        assertTrue(outer.getMessage().startsWith("Parent exception\nWrapping (" + BaseException.class.getName() + ") MESSAGE:"));
        StringWriter trace = new StringWriter();
        outer.printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString().contains(BaseException.ROOT_EXCEPTION_MARKER));

        assertFalse(new BaseException("x", new SQLException("other", "state", 100)).isFromDeadlock());
        assertTrue(new BaseException("x", new SQLException("victim", "40001", 1205)).isFromDeadlock());
        EJBException ejb = new EJBException("wrapped", new ConcurrencyException(1, "lock"));
        assertTrue(new BaseException("nested", ejb).isFromDeadlock());
        assertFalse(ConcurrencyException.containsDeadlockText(new Exception("not the deadlock text")));
    }

    public void testBarcodeFormsAndCheckCharacters() throws Exception {
        assertEquals("T0000006", new Barcode("  t 06", Barcode.BARCODETYPE_COPY, null).getSortable());
        assertEquals("T 7", new Barcode("T6", Barcode.BARCODETYPE_COPY, null).getNextBarcode().getDisplayable());
        assertEquals("B  06", new Barcode("B  06", Barcode.BARCODETYPE_COPY, null).getSortable());
        assertFalse(new Barcode("X6", Barcode.BARCODETYPE_COPY, null).isValidLanvalixClassic());
        try {
            new Barcode("102", Barcode.BARCODETYPE_TEXTBOOKCOPY, null);
            fail("a textbook barcode needs a preferred prefix");
        } catch (BarcodeValidationException expected) {
        }
        try {
            new Barcode("T9999999", Barcode.BARCODETYPE_COPY, null).getNextBarcode();
            fail("no classic barcode after 9999999");
        } catch (BarcodeIncrementException expected) {
        }
        assertEquals("3CCE000046581M", Barcode.createWithItemNumber(2, "3CCE", 14, 46581).getDisplayable());
        assertEquals("33674001146680", Barcode.createWithItemNumber(3, "33674", 14, 114668).getDisplayable());
        assertEquals("V-YZ000002", Barcode.createWithItemNumber(4, "V-YZ", 10, 1).getNextBarcode().getDisplayable());
    }

    public void testBeanJndiNameFollowsWhereTheCallerRuns() {
        System.clearProperty("INSIDE_JBOSS");
        assertEquals("destiny/SampleFacadeBean/remote", EJBFactory.lookupJNDIName(SampleFacadeBean.class));
        System.setProperty("INSIDE_JBOSS", "true");
        try {
            assertEquals("destiny/SampleFacadeBean/local", EJBFactory.lookupJNDIName(SampleFacadeBean.class));
        } finally {
            System.clearProperty("INSIDE_JBOSS");
        }
        try {
            EJBFactory.lookupJNDIName(String.class);
            fail("a class without bean interfaces has no JNDI name");
        } catch (BaseException expected) {
        }
    }

    public void testJobFilesSurviveTheirColumn() throws Exception {
        JobFile[] files = {new JobFile("out.csv", "Overdues & fines", 2), new JobFile("log.txt")};
        JobFile[] read = JobFile.fromXML(JobFile.toXML(files));
        assertEquals(2, read.length);
        assertEquals("Overdues & fines", read[0].getUserDefinedName());
        assertEquals(2, read[0].getFileType());
        assertEquals("log.txt", read[1].getUserDefinedName());
        assertEquals("log.txt", read[1].getFileName());
        assertEquals(new JobFile("log.txt").getCanonicalPath(), read[1].getCanonicalPath());
    }

    public void testCallNumberSortsByPrefixDeweyAndPaddedCutters() {
        CallNumber cn = new CallNumber("fic 123 sin c123k");
        assertEquals("FIC", cn.getCallNumberPrefix());
        assertEquals("123", cn.getDeweyNumber());
        assertEquals("FIC                 123                 SIN C12300000K", cn.getSortableCallNumber());
        assertEquals("MSO                 813.54              DYE", new CallNumber("MSO 813/.54 Dye").getSortableCallNumber());
        assertEquals("FIC                 99999999999999999999SIN", new CallNumber("fic sin").getSortableCallNumber());
        assertEquals(301.0, new CallNumber("300.99").getDeweyUpperLimit(), 0);
        assertEquals(0.0, new CallNumber("Fred").getDeweyUpperLimit(), 0);
        assertTrue(cn.isDifferent("fic 123 sin c123k", cn.getSortableCallNumber(), "FIC", new java.math.BigDecimal("124")));
        assertFalse(cn.isDifferent("fic 123 sin c123k", cn.getSortableCallNumber(), "FIC", new java.math.BigDecimal("123.0")));
    }
}
