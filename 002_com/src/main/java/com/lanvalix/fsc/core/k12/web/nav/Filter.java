package com.lanvalix.fsc.core.k12.web.nav;

/**
 * A filter of a list of beans.
 */
public class Filter {
}
