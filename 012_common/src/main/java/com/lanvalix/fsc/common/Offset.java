/*
 * Empty subclass making the commons Offset type available in this package.
 */
package com.lanvalix.fsc.common;

public class Offset extends com.lanvalix.fsc.commons.util.Offset
{

}
