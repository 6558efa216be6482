package com.lanvalix.fsc.jbosshelper.agent.test;

import java.lang.instrument.Instrumentation;

import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * Gives tests the Instrumentation of the running JVM, as if the agent had been started with
 * -javaagent: the JVM attaches an agent to itself on first use.
 */
public class InstrumentationFactory
{
    public static synchronized Instrumentation getInstrumentation()
    {
        return ByteBuddyAgent.install();
    }
}
