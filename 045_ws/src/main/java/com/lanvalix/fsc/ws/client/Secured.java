package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Secured
{
    /**
     * The identity name to use for the request authentication.  The
     * identity must be known by the called endpoint.
     */
    String identity();

    /**
     * The SSLModes to restrict the SSL cipher suites which may be used when
     * encrypting this client request.  Defaults to an empty array; therefore
     * no restrictions will be made
     */
    SSLMode[] restrictSSL () default {};

    /**
     * Parameter names whose values are to be removed from the outgoing URI 
     * and instead encrypted as part of the "secure_package" URI parameter.  
     * If multiple values exist per the parameter name, <b>all</b> values will
     * be encrypted.
     * 
     * This field should be used to prevent sending sensitive data over the 
     * network in plain text.
     */
    String[] encryptParams () default {};
}
