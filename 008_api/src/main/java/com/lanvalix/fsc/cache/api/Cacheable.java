/*
 * Lets an object report its own cache identifier as a string.
 */
package com.lanvalix.fsc.cache.api;

public interface Cacheable
{
    String getCacheId();
}
