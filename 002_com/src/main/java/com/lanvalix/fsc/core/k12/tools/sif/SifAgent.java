package com.lanvalix.fsc.core.k12.tools.sif;

/**
 * The SIF agent of a deployment.
 */
public interface SifAgent {
}
