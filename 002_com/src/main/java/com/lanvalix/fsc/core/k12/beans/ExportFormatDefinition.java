package com.lanvalix.fsc.core.k12.beans;

/**
 * The definition of a state export format.
 */
public class ExportFormatDefinition extends X2BaseBean {
}
