package com.lanvalix.fsc.core.k12.business;

/**
 * An error found while validating a bean.
 */
public class ValidationError {
}
