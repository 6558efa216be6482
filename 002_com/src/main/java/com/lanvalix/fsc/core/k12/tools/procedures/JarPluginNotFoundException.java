package com.lanvalix.fsc.core.k12.tools.procedures;

import com.zennevo.utils.X2BaseException;

/**
 * Thrown when a requested jar plug-in does not exist.
 */
public class JarPluginNotFoundException extends X2BaseException {
}
