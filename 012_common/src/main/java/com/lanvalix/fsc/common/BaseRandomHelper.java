package com.lanvalix.fsc.common;

/**
 * Helper class; all behaviour comes from the commons MiscHelper.
 */
public class BaseRandomHelper extends com.lanvalix.fsc.commons.util.MiscHelper {

}
