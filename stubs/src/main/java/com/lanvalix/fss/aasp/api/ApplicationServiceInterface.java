package com.lanvalix.fss.aasp.api;

/**
 * Stand-in for the AASP client library, which no registry serves: the AASP server's application
 * (registration) service. No caller of this build asks it anything; tests install their own.
 */
public interface ApplicationServiceInterface {
}
