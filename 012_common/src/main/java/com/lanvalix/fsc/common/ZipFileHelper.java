/*
 * Exposes the commons zip file helper under this package, adding no behaviour.
 */
package com.lanvalix.fsc.common;

public class ZipFileHelper extends com.lanvalix.fsc.commons.io.file.ZipFileHelper
{

}
