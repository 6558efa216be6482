package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Base of the entities. Each instance remembers the district context it was loaded or created
 * in (the Hibernate listeners bind it through DestinyHibernateHelper), and may carry a primary
 * key chosen by its creator instead of one from the sequence.
 */
@MappedSuperclass
public abstract class ConsortiumEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @Transient
    private transient String contextName;

    @Transient
    private transient boolean preUpdateInvoking;

    @Transient
    private Object manuallyAssignedPrimaryKey;

    /** @return the primary key of this entity, null before it is first written. */
    public abstract Serializable getPK();

    /** @return the primary key, as getPK gives it. */
    public Object getPrimaryKey() {
        return getPK();
    }

    public String getContextName() {
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public boolean isPreUpdateInvoking() {
        return preUpdateInvoking;
    }

    public void setPreUpdateInvoking(boolean preUpdateInvoking) {
        this.preUpdateInvoking = preUpdateInvoking;
    }

    /** @return the key the id generator hands out for this entity instead of the sequence's next. */
    public Object getManuallyAssignedPrimarykey() {
        return manuallyAssignedPrimaryKey;
    }

    public void setManuallyAssignedPrimaryKey(Object manuallyAssignedPrimaryKey) {
        this.manuallyAssignedPrimaryKey = manuallyAssignedPrimaryKey;
    }

    /** @return the current time, as the entities stamp their created and updated columns. */
    protected Timestamp getNow() {
        return TimestampHelper.getNow();
    }
}
