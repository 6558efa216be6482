/*
 * Tests how DynamicJMXWrapper turns a plain object into a dynamic MBean. generateMBeanInfo is
 * expected to expose public instance getters and is-methods as attributes, to make an attribute
 * writable when a matching setter exists, and to expose other public methods as operations unless
 * their names are passed in the second argument. The remaining tests wrap a live instance and
 * check that getAttribute, setAttribute and invoke reach that object's real methods. Each test
 * declares its own small bean class, so the tests share no state and setUp and tearDown have
 * nothing to prepare.
 */
package com.lanvalix.fsc.jbosshelper.jmx;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

public class DynamicJMXWrapperTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   public DynamicJMXWrapperTest(String Name_)
   {
      super(Name_);
   }

   
   public void setUp() throws Exception 
   {
   }

   public void tearDown() throws Exception 
   {
   }

   
   /**
    * Every getter here is static, private, package-private or protected, and the test expects none
    * of them to become an attribute, so only public instance getters count.
    */
   static class Simple_testAttributeIgnoresMethodsBasedOnTypes
   {
      public static int getShouldIgnoreStaticMethods() { return 1; }
      private int getShouldIgnorePrivateMethods() { return 1; }
      int getShouldIgnorePackageMethods() { return 1; }
      protected int getShouldIgnoreProtectedMethods() { return 1; }
   }
   public void testAttributeIgnoresMethodsBasedOnTypes() throws Exception
   {
      // Passing null as the second argument filters nothing out; testFilterMethod shows the
      // contrast.
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new Simple_testAttributeIgnoresMethodsBasedOnTypes(), null, null);
      
      assertNotNull("MBeanInfo", mBeanInfo);
      assertEquals("Number of attributes", 0, mBeanInfo.getAttributes().length);
   }

   
   public void testReadOnlyAttribute() throws Exception
   {
      // A local class lets each test reflect over its own tiny type. A lone public getter is the
      // smallest bean that yields a read-only attribute.
      class SimpleBean {
         public int getNumber() {
             return 1;      	 
         }
      }
      
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new SimpleBean(), null, null); 
      
      assertNotNull("MBeanInfo", mBeanInfo);
      assertEquals("Number of operation", 0, mBeanInfo.getOperations().length);
      assertEquals("Number of constructors", 0, mBeanInfo.getConstructors().length);
      assertEquals("Number of notifications", 0, mBeanInfo.getNotifications().length);
      assertEquals("Number of attributes", 1, mBeanInfo.getAttributes().length);
      
      MBeanAttributeInfo info = mBeanInfo.getAttributes()[0];
      
      // The attribute name is the getter name without its get prefix, so getNumber gives Number,
      // and the description is expected to repeat that name.
      assertEquals("AttributeName", "Number", info.getName());
      assertEquals("AttributeDescription", "Number", info.getDescription());
      assertEquals("Type", "int", info.getType());
      assertTrue("Readable", info.isReadable());
      assertFalse("Writable", info.isWritable());
      // isIs stays false because the read method starts with get rather than is; compare
      // testReadOnlyAttributeWithAnIs.
      assertFalse("is an is", info.isIs());
   }
   
   
   public void testReadWriteAttribute() throws Exception
   {
      class SimpleBean {
         public int getNumber() {
             return 1;      	 
         }
         /**
          * A public setter whose name and int parameter match getNumber makes the same attribute
          * writable. The count stays at one, so the getter and setter must merge into a single
          * attribute.
          */
         public void setNumber(int x) {
         }
      }
      
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new SimpleBean(), null, null); 
      
      assertNotNull("MBeanInfo", mBeanInfo);
      assertEquals("Number of attributes", 1, mBeanInfo.getAttributes().length);
      
      MBeanAttributeInfo info = mBeanInfo.getAttributes()[0];
      assertTrue("Readable", info.isReadable());
      assertTrue("Writable", info.isWritable());
   }
   
   
   public void testWriteOnlyAttributeIgnored() throws Exception
   {
      class SimpleBean {
         public void setNumber(int x) {
         }
      }
      
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new SimpleBean(), null, null); 
      
      assertNotNull("MBeanInfo", mBeanInfo);
      // A setter with no matching getter yields neither an attribute nor an operation, so a
      // write-only property is expected to disappear entirely.
      assertEquals("Number of attributes", 0, mBeanInfo.getAttributes().length);
      assertEquals("Number of operations", 0, mBeanInfo.getOperations().length);
      
   }
   
   
   public void testGetOperation() throws Exception
   {
      class SimpleBean {
         /**
          * resetJobQueue fits neither the getter nor the setter pattern, so it is expected to
          * appear as an operation that is named and described by the method name.
          */
         public void resetJobQueue(int numSeconds) {
             
         }
      }
      
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new SimpleBean(), null, null); 
      
      assertNotNull("MBeanInfo", mBeanInfo);
      assertEquals("Number of attributes", 0, mBeanInfo.getAttributes().length);
      assertEquals("Number of operations", 1, mBeanInfo.getOperations().length);
      
      MBeanOperationInfo operation = mBeanInfo.getOperations()[0];
      
      assertEquals("name", "resetJobQueue", operation.getName());
      assertEquals("description", "resetJobQueue", operation.getDescription());
      assertEquals("return type", "void", operation.getReturnType());
      // The signature holds one entry per Java parameter, here the single int.
      assertEquals("number of parameters", 1, operation.getSignature().length);
   }
 
   
   public void testFilterMethod() throws Exception
   {
      class SimpleBean {
         public void resetJobQueue(int numSeconds) {
             
         }
      }
      
      // Naming resetJobQueue in the second argument removes it, so the same bean as in
      // testGetOperation now yields zero operations.
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new SimpleBean(), new String[] { "resetJobQueue" }, null); 
      
      assertNotNull("MBeanInfo", mBeanInfo);
      assertEquals("Number of attributes", 0, mBeanInfo.getAttributes().length);
      assertEquals("Number of operations", 0, mBeanInfo.getOperations().length);
      
   }
   
   
   public void testGetAttribute() throws Exception
   {
      class SimpleBean {
         public String getGreeting() {
             return "Hi";
         }
         
         public boolean isThisWorking() {
             return true;
         }
      }
      
      // Unlike generateMBeanInfo, this builds a live wrapper that reads values from the given bean
      // instance.
      DynamicJMXWrapper wrapper = new DynamicJMXWrapper(new SimpleBean(), (String[])null);
     
      assertEquals("attribute Greeting", "Hi", wrapper.getAttribute("Greeting"));
      // isThisWorking maps to the attribute ThisWorking, and its primitive true is expected back
      // boxed as Boolean.TRUE.
      assertEquals("attribute This Working", Boolean.TRUE, wrapper.getAttribute("ThisWorking"));
   }
   
   
   public void testSetAttribute() throws Exception
   {
      class SimpleBean {
         
         String greeting = "";
         
         public void setGreeting(String greeting) {
             this.greeting = greeting;
         }
         
         public String getGreeting() {
             return this.greeting;
         }
      }

      SimpleBean simpleBean = new SimpleBean() ;
      DynamicJMXWrapper wrapper = new DynamicJMXWrapper(simpleBean, (String[])null);
      
      Attribute attr = new Attribute("Greeting", "Hey");
      wrapper.setAttribute(attr);
      
      // The check reads the original bean, which shows that setAttribute calls setGreeting on the
      // wrapped instance itself.
      assertEquals("attribute Greeting", "Hey", simpleBean.getGreeting());
   }
   
   
   public void testCanUseInvokeOperationToAccessAnAttribute() throws Exception
   {
      class MyObject {
         int value = 10;

         public int getValue() {
             return value;
         }
         
         public void setValue(int value) {
             this.value = value;
         }
         
      }
      
      MyObject simpleObj = new MyObject();
      DynamicJMXWrapper wrapper = new DynamicJMXWrapper(simpleObj, (String[])null);
      
      // invoke is expected to accept accessor names as well: getValue with empty params and
      // signature returns the boxed field value 10.
      Integer result = (Integer) wrapper.invoke("getValue", new Object[] { } , new String[] { });
      assertEquals("Invoke worked to obtain attribute", 10, result.intValue());
      
      // The signature names java.lang.Integer even though setValue takes an int, so the wrapper
      // has to match boxed signature types to primitive parameters; the field then reads 5.
      wrapper.invoke("setValue", new Object[] { new Integer(5) } , new String[] { Integer.class.getName() });
      assertEquals("Invoke worked to set attribute", 5, simpleObj.value);
   }
   
   
   public void testInvokeOperation() throws Exception
   {
      final String ACTION_NAME = "bogusInvoke";
      
      class SimpleObject {
         int invokeCount = 0;
         
         public void bogusInvoke() {
             invokeCount++;
         }
         
         public void bogusInvoke(int arg) {
             invokeCount+=arg;
             
         }
         
         public void bogusInvoke(int arg, int arg2) {
             invokeCount+=arg;
             invokeCount+=arg2;
         }

         public void bogusInvoke(String argString) {
             invokeCount+=Integer.parseInt(argString);
         }
         
      }
      
      SimpleObject simpleObj = new SimpleObject();
      DynamicJMXWrapper wrapper = new DynamicJMXWrapper(simpleObj, (String[])null);
      
      // Four overloads share one name, so the wrapper has to choose by argument count and
      // signature types. The count traces as 0+1=1 here, then 1+5=6, then 6+10+11=27, then
      // 27+100=127.
      wrapper.invoke(ACTION_NAME, new Object[] { } , new String[] { });
      assertEquals("Invocation with no args did not work", 1, simpleObj.invokeCount);

      wrapper.invoke(ACTION_NAME, new Object[] { new Integer(5) } , new String[] { Integer.class.getName() });
      assertEquals("Invocation with 1 arg did not work", 6, simpleObj.invokeCount);

      wrapper.invoke(ACTION_NAME, new Object[] { new Integer(10), new Integer(11) } , new String[] { Integer.class.getName(), Integer.class.getName() });
      assertEquals("Invocation with 2 args did not work", 27, simpleObj.invokeCount);

      // The String signature selects the String overload, which parses the argument and adds 100.
      wrapper.invoke(ACTION_NAME, new Object[] { "100" } , new String[] { String.class.getName() });
      assertEquals("Invocation with 2 args did not work", 127, simpleObj.invokeCount);
   }
   
   
   public void testReadOnlyAttributeWithAnIs() throws Exception
   {
      class SimpleBean {
         public boolean isNumber() {
             return true;      	 
         }
      }
      
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new SimpleBean(), null, null); 
      
      assertNotNull("MBeanInfo", mBeanInfo);
      assertEquals("Number of operation", 0, mBeanInfo.getOperations().length);
      assertEquals("Number of constructors", 0, mBeanInfo.getConstructors().length);
      assertEquals("Number of notifications", 0, mBeanInfo.getNotifications().length);
      assertEquals("Number of attributes", 1, mBeanInfo.getAttributes().length);
      
      MBeanAttributeInfo info = mBeanInfo.getAttributes()[0];
      
      assertEquals("AttributeName", "Number", info.getName());
      assertEquals("AttributeDescription", "Number", info.getDescription());
      assertEquals("Type", "boolean", info.getType());
      assertTrue("Readable", info.isReadable());
      assertFalse("Writable", info.isWritable());
      // isNumber gives the attribute Number with type boolean, and isIs is now true because the
      // read method uses the is prefix.
      assertTrue("is an is", info.isIs());
   }
   
   
   /**
    * None of these four methods counts as a read method: two return void and two take a parameter,
    * so no attribute is expected. Operations are not checked here.
    */
   public void testIgnoresIsOrGetThatDoesNotMatchBeanSpec() throws Exception
   {
      class SimpleBean {
         public void isMethodWithNoReturn1() {
             
          }
          public void getMethodWithNoReturn2() {
              
         }
          public int getMethodWithParameter3(int x) {
              return 0;
          }
          public boolean isMethodWithParameter4(int x) {
              return true;
          }
      }
      
      MBeanInfo mBeanInfo = DynamicJMXWrapper.generateMBeanInfo(new SimpleBean(), null, null); 
      
      assertNotNull("MBeanInfo", mBeanInfo);
      assertEquals("Number of attributes", 0, mBeanInfo.getAttributes().length);

   }
       /**
     * The main method
     *
     * @param args_
     */
    public static void main(String[] args_)
    {

        // Sets up log4j console logging before the runner starts, so output from the code under
        // test is visible.
        BasicConfigurator.configure();
        String[] testCaseName = new String[1];
        testCaseName[0] = DynamicJMXWrapperTest.class.getName();

        // The runner receives this class's name as its only argument.
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        // read test type from system property
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly created TestSuite holds no tests, so the count check alone sends control to
        // getSpecificTestMethods, whatever the test_type property holds.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = getSpecificTestMethods(DynamicJMXWrapperTest.class);
         }

        return newSuite;
    }

    
}
