/*
 * Finds JUnit TestCase classes among a sequence of class names and keeps those that match the
 * required test type, the runner mode and the package include, exclude or distributed lists.
 * Matches are stored in a TreeMap keyed by Class, ordered first by the rank of the first matching
 * preferred package prefix and then by class name. After all classes are checked, packages named
 * in an environment variable or system property are removed from the map. main uses the same type
 * check to list matching classes found in test_jars, either to a file or to standard output.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.test.testsizes.Size;
import com.lanvalix.fsc.test.testsizes.SizeFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class TestCaseLoader
{
  //------------------------------------------------------------------------
  //  Class
  //------------------------------------------------------------------------

  private static List packagePreferenceOrder = null;

  /**
   * Replaces any earlier list; the semicolon-separated tokens become package prefixes ranked by
   * position, so "a.b;c.d" gives a.b rank 0 and c.d rank 1.
   */
  public static void setPackagePreferenceOrder(String packageList)
  {
    packagePreferenceOrder = new LinkedList();
    StringTokenizer tokenizer = new StringTokenizer(packageList, ";");
    System.out.println("* * * * * * * * * * * * * * * * * * * * * * * * ");
    System.out.println("Test will be run in the following package order:");
    while (tokenizer.hasMoreTokens())
    {
      String n = tokenizer.nextToken();
      System.out.println(n);
      packagePreferenceOrder.add(n);
    }
    System.out.println("All other packages based on alpha-order");
    System.out.println("* * * * * * * * * * * * * * * * * * * * * * * * ");
  }

  /**
   * Returns the index of the first prefix the class name starts with, or Integer.MAX_VALUE when
   * nothing matches or no list was set. With ["com.x.core", "com.x"], "com.x.core.FooTest" ranks 0
   * and "com.x.util.BarTest" ranks 1, because the first match wins and narrower prefixes must come
   * first.
   */
  private static Integer getPackagePrefOrder(String className)
  {
    int result = Integer.MAX_VALUE;
    // default to non-preferred

    if (packagePreferenceOrder != null)
    {
      int x = 0;
      Iterator i = packagePreferenceOrder.iterator();
      while (i.hasNext())
      {
        String item = (String) i.next();
        if (className.startsWith(item))
        {
          result = x;
          break;
        }
        x++;
      }
    }

    return new Integer(result);
  }

  /**
   * Orders by preference rank, then alphabetically by class name; two entries compare equal only
   * when both rank and name match, so the TreeMap keeps one entry per class name.
   */
  private final Comparator compare = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      String className1 = ((Class) o1).getName();
      String className2 = ((Class) o2).getName();

      Integer prefOrder1 = TestCaseLoader.getPackagePrefOrder(className1);
      Integer prefOrder2 = TestCaseLoader.getPackagePrefOrder(className2);

      if (!prefOrder1.equals(prefOrder2))
      {
        return (prefOrder1.compareTo(prefOrder2));
      } else
      {
        return className1.compareTo(className2);
      }
    }
  };

  private final TreeMap classList = new TreeMap(compare);
  private final String requiredType;
  private static Logger logCat = Logger.getLogger(TestCaseLoader.class);


  /**
   * Looks up each class segment in the map until one has a non-null value; a key mapped to null
   * counts as absent. With addIfFound false the result is inverted: a found class is skipped, and
   * an unfound one is added with the value "". This is how the same method serves as both an
   * include and an exclude filter.
   */
  private boolean addClassIfTestCase(Class testCaseClass, HashMap classes,
      boolean addIfFound)
  {
    boolean added = false;
    if (shouldAddTestCase(testCaseClass, requiredType))
    {
      ArrayList segs = TestAllOptions.gimmeClassSegments(testCaseClass);
      logCat.debug("\n\n\n--> segs = "+ segs.toString());
      String value = null;
      for(int ix=0; value == null && ix<segs.size(); ix++){
          String term = (String)segs.get(ix);
          value = (String)classes.get(term);
          logCat.debug("-->value ="+value);
      }
      if (addIfFound == false)
      {
        value = (value == null ? "" : null);
      }

      if (value != null)
      {
        classList.put(testCaseClass, value);
        added = true;
        System.out.println("** Adding Test Case: " + testCaseClass.getName());
      } else
      {
        System.out.println("       Skipping Test Case: "
            + testCaseClass.getName());
      }
      logCat.debug("> result "+ added);
    }
    return added;
  }

  private boolean addClassUnlessTestCase(Class testCaseClass, HashMap classesToExclude)
  {
    logCat.debug("addClassUnlessTestCase("+ testCaseClass.getClass().getName()+ ", map)");
    return addClassIfTestCase(testCaseClass, classesToExclude, false);
  }

  private boolean addClassIfTestCase(Class testCaseClass, HashMap classesToInclude)
  {
    logCat.debug("addClassIfTestCase("+ testCaseClass.getClass().getName() + ", map)");

    return addClassIfTestCase(testCaseClass, classesToInclude, true);
  }

  private boolean addDistributedClassIfTestCase(Class testCaseClass, ArrayList classesToInclude)
  {
    logCat.debug("addDistributedClassIfTestCase ("+ testCaseClass.getClass().getName()+ ", map)");
    // Every value is "", which is non-null, so any segment present in this map causes the class to
    // be added.
    HashMap map = new HashMap();
    // convert the ArrayList to hashmap needed by addClassIfTestCase

    Iterator iter = classesToInclude.iterator();
    while (iter.hasNext()) {
      String element = (String) iter.next();
      // A bare name with no dot is taken as an acceptance package. For example, "circ" becomes
      // "com.lanvalix.fsc.destiny.acceptance.circ".
      if(element.indexOf(".") == -1){
        element ="com.lanvalix.fsc.destiny.acceptance."+element;
      }
      map.put(element, "");
    }

    return addClassIfTestCase(testCaseClass, map, true);

  }

  private void removeIgnoredPackages(ArrayList ignorePackages) {

    logCat.info("Processing ignore packages: "+ignorePackages.toString());

    Iterator pkgIter = ignorePackages.iterator();


    while (pkgIter.hasNext()) {
      String element = (String) pkgIter.next();


      if(element.indexOf(".") == -1){
        element ="com.lanvalix.fsc.destiny.acceptance."+element;
      }
      logCat.info("Ignoring cases beginning with:"+element);
      // Each ignore element causes a full pass over the classes already collected.
      Iterator classIter = classList.keySet().iterator();

      while (classIter.hasNext()) {
        Class testCaseClass = (Class) classIter.next();
        String className = testCaseClass.getName();

        logCat.debug("Pondering:"+testCaseClass.toString());
        if (className.matches("^"+element+".*")){

          // Removing through the key-set iterator deletes the entry from classList itself and
          // avoids the ConcurrentModificationException that classList.remove would cause during
          // iteration.
          classIter.remove();
          logCat.info("Ignoring test case:"+className);
        }
      }
    }
  }

  private static SizeFilter smallSizeFilter = new SizeFilter(EnumSet.of(Size.SMALL));

  /**
   * Returns true only when the class declares at least one method whose name starts with "test"
   * and every such method passes the SMALL filter. A class with no test methods returns false.
   * Inherited methods are not examined, because getDeclaredMethods returns only this class's own
   * methods.
   */
  static boolean isSmallTest(Class testClass) {
    Method[] methods = testClass.getDeclaredMethods();

    boolean foundSmall = false;
    boolean foundTest = false;

    for(Method m : methods) {
      if( m.getName().startsWith("test") ) {
        foundTest = true;

        if( !smallSizeFilter.isAllowed(m) ) {
          if( foundSmall ) {
            logCat.debug(testClass.getName() + " is not small because of " + m.getName());
          }

          return false;
        }

        foundSmall = true;
      }
    }

    return foundTest;
  }

  /**
   * A class qualifies only if it is a TestCase that declares its own TEST_ALL_TEST_TYPE field.
   * getDeclaredField does not find an inherited field, so a subclass relying on its parent's field
   * is skipped. A field with the wrong modifiers or type raises IllegalArgumentException instead
   * of returning false.
   */
  static boolean shouldAddTestCase(Class testCaseClass, String requiredType)
  {
    boolean shouldAddTest = false;

    if (TestCase.class.isAssignableFrom(testCaseClass))
    {
      try
      {

        String requiredMode = System.getProperty("TEST_MODE_CMD_LINE");

        Field testAllIgnoreThisField = testCaseClass
            .getDeclaredField("TEST_ALL_TEST_TYPE");

        String testMode = DestinyTestRunner.getTestModeFromTestClass(testCaseClass);

        // All three bits must be present; extra modifiers such as transient do not cause a
        // rejection.
        int EXPECTED_MODIFIERS=Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;

        if( ((testAllIgnoreThisField.getModifiers() & EXPECTED_MODIFIERS)
              != EXPECTED_MODIFIERS)
            || (testAllIgnoreThisField.getType() != String.class) ) {
          throw new IllegalArgumentException("TEST_ALL_TEST_TYPE should be static public final String");
        }

        // For a static field the object argument to get is ignored, so passing the Class object
        // works.
        String testType = (String) testAllIgnoreThisField
            .get(testCaseClass);

        boolean requiredTypeMatch = DestinyTestRunner.TestType.isTestRunnable(requiredType, testType);

        if(requiredTypeMatch)
        {
         		if (DestinyTestRunner.isDistributedMode())
         		{
         		 // In distributed mode the class's own test mode is ignored, and only classes that
         		 // are not entirely small are kept.
         		 shouldAddTest = !isSmallTest(testCaseClass);
         		}
         		else
         		{
         			if (testMode == null)
         			{
         				shouldAddTest = true;
         			}
         			else
         			{
         				// CONSORTIUM admits every mode. If TEST_MODE_CMD_LINE is unset,
         				// requiredMode is null, equalsIgnoreCase returns false, and a class that
         				// declares a mode is skipped.
         				if ("CONSORTIUM".equalsIgnoreCase(requiredMode))
         				{
         					shouldAddTest = true;
         				}
         				else
         				{
         					if (testMode.equalsIgnoreCase(requiredMode))
         						shouldAddTest = true;
         				}
            }
         }
        }
      } catch (NoSuchFieldException e)
      {
        // if there is no TEST_ALL_TEST_TYPE, it is not a TestAll case.
      } catch (IllegalAccessException e)
      {
        throw new IllegalArgumentException("The field "
            + testCaseClass.getName() + ".TEST_ALL_TEST_TYPE "
            + "is not accessible.");
      }
    }
    return shouldAddTest;
  }

  //------------------------------------------------------------------------
  //  Instance Methods
  //------------------------------------------------------------------------

  public void loadTestCases(Iterator classNamesIterator, TestAllOptions options)
  {
      // The filters apply in a fixed precedence: a non-empty distributed list is used first, then
      // a non-empty include list, and the exclude list only when both are empty. Class.forName
      // also runs static initializers, so a failing initializer falls into the catch blocks and
      // the class is logged and skipped instead of ending the loop.
      Class candidateClass;
      logCat.debug("----------->loadTestCases : hasnext="+classNamesIterator.hasNext());
    while (classNamesIterator.hasNext())
    {
      String className = (String) classNamesIterator.next();

      logCat.debug("----------->className="+className);
      // load the class then add it if it is a matching test case
      try
      {

        candidateClass = Class.forName(className);
        logCat.debug("----------->candidateClass="+candidateClass.getClass().getName());

        if(options.distributedPackages.size() > 0){
          addDistributedClassIfTestCase(candidateClass, options.distributedPackages);
        }
        else if( options.includePackages.size() > 0 )
        {
          addClassIfTestCase(candidateClass, options.includePackages);
        }else {
          addClassUnlessTestCase(candidateClass, options.excludePackages);
        }
        // loaded fine
      } catch (ClassNotFoundException e)
      {
        // the class is skipped; only a warning is logged
    	  logCat.warn("Cannot load class: " + className + " " + e.getMessage());
      } 
      catch (NoClassDefFoundError e)
      {
        // the class is skipped; only a warning is logged
        logCat.warn("Cannot load class that " +className+" is dependent on");
      }catch(Throwable e)
      {
        logCat.warn("Cannot load class: " + className + " "+ "Throwable exception while loading " + e.getStackTrace().toString());
      }
    }

    // Ignore removal runs only after every class has been added, so an ignored package is dropped
    // even if it also matched the include or distributed list.
    loadIgnoreListFromEnvironmentOrProperties(options);
    removeIgnoredPackages(options.ignorePackages);
  }

  /**
   * The environment variable takes precedence unless it is unset or empty, in which case the
   * system property is read. The value is split on commas, trimmed and blank tokens dropped, so "
   * circ , ,x.y" adds "circ" and "x.y". The names are appended to options.ignorePackages in place,
   * so repeated calls accumulate duplicates.
   */
  private static void loadIgnoreListFromEnvironmentOrProperties(TestAllOptions options) {
    String ignore = null;
    
    ignore = System.getenv("distributed.ignore_packages");
    
    if (ignore == null || "".equals(ignore))
    {
      ignore = System.getProperty("distributed.ignore_packages");
    }

    if (ignore != null && !"".equals(ignore))
    {
      StringTokenizer token = new StringTokenizer(ignore,",");
      String pkg = null;
      while(token.hasMoreTokens()){
        pkg = token.nextToken().trim();
        if(pkg != null && !"".equals(pkg)){
          options.ignorePackages.add(pkg);
        }
      }
    }
  }

  public TestCaseLoader(String requiredType)
  {
    if (requiredType == null)
    {
      throw new IllegalArgumentException("requiredType is null");
    } else
    {
      this.requiredType = requiredType;
    }
  }

  public Map getClasses()
  {
    // Returns the live TreeMap rather than a copy, so callers see and can change the loader's own
    // state.
    return classList;
  }

  /**
   * The optional first argument names an output file; without it, matching class names are printed
   * to standard output. The header is written before test_type and test_jars are checked, so a
   * missing property leaves a file that contains only the header. Any exception, including a
   * single class failing to load, ends the listing; it is printed, not rethrown, and the writer is
   * closed in finally.
   */
  public static void main(String[] args)
  {
    String tType = System.getProperty("test_type");
    String classRootJars = System.getProperty("test_jars");
    File file = null;
    BufferedWriter w = null;

    System.out.println("--- Listing test suites ---");
    System.out.println("    test_type: " + tType);

    if (args.length > 0)
    {
      String fileName = args[0];
      System.out.println("    output: " + fileName);
      file = new File(fileName);
    }

    System.out.println("    test_jars: " + classRootJars);
    System.out.println();

    try
    {

      if (file != null)
      {
        w = new BufferedWriter(new FileWriter(file));
        if (w != null)
        {
          w.write("# *************** Adding Tests for " +
              System.getProperty("TEST_MODE_CMD_LINE") + " Product ***************");

          w.newLine();
        }
      }

      if (tType == null)
      {
        throw new IllegalArgumentException(
            "System property test_type must be set.");
      }

      if (classRootJars == null)
      {
        throw new IllegalArgumentException(
            "System property test_jars must be set.");
      }

      ClassFinder classFinder = new ClassFinder(classRootJars);
      Iterator itr = classFinder.getClasses();

      while (itr.hasNext())
      {
        Class clazz = Class.forName((String) itr.next());
        if (TestCaseLoader.shouldAddTestCase(clazz,tType))
        {
          if (w != null)
          {
            // Names are written with a leading "#", so they follow the same comment prefix as the
            // header line.
            w.write("#" + clazz.getName());
            w.newLine();
          } else
          {
            System.out.println(clazz.getName());
          }
        }
      }
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally {
    	if (w != null) {
    		try {
    			w.close();
    		} catch (Exception ex) {
    			// nothing to do
    		}
    	}
    }

  }
}
