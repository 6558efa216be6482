package com.lanvalix.fsc.core.k12.business.dictionary;

/**
 * The data dictionary of a deployment.
 */
public class DataDictionary {
}
