package com.lanvalix.fsc.core.k12.tools.sif;

import java.io.Serializable;

/**
 * Broadcast to reset the SIF agents.
 */
public class SifResetEvent implements Serializable {
}
