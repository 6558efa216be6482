package com.lanvalix.fsc.jbosshelper.cache;

/**
 * Defines the accepted scope values for configuring a cached region.
 */
public final class CacheScope 
{
  
	/** 
   * Cache entries are keyed by the current user's context.
	 */
  public static final String DISTRICT = "DISTRICT";

  /** 
   * Cache entries are keyed by the default district context, so they are shared by all contexts.
   */
  public static final String APPLICATION = "APPLICATION";
}
