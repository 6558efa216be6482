package com.lanvalix.fsc.common;

/**
 * A MappedConstants object relates integer or string values to public static string or int fields in a class. For example,
 * given the following class:
 *
 * <pre>
 *  public class Options {
 *      public static final int OPTION_UNKNOWN = 0;
 *      public static final int OPTION_YES = 1;
 *      public static final int OPTION_NO = 2;
 *      public static final int OPTION_MAYBE = 3;
 *  }
 * </pre>
 *
 * A MappedConstants object would be able to relate integer value 1 with string value OPTION_YES, 2 with OPTION_NO, and so
 * forth. Likewise it can relate string value OPTION_YES with the static int value 1. Conversions are made based on the string
 * representation and the string represented value of the static ints and strings of the class.
 *
 * @see com.lanvalix.fsc.commons.reflection.MappedConstants
 */
public class MappedConstants extends com.lanvalix.fsc.commons.reflection.MappedConstants {
    /**
     * Creates a MappedConstants object that defines no relationships.
     */
    public MappedConstants() {
        // A null class is passed up, so the object starts with no constant relationships to
        // convert between.
        this(null);
    }

    /**
     * Creates a MappedConstants object that will relate String constants with integer values and related integers with string
     * values for value objects in the specified constantsClass.
     *
     * @param constantsClass
     *        The class where the constants are defined.
     */
    public MappedConstants(Class constantsClass) {
        // All mapping between names and values is built by the inherited constructor from the
        // public static int and String fields of constantsClass.
        super(constantsClass);
    }

}
