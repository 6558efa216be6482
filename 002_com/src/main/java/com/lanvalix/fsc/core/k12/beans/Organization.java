package com.lanvalix.fsc.core.k12.beans;

/**
 * An organization (district or school) of the host.
 */
public class Organization extends X2BaseBean {
}
