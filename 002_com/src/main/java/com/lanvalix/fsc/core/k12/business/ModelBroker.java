package com.lanvalix.fsc.core.k12.business;

/**
 * A broker bound to the model of one deployment.
 */
public abstract class ModelBroker implements X2Broker {
}
