package com.lanvalix.fsc.common.concurrent;

import java.util.Properties;

/**
 * Properties that many threads read and write at once. java.util.Properties keeps its entries in
 * a ConcurrentHashMap, so reads take no lock.
 */
public class ConcurrentProperties extends Properties
{
    private static final long serialVersionUID = 1L;
}
