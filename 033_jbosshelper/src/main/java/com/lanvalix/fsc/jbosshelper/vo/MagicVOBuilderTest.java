package com.lanvalix.fsc.jbosshelper.vo;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.jbosshelper.vo.annotation.BooleanFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.ByteFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.CharFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.CollectionFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DataTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DirtyPolicy;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DirtyPolicyOption;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DoubleFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicFactoryFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.FieldTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.FloatFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.IntFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.LongFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.MapFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.MergePolicy;
import com.lanvalix.fsc.jbosshelper.vo.annotation.MergePolicyOption;
import com.lanvalix.fsc.jbosshelper.vo.annotation.NameTransformer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostCopyThisVOCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostInitializeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostMergeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreInitializeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreMergeCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreSetCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.ShortFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.StringFieldInitializer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.Modifier;

import javax.ejb.ObjectNotFoundException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tests for VO generator
 */
public final class MagicVOBuilderTest extends DestinyTestCase {
  /** Section (tag) all methods should belong to */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Needed CTOR for JUnit.
   * @param name of test
   */
  public MagicVOBuilderTest(String name) {
    super(name);
  }

  /**
   * Called before each test runs.
   * @throws Exception on problems with setup
   */
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Called after test runs.
   * @throws Exception on problems with tear down
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Simple test beans
   * 
   */
  private static final class SimpleBean {
    /**
     * getValue3 has no setter, and getValue5 returns int while setValue5 takes boolean, so only
     * getValue and setValue form a matching pair.
     */
    private int value = 0;

    /**
     * Getter
     * @return value
     */
    public int getValue3() {
      return value;
    }

    /**
     * Getter.
     * @return value
     */
    public int getValue5() {
      return value;
    }

    /**
     * Setter
     * @param val5 is not used.
     */
    public void setValue5(boolean val5) {
    }

    /**
     * Getter
     * @return value
     */
    public int getValue() {
      return value;
    }

    /**
     * Setter
     * @param value to set
     */
    public void setValue(int value) {
      this.value = value;
    }
  }

  /**
   * Simple test bean
   * 
   */
  public static class PreInitializeBean {
    int value = 0;

    /**
     * Getter
     * @return value
     */
    public int getValue() {
      return value;
    }

    /**
     * Setter
     * @param value to set
     */
    public void setValue(int value) {
      this.value = value;
    }
  }

  /**
   * Simple test interface
   * 
   */
  public static abstract class AbstractPreInitialize {
    /**
     * Initialize this vo with the given bean.
     * @param bean - bean to populate with this VO.
     */
    public abstract void initialize(PreInitializeBean bean);

    /**
     * Gets value
     * @return value
     */
    public abstract int getValue();

    /**
     * Invoked before the initiatlize
     * @param bean to initialize with
     * @return bean
     */
    protected PreInitializeBean preInitialize(PreInitializeBean bean) {
      // The hook hands back a replacement bean, and the VO initializes from the returned bean
      // rather than the argument. That is why the test reads 5 instead of the argument's 0.
      PreInitializeBean newBean = new PreInitializeBean();
      newBean.setValue(5);
      return newBean;
    }
  }

  /**
   * Verifies that pre initiialize bean is invoked. before taking bean data.
   * @throws Exception on error
   */
  public void testPreInitialize() throws Exception {
    AbstractPreInitialize vo = (AbstractPreInitialize) MagicVOBuilder.buildVO_ForTestingPurposes(AbstractPreInitialize.class);
    vo.initialize(new PreInitializeBean());
    assertEquals("preInitialize should have been called", 5, vo.getValue());
  }

  /**
   * Postfix initialize interface
   * 
   */
  public static abstract class AbstractPostInitialize {
    boolean postInitializeCalled = false;

    /**
     * Initialize this vo with the given bean.
     * @param bean - bean to populate with this VO.
     */
    public abstract void initialize(SimpleBean bean);

    /**
     * Gets the value
     * @return the value
     */
    public abstract int getValue();

    /**
     * Invoked after the initiatlize
     * @param bean to initialize with
     */
    void postInitialize(SimpleBean bean) {
      // The hook is package-private and is found by its name. The flag is package-private as well,
      // so the test can read it directly.
      postInitializeCalled = true;
    }
  }

  /**
   * Verifies that postInitialize is called.
   * @throws Exception on error
   */
  public void testPostInitialize() throws Exception {
    AbstractPostInitialize vo = (AbstractPostInitialize) MagicVOBuilder.buildVO_ForTestingPurposes(AbstractPostInitialize.class);
    vo.initialize(new SimpleBean());
    assertTrue("postInitialize should have been called", vo.postInitializeCalled);
  }

  /**
   * An interface whose postInitialize callback is a default method.
   */
  public interface DefaultPostInitializeIntf {
    void initialize(SimpleBean bean);

    int getValue();

    default void postInitialize(SimpleBean bean) {
      DEFAULT_POST_INITIALIZE_CALLS.add(bean);
    }
  }

  static final java.util.List<Object> DEFAULT_POST_INITIALIZE_CALLS = new java.util.ArrayList<Object>();

  /**
   * Verifies that an interface with a default postInitialize builds and calls it.
   * @throws Exception on error
   */
  public void testPostInitializeAsDefaultMethod() throws Exception {
    DefaultPostInitializeIntf vo = (DefaultPostInitializeIntf) MagicVOBuilder.buildVO_ForTestingPurposes(DefaultPostInitializeIntf.class);
    SimpleBean bean = new SimpleBean();
    vo.initialize(bean);
    assertEquals(java.util.Collections.singletonList(bean), DEFAULT_POST_INITIALIZE_CALLS);
  }

  /**
   * Bean that overrides equals
   * 
   */
  public static class IsDirtyBean {
    /**
     * new String keeps this value a separate instance from any "Test" literal, which
     * testIsDirtyForObjectTypes depends on.
     */
    private String value = new String("Test");

    /**
     * Gets value.
     * @return String
     */
    public String getValue() {
      return value;
    }

    /**
     * Sets value.
     * @param value - String
     */
    public void setValue(String value) {
      this.value = value;
    }
  }

  /**
   * Verifies no crashing.
   * @throws Exception on error
   */
  public void testbuildVO_SmokeTest() throws Exception {
    TestInterface int1 = (TestInterface) MagicVOBuilder.buildVO(TestInterface.class);
    assertNotNull("should have created test interface", int1);

    TestInterface int2 = (TestInterface) MagicVOBuilder.buildVO(TestInterface.class);
    assertNotNull("should have created second test interface", int2);
    // Comparing the identity hashes of the two Class objects checks that the second buildVO reused
    // the cached class instead of generating a new one.
    assertEquals("should have loaded interface from cache", System.identityHashCode(int1.getClass()), System.identityHashCode(int2.getClass()));
  }

  public void testBuildVOBytes_SmokeTest() throws Exception {
  }

  /**
   * IsDirty should do a value compare instead of an equals compare.
   * @throws Exception on error
   */
  public void testIsDirtyForObjectTypes() throws Exception {
    String anotherTestString = new String("Test");
    IsDirtyBean dirtyBean = new IsDirtyBean();
    // These two asserts fix the precondition: same characters, different instances. new String on
    // both sides keeps the literal pool from making them one object.
    assertFalse(anotherTestString == dirtyBean.getValue());
    assertTrue(anotherTestString.equals(dirtyBean.getValue()));
    IsDirtyVO vo = (IsDirtyVO) MagicVOBuilder.buildVO_ForTestingPurposes(IsDirtyVO.class);
    vo.initialize(dirtyBean);
    vo.setValue(anotherTestString);

    // An equal but distinct String must not mark the field dirty, so the setter's change test uses
    // equals, not ==.
    assertFalse("Should be doing an object compare on dirty", vo.isValueDirty());
    vo.setValue("This will make the field dirty");
    assertTrue("Should be doing an object compare on dirty", vo.isValueDirty());
  }

  /**
   * Test for exceptions handling
   * 
   */
  public static class BeanGetterThrowsException {
    int value = 0;

    /**
     * Getter
     * @return value
     * @throws ClassNotFoundException for testing
     * @throws ObjectNotFoundException for testing
     */
    public int getValue() throws ClassNotFoundException, ObjectNotFoundException {
      return value;
    }
  }

  /**
   * Test interface whose merge throws
   * 
   */
  public interface MergeTest {
    void merge(SimpleBean bean) throws Exception;

    void setValue(int value);
  }

  /**
   * Verifies that merge can handle exceptions
   * @throws Exception on error
   */
  public void testMustAllowExceptionsOnMerge() throws Exception {
    MergeTest mt = (MergeTest) MagicVOBuilder.buildVO_ForTestingPurposes(MergeTest.class);
    SimpleBean bean = new SimpleBean();
    mt.setValue(192);
    mt.merge(bean);
    // value is dirty after setValue(192), so merge copies it despite the throws clause.
    assertEquals("Merge should have been implemented even though it throws exception", 192, bean.getValue());
  }

  /**
   * Test interface whose getters and setters throw
   * 
   */
  public interface SetGetExceptionTest {
    int getValue() throws Exception;

    void setValue(int value) throws Exception;

    boolean isOverdue() throws Exception;

    /**
     * setOverdue takes a second boolean, the form that sets the flag directly.
     */
    void setOverdue(boolean overdue, boolean dirty) throws Exception;
  }

  /**
   * Verifies that getter can handle exceptions
   * @throws Exception on error
   */
  public void testMustAllowExceptionsGetter() throws Exception {
    try {
      SetGetExceptionTest sge = (SetGetExceptionTest) MagicVOBuilder.buildVO_ForTestingPurposes(SetGetExceptionTest.class);
      sge.getValue();
      sge.isOverdue();
    } catch (InstantiationException ex) {
      fail("Should allow iser or getter to throw exceptions");
    }
  }

  /**
   * Verifies that setter can handle exceptions.
   * @throws Exception on error
   */
  public void testMustAllowExceptionsSetter() throws Exception {
    try {
      SetGetExceptionTest sge = (SetGetExceptionTest) MagicVOBuilder.buildVO_ForTestingPurposes(SetGetExceptionTest.class);
      sge.setValue(5);
      sge.setOverdue(true, true);
    } catch (InstantiationException ex) {
      fail("Should allow set to throw exceptions");
    }
  }

  /**
   * simple interface for testing PreMerge annotations
   * 
   */
  public static abstract class AbstractPreMerge {
    public static final int VALUE = 199;

    public abstract void merge(SimpleBean bean);

    public abstract int getValue();

    public abstract void setValue(int value);

    public void preMerge(SimpleBean bean) {
      // This goes through the generated setter, which marks value dirty, so the default merge
      // copies 199 to the bean. Without the hook the field would be 0 and clean, and nothing would
      // be copied.
      setValue(VALUE);
    }
  }

  /**
   * Verifies that prmerge is invoked
   * @throws Exception on error
   */
  public void testPreMerge() throws Exception {
    SimpleBean bean = new SimpleBean();
    AbstractPreMerge pm = (AbstractPreMerge) MagicVOBuilder.buildVO_ForTestingPurposes(AbstractPreMerge.class);
    pm.merge(bean);
    assertEquals("PreMerge should have been invoked", AbstractPreMerge.VALUE, bean.getValue());
  }

  /**
   * simple interface for testing PostMerge annotations
   * 
   */
  public static abstract class AbstractPostMerge {
    public static final int VALUE = 299;

    public abstract void merge(SimpleBean bean);

    public void postMerge(SimpleBean bean) {
      // No accessors for value are declared here, so merge itself copies nothing and this write
      // after it is the only source of 299.
      bean.setValue(VALUE);
    }
  }

  /**
   * Verifies that postMerge is invoked
   * @throws Exception on error
   */
  public void testPostMerge() throws Exception {
    SimpleBean bean = new SimpleBean();
    AbstractPostMerge pm = (AbstractPostMerge) MagicVOBuilder.buildVO_ForTestingPurposes(AbstractPostMerge.class);
    pm.merge(bean);
    assertEquals("PostMerge should have been invoked", AbstractPostMerge.VALUE, bean.getValue());
  }

  /**
   * interface for testing PreSet annotations
   * 
   */
  public static abstract class AbstractPreSet {
    public abstract String getFullName();

    protected abstract void setFullName(String fullName);

    public abstract String getFirstName();

    public abstract void setFirstName(String firstName);

    protected String preSetFirstName(String firstName) {
      // This runs with the incoming name before setFirstName completes. setFullName is protected
      // abstract, so the builder has to generate non-public setters too.
      setFullName("Mr. " + firstName);
      return firstName;
    }
  }

  /**
   * Verifies that preset field set method is invoked
   * @throws Exception on error
   */
  public void testPreSet() throws Exception {
    AbstractPreSet ps = (AbstractPreSet) MagicVOBuilder.buildVO_ForTestingPurposes(AbstractPreSet.class);
    ps.setFirstName("Bob");
    assertEquals("preSetAmount() should have been invoked", "Mr. Bob", ps.getFullName());
  }

