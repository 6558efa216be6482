/*
 * Defines four integer grouping codes, 0 through 3: no grouping, by site, by zone, and by zone and
 * site together.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class PickListSpecs {
    public static final int GROUP_BY_DONT_GROUP     = 0;
    public static final int GROUP_BY_SITE           = 1;
    public static final int GROUP_BY_ZONE           = 2;
    public static final int GROUP_BY_ZONE_AND_SITE  = 3;

}
