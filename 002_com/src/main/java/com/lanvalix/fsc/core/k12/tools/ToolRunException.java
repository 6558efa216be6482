package com.lanvalix.fsc.core.k12.tools;

import com.zennevo.utils.X2BaseException;

/**
 * Thrown when a tool cannot be built or run.
 */
public class ToolRunException extends X2BaseException {
}
