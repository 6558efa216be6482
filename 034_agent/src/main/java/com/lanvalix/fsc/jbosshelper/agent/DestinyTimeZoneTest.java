package com.lanvalix.fsc.jbosshelper.agent;

import com.lanvalix.fsc.jbosshelper.agent.test.InstrumentationFactory;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class DestinyTimeZoneTest extends TestCase
{
    public DestinyTimeZoneTest(String Name_)
    {
        super( Name_ );
    }
    
    protected void setUp(){}
    
    protected void tearDown(){}
    
    /**
     * Calls TimeZone's private no-argument hasPermission through reflection, so the test sees
     * whichever body is currently loaded.
     */
    public static boolean callPrivateHasPermission(TimeZone tz) throws Exception
    {
        Class<TimeZone> clazz = TimeZone.class;
        Method privateMethod = clazz.getDeclaredMethod("hasPermission", (Class[]) null);
        privateMethod.setAccessible(true);
        Boolean b = (Boolean) privateMethod.invoke(tz, (Object[]) null);
        if (b == null) throw new Exception("invalid not null");
        return b;
    }
    
    /**
     * Reads the private static defaultZoneTL field. getDeclaredField throws if the running JDK's
     * TimeZone lacks that field, and the instanceof check rejects any other type.
     */
    public static InheritableThreadLocal<TimeZone> getPrivateDefaultZoneTL(TimeZone tz) throws Exception
    {
        Class<TimeZone> clazz = TimeZone.class;
        Field field = clazz.getDeclaredField("defaultZoneTL");
        field.setAccessible(true);
        Object fieldValue = field.get(tz);
        if (fieldValue == null) throw new Exception("fieldValue is null");
        if (!(fieldValue instanceof InheritableThreadLocal)) throw new Exception("fieldValue IS NOT instanceof InheritableThreadLocal");
        return (InheritableThreadLocal<TimeZone>) fieldValue;
    }
    /**
     * Reads the private static defaultTimeZone field. The second test expects the patched class to
     * leave this field unchanged.
     */
    public static TimeZone getPrivateDefaultTimeZoneField(TimeZone tz) throws Exception
    {
        Class<TimeZone> clazz = TimeZone.class;
        Field field = clazz.getDeclaredField("defaultTimeZone");
        field.setAccessible(true);
        Object fieldValue = field.get(tz);
        if (fieldValue == null) throw new Exception("fieldValue is null");
        if (!(fieldValue instanceof TimeZone)) throw new Exception("fieldValue IS NOT instanceof InheritableThreadLocal");
        return (TimeZone) fieldValue;
    }

    
    public void testFindMethodIndex() throws Exception
    {
        assertEquals(-1, DestinyTimeZone.findMethodIndex("daniscool"));
        assertEquals(0, DestinyTimeZone.findMethodIndex("hasPermission"));
        assertEquals(1, DestinyTimeZone.findMethodIndex("getDefaultRef"));
        
    }
    
    /**
     * Before retransformation hasPermission returns true. Afterwards the replaced body must return
     * false.
     */
    public void testHackedTimeZoneHasPermissionsIsAlwaysFalse() throws Exception
    {
        TestDestinyTransformer transformer = new TestDestinyTransformer("java.util.TimeZone");
        
        Instrumentation inst = InstrumentationFactory.getInstrumentation();
        assertNotNull("instrumentation required", inst);
        // The true flag registers the transformer as retransform-capable; without it
        // retransformClasses would not pass TimeZone through it.
        inst.addTransformer(transformer, true);
        
        try {
            TimeZone test = TimeZone.getTimeZone("America/Chicago");
            boolean hasPermission = callPrivateHasPermission(test);
            assertTrue("an untransformed TimeZone class allows permission", hasPermission);
            
            // transform to the modified class, saving the original bytecodes
            transformer.setTransform(TestDestinyTransformer.Transform.ORIGINAL_TO_MODIFIED_SAVE_TESTONLY);
            // Re-runs transform for TimeZone. The test transformer copies the bytes it receives
            // before injecting the new bodies.
            inst.retransformClasses(TimeZone.class);
            
            // verify the original bytecodes were saved
            assertNotNull("no bytecodes were captured", transformer.getOriginalTimeZoneBytecodes());
            
            // after retransformation, the class java.util.TimeZone
            // should have new (different) implementations of the patched methods
            hasPermission = callPrivateHasPermission(test);
            assertFalse("if the timezone patch is running from jbosshelper-agent.jar, this value will ALWAYS be false, otherwise we will have permissions since no restrictions have been configured. We don't want permissions...", hasPermission);
            
            
        } finally {
            // transform the class back to the original bytecodes
            transformer.setTransform(TestDestinyTransformer.Transform.MODIFIED_TO_ORIGINAL_TESTONLY);
            // Runs in finally so later tests see the unpatched class even when an assertion above
            // fails.
            inst.retransformClasses(TimeZone.class);
        }
    }
    
    /**
     * After patching, setDefault is expected to leave defaultTimeZone at its earlier value and
     * store the new zone in defaultZoneTL instead.
     */
    public void testHackedTimeZoneThreadLocalReflectsSettingOfTimeZone() throws Exception
    {
        TestDestinyTransformer transformer = new TestDestinyTransformer("java.util.TimeZone");
        
        TimeZone deftz = TimeZone.getTimeZone("America/Los_Angeles");
        // Fixes a known default before patching, so the later check on defaultTimeZone has a value
        // to compare against.
        TimeZone.setDefault(deftz);
        
        Instrumentation inst = InstrumentationFactory.getInstrumentation();
        assertNotNull("instrumentation required", inst);
        inst.addTransformer(transformer, true);
        
        try {
            TimeZone test = TimeZone.getTimeZone("Europe/Vienna");
            InheritableThreadLocal<TimeZone> defaultZoneTL = getPrivateDefaultZoneTL(test);
            assertNotNull("unhacked TimeZone has TL wrapper", defaultZoneTL);
            // Until patched, the thread-local holds no value for this thread.
            assertNull("unhacked TimeZone has no TL value", defaultZoneTL.get());

            TimeZone defaultZone = getPrivateDefaultTimeZoneField(test);
            assertNotNull("unhacked TimeZone has defaultTimeZone field value", defaultZone);
            assertEquals("should have previous value of defaultTimeZone", "America/Los_Angeles", defaultZone.getID());
            
            // transform to the modified class, saving the original bytecodes
            transformer.setTransform(TestDestinyTransformer.Transform.ORIGINAL_TO_MODIFIED_SAVE_TESTONLY);
            inst.retransformClasses(TimeZone.class);
            
            // verify the original bytecodes were saved
            assertNotNull("no bytecodes were captured", transformer.getOriginalTimeZoneBytecodes());

            
            TimeZone newTimeZone = TimeZone.getTimeZone("Asia/Yakutsk");
            // With hasPermission now returning false, the test expects this call to land in the
            // thread-local, not in the static field.
            TimeZone.setDefault(newTimeZone);
            
            defaultZone = getPrivateDefaultTimeZoneField(test);
            assertEquals("should keep initial value of defaultTimeZone field", "America/Los_Angeles", defaultZone.getID());
            
            defaultZoneTL = getPrivateDefaultZoneTL(test);
            assertNotNull(defaultZoneTL);
            assertNotNull("no thread-local timezone value found. If the timezone patch is running from jbosshelper-agent.jar, this value will be correct", 
                    defaultZoneTL.get());
            assertEquals("invalid thread-local timezone value found. If the timezone patch is running from jbosshelper-agent.jar, this value will be correct", 
                    "Asia/Yakutsk", defaultZoneTL.get().getID());            
            
        } finally {
            // transform the class back to the original bytecodes
            transformer.setTransform(TestDestinyTransformer.Transform.MODIFIED_TO_ORIGINAL_TESTONLY);
            inst.retransformClasses(TimeZone.class);
        }
    }    
    
    
    public static void main( String[] args )
    {
        String[] testCaseName = {DestinyTimeZoneTest.class.getName()};
        TestRunner.main(testCaseName);
    }
    
}
