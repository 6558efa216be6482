package com.lanvalix.fsc.test;

/**
 * The management interface of the server's Destiny:service=DebuggingService.
 */
public interface DebuggingServiceMBean
{
    ServerRemoteTestResult runTest(String className, byte[] classBytes, String testType) throws Exception;
}
