package com.lanvalix.fsc.dap.client.service.fssadmin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation to set the max content length on the endpoint/service layer
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MaxContentLength {

    /**
     *  @return The max size in bytes the server shall accept before rejecting a request (it will respond with HTTP 413)
     * and returning a hint to the client.
     */
    long value();
}
