package com.lanvalix.fsc.core.k12.beans;

/**
 * A table of the data dictionary.
 */
public class DataTable extends X2BaseBean {
}
