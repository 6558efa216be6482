package com.lanvalix.fsc.common.consortium;

/**
 * Provides access methods for a context aware boolean.
 *
 * <P>
 * Only one instance of this class is allowed for each context.
 */
public class ContextAwareBoolean extends ContextAwareObject<Boolean>
{
    //
    // Constructors
    //
    public ContextAwareBoolean(boolean value)
    {
        // Boolean passes the allowed-type check, and this one immutable instance is the starting
        // value for every context.
        super(new Boolean(value));
    }

    //
    // Methods
    //
    public boolean booleanValue() {return getContextValue().booleanValue();}
    public boolean getValue()     {return getContextValue().booleanValue();}

    public void setValue(boolean value) {setContextValue(new Boolean(value));}


    /**
     * These overloads read or write the given context instead of the calling thread's one.
     */
    public boolean booleanValue(DistrictContext ctx) {return getContextValue(ctx).booleanValue();}
    public boolean getValue(DistrictContext ctx)     {return getContextValue(ctx).booleanValue();}

    public void setValue(boolean value, DistrictContext ctx)
    {
        setContextValue(new Boolean(value), ctx);
    }
}
