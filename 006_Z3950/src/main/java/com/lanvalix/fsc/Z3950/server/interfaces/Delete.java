/*
 * Empty interface that declares no methods, so implementing it adds no obligations.
 */
package com.lanvalix.fsc.Z3950.server.interfaces;

public interface Delete {
}
