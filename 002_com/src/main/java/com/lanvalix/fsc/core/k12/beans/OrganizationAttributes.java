package com.lanvalix.fsc.core.k12.beans;

/**
 * The settings of an organization.
 */
public class OrganizationAttributes extends X2BaseBean {
}
