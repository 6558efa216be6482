package com.lanvalix.fsc.common;

/**
 * Routines related to XML
 *
 *
 */
public class XML extends com.lanvalix.fsc.commons.util.XML
{
}
