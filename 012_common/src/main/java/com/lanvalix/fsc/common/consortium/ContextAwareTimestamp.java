/*
 * Holds a java.sql.Timestamp per district context, with a default that may be null. validateType
 * is overridden as empty, so a null default passes the base constructor. cloneDefaultValueIfNeeded
 * gives each context its own copy of the default.
 */
package com.lanvalix.fsc.common.consortium;

import java.sql.Timestamp;

/**
 * Provides access methods for a context aware Timestamp.
 *
 * <P>
 * Only one instance of this class is allowed for each context.
 */
public class ContextAwareTimestamp extends ContextAwareObject<Timestamp>
{
    //
    // Constructors
    //
    public ContextAwareTimestamp()
    {
        super(null);
    }

    public ContextAwareTimestamp(Timestamp timestamp)
    {
        super(timestamp);
    }

    public ContextAwareTimestamp(Timestamp timestamp, boolean allowsNullContext)
    {
        super(timestamp, allowsNullContext);
    }

    //
    // Methods
    //
    protected void validateType(Object value) {}
    /**
     * Copies the default by its millisecond time, so a caller that mutates a returned Timestamp
     * cannot change the shared DEFAULT_VALUE. A null default stays null.
     */
    protected Timestamp cloneDefaultValueIfNeeded()
    {
        Timestamp result = null;
        if (DEFAULT_VALUE != null)
        {
            result = new Timestamp(DEFAULT_VALUE.getTime());
        }
        return result;
    }

    public Timestamp getTimestamp()      {return getContextValue();}

    public void setTimestamp(Timestamp timestamp) {setContextValue(timestamp);}

    /**
     * Returns 0 when no Timestamp is stored, for example with the no-argument constructor's null
     * default.
     */
    public long getTime() {return getTimestamp() == null ? 0 : getTimestamp().getTime();}

    /**
     * Always stores a new Timestamp, so no earlier returned object is changed.
     */
    public void setTime(long time) {setTimestamp(new Timestamp(time));}


    public Timestamp getTimestamp(DistrictContext ctx) {return getContextValue(ctx);}

    public void setTimestamp(Timestamp timestamp, DistrictContext ctx)
    {
        setContextValue(timestamp, ctx);
    }

    public long getTime(DistrictContext ctx) {return getTimestamp(ctx) == null ? 0 : getTimestamp(ctx).getTime();}

    public void setTime(long time, DistrictContext ctx) {setTimestamp(new Timestamp(time), ctx);}
}
