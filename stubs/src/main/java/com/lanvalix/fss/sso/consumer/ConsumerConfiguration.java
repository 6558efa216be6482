package com.lanvalix.fss.sso.consumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves: the
 * sign-in settings of one district context ("authentication.strategies", and per strategy
 * "&lt;name&gt;.implementation.class", "aasp.server.host", "aasp.server.port" ...). They are read once per context,
 * from the Properties or the class-path resource that the first caller hands in, until a reload is forced. A
 * context without settings of its own has those registered under {@value #EVERY_CONTEXT}.
 */
public class ConsumerConfiguration {

    /** The name under which the settings of every district context are registered */
    private static final String EVERY_CONTEXT = "<destiny-context-name>";

    private static final Map<String, ConsumerConfiguration> INSTANCES = new HashMap<String, ConsumerConfiguration>();
    private static final Set<String> RELOAD = new HashSet<String>();

    private final Properties properties = new Properties();

    private ConsumerConfiguration(Object[] sources) {
        for (Object source : sources) {
            if (source instanceof Properties) {
                properties.putAll((Properties) source);
            } else if (source instanceof String) {
                InputStream in = ConsumerConfiguration.class.getResourceAsStream((String) source);
                if (in != null) {
                    try {
                        try {
                            properties.load(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException("Can't read " + source, e);
                    }
                }
            }
        }
    }

    /**
     * @param contextName the district context
     * @param sources Properties or class-path resource names to read the settings from, the first time (or
     *            after {@link #forceReloadOfProperties}); without them, a context that has none of its own
     *            gets those of every context
     */
    public static synchronized ConsumerConfiguration getInstance(String contextName, Object[] sources) {
        ConsumerConfiguration configuration = INSTANCES.get(contextName);
        if (configuration == null && sources.length == 0 && INSTANCES.containsKey(EVERY_CONTEXT)) {
            return INSTANCES.get(EVERY_CONTEXT);
        }
        if (configuration == null || (RELOAD.contains(contextName) && sources.length > 0)) {
            configuration = new ConsumerConfiguration(sources);
            INSTANCES.put(contextName, configuration);
            RELOAD.remove(contextName);
        }
        return configuration;
    }

    /** The next {@link #getInstance} of the context that hands in settings reads them again. */
    public static synchronized void forceReloadOfProperties(String contextName, boolean reload) {
        if (reload) {
            RELOAD.add(contextName);
        } else {
            RELOAD.remove(contextName);
        }
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
