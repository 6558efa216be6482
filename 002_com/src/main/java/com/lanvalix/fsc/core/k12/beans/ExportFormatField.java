package com.lanvalix.fsc.core.k12.beans;

/**
 * One field of a state export format definition.
 */
public class ExportFormatField extends X2BaseBean {
}
