/*
 * Empty subclass making the commons ReflectionHelper available in this package.
 */
package com.lanvalix.fsc.common;

public class ReflectionHelper extends com.lanvalix.fsc.commons.reflection.ReflectionHelper
{

}
