package com.lanvalix.fsc.core.k12.beans;

/**
 * Base of the host's beans: each bean is known by its OID.
 */
public abstract class X2BaseBean {

    private String m_oid;

    /**
     * Instantiates a new bean without an OID.
     */
    protected X2BaseBean() {
        super();
    }

    /**
     * Instantiates a new bean.
     *
     * @param oid String
     */
    protected X2BaseBean(String oid) {
        m_oid = oid;
    }

    /**
     * Gets the OID.
     *
     * @return String
     */
    public String getOid() {
        return m_oid;
    }
}
