package com.lanvalix.fsc.common;

/**
 * UUID class in this package; all behaviour comes from the commons UUID.
 */
public class UUID extends com.lanvalix.fsc.commons.util.UUID
{
}
