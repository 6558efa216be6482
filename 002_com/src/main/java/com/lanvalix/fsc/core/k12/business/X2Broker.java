package com.lanvalix.fsc.core.k12.business;

/**
 * The persistence broker that the host hands to its tools.
 */
public interface X2Broker {
}
