package com.lanvalix.fsc.ws.client;

import javax.ws.rs.core.MultivaluedHashMap;

/**
 * The multi-valued map that requests, responses and the server-side filters fill: a key keeps its
 * values in the order they were added.
 */
public class MultiValuedMapImpl<K, V> extends MultivaluedHashMap<K, V>
{
    private static final long serialVersionUID = 1L;
}
