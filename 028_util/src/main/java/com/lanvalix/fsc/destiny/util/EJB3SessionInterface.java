package com.lanvalix.fsc.destiny.util;

/**
 * Common super interface of the session beans' remote and local interfaces.
 */
public interface EJB3SessionInterface {
}