  /**
   * Test interface with a global isDirty
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldChange)
  public interface GlobalIsDirty {
    void setAmount(int amount);

    void setAmount(int amount, boolean dirty);

    void setDuration(int duration);

    int getDuration();

    boolean isDirty();
  }

  /**
   * Verifies that IsDirty always check each field
   * @throws Exception on error
   */
  public void testIsDirty() throws Exception {
    GlobalIsDirty id = (GlobalIsDirty) MagicVOBuilder.buildVO_ForTestingPurposes(GlobalIsDirty.class);
    assertFalse("Object should not start out as dirty", id.isDirty());
    id.setAmount(5);
    assertTrue("If any field is dirty the object is dirty", id.isDirty());
    // The two-argument setter writes the value and sets the flag to the given boolean, so false
    // clears the only dirty field.
    id.setAmount(6, false);
    assertFalse("If we unset only dirty field the object should not be dirty", id.isDirty());
    id = (GlobalIsDirty) MagicVOBuilder.buildVO_ForTestingPurposes(GlobalIsDirty.class);

    // GlobalIsDirty is marked dirty-on-field-change, so setting the
    // current value again must not make it dirty
    id.setDuration(id.getDuration());
    assertFalse("If we call the set, but do not change value we should not be dirty", id.isDirty());
    id.setDuration(300);
    assertTrue("If any field is dirty the object is dirty", id.isDirty());
  }

  /**
   * Test interface whose initialize throws
   * 
   */
  public interface InterfaceWithExceptionOnInit {
    /**
     * This declares the same checked exceptions as the bean's getter. The generated initialize
     * calls that getter, so the exceptions must be declared for the class to compile.
     */
    void initialize(BeanGetterThrowsException bean) throws ClassNotFoundException, ObjectNotFoundException;
  }

  /**
   * Verifies that initialize can handle exceptions
   * @throws Exception on error
   */
  public void testMustAllowExceptionsOnInitialize() throws Exception {
    InterfaceWithExceptionOnInit x = (InterfaceWithExceptionOnInit) MagicVOBuilder.buildVO_ForTestingPurposes(InterfaceWithExceptionOnInit.class);
    try {
      x.initialize(new BeanGetterThrowsException());
    } catch (Exception ex) {
      fail("Should implement method to match exceptions");
    }
  }

  /**
   * Verifies that hashCode is generated
   * @throws Exception on error
   */
  public void testGenerateHashCode() throws Exception {
    TestNotSoSimpleGenerateVO vo = (TestNotSoSimpleGenerateVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestNotSoSimpleGenerateVO.class);
    assertNotNull("SimpleVO", vo);
    vo.setAbc(new Long(2L));
    vo.setBool(true);
    vo.setStr("A");
    vo.setValue(3);
    // Each field is folded into the hash with a multiplier of 37, in the order abc, bool, str,
    // value; the expected numbers bear this out. Setting value from 3 to 0 lowers the hash by
    // exactly 3, so value is added last with weight 1.
    assertEquals("hashCode", 31965820, vo.hashCode());
    vo.setValue(0);
    assertEquals("hashCode", 31965817, vo.hashCode());
    vo.setStr("B");
    // "A" and "B" differ by 1 in String.hashCode, and the hash rises by 37 (31965854 - 31965817),
    // so str carries weight 37.
    assertEquals("hashCode", 31965854, vo.hashCode());
    vo.setBool(false);
    // Going from true to false lowers the hash by 1369, which is 37 squared, so bool sits at
    // weight 37^2 and true and false differ by exactly 1 in its contribution.
    assertEquals("hashCode", 31964485, vo.hashCode());
    vo.setAbc(new Long(3L));
    // Long 2 and Long 3 hash one apart and the hash rises by 50653, which is 37 cubed, so abc is
    // the first field folded in.
    assertEquals("hashCode", 32015138, vo.hashCode());
  }

  /**
   * Verifies that equals is generated
   * @throws Exception on error
   */
  public void testGenerateIsEquals() throws Exception {

    TestNotSoSimpleGenerateVO vo = (TestNotSoSimpleGenerateVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestNotSoSimpleGenerateVO.class);
    assertNotNull("SimpleVO", vo);

    vo.setValue(5);
    assertEquals("Value should be set", 5, vo.getValue());
    assertTrue("Value should be dirty", vo.isValueDirty());

    TestNotSoSimpleGenerateVO vo2 = (TestNotSoSimpleGenerateVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestNotSoSimpleGenerateVO.class);
    assertNotNull("SimpleVO", vo2);
    vo2.setValue(5);
    assertEquals("Value should be set", 5, vo2.getValue());
    assertTrue("Value should be dirty", vo2.isValueDirty());

    // equals returns false for another type and for null instead of throwing.
    assertFalse("should not equal String", vo.equals(""));
    assertFalse("should not equal null", vo.equals(null));

    assertTrue("should be equal", vo.equals(vo2));

    vo2.setAbc(new Long(3L));
    assertFalse("should not be equal", vo.equals(vo2));

    vo2.setAbc(null);
    // abc is null on both again, so they are equal.
    assertTrue("should be equal", vo.equals(vo2));

    vo.setAbc(new Long(22L));
    assertFalse("should not be equal", vo.equals(vo2));

    vo.setAbc(null);
    // Both already hold 5, so after abc is reset they are equal again.
    vo2.setValue(vo.getValue());
    assertTrue("should be equal", vo.equals(vo2));
  }

  /**
   * Simple name test interface
   * 
   */
  public interface FullNameInterface {
    String getFirstName();

    void setFirstName(String firstName);

    boolean isFirstNameDirty();

    String getLastName();

    void setLastName(String lastName);

    boolean isLastNameDirty();

    String getMiddleName();

    void setMiddleName(String middleName);

    boolean isMiddleNameDirty();
  }

  /**
   * Test interface with copyThisVO
   * 
   */
  public interface CopyVOInterface extends FullNameInterface {
    CopyVOInterface copyThisVO();
  }

  /**
   * Verifies that copyThisVO works as expected
   * @throws Exception on error
   */
  public void testVoCopyIf() throws Exception {
    CopyVOInterface vo = (CopyVOInterface) MagicVOBuilder.buildVO_ForTestingPurposes(CopyVOInterface.class);
    assertNotNull("CopyVOInterface", vo);

    // Even a fresh VO with every field null must equal its copy.
    CopyVOInterface vo2 = vo.copyThisVO();
    assertEquals(vo, vo2);
    vo.setFirstName("John");
    vo2 = vo.copyThisVO();
    assertEquals(vo, vo2);
    vo.setLastName("Doe");
    vo2 = vo.copyThisVO();
    assertEquals(vo, vo2);
  }

  /**
   * Verifies that toString is generated
   * @throws Exception on error
   */
  public void testGenerateToString() throws Exception {

    TestNotSoSimpleGenerateVO vo = (TestNotSoSimpleGenerateVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestNotSoSimpleGenerateVO.class);
    assertNotNull("SimpleVO", vo);

    vo.setValue(5);
    assertEquals("Value should be set", 5, vo.getValue());
    assertTrue("Value should be dirty", vo.isValueDirty());

    String toString = vo.toString();
    // The text shows the simple class name with the outer class and $, then each field and its
    // flag in alphabetical order of field name. Only value was set, so only valueDirty is true.
    assertEquals("MagicVOBuilderTest$TestNotSoSimpleGenerateVOMagicVOImpl: abc=null, abcDirty=false, bool=false, boolDirty=false, str=null, strDirty=false, value=5, valueDirty=true", toString);
  }
  
  /**
   * Verifies that all class can convert to class that implements the Serializable interface
   * @throws Exception on error
   */  
  public void testGeneratedClassIsSerializable() throws Exception {
    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusInterface.class;
    Class clazz = MagicVOBuilder.buildClassFromDefinition(def);
    // Even an empty interface yields a Serializable class.
    assertTrue(Serializable.class.isAssignableFrom(clazz));
  }

  /**
   * Simple test bene for multiple data types
   * 
   */
  private static final class NotSoSimpleBean {
    private int value = 0;
    private Long abc;
    private String str;
    private boolean bool;

    /**
     * getter
     * @return value
     */
    public String getStr() {
      return str;
    }

    /**
     * Setter
     * @param str to set
     */
    public void setStr(String str) {
      this.str = str;
    }

    /**
     * Getter
     * @return value
     */
    public boolean getBool() {
      return bool;
    }

    /**
     * Setter
     * @param bool to set
     */
    public void setBool(boolean bool) {
      this.bool = bool;
    }

    /**
     * Setter
     * @param abc to set
     */
    public void setAbc(Long abc) {
      this.abc = abc;
    }

    /**
     * Getter
     * @return value
     */
    public Long getAbc() {
      return abc;
    }

    /**
     * Getter
     * @return value
     */
    public int getValue() {
      return value;
    }

    /**
     * Setter
     * @param value to set
     */
    public void setValue(int value) {
      this.value = value;
    }
  }

  /**
   * Verifies that a bean can be generated and populated
   * @throws Exception on error
   */
  public void testSimpleGenerate() throws Exception {
    TestSimpleGenerateVO vo = (TestSimpleGenerateVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestSimpleGenerateVO.class);
    assertNotNull("SimpleVO", vo);
    assertEquals("Numeric value should default to 0", 0, vo.getValue());
    assertFalse("Value should not start out dirty", vo.isValueDirty());

    vo.setValue(5);
    assertEquals("Value should be set", 5, vo.getValue());
    assertTrue("Value should be dirty", vo.isValueDirty());

    SimpleBean b = new SimpleBean();
    // value is dirty from setValue(5), so merge copies it.
    vo.merge(b);
    assertEquals("Merge should copy dirty fields", 5, b.getValue());

    vo.initialize(b);
    // initialize copies from the bean, which now holds 5, and clears every flag.
    assertFalse("After initialize value should no longer be dirty", vo.isValueDirty());

    b.setValue(100);
    vo.merge(b);
    // The bean's 100 survives because value is clean after initialize.
    assertEquals("Should not merge non-dirty fields", 100, b.getValue());

  }

  /**
   * Verifies that a bean generated from an interface
   * @throws Exception on error
   */
  public void testBuildClassFromInterface() throws Exception {

    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusInterface.class;
    Class clazz = MagicVOBuilder.buildClassFromDefinition(def);
    assertNotNull(clazz);
    assertTrue(BogusInterface.class.isAssignableFrom(clazz));
    // The generated name is the requested type's binary name with MagicVOImpl appended, for
    // example ...MagicVOBuilderTest$BogusInterfaceMagicVOImpl.
    assertEquals("ClassName", BogusInterface.class.getName() + "MagicVOImpl", clazz.getName());

  }

  /**
   * Test for class vs interface
   * 
   */
  public static abstract class BogusClass {
  }

  /**
   * Verifies that a bean generated from an abstract class
   * @throws Exception on error
   */
  public void testBuildClassAbstractClass() throws Exception {
    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusClass.class;
    Class clazz = MagicVOBuilder.buildClassFromDefinition(def);
    assertNotNull(clazz);
    assertEquals("ClassName", BogusClass.class.getName() + "MagicVOImpl", clazz.getName());
    assertTrue(BogusClass.class.isAssignableFrom(clazz));

  }

