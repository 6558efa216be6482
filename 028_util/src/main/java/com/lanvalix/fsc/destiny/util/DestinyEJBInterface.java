package com.lanvalix.fsc.destiny.util;

import javax.ejb.EJBContext;

/**
 * A bean that hands out the context the container gave it.
 */
public interface DestinyEJBInterface {

    EJBContext getEJBContext();
}
