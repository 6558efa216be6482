/*
 * Stores an int per district context on top of ContextAwareObject, boxing values into Integer on
 * write and unboxing on read. Each operation comes in a form that takes the context from
 * UserContext.getMyThreadUserContext() and a form taking an explicit DistrictContext.
 */
package com.lanvalix.fsc.common.consortium;

/**
 * Provides access methods for a context aware integer.
 *
 * <P>
 * Only one instance of this class is allowed for each context.
 */
public class ContextAwareInteger extends ContextAwareObject<Integer>
{
    //
    // Constructors
    //
    public ContextAwareInteger()
    {
        // A context that was never written reads as 0.
        super(new Integer(0));
    }

    public ContextAwareInteger(int value)
    {
        super(new Integer(value));
    }

    //
    // Methods
    //
    public int increment()
    {
        // Reads, adds one, stores a new Integer and reads back, so the stored value is returned: 5
        // becomes 6, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        setContextValue(new Integer(getContextValue().intValue() + 1));
        return getContextValue().intValue();
    }

    public int decrement()
    {
        setContextValue(new Integer(getContextValue().intValue() - 1));
        return getContextValue().intValue();
    }


    public int intValue() {return getContextValue().intValue();}
    public int getValue()     {return getContextValue().intValue();}

    public void setValue(int value) {setContextValue(new Integer(value));}


    /**
     * Same steps as the no-argument form, but every read and write uses ctx, so a null ctx follows
     * ContextAwareObject's null-context rule.
     */
    public int increment(DistrictContext ctx)
    {
        setContextValue(new Integer(getContextValue(ctx).intValue() + 1), ctx);
        return getContextValue(ctx).intValue();
    }

    public int decrement(DistrictContext ctx)
    {
        setContextValue(new Integer(getContextValue(ctx).intValue() - 1), ctx);
        return getContextValue(ctx).intValue();
    }


    public int intValue(DistrictContext ctx) {return getContextValue(ctx).intValue();}
    public int getValue(DistrictContext ctx)     {return getContextValue(ctx).intValue();}

    public void setValue(int value, DistrictContext ctx)
    {
        setContextValue(new Integer(value), ctx);
    }
}