  /**
   * Test helper for field type checking
   * 
   */
  private static Field findDeclaredField(Class clazz, String name, Class type) {
    // getDeclaredFields sees only fields declared on clazz itself, not inherited ones. The first
    // field matching both name and type wins, and the result is null when none matches.
    Field result = null;
    Field[] fields = clazz.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      Field f = fields[i];
      if (name.equals(f.getName()) && type.equals(f.getType())) {
        result = f;
        break;
      }
    }
    return result;
  }

  /**
   * Test helper for field type checking
   * 
   */
  private static Method findDeclaredMethod(Class clazz, String name, Class returnType, Class[] parameters) {
    // getDeclaredMethods likewise sees only methods declared on clazz. Parameter types must match
    // exactly and in order, and an empty array matches a no-argument method. The result is null
    // when nothing matches, which the assertNull checks rely on.
    Method result = null;
    Method[] methods = clazz.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      if (name.equals(m.getName()) && returnType.equals(m.getReturnType()) && Arrays.equals(parameters, m.getParameterTypes())) {
        result = m;
        break;
      }
    }
    return result;
  }

  /**
   * Test interface
   * 
   */
  public interface ReadonlyAttributesStillImplementIsDirty { // we set duration -
    // so, the VO
    // should implement
    // isDurationDirty
    void setDuration(int duration);
  }

  /**
   * Verifies that a writable attribute has a dirty field
   * @throws Exception on error
   */
  public void testWritableAttributeAlwaysHasDirtyField() throws Exception {
    // the duration attribute only has a setter, but the VO
    // should still get a dirty method for it
    ReadonlyAttributesStillImplementIsDirty r = (ReadonlyAttributesStillImplementIsDirty) MagicVOBuilder.buildVO_ForTestingPurposes(ReadonlyAttributesStillImplementIsDirty.class);
    // isDurationDirty is not declared by the interface. The builder must add it because duration
    // has a setter.
    assertNotNull("should have a dirty method for all writable attributes", findDeclaredMethod(r.getClass(), "isDurationDirty", boolean.class, new Class[] {}));
  }

  /**
   * A readonly attribute should only have a getter
   * @throws Exception on error
   */
  public void testBuildClassReadOnlyAttribute() throws Exception {
    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusInterface.class;
    MagicVOBuilder.Field field = new MagicVOBuilder.Field();
    field.createGetter = true;
    field.type = int.class;
    field.name = "count";
    def.fields = new MagicVOBuilder.Field[] { field };
    // The one-argument form is cached per definition (see testClassIsCached). These tests all
    // start from BogusInterface with different fields, and each passes its own name as a second
    // argument.
    Class clazz = MagicVOBuilder.buildClassFromDefinition(def, "testBuildClassReadOnlyAttribute");
    assertNotNull(clazz);
    Field f = findDeclaredField(clazz, "count", int.class);
    assertNotNull("count field", f);
    // The field exists even when only a getter is requested, and it is private, so callers reach
    // it only through accessors.
    assertTrue("should be private", Modifier.isPrivate(f.getModifiers()));
    assertNotNull("expected getter", findDeclaredMethod(clazz, "getCount", int.class, new Class[] {}));
    assertNull("setter not expected", findDeclaredMethod(clazz, "setCount", void.class, new Class[] { int.class }));
  }

  /**
   * Test for custom attribute naming
   * @throws Exception on error
   */
  public void testBuildIzzer() throws Exception {
    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusInterface.class;
    MagicVOBuilder.Field field = new MagicVOBuilder.Field();
    field.createIzzer = true;
    field.type = boolean.class;
    // The field is named "set" and only createIzzer is on, so the accessor is isSet and no getSet
    // appears.
    field.name = "set";
    def.fields = new MagicVOBuilder.Field[] { field };
    Class clazz = MagicVOBuilder.buildClassFromDefinition(def, "testBuildIzzer");
    assertNotNull(clazz);
    assertNull("did not expected getter", findDeclaredMethod(clazz, "getSet", boolean.class, new Class[] {}));
    assertNotNull("izzer is expected", findDeclaredMethod(clazz, "isSet", boolean.class, new Class[] {}));
  }

  /**
   * A writeonly attribute should only have a setter
   * @throws Exception on error
   */
  public void testBuildClassWriteOnlyAttribute() throws Exception {
    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusInterface.class;
    MagicVOBuilder.Field field = new MagicVOBuilder.Field();
    field.createSetter = true;
    field.type = int.class;
    field.name = "count";
    def.fields = new MagicVOBuilder.Field[] { field };
    Class clazz = MagicVOBuilder.buildClassFromDefinition(def, "testBuildClassWriteOnlyAttribute");
    assertNotNull(clazz);
    assertNull("getter not expected", findDeclaredMethod(clazz, "getCount", int.class, new Class[] {}));
    assertNotNull("setter expected", findDeclaredMethod(clazz, "setCount", void.class, new Class[] { int.class }));
    // A setter alone still brings an isCountDirty method.
    assertNotNull("isCountDirty expected", findDeclaredMethod(clazz, "isCountDirty", boolean.class, new Class[] {}));
  }

  /**
   * A attribute with only a setter, but no get or set should only have a setter
   * @throws Exception on error
   */
  public void testBuildClassWithSetterWithDirty() throws Exception {
    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusInterface.class;
    MagicVOBuilder.Field field = new MagicVOBuilder.Field();
    field.createSetterWithDirty = true;
    field.type = int.class;
    field.name = "count";
    def.fields = new MagicVOBuilder.Field[] { field };
    Class clazz = MagicVOBuilder.buildClassFromDefinition(def, "testBuildClassWithSetterWithDirty");
    assertNotNull(clazz);
    assertNull("getter not expected", findDeclaredMethod(clazz, "getCount", int.class, new Class[] {}));
    assertNull("setter not expected", findDeclaredMethod(clazz, "setCount", void.class, new Class[] { int.class }));
    // createSetterWithDirty yields only the two-argument form setCount(int, boolean).
    assertNotNull("set with dirty expected", findDeclaredMethod(clazz, "setCount", void.class, new Class[] { int.class, boolean.class }));
  }

  /**
   * Verifies that we cache our generated classes
   * @throws Exception on error
   */
  public void testClassIsCached() throws Exception {
    MagicVOBuilder.VOClassDefinition def = new MagicVOBuilder.VOClassDefinition();
    def.classOrInterface = BogusClass.class;
    Class clazz1 = MagicVOBuilder.buildClassFromDefinition(def);
    Class clazz2 = MagicVOBuilder.buildClassFromDefinition(def);
    // == is deliberate: the cache must return the identical Class object.
    assertTrue("Should return the same class", clazz1 == clazz2);
  }

  /**
   * Verifies that we can build a setter method, withForceDirty
   */
  public void testBuildSetterMethodWithForceDirty() {
    MagicVOBuilder.Field field = new MagicVOBuilder.Field();
    field.name = "count";
    field.type = int.class;
    String result = MagicVOBuilder.buildSetterMethodWithForceDirty(field);
    // The expected text uses \r\n line ends and four-space indents and must match exactly. The
    // flag is written before the value and unconditionally, so this form can both set and clear
    // dirty.
    String EXPECTED = "public void setCount(int newCount, boolean newDirty) {\r\n" + "    countDirty = newDirty;\r\n"
        + "    count = newCount;\r\n" + "}";
    assertEquals(EXPECTED, result);
  }

  /**
   * Verifies that we can build a setter method
   */
  public void testBuildSetterMethodPrimitive() {
    MagicVOBuilder.Field field = new MagicVOBuilder.Field();
    field.name = "count";
    field.type = int.class;
    field.dirtyOnlyWhenFieldChanges = true;
    String result = MagicVOBuilder.buildSetterMethod(field);
    // For primitives the change test is !=. Flag and value are written only when the new value
    // differs, as dirtyOnlyWhenFieldChanges asks.
    String EXPECTED = "public void setCount(int newCount) {\r\n" + "    if (newCount != count) {\r\n" + "        countDirty = true;\r\n" + "        count = newCount;\r\n"
        + "    }\r\n" + "}";
    assertEquals(EXPECTED, result);
  }

  /**
   * Verifies that we can generate a setter method for an object
   */
  public void testBuildSetterMethodObject() {
    MagicVOBuilder.Field field = new MagicVOBuilder.Field();
    field.name = "lastName";
    field.type = String.class;
    field.dirtyOnlyWhenFieldChanges = true;
    String result = MagicVOBuilder.buildSetterMethod(field);
    // The comparison is null-safe: null to null is no change, null to a value or back is a change,
    // and otherwise equals decides.
    String EXPECTED = "public void setLastName(java.lang.String newLastName) {\r\n"
        + "    boolean dirty = (newLastName == null) ? (lastName != null) : (!newLastName.equals(lastName));\r\n" + "    if (dirty) {\r\n" + "        lastNameDirty = true;\r\n"
        + "        lastName = newLastName;\r\n" + "    }\r\n" + "}";
    assertEquals(EXPECTED, result);
  }

  /**
   * A simple VO interface
   * 
   */
  public interface IntfA {
    void initialize(SimpleBean bean);

    int getValue();

    void setValue(int value);
  }

  /**
   * Verifies that initialize method can be generated
   */
  public void testBuildInitializeMethod() {
    // The definition is derived from IntfA: value has a getter and a setter, and SimpleBean is
    // taken as the bean type from initialize.
    MagicVOBuilder.VOClassDefinition def = MagicVOBuilder.buildClassDefinition(IntfA.class);
    String result = MagicVOBuilder.buildInitializeMethod(def);
    // Two spaces precede the brace. Each field is copied from the bean's getter and its flag reset
    // to false, so initialize leaves the VO clean.
    String EXPECTED = "public void initialize(com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilderTest$SimpleBean bean)  {\r\n" + "    value = bean.getValue();\r\n"
        + "    valueDirty = false;\r\n" + "}";
    assertEquals(EXPECTED, result);
  }

  /**
   * Test interface interface
   * 
   */
  public interface IntfB {
    void merge(SimpleBean bean);

    void setValue(int value);
  }

  /**
   * Verifies that merge method can be generated
   * @throws Exception on error
   */
  public void testBuildMergeMethod() throws Exception {
    MagicVOBuilder.VOClassDefinition def = MagicVOBuilder.buildClassDefinition(IntfB.class);
    String result = MagicVOBuilder.buildMergeMethod(def);
    // merge writes a field to the bean only under that field's dirty flag.
    String EXPECTED = "public void merge(com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilderTest$SimpleBean bean)  {\r\n" + "    if (valueDirty) {\r\n"
        + "        bean.setValue(value);\r\n" + "    }\r\n" + "}";
    assertEquals(EXPECTED, result);
  }

  /**
   * Test interface looking for unmatched methods
   * 
   */
  public interface NotAllGeneratedInterface {
    void initialize(SimpleBean bean);

    void merge(SimpleBean bean);

    void dontKnowWhatToDoWithThis();
  }

  /**
   * Verrifies that we catch unmatched methods
   * @throws Exception on error
   */
  public void testNotAllInterfaceMethodsGenerated() throws Exception {
    try {
      NotAllGeneratedInterface vo = (NotAllGeneratedInterface) MagicVOBuilder.buildVO_ForTestingPurposes(NotAllGeneratedInterface.class);
      // This line is reached only if the build succeeds. dontKnowWhatToDoWithThis is neither an
      // accessor nor initialize or merge, so the build must throw a RuntimeException.
      fail("Should have thrown InstantiationException");
    } catch (RuntimeException ex) {
    }
  }

  /**
   * Simple test interface
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldChange)
  public interface GenerateIsDirtyIntf {
    int getValue();

    void setValue(int value);

    void setValue(int value, boolean dirty);

    boolean isDirty();
  }

  /**
   * Verifies that the global IsDirty field work
   * @throws Exception on error
   */
  public void testGenerateIsDirty() throws Exception {
    GenerateIsDirtyIntf vo = (GenerateIsDirtyIntf) MagicVOBuilder.buildVO_ForTestingPurposes(GenerateIsDirtyIntf.class);
    assertFalse("not dirty", vo.isDirty());
    // This writes 7 without marking the field dirty, giving a known current value for the next
    // call.
    vo.setValue(7, false);
    assertFalse("dirty", vo.isDirty());
    vo.setValue(7);
    // The value matches what is stored and the policy is dirty-on-change, so the field stays
    // clean.
    assertFalse("dirty", vo.isDirty());
    vo.setValue(6);
    assertTrue("dirty", vo.isDirty());
    vo.setValue(7);
    // The flag stays set even though 7 equals the value held before the 6 was written.
    assertTrue("dirty", vo.isDirty());
  }

  /**
   * Test class
   * 
   */
  public class Patron {
    String name;

    /**
     * Ctor
     * @param name to set
     */
    public Patron(String name) {
      this.name = name;
    }

    /**
     * Getter
     * @return value
     */
    public String getName() {
      return name;
    }

    /**
     * Setter
     * @param name to set
     */
    public void setName(String name) {
      this.name = name;
    }
  }

  /**
   * Simple test interface
   * 
   */
  public interface PatronVO {
    void initialize(Patron patron);

    void merge(Patron patron);

    void setName(String name);

    String getName();
  }

  /**
   * Simple test interface and VO
   * 
   */
  public static abstract class PatronWithFriendVO implements PatronVO {
    public static PatronWithFriendVO createNew(Patron patron) throws Exception {
      // This builds and initializes in one step. friend has no counterpart on Patron, so only name
      // comes from the bean.
      PatronWithFriendVO vo = (PatronWithFriendVO) MagicVOBuilder.buildVO_ForTestingPurposes(PatronWithFriendVO.class);
      vo.initialize(patron);
      return vo;
    }

    public abstract PatronVO getFriend();

    public abstract void setFriend(PatronVO friend);
  }

  /**
   * Verifies that a bean with embedded bean works
   * @throws Exception on error
   */
  public void testGenerateCompositeInterfaceVO() throws Exception {
    // Patron is a non-static inner class, so these are created with this test instance as the
    // enclosing object.
    Patron bill = new Patron("Bill");
    Patron bob = new Patron("Bob");
    PatronWithFriendVO billVO = PatronWithFriendVO.createNew(bill);
    billVO.setFriend(PatronWithFriendVO.createNew(bob));

    assertEquals("Bill", billVO.getName());
    // The friend is held as a PatronVO reference, and its name comes from its own initialize.
    assertEquals("Bob", billVO.getFriend().getName());
  }

  /**
   * Static test interface
   * 
   */
  public static abstract class AbstractA {
    public abstract String getThisIsAbstract();

    /**
     * Concrete methods are left as they are; only abstract ones are generated.
     */
    public String getThisIsNotAbstract() {
      return "MagicBuilderShouldLeaveThisAlone";
    }
  }

  /**
   * Verifies that only abstract methods are generated
   * @throws Exception on error
   */
  public void testOnlyAbstractMethodsAreOverridden() throws Exception {
    AbstractA vo = (AbstractA) MagicVOBuilder.buildVO_ForTestingPurposes(AbstractA.class);
    // getThisIsAbstract gets a generated field with no initializer, so it reads null.
    assertNull("Since we generated this it should default to null", vo.getThisIsAbstract());
    assertEquals("We should not have touched this method", "MagicBuilderShouldLeaveThisAlone", vo.getThisIsNotAbstract());
  }

  /**
   * Simple test bean
   * 
   */
  public static class PrivateGetterSetterBean {
    /**
     * The starting value is the class name, not null, so a copy through the private accessors
     * would show up in either direction.
     */
    private String name = getClass().getName();

    private String getName() // these methods are private
    {
      return name;
    }

    private void setName(String name) // to prevent initializing copying
    {
      this.name = name;
    }
  }

  /**
   * Simple test interface
   * 
   */
  public interface PrivateGetterSetterIntf {
    String getName();

    void setName(String name);

    void initialize(PrivateGetterSetterBean bean);

    void merge(PrivateGetterSetterBean bean);
  }

  /**
   * Validates that protected and private methods are ignored
   * @throws Exception on error
   */
  public void testWeDoNotInitializePrivateData() throws Exception {
    PrivateGetterSetterIntf pgs = (PrivateGetterSetterIntf) MagicVOBuilder.buildVO_ForTestingPurposes(PrivateGetterSetterIntf.class);

    pgs.initialize(new PrivateGetterSetterBean());
    // initialize must skip the private getter, so the VO keeps its default null rather than the
    // bean's class name.
    assertNull("Should not have tried getting private data", pgs.getName());
  }

  /**
   * Validates that protected and private methods are ignored
   * 
   * @throws Exception on error
   */
  public void testWeDoNotMergePrivateData() throws Exception {
    String name = "Bogus";
    PrivateGetterSetterIntf pgs = (PrivateGetterSetterIntf) MagicVOBuilder.buildVO_ForTestingPurposes(PrivateGetterSetterIntf.class);
    PrivateGetterSetterBean bean = new PrivateGetterSetterBean();

    pgs.setName("Bogus");
    pgs.merge(bean);
    // The literal "Bogus" is interned, so if merge had copied the VO value the bean would hand
    // back that same instance and assertNotSame would fail. The bean keeps its class name instead.
    assertNotSame("Should not have tried merging private data", "Bogus", bean.getName());
  }

  /**
   * Simple test interface
   * 
   */
  public interface IzzerIntf {
    void initialize(IzzerBean bean);

    void merge(IzzerBean bean);

    boolean isOverdue();

    void setOverdue(boolean overdue);
  }

  /**
   * Simple test bean
   * 
   */
  public static class IzzerBean {
    private boolean overdue = true;

    /**
     * Getter
     * @return value
     */
    public boolean isOverdue() {
      return overdue;
    }

    /**
     * Setter
     * @param overdue to set
     */
    public void setOverdue(boolean overdue) {
      this.overdue = overdue;
    }
  }

  /**
   * Validates initialize with the izzer pattern
   * @throws Exception on error
   */
  public void testInitializeWorksWithAnIzzer() throws Exception {
    IzzerIntf ii = (IzzerIntf) MagicVOBuilder.buildVO_ForTestingPurposes(IzzerIntf.class);
    // The VO starts false while IzzerBean starts true. The explicit set below keeps the
    // expectation independent of that default.
    assertFalse("initial value", ii.isOverdue());
    IzzerBean bean = new IzzerBean();
    bean.setOverdue(true);
    ii.initialize(bean);
    assertTrue("initialize should copy data from an izzer", ii.isOverdue());
  }

  /**
   * Validates merge with the izzer pattern
   * @throws Exception on error
   */
  public void testMergeWorksWithAnIzzer() throws Exception {
    IzzerIntf ii = (IzzerIntf) MagicVOBuilder.buildVO_ForTestingPurposes(IzzerIntf.class);
    ii.setOverdue(true);
    IzzerBean bean = new IzzerBean();
    bean.setOverdue(false);
    ii.merge(bean);
    // The VO's true is dirty after setOverdue(true) and is written through the bean's setter. The
    // bean's is-style getter counts as the read side.
    assertTrue("merge should have copied overdue field", bean.isOverdue());
  }

  /**
   * Simple test interface
   * 
   */
  public interface BackingBeanIntf {
    Class getBackingBeanClass();

    void initialize(SimpleBean bean);
  }

  /**
   * Validate getBackingBean() works
   * @throws Exception on error
   */
  public void testGetBackingBean() throws Exception {
    BackingBeanIntf bbi = (BackingBeanIntf) MagicVOBuilder.buildVO_ForTestingPurposes(BackingBeanIntf.class);
    // The backing bean class is taken from the parameter type of initialize(SimpleBean).
    assertEquals("Should return the backing bean", SimpleBean.class, bbi.getBackingBeanClass());
  }

  /**
   * Simple test interface
   * 
   */
  public interface BaseInterface {
    public void initialize(Object bean) throws ClassCastException;

    public void merge(Object bean) throws ClassCastException;
  }

  /**
   * Simple test interface
   * 
   */
  public interface InitializeMergeInterface extends BaseInterface {
    int getValue();

    void setValue(int value);

    void initialize(SimpleBean bean);

    void merge(SimpleBean bean);
  }

  /**
   * Simple test interface
   * 
   */
  public interface TestInitializeMergeInterface extends InitializeMergeInterface {
  }

  /**
   * Verifies that we can override the initialize/merge methods
   * @throws Exception on error
   */
  public void testObjectBasedInitialize() throws Exception {
    TestInitializeMergeInterface obi = (TestInitializeMergeInterface) MagicVOBuilder.buildVO_ForTestingPurposes(TestInitializeMergeInterface.class);
    BaseInterface base = (BaseInterface) obi;
    SimpleBean b = new SimpleBean();

    try {
      // "" is a String, so this call binds to initialize(Object) from BaseInterface. The generated
      // version casts to SimpleBean and must throw ClassCastException.
      obi.initialize("");
      fail("Expected a class cast exception - does not match the backing bean class");
    } catch (ClassCastException cce) {
    }

    b.setValue(876);
    // Through the BaseInterface reference the Object overload gets a real SimpleBean and must
    // forward to initialize(SimpleBean), which copies 876.
    base.initialize(b);
    assertEquals("Should have called through to the base initialize", 876, obi.getValue());
  }

  /**
   * Verifies that we can overrid the merge method
   * @throws Exception on error
   */
  public void testObjectBasedMerge() throws Exception {
    TestInitializeMergeInterface obi = (TestInitializeMergeInterface) MagicVOBuilder.buildVO_ForTestingPurposes(TestInitializeMergeInterface.class);
    BaseInterface base = (BaseInterface) obi;
    SimpleBean b = new SimpleBean();

    try {
      // Same overload rule as initialize: "" binds to merge(Object), and the cast to SimpleBean
      // must fail.
      obi.merge("");
      fail("Expected a class cast exception - does not match the backing bean class");
    } catch (ClassCastException cce) {
    }

    obi.setValue(576);
    // merge(Object) forwards to merge(SimpleBean). value is dirty after setValue(576), so it is
    // copied to the bean.
    base.merge(b);
    assertEquals("Should have called through to the base ", 576, b.getValue());
  }

  /**
   * Publicly abstract test class
   * 
   */
  public static abstract class TestInitializeMergeAbstract implements InitializeMergeInterface {
  }

  /**
   * Verifies that we can override a public abstract base class
   * @throws Exception on error
   */
  public void testObjectBasedInitializeWithAbstractClass() throws Exception {
    TestInitializeMergeAbstract obi = (TestInitializeMergeAbstract) MagicVOBuilder.buildVO_ForTestingPurposes(TestInitializeMergeAbstract.class);
    BaseInterface base = (BaseInterface) obi;
    SimpleBean b = new SimpleBean();

    try {
      // Same overload and cast rule as the interface case, with the methods reached through an
      // abstract class.
      obi.initialize("");
      fail("Expected a class cast exception - does not match the backing bean class");
    } catch (ClassCastException cce) {
    }

    b.setValue(876);
    base.initialize(b);
    assertEquals("Should have called through to the base initialize", 876, obi.getValue());
  }

  /**
   * Verifies that we can override a public abstract base class
   * @throws Exception on error
   */
  public void testObjectBasedMergeWithAbstractClass() throws Exception {
    TestInitializeMergeAbstract obi = (TestInitializeMergeAbstract) MagicVOBuilder.buildVO_ForTestingPurposes(TestInitializeMergeAbstract.class);
    BaseInterface base = (BaseInterface) obi;
    SimpleBean b = new SimpleBean();

    try {
      obi.merge("");
      fail("Expected a class cast exception - does not match the backing bean class");
    } catch (ClassCastException cce) {
    }

    obi.setValue(576);
    // value is dirty after setValue(576), so the forwarded merge copies it.
    base.merge(b);
    assertEquals("Should have called through to the base ", 576, b.getValue());
  }

  /**
   * Simple test interface for listing dirty fields
   * 
   */
  public interface DirtyFieldsIntf {
    void setFirstName(String firstName);

    void setMiddleName(String middleName);

    void setLastName(String lastName);

    String[] listDirtyFields();
  }

  /**
   * Verifies that dirty fields are listed
   * @throws Exception on error
   */
  public void testListDirtyFields() throws Exception {
    DirtyFieldsIntf df = (DirtyFieldsIntf) MagicVOBuilder.buildVO_ForTestingPurposes(DirtyFieldsIntf.class);
    String[] dirty = df.listDirtyFields();
    assertNotNull("Should not return null", dirty);
    // A fresh VO has no dirty fields and returns an empty array, not null.
    assertEquals("Nothing is dirty", 0, dirty.length);

    df.setMiddleName("Bob");
    dirty = df.listDirtyFields();
    assertEquals("Dirty field count", 1, dirty.length);
    assertEquals("Dirty fields", "middleName", dirty[0]);

    df.setLastName("Smith");
    dirty = df.listDirtyFields();
    assertEquals("Dirty field count", 2, dirty.length);
    // lastName is listed before middleName although middleName was set first, so the array does
    // not follow the order of the calls.
    assertEquals("Dirty fields", "lastName", dirty[0]);
    assertEquals("Dirty fields", "middleName", dirty[1]);
  }

  /**
   * Simple test interface for the dirty fields map
   * 
   */
  public interface DirtyFieldsMapIntf {
    void setFirstName(String firstName);

    void setMiddleName(String middleName);

    void setLongID(Long longID);

    void setSmallInt(int smallInt);

    void setTimestamp(Timestamp timestamp);

    void setCh(char ch);

    HashMap listDirtyFieldsMap();

    void resetDirtyFlags(boolean dirty);
  }

  /**
   * Verifies that dirty fields and their values are listed in a map
   * @throws Exception on error
   */
  public void testListDirtyFieldsMap() throws Exception {
    DirtyFieldsMapIntf df = (DirtyFieldsMapIntf) MagicVOBuilder.buildVO_ForTestingPurposes(DirtyFieldsMapIntf.class);
    // The asserted orders below follow neither the order of the setter calls nor alphabetical
    // order: longID, set third, lands second, and timestamp, set fifth, lands first. They come
    // from the map's own iteration order, so adding or renaming a field can reshuffle every
    // expectation in this test.
    HashMap<String, Object> dirty = df.listDirtyFieldsMap();
    assertNotNull("Should not return null", dirty);
    assertEquals("Nothing is dirty", 0, dirty.size());

    df.setMiddleName("Bob");
    dirty = df.listDirtyFieldsMap();
    assertEquals("Dirty field count", 1, dirty.size());
    assertEquals("Dirty fields", "middleName", dirty.keySet().iterator().next());
    assertEquals("String field", "Bob", dirty.values().iterator().next());

    df.setFirstName("Smith");
    dirty = df.listDirtyFieldsMap();
    assertEquals("Dirty field count", 2, dirty.size());
    Iterator<String> keys = dirty.keySet().iterator();
    assertEquals("Dirty middleName", "middleName", keys.next());
    assertEquals("Dirty firstName", "firstName", keys.next());
    Iterator<Object> values = dirty.values().iterator();
    assertEquals("Dirty middleName", "Bob", values.next());
    assertEquals("Dirty firstName", "Smith", values.next());

    df.setLongID(new Long(19L));
    dirty = df.listDirtyFieldsMap();
    assertEquals("Dirty field count", 3, dirty.size());
    keys = dirty.keySet().iterator();
    assertEquals("Dirty middleName", "middleName", keys.next());
    assertEquals("Dirty longID", "longID", keys.next());
    assertEquals("Dirty firstName", "firstName", keys.next());
    values = dirty.values().iterator();
    assertEquals("Dirty String.class", "Bob", values.next());
    assertEquals("Dirty Long.class", Long.valueOf(19L), values.next());
    assertEquals("Dirty String.class", "Smith", values.next());

    df.setSmallInt(3);
    dirty = df.listDirtyFieldsMap();
    assertEquals("Dirty field count", 4, dirty.size());
    keys = dirty.keySet().iterator();
    assertEquals("Dirty middleName", "middleName", keys.next());
    assertEquals("Dirty longID", "longID", keys.next());
    assertEquals("Dirty smallInt", "smallInt", keys.next());
    assertEquals("Dirty firstName", "firstName", keys.next());
    values = dirty.values().iterator();
    assertEquals("Dirty String.class", "Bob", values.next());
    assertEquals("Dirty Long.class", Long.valueOf(19L), values.next());
    assertEquals("Dirty Integer.class", Integer.valueOf(3), values.next());
    assertEquals("Dirty String.class", "Smith", values.next());

    Timestamp ts = TimestampHelper.getNow();
    df.setTimestamp(ts);
    dirty = df.listDirtyFieldsMap();
    assertEquals("Dirty field count", 5, dirty.size());
    keys = dirty.keySet().iterator();
    assertEquals("Dirty Timestamp", "timestamp", keys.next());
    assertEquals("Dirty middleName", "middleName", keys.next());
    assertEquals("Dirty longID", "longID", keys.next());
    assertEquals("Dirty smallInt", "smallInt", keys.next());
    assertEquals("Dirty firstName", "firstName", keys.next());
    values = dirty.values().iterator();
    assertEquals("Dirty Timestamp.class", ts, values.next());
    assertEquals("Dirty String.class", "Bob", values.next());
    assertEquals("Dirty Long.class", Long.valueOf(19L), values.next());
    assertEquals("Dirty Integer.class", Integer.valueOf(3), values.next());
    assertEquals("Dirty String.class", "Smith", values.next());

    df.setCh('a');
    dirty = df.listDirtyFieldsMap();
    assertEquals("Dirty field count", 6, dirty.size());
    keys = dirty.keySet().iterator();
    assertEquals("Dirty Timestamp", "timestamp", keys.next());
    assertEquals("Dirty middleName", "middleName", keys.next());
    assertEquals("Dirty longID", "longID", keys.next());
    assertEquals("Dirty smallInt", "smallInt", keys.next());
    assertEquals("Dirty Char", "ch", keys.next());
    assertEquals("Dirty firstName", "firstName", keys.next());
    values = dirty.values().iterator();
    assertEquals("Dirty Timestamp.class", ts, values.next());
    assertEquals("Dirty String.class", "Bob", values.next());
    assertEquals("Dirty Long.class", Long.valueOf(19L), values.next());
    assertEquals("Dirty Integer.class", Integer.valueOf(3), values.next());
    // ch is a primitive char, so its value arrives boxed as a Character, just as smallInt arrives
    // as an Integer.
    assertEquals("Dirty Timestamp.class", new Character('a'), values.next());
    assertEquals("Dirty String.class", "Smith", values.next());

    // After resetDirtyFlags(false) the map must be empty, so it lists only fields whose flag is
    // set, not every field that holds a value.
    df.resetDirtyFlags(false);
    dirty = df.listDirtyFieldsMap();
    assertEquals("should be empty", 0, dirty.size());
  }

  /**
   * Simple test interface for updating dirty fields by name
   * 
   */
  public interface UpdateDirtyFieldsIntf extends DirtyFieldsIntf {
    boolean isLastNameDirty();

    boolean isFirstNameDirty();

    boolean isMiddleNameDirty();

    String getFullNameReadOnly();

    void updateDirtyFields(String[] fields, boolean dirty);
  }

  /**
   * Verifies that dirty flags can be updated by field name
   * @throws Exception on error
   */
  public void testUpdateDirtyFields() throws Exception {
    UpdateDirtyFieldsIntf df = (UpdateDirtyFieldsIntf) MagicVOBuilder.buildVO_ForTestingPurposes(UpdateDirtyFieldsIntf.class);
    String[] fields = { "firstName", "middleName", "lastName" };
    // The names are VO field names, not method names.
    df.updateDirtyFields(fields, true);
    assertTrue("All name fields should be dirty", df.isFirstNameDirty() && df.isLastNameDirty() && df.isMiddleNameDirty());
    df.updateDirtyFields(new String[] { "firstName" }, false);
    // Fields not named in the array keep their flags.
    assertTrue(df.isLastNameDirty() && df.isMiddleNameDirty());
    assertFalse(df.isFirstNameDirty());
  }

  /**
   * Simple test interface for resetting all dirty flags
   * 
   */
  public interface ResetDirtyFlagsIntf {
    void setValue(int value);

    boolean isValueDirty();

    void setName(String name);

    boolean isNameDirty();

    boolean isDirty();

    void resetDirtyFlags(boolean dirty);
  }

  /**
   * Verifies that all dirty flags can be reset
   * @throws Exception on error
   */
  public void testResetDirtyFlags() throws Exception {
    ResetDirtyFlagsIntf rdf = (ResetDirtyFlagsIntf) MagicVOBuilder.buildVO_ForTestingPurposes(ResetDirtyFlagsIntf.class);
    assertFalse("Intial value", rdf.isValueDirty());
    assertFalse("Intial value", rdf.isNameDirty());
    assertFalse("Intial value", rdf.isDirty());

    rdf.resetDirtyFlags(true);
    assertTrue("resetDirtyFlags to true", rdf.isValueDirty());
    assertTrue("resetDirtyFlags to true", rdf.isNameDirty());
    assertTrue("resetDirtyFlags to true", rdf.isDirty());

    rdf.resetDirtyFlags(false);
    assertFalse("resetDirtyFlags to false", rdf.isValueDirty());
    assertFalse("resetDirtyFlags to false", rdf.isNameDirty());
    assertFalse("resetDirtyFlags to false", rdf.isDirty());
  }

  /**
   * Simple test interface for clearing dirty flags of null fields
   * 
   */
  public interface NullEmptyAttributes {
    int getCount();

    void setCount(int count);

    boolean isCountDirty();

    String getFirstName();

    void setFirstName(String firstName);

    boolean isFirstNameDirty();

    String getLastName();

    void setLastName(String lastName);

    boolean isLastNameDirty();

    Long getCurrentYear();

    void setCurrentYear(Long currentYear);

    boolean isCurrentYearDirty();

    void clearDirtyFlagsFromNullFields();
  }

  /**
   * Verifies that dirty flags are cleared from null and empty strings
   * @throws Exception on error
   */
  public void testUnSetNullEmptyFieldsFromString() throws Exception {
    NullEmptyAttributes nef = (NullEmptyAttributes) MagicVOBuilder.buildVO_ForTestingPurposes(NullEmptyAttributes.class);
    nef.setCount(5);
    nef.setFirstName("");
    nef.setLastName("Doe");
    assertTrue("First name is dirty", nef.isFirstNameDirty());
    // Only flags of null fields and empty Strings are cleared. count is primitive and lastName has
    // text, so both stay dirty, and the values themselves are kept.
    nef.clearDirtyFlagsFromNullFields();
    assertTrue("Count should still be dirty", nef.isCountDirty());
    assertTrue("Last Name should still be dirty", nef.isLastNameDirty());
    assertFalse("Dirty flag should have been cleared from empty string", nef.isFirstNameDirty());
    assertEquals("Should have left an empty string", "", nef.getFirstName());

    nef.setFirstName(null);
    assertTrue("First name is dirty", nef.isFirstNameDirty());
    nef.clearDirtyFlagsFromNullFields();
    assertFalse("Dirty flag should have been cleared from null", nef.isFirstNameDirty());
    assertNull("Should have left an null", nef.getFirstName());
  }

  /**
   * Verifies that dirty flags are cleared from null non string objects
   * @throws Exception on error
   */
  public void testUnSetNullEmptyFieldsFromNonStringObject() throws Exception {
    NullEmptyAttributes nef = (NullEmptyAttributes) MagicVOBuilder.buildVO_ForTestingPurposes(NullEmptyAttributes.class);
    // 5L autoboxes to Long. The field ends up null and dirty, so the clear is exercised on a
    // non-String object.
    nef.setCurrentYear(5L);
    nef.setCurrentYear(null);
    assertTrue("null currentYear is dirty", nef.isCurrentYearDirty());
    nef.clearDirtyFlagsFromNullFields();
    assertFalse("null currentYear dirty flag has been cleared", nef.isCurrentYearDirty());
  }

  /**
   * Abstract class with protected and package private accessors
   * 
   */
  public static abstract class NonPublicSettersGettersIzzers {
    protected abstract String getFirstName();

    protected abstract void setFirstName(String firstName);

    abstract String getLastName();

    abstract void setLastName(String lastName);

    protected abstract boolean isStudent();

    protected abstract void setStudent(boolean student);

    abstract boolean isActive();

    abstract void setActive(boolean active);
  }

  /**
   * Verifies that non public setters, getters and izzers are generated
   * @throws Exception on error
   */
  public void testAllowNonPublicSettersGettersIssers() throws Exception {
    NullEmptyAttributes nef = (NullEmptyAttributes) MagicVOBuilder.buildVO_ForTestingPurposes(NullEmptyAttributes.class);
    NonPublicSettersGettersIzzers i = (NonPublicSettersGettersIzzers) MagicVOBuilder.buildVO_ForTestingPurposes(NonPublicSettersGettersIzzers.class);
    // These accessors are protected or package-private, and the generated class must still
    // implement them.
    i.setFirstName("John");
    i.setLastName("Doe");
    i.setStudent(true);
    i.setActive(true);
    assertEquals("John", i.getFirstName());
    assertEquals("Doe", i.getLastName());
    assertTrue(i.isStudent());
    assertTrue(i.isActive());
  }

  /**
   * Simple test interface
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldChange)
  public interface IsDirtyVO {
    void initialize(IsDirtyBean bean);

    String getValue();

    void setValue(String value);

    boolean isValueDirty();
  }

  /**
   * Publicly abstract test interface
   * 
   */
  public interface DirtyFieldsInterface extends FullNameInterface {
    void setFirstName(String firstName, boolean dirty);

    boolean isDirty();
  }

  /**
   * Validates that dirty is ignored in equals for dirty-on-fieldset
   */
  public void testDirtyFieldsIgnoredInEquals() {
    DirtyFieldsInterface dfi1 = (DirtyFieldsInterface) MagicVOBuilder.buildVO_ForTestingPurposes(DirtyFieldsInterface.class);
    DirtyFieldsInterface dfi2 = (DirtyFieldsInterface) MagicVOBuilder.buildVO_ForTestingPurposes(DirtyFieldsInterface.class);
    assertEquals("After create", dfi1, dfi2);
    dfi1.setFirstName("Bob");
    dfi2.setFirstName("Bob", false);
    assertFalse("Dirty state should not match", dfi1.isDirty() == dfi2.isDirty());
    // equals ignores the dirty flags, so two VOs with the same values but different dirty states
    // are equal. toString, by contrast, does print the flags.
    assertEquals("Even though dirty state is different objects should be considered equals", dfi1, dfi2);
  }

  /**
   * Validates that dirty is ignored in hashCode for dirty-on-fieldset
   */
  public void testDirtyFieldsIgnoredInHashCode() {
    DirtyFieldsInterface dfi1 = (DirtyFieldsInterface) MagicVOBuilder.buildVO_ForTestingPurposes(DirtyFieldsInterface.class);
    DirtyFieldsInterface dfi2 = (DirtyFieldsInterface) MagicVOBuilder.buildVO_ForTestingPurposes(DirtyFieldsInterface.class);
    assertEquals("After create", dfi1.hashCode(), dfi2.hashCode());
    dfi1.setFirstName("Bob");
    dfi2.setFirstName("Bob", false);
    assertFalse("Dirty state should not match", dfi1.isDirty() == dfi2.isDirty());
    // hashCode ignores the flags too, which keeps it consistent with equals.
    assertEquals("Even though dirty state hashcode should match", dfi1.hashCode(), dfi2.hashCode());
  }

  /**
   * Simple test interface
   * 
   */
  public interface ReadOnlyFieldsIgnoredInDirty {
    Serializable getPK();

    void initialize(ReadOnlyFieldsIgnoredInDirtyClass bean);

    boolean isDirty();
  }

  /**
   * Simple test bean
   * 
   */
  public static class ReadOnlyFieldsIgnoredInDirtyClass {
    /**
     * Getter
     * @return value
     */
    public Serializable getPK() {
      return "x";
    }
  }

  /**
   * Validates that readonly fields are ignored.
   */
  public void testReadOnlyFieldsIgnoredInDirty() {
    ReadOnlyFieldsIgnoredInDirty rf = (ReadOnlyFieldsIgnoredInDirty) MagicVOBuilder.buildVO_ForTestingPurposes(ReadOnlyFieldsIgnoredInDirty.class);
    assertNull(rf.getPK());
    rf.initialize(new ReadOnlyFieldsIgnoredInDirtyClass());
    // getPK has only a getter, yet initialize still fills it.
    assertEquals("PK value", "x", rf.getPK());
    // A field with no setter has no dirty flag, so isDirty stays false.
    assertFalse("Dirty should ignore this", rf.isDirty());
  }

  /**
   * Simple barcode accessor interface
   * 
   */
  public interface IHaveAPatronBarcodeSetterGetter {
    void setBarcode(String barcode);

    String getBarcode();
  }

  /**
   * Simple test abstract class
   * 
   */
  public static abstract class ConcreteSetterGetter implements IHaveAPatronBarcodeSetterGetter {
    private String myBarcodeValue = null;

    /**
     * Setter
     * @param barcode to set
     */
    public void setBarcode(String barcode) {
      myBarcodeValue = barcode;
    }

    /**
     * Getter
     * @return value
     */
    public String getBarcode() {
      return myBarcodeValue;
    }

    public abstract int getValue();

    public abstract void setValue(int value);

    public abstract boolean isDirty();
  }

  /**
   * Abstract subclass of a class with concrete accessors
   * 
   */
  public static abstract class TestSetterGetter extends ConcreteSetterGetter {
  }

  /**
   * Verifies that a concrete setter is used instead of a generated one
   */
  public void testConcreteGetterIsIgnored() {
    TestSetterGetter cs = (TestSetterGetter) MagicVOBuilder.buildVO_ForTestingPurposes(TestSetterGetter.class);
    cs.setBarcode("x");
    // myBarcodeValue is private to ConcreteSetterGetter. The cast is needed because private fields
    // are not members of the subclass type, and the access is allowed because both types are
    // nested in this class.
    assertEquals("Should be using our base classes attribute", "x", ((ConcreteSetterGetter) cs).myBarcodeValue);
    // Only abstract accessors get generated fields, so the concrete setBarcode touches no dirty
    // flag.
    assertFalse("Because we set a non abstract field the dirty does not apply", cs.isDirty());
  }

  /**
   * Verifies that a concrete getter is used instead of a generated one
   */
  public void testConcreteSetterIsIgnored() {
    TestSetterGetter cs = (TestSetterGetter) MagicVOBuilder.buildVO_ForTestingPurposes(TestSetterGetter.class);
    ((ConcreteSetterGetter) cs).myBarcodeValue = "bob";
    // A value written straight into the base field comes back, which shows getBarcode was not
    // replaced by a generated getter.
    assertEquals("bob", cs.getBarcode());
  }

  /**
   * Public interface with base getters/setters
   * 
   */
  public interface BaseSetterGetterIntf {
    String getPK();
  }

  /**
   * Alternate abstract class extended for testing getters
   * 
   */
  public static abstract class ExtendedSetterGetterIntf implements BaseSetterGetterIntf {
    public abstract void initialize(PKClass bean);
  }

  /**
   * Simple test bean
   * 
   */
  public class PKClass {
    private String pK;

    /**
     * Getter
     * @return value
     */
    public String getPK() {
      return pK;
    }
  }

  /**
   * Verifies that getters/setter can be inherited from an extended class
   * @throws Exception on error
   */
  public void testSetterGetterFromExtendedInterface() throws Exception {
    ExtendedSetterGetterIntf esg = (ExtendedSetterGetterIntf) MagicVOBuilder.buildVO_ForTestingPurposes(ExtendedSetterGetterIntf.class);
    PKClass bean = new PKClass();
    // pK is private to PKClass and reachable here because both are nested in this class. PKClass
    // is a non-static inner class.
    bean.pK = "Bogus";
    esg.initialize(bean);
    // getPK is declared only on BaseSetterGetterIntf, and initialize still copies it.
    assertEquals("Bogus", esg.getPK());
  }

  /**
   * Abstract class with annotations, setters/getters
   * 
   */
  public static abstract class TestCallbackAnnotations {
    boolean preInitAnnotationCalled = false;
    boolean postInitAnnotationCalled = false;
    boolean preMergeAnnotationCalled = false;
    boolean postMergeAnnotationCalled = false;
    boolean preSetAnnoationCalled = false;

    boolean preInitCalled = false;
    boolean postInitCalled = false;
    boolean preMergeCalled = false;
    boolean postMergeCalled = false;
    boolean preSetCalled = false;

    public abstract void initialize(SimpleBean bean);

    public abstract void merge(SimpleBean bean);

    public abstract int getValue();

    public abstract void setValue(int value);

    protected SimpleBean preInitialize(SimpleBean bean) {
      preInitCalled = true;
      return bean;
    }

    @PreInitializeCallback
    protected void myPreInit(SimpleBean bean) {
      preInitAnnotationCalled = true;
    }

    protected void postInitialize(SimpleBean bean) {
      postInitCalled = true;
    }

    @PostInitializeCallback
    protected void myPostInit(SimpleBean bean) {
      postInitAnnotationCalled = true;
    }

    protected void preMerge(SimpleBean bean) {
      preMergeCalled = true;
    }

    @PreMergeCallback
    protected void myPreMerge(SimpleBean bean) {
      preMergeAnnotationCalled = true;
    }

    protected void postMerge(SimpleBean bean) {
      postMergeCalled = true;
    }

    @PostMergeCallback
    protected void myPostMerge(SimpleBean bean) {
      postMergeAnnotationCalled = true;
    }

    protected int preSetValue(int value) {
      preSetCalled = true;
      return value;
    }

    @PreSetCallback("value")
    protected int myPreSetValue(int value) {
      preSetAnnoationCalled = true;
      return value;
    }
  }

  /**
   * Verifies that method callbacks work
   * @throws Exception on error
   */
  public void testCallbackAnnotations() throws Exception {
    TestCallbackAnnotations vo = (TestCallbackAnnotations) MagicVOBuilder.buildVO_ForTestingPurposes(TestCallbackAnnotations.class);

    vo.initialize(new SimpleBean());
    // Conventionally named and annotated callbacks of the same kind both run.
    assertTrue("preInitialize should be called", vo.preInitCalled);
    assertTrue("annotated preInitialize should ALSO be called", vo.preInitAnnotationCalled);
    assertTrue("postInitialize should be called", vo.postInitCalled);
    assertTrue("annotated postInitialize should ALSO be called", vo.postInitAnnotationCalled);

    vo.setValue(5);
    assertTrue("preSet should have been called", vo.preSetCalled);
    assertTrue("annotated preSet should ALSO be called", vo.preSetAnnoationCalled);

    vo.merge(new SimpleBean());
    assertTrue("premerge should be called", vo.preMergeCalled);
    assertTrue("annotated premerge should ALSO be called", vo.preMergeAnnotationCalled);
    assertTrue("postmerge should be called", vo.postMergeCalled);
    assertTrue("annotated postmerge should ALSO be called", vo.postMergeAnnotationCalled);
  }

  /**
   * Simple test bean
   * 
   */
  public static class StringBufferBean {
    private StringBuffer firstNameBuffer;

    /**
     * Getter
     * @return value
     */
    public StringBuffer getFirstNameBuffer() {
      return firstNameBuffer;
    }

    /**
     * Setter
     * @param firstName to set
     */
    public void setFirstNameBuffer(StringBuffer firstName) {
      firstNameBuffer = firstName;
    }
  }

  /**
   * Simple test interface for testing transform
   * 
   */
  public interface StringToStringBufferVO {
    /**
     * The transformer sits on the getter, but it governs the whole firstName attribute: both
     * initialize and merge go through it.
     */
    @FieldTransformer(dataTransformer = StringToStringBufferTransformer.class, nameTransformer = SimpleNameTransformer.class)
    String getFirstName();

    void setFirstName(String firstName);

    void initialize(StringBufferBean bean);

    void merge(StringBufferBean bean);
  }

  /**
   * Simple string to string buffer transform
   * 
   */
  public static class StringToStringBufferTransformer implements DataTransformer<StringBuffer, String> {
    public String fromBackingBean(StringBuffer data) {
      // A null buffer on the bean makes this throw NullPointerException during initialize.
      return data.toString();
    }

    public StringBuffer toBackingBean(String data) {
      // new StringBuffer(null) throws NullPointerException, so merging a null firstName fails
      // here.
      return new StringBuffer(data);
    }
  }

  /**
   * Simple test transformer
   * 
   */
  public static class SimpleNameTransformer implements NameTransformer {
    private static final String SUFFIX = "Buffer";

    public String fromBackingBean(String beanFieldName) {
      // Drops the last six characters, the length of "Buffer", so "firstNameBuffer" becomes
      // "firstName". A name shorter than six characters makes substring throw
      // StringIndexOutOfBoundsException.
      return beanFieldName.substring(0, beanFieldName.length() - SUFFIX.length());
    }

    public String toBackingBean(String voFieldName) {
      // "firstName" becomes "firstNameBuffer", the bean property that initialize reads and merge
      // writes.
      return voFieldName + SUFFIX;
    }
  }

  /**
   * Validates that transformers work
   * @throws Exception on error
   */
  public void testFieldTransformer() throws Exception {
    StringBufferBean bean = new StringBufferBean();
    bean.setFirstNameBuffer(new StringBuffer("Dave"));

    StringToStringBufferVO vo = (StringToStringBufferVO) MagicVOBuilder.buildVO_ForTestingPurposes(StringToStringBufferVO.class);
    vo.initialize(bean);

    assertEquals("String buffer should have been transformed into a String", "Dave", vo.getFirstName());
    vo.setFirstName("Bob");
    vo.merge(bean);

    // "Bob" reaches the bean through toBackingBean, so the bean now holds a new StringBuffer.
    assertTrue("String should have been converted to a string buffer", "Bob".equals(bean.getFirstNameBuffer().toString()));
  }

  /**
   * Simle test interface
   * 
   */
  public interface ResetDirtyOnFieldIntf extends FullNameInterface {
    void resetFirstNameDirty(boolean dirty);
  }

  /**
   * Verifies that dirty flags can be reseted
   */
  public void testResetDirtyOnField() {
    ResetDirtyOnFieldIntf i = (ResetDirtyOnFieldIntf) MagicVOBuilder.buildVO_ForTestingPurposes(ResetDirtyOnFieldIntf.class);
    i.setFirstName("John");
    i.setLastName("Doe");

    assertTrue("First name dirty", i.isFirstNameDirty());
    assertTrue("Last name dirty", i.isLastNameDirty());
    i.resetFirstNameDirty(false);
    assertFalse("First name dirty", i.isFirstNameDirty());
    assertTrue("Last name dirty", i.isLastNameDirty());
  }

  /**
   * Simple test interface
   * 
   */
  public interface BaseCopyThisVO {
    BaseCopyThisVO copyThisVO();
  }

  /**
   * Simple test interface
   * 
   */
  public interface SuperCopyThisVO extends BaseCopyThisVO {
  }

  /**
   * Verifies that copyThisVO works on a sub interface
   * @throws Exception on error
   */
  public void testCopyThisVO_onSubClass() throws Exception {
    SuperCopyThisVO vo = (SuperCopyThisVO) MagicVOBuilder.buildVO_ForTestingPurposes(SuperCopyThisVO.class);
    BaseCopyThisVO c = vo.copyThisVO();
    // copyThisVO is declared on BaseCopyThisVO, but the copy must be the generated class for
    // SuperCopyThisVO.
    assertTrue("Should implement derrived interface", c instanceof SuperCopyThisVO);
  }

  /**
   * Verifies that primitive fields are initialized with the @*Initializer annotation.
   * @throws Exception on error
   */
  public void testPrimitiveFieldInitializers() throws Exception {
    TestPrimitiveInitialization tp = (TestPrimitiveInitialization) MagicVOBuilder.buildVO_ForTestingPurposes(TestPrimitiveInitialization.class);
    assertEquals("boolean", true, tp.isMyBoolean());
    // A Boolean getter with the is prefix still counts as the getter.
    assertEquals("Boolean", Boolean.TRUE, tp.isMyBooleanObject());
    assertEquals("getByte", (byte) 2, tp.getMyByte());
    assertEquals("getByteObject", Byte.valueOf((byte) 2), tp.getMyByteObject());
    assertEquals("getMyShort", (short) 3, tp.getMyShort());
    assertEquals("getMyShortObject", Short.valueOf((short) 3), tp.getMyShortObject());
    assertEquals("getInt", 4, tp.getMyInt());
    assertEquals("getIntObject", Integer.valueOf(4), tp.getMyIntObject());
    assertEquals("getLong", 5L, tp.getMyLong());
    assertEquals("getLongObject", Long.valueOf(5L), tp.getMyLongObject());
    assertEquals("getFloat", Float.valueOf(6.0f), Float.valueOf(tp.getMyFloat()));
    assertEquals("getFloatObject", Float.valueOf(6.0f), tp.getMyFloatObject());
    assertEquals("getDouble", Double.valueOf(7.0), Double.valueOf(tp.getMyDouble()));
    assertEquals("getDoubleObject", Double.valueOf(7.0), tp.getMyDoubleObject());
    assertEquals("getChar", 'A', tp.getMyChar());
    assertEquals("getCharObject", Character.valueOf('A'), tp.getMyCharObject());
    assertEquals("getString", "StringValue", tp.getMyString());
  }

  /**
   * Test interface
   * 
   */
  public interface TestPrimitiveInitialization {
    @BooleanFieldInitializer(true)
    boolean isMyBoolean();

    @BooleanFieldInitializer(true)
    Boolean isMyBooleanObject();

    @ByteFieldInitializer(2)
    byte getMyByte();

    @ByteFieldInitializer(2)
    Byte getMyByteObject();

    @ShortFieldInitializer(3)
    short getMyShort();

    @ShortFieldInitializer(3)
    Short getMyShortObject();

    @IntFieldInitializer(4)
    int getMyInt();

    @IntFieldInitializer(4)
    Integer getMyIntObject();

    @LongFieldInitializer(5)
    long getMyLong();

    @LongFieldInitializer(5)
    Long getMyLongObject();

    @FloatFieldInitializer(6.0f)
    float getMyFloat();

    @FloatFieldInitializer(6.0f)
    Float getMyFloatObject();

    @DoubleFieldInitializer(7.0)
    double getMyDouble();

    @DoubleFieldInitializer(7.0)
    Double getMyDoubleObject();

    @CharFieldInitializer('A')
    char getMyChar();

    @CharFieldInitializer('A')
    Character getMyCharObject();

    @StringFieldInitializer("StringValue")
    String getMyString();
  }

  /** test interfact */
  public interface TestCollectionTypeInitialization {
    @CollectionFieldInitializer(ArrayList.class)
    List getMyList();

    @CollectionFieldInitializer(HashSet.class)
    Set getMySet();
  }

  /**
   * Verifies that Lists/Set are auto-populated (only the correct type).
   * @throws Exception on error
   */
  public void testCollectionTypeInitialization() throws Exception {
    TestCollectionTypeInitialization cp = (TestCollectionTypeInitialization) MagicVOBuilder.buildVO_ForTestingPurposes(TestCollectionTypeInitialization.class);
    assertNotNull("field should have been initialized", cp.getMyList());
    // The VO holds the concrete type named in the annotation.
    assertTrue("Expected list", cp.getMyList() instanceof ArrayList);

    assertNotNull("field should have been initialized", cp.getMySet());
    assertTrue("Expected set", cp.getMySet() instanceof HashSet);
  }

  /**
   * Simple test interface
   * 
   */
  public interface TestDynamicInitialization {
    @DynamicFieldInitializer(DynamicInitializerImpl.class)
    String getMyDynamicValue();
  }

  /**
   * Simple test interface
   * 
   */
  public static class DynamicInitializerImpl implements DynamicInitializer {
    /**
     * Static and not final: both dynamic initializer tests write it before building.
     */
    private static String valueToInit = "bogus";

    public Object initialValue(Class typeToInitialize) {
      return valueToInit;
    }
  }

  /**
   * Verifies that you can dynamically lookup initial values.
   * @throws Exception on error
   */
  public void testDynamicInitializer() throws Exception {
    // valueToInit is shared with testDynamicFactoryInitializer, which leaves it at
    // "NoLongerBogus", so each test sets it before building.
    DynamicInitializerImpl.valueToInit = "bogus";
    TestDynamicInitialization cp = (TestDynamicInitialization) MagicVOBuilder.buildVO_ForTestingPurposes(TestDynamicInitialization.class);
    assertEquals("bogus", cp.getMyDynamicValue());

    // assert that this dynamic behavior does not introduce a reference error
    DynamicInitializerImpl.valueToInit = "NoLongerBogus";
    // The second VO must see the new value. This shows the initializer is asked at each
    // construction, and the value is not fixed into the generated class.
    TestDynamicInitialization cp2 = (TestDynamicInitialization) MagicVOBuilder.buildVO_ForTestingPurposes(TestDynamicInitialization.class);
    assertEquals("NoLongerBogus", cp2.getMyDynamicValue());
  }

  /**
   * Factory exposing a single shared initializer
   * 
   */
  public static final class DynamicFactory {
    /**
     * This is one shared instance. DynamicInitializerImpl reads the static valueToInit on every
     * call, so this single initializer still returns the current value.
     */
    private static final DynamicInitializer initializer = new DynamicInitializerImpl();

    /** gets the initializer  */
    public static DynamicInitializer getInitializer() {
      return initializer;
    }
  }

  /**
   * Simple test interface
   * 
   */
  public interface TestDynamicFactoryInitialization {
    @DynamicFactoryFieldInitializer(value = DynamicFactory.class)
    String getMyDynamicValue();
  }

  /**
   * Verifies that false positives do not occur due to factory style initializations. 
   * @throws Exception on error
   */
  public void testDynamicFactoryInitializer() throws Exception {
    DynamicInitializerImpl.valueToInit = "bogus";
    TestDynamicFactoryInitialization cp = (TestDynamicFactoryInitialization) MagicVOBuilder.buildVO_ForTestingPurposes(TestDynamicFactoryInitialization.class);
    assertEquals("bogus", cp.getMyDynamicValue());

    // assert that this dynamic behavior does not introduce a reference error
    DynamicInitializerImpl.valueToInit = "NoLongerBogus";
    TestDynamicFactoryInitialization cp2 = (TestDynamicFactoryInitialization) MagicVOBuilder.buildVO_ForTestingPurposes(TestDynamicFactoryInitialization.class);
    // The factory returns the same initializer object both times, so only a fresh call per
    // construction yields the new value.
    assertEquals("NoLongerBogus", cp2.getMyDynamicValue());
  }

  /** test interface */
  @SuppressWarnings("unchecked")
  public interface TestMapTypeInitialization {
    @MapFieldInitializer(HashMap.class)
    Map getMyMap();
  }

  /**
   * Verifies that Maps can be initialized.
   * @throws Exception on error
   */
  public void testMapTypeInitialization() throws Exception {
    TestMapTypeInitialization m = (TestMapTypeInitialization) MagicVOBuilder.buildVO_ForTestingPurposes(TestMapTypeInitialization.class);
    assertNotNull("field should have been initialized", m.getMyMap());
    assertTrue("Expected list", m.getMyMap() instanceof HashMap);
  }

  /**
   * Test interface
   * 
   */
  public interface TestDeclareAttributeAsGeneric {
    @MapFieldInitializer(HashMap.class)
    public Map<Long, String[]> getMyMap();

    public void setMyMap(Map<Long, String[]> myMap);
  }

  /**
   * Verifies that generic attribute types work.
   * @throws Exception on error
   */
  public void testDeclareAttributeAsGeneric() throws Exception {
    TestDeclareAttributeAsGeneric m = (TestDeclareAttributeAsGeneric) MagicVOBuilder.buildVO_ForTestingPurposes(TestDeclareAttributeAsGeneric.class);
    // The key autoboxes to Long. The map must already exist, or this throws NullPointerException.
    m.getMyMap().put(1L, new String[] { "x" });
  }

  /**
   * Verifies that the dirty policy declared on an abstract class that wraps an
   * interface applies to the fields of that interface.
   * 
   * @throws Exception on error
   */
  public void testAbstractClass_WrappingInterface_FieldLifeCycle() throws Exception {
    // The policy annotation is on the abstract class, yet it governs fields that come only from
    // TestInterface.
    TestWrapperVO voImpl = (TestWrapperVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestWrapperVO.class);

    assertFalse("defaults to false", voImpl.isIncludeInTopTen());
    assertFalse("dirty defaults to false", voImpl.isIncludeInTopTenDirty());
    voImpl.setIncludeInTopTen(false);
    assertFalse("defaults to false", voImpl.isIncludeInTopTen());
    assertFalse("field did not change", voImpl.isIncludeInTopTenDirty());
    voImpl.setIncludeInTopTen(true);
    assertTrue("field should change", voImpl.isIncludeInTopTen());
    assertTrue("field should be dirty", voImpl.isIncludeInTopTenDirty());
    // Going back to false is still a change from true, so the flag stays set even though the value
    // matches the original default.
    voImpl.setIncludeInTopTen(false);
    assertFalse("field should change again", voImpl.isIncludeInTopTen());
    assertTrue("field is still dirty", voImpl.isIncludeInTopTenDirty());

    // The reset changes only the flag and leaves the stored value as it is.
    voImpl.resetIncludeInTopTenDirty(false);
    assertFalse("field should remain unchanged", voImpl.isIncludeInTopTen());
    assertFalse("dirty flag should clear", voImpl.isIncludeInTopTenDirty());
    voImpl.resetIncludeInTopTenDirty(true);
    assertFalse("field should remain unchanged", voImpl.isIncludeInTopTen());
    assertTrue("dirty flag should set", voImpl.isIncludeInTopTenDirty());

    voImpl.setIncludeInTopTen(true);
    voImpl.resetIncludeInTopTenDirty(false);
    assertTrue("field should be set", voImpl.isIncludeInTopTen());
    assertFalse("dirty flag should be cleared", voImpl.isIncludeInTopTenDirty());
    voImpl.resetIncludeInTopTenDirty(true);
    assertTrue("field should remain set", voImpl.isIncludeInTopTen());
    assertTrue("dirty flag should be set", voImpl.isIncludeInTopTenDirty());
  }

  /**
   * test iterface
   * 
   */
  public interface TestInterface {
    boolean isIncludeInTopTen();

    void setIncludeInTopTen(boolean includeInTopTen);

    boolean isIncludeInTopTenDirty();

    void resetIncludeInTopTenDirty(boolean dirty);
  }

  /**
   * test VO
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldChange)
  public static abstract class TestWrapperVO implements TestInterface {
    // hooked up for dirty only on field change
  }

  /**
   * simple test interface
   * 
   */
  public interface TestDirtyAnnotationOnType_DEFAULT {
    @IntFieldInitializer(5)
    int getValue();

    void setValue(int value);

    boolean isValueDirty();
  }

  /**
   * simple test intf
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldSet)
  public interface TestDirtyAnnotationOnType_FIELDSET {
    @IntFieldInitializer(5)
    int getValue();

    void setValue(int value);

    boolean isValueDirty();
  }

  /**
   * simple test interface
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldChange)
  public interface TestDirtyAnnotationOnType_FIELDCHANGE {
    @IntFieldInitializer(5)
    int getValue();

    void setValue(int value);

    boolean isValueDirty();
  }

  /**
   * simple test interface
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldChange)
  public interface TestDirtyAnnotationOnMethod_FIELDSET {
    @IntFieldInitializer(5)
    int getValue();

    @DirtyPolicy(value = DirtyPolicyOption.DirtyOnFieldSet)
    void setValue(int value);

    boolean isValueDirty();
  }

  /**
   * simple test interface
   * 
   */
  @DirtyPolicy(DirtyPolicyOption.DirtyOnFieldSet)
  public interface TestDirtyAnnotationOnMethod_FIELDCHANGE {
    @IntFieldInitializer(5)
    int getValue();

    @DirtyPolicy(value = DirtyPolicyOption.DirtyOnFieldChange)
    void setValue(int value);

    boolean isValueDirty();
  }

  /**
   * Verifies that the type annotation on an interface works
   * with field set annotation
   */
  public void testDirtyAnnotationOnType() throws Exception {
    TestDirtyAnnotationOnType_DEFAULT def = (TestDirtyAnnotationOnType_DEFAULT) MagicVOBuilder
        .buildVO_ForTestingPurposes(TestDirtyAnnotationOnType_DEFAULT.class);
    // getValue starts at 5 from @IntFieldInitializer, so this writes back the same value. With no
    // policy annotation a set is enough to make the field dirty.
    def.setValue(def.getValue());
    assertTrue("Should default to dirty of field set", def.isValueDirty());

    // test is dirty on field set annotation
    TestDirtyAnnotationOnType_FIELDSET fieldSet = (TestDirtyAnnotationOnType_FIELDSET) MagicVOBuilder.buildVO_ForTestingPurposes(TestDirtyAnnotationOnType_FIELDSET.class);
    fieldSet.setValue(fieldSet.getValue());
    assertTrue("Should default to dirty of field set", fieldSet.isValueDirty());

    // test is dirty on field change annotation
    TestDirtyAnnotationOnType_FIELDCHANGE fieldChange = (TestDirtyAnnotationOnType_FIELDCHANGE) MagicVOBuilder.buildVO_ForTestingPurposes(TestDirtyAnnotationOnType_FIELDCHANGE.class);
    fieldChange.setValue(fieldChange.getValue());
    assertFalse("Did not change value... Should NOT be considered dirty", fieldChange.isValueDirty());
    fieldChange.setValue(fieldChange.getValue() + 1);
    assertTrue("Value changed -- should be considered dirty", fieldChange.isValueDirty());
  }

  /**
   * Verifies that the method annotation on an interface works
   * with field set annotation
   */
  public void testDirtyAnnotationOnMethod() throws Exception {
    // test is dirty on field set annotation
    TestDirtyAnnotationOnMethod_FIELDSET fieldSet = (TestDirtyAnnotationOnMethod_FIELDSET) MagicVOBuilder.buildVO_ForTestingPurposes(TestDirtyAnnotationOnMethod_FIELDSET.class);
    // The setter's DirtyOnFieldSet overrides the type's DirtyOnFieldChange, so writing back 5
    // still marks the field dirty.
    fieldSet.setValue(fieldSet.getValue());
    assertTrue("Should default to dirty of field set", fieldSet.isValueDirty());

    // test is dirty on field change annotation
    TestDirtyAnnotationOnMethod_FIELDCHANGE fieldChange = (TestDirtyAnnotationOnMethod_FIELDCHANGE) MagicVOBuilder.buildVO_ForTestingPurposes(TestDirtyAnnotationOnMethod_FIELDCHANGE.class);
    // The setter's DirtyOnFieldChange overrides the type's DirtyOnFieldSet, so writing back 5
    // leaves the field clean.
    fieldChange.setValue(fieldChange.getValue());
    assertFalse("Did not change value... Should NOT be considered dirty", fieldChange.isValueDirty());
    fieldChange.setValue(fieldChange.getValue() + 1);
    assertTrue("Value changed -- should be considered dirty", fieldChange.isValueDirty());

  }

  /**
   * simple interface
   * 
   */
  public interface TestMergeAnnotationOnType_DEFAULT {
    @IntFieldInitializer(5)
    int getValue();

    void setValue(int value);

    boolean isValueDirty();

    void merge(SimpleBean bean);
  }

  /**
   * simple interface
   * 
   */
  @MergePolicy(value = MergePolicyOption.OnDirty)
  public interface TestMergeAnnotationOnType_ON_DIRTY {
    @IntFieldInitializer(5)
    int getValue();

    void setValue(int value);

    boolean isValueDirty();

    void merge(SimpleBean bean);
  }

  /**
   * simple interface
   * 
   */
  @MergePolicy(value = MergePolicyOption.Always)
  public interface TestMergeAnnotationOnType_ALWAYS {
    @IntFieldInitializer(5)
    int getValue();

    void merge(SimpleBean bean);
  }

  /**
   * simple interface
   * 
   */
  @MergePolicy(value = MergePolicyOption.Always)
  public interface TestMergeAnnotationOnMethod_ON_DIRTY {
    @IntFieldInitializer(5)
    @MergePolicy(value = MergePolicyOption.OnDirty)
    int getValue();

    void setValue(int value);

    void merge(SimpleBean bean);
  }

  /**
   * simple interface
   * 
   */
  @MergePolicy(value = MergePolicyOption.OnDirty)
  public interface TestMergeAnnotationOnMethod_ALWAYS {
    @IntFieldInitializer(5)
    @MergePolicy(value = MergePolicyOption.Always)
    int getValue();

    void merge(SimpleBean bean);
  }

  /**
   * Verifies that merge annotations and merge work correctly.
   * @throws Exception on error
   */
  public void testMergeAnnotationOnType() throws Exception {
    // test default behavior
    SimpleBean bean = new SimpleBean();
    TestMergeAnnotationOnType_DEFAULT intf = (TestMergeAnnotationOnType_DEFAULT) MagicVOBuilder.buildVO_ForTestingPurposes(TestMergeAnnotationOnType_DEFAULT.class);
    intf.merge(bean);
    // The bean starts at 0 and the VO at 5 from its initializer. With no set the field is clean,
    // so merge leaves the bean at 0.
    assertTrue("Default does not merge if not dirty", intf.getValue() != bean.getValue());
    intf.setValue(100);
    intf.merge(bean);
    assertEquals("Default does merge when dirty", intf.getValue(), bean.getValue());

    // test onDirty behavior
    SimpleBean bean1 = new SimpleBean();
    TestMergeAnnotationOnType_ON_DIRTY intf1 = (TestMergeAnnotationOnType_ON_DIRTY) MagicVOBuilder.buildVO_ForTestingPurposes(TestMergeAnnotationOnType_ON_DIRTY.class);
    intf1.merge(bean1);
    assertTrue("On dirty does not merge if not dirty", intf1.getValue() != bean1.getValue());
    intf1.setValue(100);
    intf1.merge(bean1);
    assertEquals("on dirty does merge when dirty", intf1.getValue(), bean1.getValue());

    // test always behavior
    SimpleBean bean2 = new SimpleBean();
    TestMergeAnnotationOnType_ALWAYS intf2 = (TestMergeAnnotationOnType_ALWAYS) MagicVOBuilder.buildVO_ForTestingPurposes(TestMergeAnnotationOnType_ALWAYS.class);
    intf2.merge(bean2);
    // Always copies even a clean field, so the bean receives 5. This interface has no setter at
    // all.
    assertEquals("Always merges even if not dirty", intf2.getValue(), bean2.getValue());
  }

  /**
   * Verifies that merge annotations and merge work correctly.
   * @throws Exception on error
   */
  public void testMergeAnnotationOnMethod() throws Exception {

    // test OnDirty
    SimpleBean bean = new SimpleBean();
    TestMergeAnnotationOnMethod_ON_DIRTY intf = (TestMergeAnnotationOnMethod_ON_DIRTY) MagicVOBuilder
        .buildVO_ForTestingPurposes(TestMergeAnnotationOnMethod_ON_DIRTY.class);
    intf.merge(bean);
    // The getter's OnDirty overrides the type's Always, so the clean 5 is not copied and the bean
    // keeps 0.
    assertTrue("OnDirty does not merge if not dirty", intf.getValue() != bean.getValue());

    // test always behavior
    SimpleBean bean1 = new SimpleBean();
    TestMergeAnnotationOnMethod_ALWAYS intf1 = (TestMergeAnnotationOnMethod_ALWAYS) MagicVOBuilder.buildVO_ForTestingPurposes(TestMergeAnnotationOnMethod_ALWAYS.class);
    intf1.merge(bean1);
    // The getter's Always overrides the type's OnDirty, so 5 is copied although nothing was set.
    assertEquals("Always merges even if not dirty", intf1.getValue(), bean1.getValue());
  }

  /**
   * Simple test interface
   * 
   */
  public static abstract class PostCopyTest implements FullNameInterface {
    public abstract PostCopyTest copyThisVO();

    public PostCopyTest postCopyThisVO(PostCopyTest copiedVO) {
      // Both hooks act on the copy passed in.
      copiedVO.setFirstName("PostCopyInvoked");
      return copiedVO;
    }

    @PostCopyThisVOCallback
    public PostCopyTest randomName(PostCopyTest copiedVO) {
      copiedVO.setLastName("AnnotationInvoked");
      return copiedVO;
    }
  }

  /**
   * Verifies that postCopyThisVO is invoked.
   */
  public void testPostCopyThisVO() {
    PostCopyTest t = (PostCopyTest) MagicVOBuilder.buildVO_ForTestingPurposes(PostCopyTest.class);
    PostCopyTest copy = t.copyThisVO();
    // postCopyThisVO is found by its name and randomName by its annotation, and both must run.
    assertEquals("Post copy should have been invoked", "PostCopyInvoked", copy.getFirstName());
    assertEquals("Annotated Post copy should have been invoked", "AnnotationInvoked", copy.getLastName());
  }

  /**
   * Test interface
   * 
   */
  private interface TestSimpleGenerateVO {
    int getValue();

    void setValue(int value);

    boolean isValueDirty();

    void initialize(SimpleBean bean);

    void merge(SimpleBean bean);
  }

  /**
   * Test interface
   * 
   */
  private interface TestVOBuiltVO {
    int getValue();

    void setValue(int value);

    boolean isValueDirty();

    void initialize(SimpleBean bean);

    void merge(SimpleBean bean);
  }

  /**
   * Verifies that the vo cache is build.
   * @throws Exception on error
   */
  public void testIsVOBuilt() throws Exception {

    // Clearing first makes this assertion independent of earlier tests. TestVOBuiltVO is used
    // nowhere else, so after the build the class can only have come from this call.
    MagicVOBuilder.TESTONLY_clearCache();
    assertFalse("Class has not been built yet", MagicVOBuilder.isClassBuilt(TestVOBuiltVO.class));

    TestVOBuiltVO vo = (TestVOBuiltVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestVOBuiltVO.class);
    assertNotNull("Didn't build the vo", vo);

    assertTrue("Class has been built", MagicVOBuilder.isClassBuilt(TestVOBuiltVO.class));
  }

  /**
   * Test interface
   * 
   */
  private interface TestVORequestedVO {
    int getValue();

    void setValue(int value);

    boolean isValueDirty();

    void initialize(SimpleBean bean);

    void merge(SimpleBean bean);
  }

  /**
   * Verifies that the vo requested cache is built
   * @throws Exception on error
   */
  public void testHasVOBeenRequested() throws Exception {

    MagicVOBuilder.TESTONLY_clearCache();
    // The requested-class cache is separate from the built-class cache and has its own clear.
    MagicVOBuilder.TESTONLY_clearRequestedClassesCache();
    assertFalse("Class has not been built yet", MagicVOBuilder.isClassBuilt(TestVORequestedVO.class));
    assertFalse("Class has not been built yet", MagicVOBuilder.isClassRequestedForBuild(TestVORequestedVO.class));

    TestVORequestedVO vo = (TestVORequestedVO) MagicVOBuilder.buildVO_ForTestingPurposes(TestVORequestedVO.class);
    assertNotNull("Didn't build the vo", vo);

    assertTrue("Class has been built", MagicVOBuilder.isClassBuilt(TestVORequestedVO.class));
    assertTrue("Class should have shown as requested", MagicVOBuilder.isClassRequestedForBuild(TestVORequestedVO.class));
  }

  /** 
   * main that enables logging
   * @param args command line args 
   */
  public static void main(String[] args) {
    // enable debug logging for the builder
    BasicConfigurator.configure();
    // This sets DEBUG on the builder's logger only. BasicConfigurator first adds a console
    // appender to the root logger, so the output gets printed.
    Logger.getLogger(MagicVOBuilder.class).setLevel(Level.DEBUG);
    String[] testCaseName = { MagicVOBuilderTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }
  
  /**
   * Test interface
   * 
   */
  private interface TestNotSoSimpleGenerateVO {
    String getStr();

    void setStr(String str);

    boolean getBool();

    void setBool(boolean bool);

    Long getAbc();

    void setAbc(Long abc);

    int getValue();

    void setValue(int value);

    boolean isValueDirty();

    void initialize(NotSoSimpleBean bean);

    void merge(NotSoSimpleBean bean);
  }

  /**
   * Empty test interface
   * 
   */
  public interface BogusInterface {
  }
  
  /**
   * Simple suite runner for JUnit
   * @return Test
   */
  public static Test suite() {
    // to do a ONE-OFF test (during development) instantiate a new test
    // suite and only peform the desired tests
    TestSuite test = null;
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    newSuite.addTestSuite(MagicVOBuilderTest.class);

    // The suite already holds every test of this class. Without the
    // test_type system property all of them run. With the property set,
    // getSpecificTestMethods replaces the suite.
    if (testType != null || newSuite.countTestCases() < 1) { // otherwise
                                                             // run the test
                                                             // specified by the
                                                             // command line
                                                             // parameter
      newSuite = getSpecificTestMethods(MagicVOBuilderTest.class); // omitting
      // all else
    }
    test = newSuite;
    return test;
  }
}
