package com.lanvalix.fsc.core.k12.business;

/**
 * A property path of the data model.
 */
public class ModelProperty {
}
