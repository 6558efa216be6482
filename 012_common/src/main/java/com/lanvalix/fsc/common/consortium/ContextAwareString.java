package com.lanvalix.fsc.common.consortium;

/**
 * Provides access methods for a context aware String.
 *
 * <P>
 * Only one instance of this class is allowed for each context.
 */
public class ContextAwareString extends ContextAwareObject<String>
{
    //
    // Constructors
    //
    public ContextAwareString()
    {
        // The empty string is the shared starting value for all contexts.
        super("");
    }

    public ContextAwareString(String value)
    {
        // value must not be null; new String throws NullPointerException on null.
        super(new String(value));
    }

    //
    // Methods
    //
    public String getString() {return getContextValue();}

    public void setString(String value) {setContextValue(value);}


    public String getString(DistrictContext ctx) {return getContextValue(ctx);}

    public void setString(String value, DistrictContext ctx)
    {
        setContextValue(value, ctx);
    }
}
