/*
 * Implemented by objects that keep separate data for each enabled district context.
 */
package com.lanvalix.fsc.common.consortium;

public interface ContextSingleton
{
    public SingletonContextData createDefaultSingletonContextData(DistrictContext districtContext);
    public boolean isEnabled(DistrictContext districtContext);
}
