/*
 * Character limits for a home link's URL and its description.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class HomeLinkSpecs 
{
    public final static int HOME_LINK_URL_LENGTH_MAX = 1024;
    public final static int HOME_LINK_DESCRIPTION_MAX = 256;
}
