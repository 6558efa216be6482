package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Wrapper;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Embedded;
import org.mockito.Mockito;

/**
 * The REST web app as the server runs it: RESTEasy's servlet in a servlet container (an embedded
 * Tomcat on 127.0.0.1), with the session beans that the resources look up through EJBFactory bound
 * in a JNDI context of this JVM.
 */
public class RestWebApp {

    private static final Map<String, Object> beans = new HashMap<String, Object>();
    private static final Map<String, String> parameters = new HashMap<String, String>();

    private final Embedded tomcat = new Embedded();
    private final int port;

    /** Hands out the beans bound with {@link RestWebApp#bind}. */
    public static class BeanContextFactory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) throws javax.naming.NamingException {
            Context context = Mockito.mock(Context.class);
            Mockito.when(context.lookup(Mockito.anyString())).thenAnswer(invocation -> {
                String name = invocation.getArgument(0);
                Object bean = beans.get(name);
                if (bean == null) {
                    throw new NameNotFoundException(name);
                }
                return bean;
            });
            return context;
        }
    }

    /** Binds an object (an EntityManager ...) under a JNDI name. */
    public static void bindName(String name, Object object) {
        beans.put(name, object);
    }

    /** Sets a context parameter (as the server's web.xml does) of the web app that starts next. */
    public static void parameter(String name, String value) {
        parameters.put(name, value);
    }

    /** Binds a session bean where EJBFactory looks it up. */
    public static void bind(Class<?> beanClass, Object bean) {
        beans.put(EJBFactory.lookupJNDIName(beanClass), bean);
        Properties props = new Properties();
        props.put(Context.INITIAL_CONTEXT_FACTORY, BeanContextFactory.class.getName());
        EJBHelperBase.setAppServerProperties(props);
    }

    /**
     * @param resources the resource classes, comma separated
     * @param providers the provider classes, comma separated
     */
    public RestWebApp(File baseDir, String resources, String providers) throws Exception {
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();

        File docBase = new File(baseDir, "webapp");
        docBase.mkdirs();
        tomcat.setCatalinaHome(baseDir.getAbsolutePath());
        tomcat.setCatalinaBase(baseDir.getAbsolutePath());
        Engine engine = tomcat.createEngine();
        engine.setDefaultHost("localhost");
        Host host = tomcat.createHost("localhost", baseDir.getAbsolutePath());
        engine.addChild(host);
        StandardContext context = (StandardContext) tomcat.createContext("", docBase.getAbsolutePath());
        context.setParentClassLoader(RestWebApp.class.getClassLoader());
        context.addParameter("resteasy.resources", resources);
        context.addParameter("resteasy.providers", providers);
        context.addParameter("resteasy.servlet.mapping.prefix", "/rest");
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            context.addParameter(parameter.getKey(), parameter.getValue());
        }
        context.addApplicationListener("org.jboss.resteasy.plugins.server.servlet.ResteasyBootstrap");
        Wrapper servlet = context.createWrapper();
        servlet.setName("Resteasy");
        servlet.setServletClass("org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher");
        servlet.setLoadOnStartup(1);
        context.addChild(servlet);
        context.addServletMapping("/rest/*", "Resteasy");
        host.addChild(context);
        tomcat.addEngine(engine);
        tomcat.addConnector(tomcat.createConnector("127.0.0.1", port, false));
        tomcat.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + "/rest" + path;
    }

    public void stop() throws Exception {
        tomcat.stop();
        beans.clear();
        parameters.clear();
        EJBHelperBase.setAppServerProperties(null);
    }
}
