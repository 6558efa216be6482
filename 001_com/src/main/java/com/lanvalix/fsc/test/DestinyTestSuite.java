/*
 * Builds a JUnit suite for one test class by reflection, adding a test for each qualifying method.
 * The constructor walks the class and its Test superclasses. It filters each declared method first
 * by the configured size set and then by the long-running mode, and hands the survivors to
 * addTestMethod, which classifies them with getTestMethodType. A shared vector of names means each
 * method name is added once, so the most derived declaration wins. Problems are reported as
 * warning tests built through TestSuite's own warning method.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.test.testsizes.Size;
import com.lanvalix.fsc.test.testsizes.SizeFilter;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DestinyTestSuite extends TestSuite implements Serializable
{
    public DestinyTestSuite(final Class theClass, int longRunningMode)
    {
        setName(theClass.getName());
        try
        {
            // Called only for its exception: a class without a usable constructor gets a single
            // warning test and nothing else.
            getTestConstructor(theClass);
        }
        catch (NoSuchMethodException e)
        {
            addTest(warning("Class " + theClass.getName() + " has no public constructor TestCase(String name) or TestCase()"));
            return;
        }

        if (!Modifier.isPublic(theClass.getModifiers()))
        {
            addTest(warning("Class " + theClass.getName() + " is not public"));
            return;
        }

        // Read once per suite from the system property. The filter is bypassed below whenever it
        // reports itself disabled.
        SizeFilter sizeFilter = new SizeFilter(getConfiguredSizesToLimitBy());

        //Publish all methods
        Vector names = new Vector();
        Class superClass = theClass;
        // Walks upward from theClass and stops at the first ancestor that does not implement Test.
        while (Test.class.isAssignableFrom(superClass))
        {
            Method[] methods = superClass.getDeclaredMethods();
            // Declared methods are visited in reverse array order. getDeclaredMethods gives no
            // fixed order, so this does not give source order.
            for (int i = methods.length - 1; i >= 0; i--)
            {
                if (sizeFilter.isAllowed(methods[i]) || sizeFilter.isDisabled())
                {
                    switch (longRunningMode)
                    {
                        case TestAllOptions.OPTION_LONG_RUNNING_ALL:
                            addTestMethod(methods[i], names, theClass);
                            break;
                        case TestAllOptions.OPTION_LONG_RUNNING_ONLY:
                            if (methods[i].isAnnotationPresent(LongRunningTest.class))
                            {
                                addTestMethod(methods[i], names, theClass);
                            }
                            break;
                        case TestAllOptions.OPTION_LONG_RUNNING_NOT:
                            if (!methods[i].isAnnotationPresent(LongRunningTest.class))
                            {
                                addTestMethod(methods[i], names, theClass);
                            }
                            break;
                        // Any other mode value adds nothing, so an unrecognized mode yields a
                        // suite with no tests.
                        default:
                    }
                }
            }
            superClass = superClass.getSuperclass();
        }
    }

    /**
     * Return set of sizes to limit tests by, read from the comma separated
     * CONFIGURED_SIZES_TO_LIMIT_BY system property.  Invalid sizes are skipped.
     */
    static public Set<Size> getConfiguredSizesToLimitBy()
    {
        Set<Size> sizes = new HashSet<Size>();
        String selectedSizes = System.getProperty("CONFIGURED_SIZES_TO_LIMIT_BY");
        if (selectedSizes != null)
        {
            String[] elements = selectedSizes.split(",");
            for (String sizeString : elements)
            {
                if (!StringHelper.isEmpty(sizeString))
                {
                    try
                    {
                        Size size = Size.valueOf(sizeString.toUpperCase().trim());
                        sizes.add(size);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        System.err.println("Invalid test size: " + sizeString);
                    }
                }
            }
        }
        return sizes;
    }

    private enum TestMethodType
    {
        NOT_TEST_METHOD(false),
        CLASSIC_PUBLIC(true),
        CLASSIC(false),
        DUALMODE_PUBLIC(true),
        DUALMODE(false);
        private boolean publicMethod;

        TestMethodType(boolean publicMethod)
        {
            this.publicMethod = publicMethod;
        }

        public boolean isPublic()
        {
            return publicMethod;
        }
    }

    /**
     * A method is a test only if it returns void and its name starts with "test". With no
     * parameters it is classic, with one parameter of either DestinyTestCase mode enum it is
     * dual-mode, and anything else is not a test. Visibility picks the public or non-public
     * variant, e.g. a private void testX() gives CLASSIC.
     */
    TestMethodType getTestMethodType(Method m)
    {
        String name = m.getName();
        Class[] parameters = m.getParameterTypes();
        Class returnType = m.getReturnType();
        boolean isPublic = Modifier.isPublic(m.getModifiers());

        boolean isVoidAndTest = returnType.equals(Void.TYPE) && name.startsWith("test");

        if (isVoidAndTest)
        {
            if (parameters.length == 0)
                return isPublic ? TestMethodType.CLASSIC_PUBLIC : TestMethodType.CLASSIC;
            if (parameters.length == 1 && (parameters[0].equals(DestinyTestCase.PatronAssociationMode.class)
                                        || parameters[0].equals(DestinyTestCase.WalkthroughLanguageMode.class)))
                return isPublic ? TestMethodType.DUALMODE_PUBLIC : TestMethodType.DUALMODE;
        }
        return TestMethodType.NOT_TEST_METHOD;
    }

    private void addTestMethod(Method m, Vector names, Class theClass)
    {
        String methodName = m.getName();
        // A name already taken by a subclass shadows the same name higher up, including overloads
        // with other parameters.
        if (names.contains(methodName))
        {
            return;
        }

        TestMethodType mt = getTestMethodType(m);
        switch (mt)
        {
            // Non-public methods produce a warning, but their name is not recorded, so a
            // same-named method further up the hierarchy is still examined.
            case CLASSIC:
            {
                addTest(warning("Test method isn't public: " + methodName));
                break;
            }
            case CLASSIC_PUBLIC:
            {
                names.addElement(methodName);
                // createTest is TestSuite's factory that instantiates theClass for the named
                // method.
                addTest(createTest(theClass, methodName));
                break;
            }
            case DUALMODE:
            {
                addTest(warning("Test method isn't public: " + methodName));
                break;
            }
            case DUALMODE_PUBLIC:
            {
                names.addElement(methodName);
                addTest(createTest(theClass, methodName));
                break;
            }
        }
    }

    /**
     * Calls the warning(String) method declared on TestSuite reflectively. It switches
     * accessibility on only for the call when it is off, and wraps any reflection failure in a
     * RuntimeException after printing its stack trace.
     */
    public static Test warning(String message)
    {
        Test ret = null;
        try
        {
            Method privateWarningMethod = TestSuite.class.getDeclaredMethod("warning", String.class);
            if (!privateWarningMethod.isAccessible())
            {
                privateWarningMethod.setAccessible(true);
                ret = (Test) privateWarningMethod.invoke(null, message);
                privateWarningMethod.setAccessible(false);
            }
            else
            {
                ret = (Test) privateWarningMethod.invoke(null, message);
            }
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return ret;
    }
}
