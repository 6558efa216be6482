/*
 * Stores a long per district context on top of ContextAwareObject, boxing values into Long on
 * write and unboxing on read. Each operation comes in a form that takes the context from
 * UserContext.getMyThreadUserContext() and a form taking an explicit DistrictContext.
 */
package com.lanvalix.fsc.common.consortium;

/**
 * Provides access methods for a context aware long.
 *
 * <P>
 * Only one instance of this class is allowed for each context.
 */
public class ContextAwareLong extends ContextAwareObject<Long>
{
    //
    // Constructors
    //
    public ContextAwareLong()
    {
        // A context that was never written reads as 0.
        super(new Long(0));
    }

    public ContextAwareLong(long value)
    {
        super(new Long(value));
    }

    //
    // Methods
    //
    public long increment()
    {
        // Reads, adds one, stores a new Long and reads back, so the stored value is returned: 7
        // becomes 8, and Long.MAX_VALUE wraps to Long.MIN_VALUE.
        setContextValue(new Long(getContextValue().longValue() + 1));
        return getContextValue().longValue();
    }

    public long decrement()
    {
        setContextValue(new Long(getContextValue().longValue() - 1));
        return getContextValue().longValue();
    }


    public long longValue() {return getContextValue().longValue();}
    public long getValue()     {return getContextValue().longValue();}

    public void setValue(long value) {setContextValue(new Long(value));}


    /**
     * Same steps as the no-argument form, but every read and write uses ctx, so a null ctx follows
     * ContextAwareObject's null-context rule.
     */
    public long increment(DistrictContext ctx)
    {
        setContextValue(new Long(getContextValue(ctx).longValue() + 1), ctx);
        return getContextValue(ctx).longValue();
    }

    public long decrement(DistrictContext ctx)
    {
        setContextValue(new Long(getContextValue(ctx).longValue() - 1), ctx);
        return getContextValue(ctx).longValue();
    }


    public long longValue(DistrictContext ctx) {return getContextValue(ctx).longValue();}
    public long getValue(DistrictContext ctx)     {return getContextValue(ctx).longValue();}

    public void setValue(long value, DistrictContext ctx)
    {
        setContextValue(new Long(value), ctx);
    }
}
