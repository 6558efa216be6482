package com.lanvalix.fsc.core.k12.business;

/**
 * The preferences of an organization.
 */
public class PreferenceSet {
}
