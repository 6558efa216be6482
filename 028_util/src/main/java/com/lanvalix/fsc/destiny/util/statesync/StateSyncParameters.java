package com.lanvalix.fsc.destiny.util.statesync;

import java.io.Serializable;

/**
 * Base of the parameters that travel with a state synchronization event.
 */
public class StateSyncParameters implements Serializable {

    private static final long serialVersionUID = 1L;
}
