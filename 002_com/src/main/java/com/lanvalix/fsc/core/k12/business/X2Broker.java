package com.lanvalix.fsc.core.k12.business;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

/**
 * The persistence broker that the host hands to its tools and business classes.
 */
public interface X2Broker {

    /**
     * Gets a bean by its OID.
     *
     * @param <T> bean type
     * @param beanClass Class
     * @param oid String
     * @return T, or null if there is no such bean
     */
    <T extends X2BaseBean> T getBeanByOid(Class<T> beanClass, String oid);
}
