package com.lanvalix.fsc.core.k12.web.nav;

import com.zennevo.utils.X2BaseException;

/**
 * Thrown when a filter cannot be applied.
 */
public class FilterException extends X2BaseException {
}
