package com.lanvalix.fsc.core.k12.tools;

/**
 * The queue that runs tool jobs, local or remote.
 */
public interface ToolQueue {
}
