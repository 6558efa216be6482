package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.InvocationTrackerInterface;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use to provide instances of marshallers to perform the marshalling of Java
 * objects into a stream.
 */
public class MarshallerProvider extends AbstractMarshallProvider<MarshallerInterface>
{
    //
    // Static variables
    //
    private static Logger                   logger                          = LoggerFactory.getLogger(MarshallerProvider.class);

    /**
     * A configured or annotated class name equal to this one, in any letter case, is treated as no
     * custom class, so the default candidates are used instead.
     */
    public static final String              OLD_MARSHALLER_CLASS_NAME       = "com.lanvalix.fsc.ws.client.impl.DefaultMarshaller";
    public static final String              CATEGORY                        = "marshall";
    public static final String              PROPERTY_CLASS_NAME             = "className";
    public static final String              PROPERTY_SELECTED_MEDIA_TYPE    = "selectedMediaType";

    /**
     * Construct a MarshallerProvider.
     * 
     * @param config
     *            The ClientConfiguration.
     */
    public MarshallerProvider(ClientConfiguration config)
    {
        super(config);
    }
    
    /**
     * Create a configured Marshaller capable of marshalling the first
     * parameter of the method that is not a query or form parameter.
     * 
     * @param config
     *            The configuration details.
     * @param canonicalPath
     *            The canoncial path for which the Marshaller is being created.
     * @param method
     *            The method being invoked, which will be called with the given
     *            value.
     * @param mediaType
     *            The media type.
     * 
     * @return A configured Marshaller, or null when there is nothing to
     *         marshall.
     * 
     * @throws WebServiceException
     *             When the Marshaller fails to be configured.
     */
    @Override
    protected MarshallerInterface construct(ClientConfiguration config, String canonicalPath, Method method, MediaType mediaType)
            throws WebServiceException
    {
        // The class name is resolved in this order: method annotation, then class annotation, then
        // the category-wide setting, then the per-path setting. Each lookup receives the result of
        // the one before it.
        String                  className   = null;
        MarshallerInterface    marshaller  = null;

        //Is there a Marshaller annotation on the method or its class?
        if (method != null)
        {
            // An annotation on the method takes precedence over one on its declaring class.
            Marshaller ann = method.getAnnotation(Marshaller.class);

            if (ann == null)
            {
                ann = method.getDeclaringClass().getAnnotation(Marshaller.class);
            }

            if (ann != null)
            {
                className = ann.value();
            }
        }

        //Marshaller class declared at the configuration level
        className = config.getProperty(className, new String[]
        { CATEGORY, PROPERTY_CLASS_NAME });

        //Marshaller class declared for the canonical path overrides the general one
        className = config.getProperty(className, new String[]
        { CATEGORY, canonicalPath, PROPERTY_CLASS_NAME });

        // Clearing the name here sends the call down the default-candidate branch below.
        if (OLD_MARSHALLER_CLASS_NAME.equalsIgnoreCase(className))
        {
            className = null;
        }
        
        if(method != null)
        {
            // The loop leaves candidateParam at the first parameter without a request-parameter
            // annotation. If every parameter is annotated, it ends equal to paramTypes.length.
            int candidateParam = 0;
            Class<?>[] paramTypes = method.getParameterTypes();

            Annotation[][] paramAnnotations = method.getParameterAnnotations();
            
            for (candidateParam = 0; candidateParam < paramTypes.length; candidateParam++)
            {
                //Grab the annotations for current param
                Annotation[]  annotations = paramAnnotations[candidateParam];

                //A param that is not annotated as a request parameter
                //is the candidate for the marshaller
                if(!WebServiceUtils.isParamAnnotated(annotations))
                {
                    break;
                }
            }
            
            // With a null method, or when every parameter is a query or form parameter, there is
            // no body and null is returned without error.
            if(candidateParam < paramTypes.length)
            {
                //Start: Load the marshaller
                if (className != null)
                {
                    marshaller = loadCustomMarshaller(config, canonicalPath, method, candidateParam, paramTypes[candidateParam], paramAnnotations[candidateParam], className);
                }
                else
                {
                    marshaller = loadDefaultMarshaller(config, canonicalPath, method, candidateParam, paramTypes[candidateParam], paramAnnotations[candidateParam]);
                }
                //End: Load the marshaller

                if (marshaller == null)
                {
                    // A null marshaller counts as a failure only when a body parameter exists to
                    // marshall.
                    throw new WebServiceException(WebServiceException.Reason.CONFIGURE_MARSHALLER_FAILED, "Could not create a compatible marshaller for method " + method);
                }
            }
        }

        return marshaller;
    }
    


    /**
     * Load the Marshaller specified by the className property.
     * 
     * @param config
     *            The ClientConfiguration object.
     * @param canonicalPath
     *            The canonical path.
     * @param method
     *            The method.
     * @param paramIndex
     *            The index of the parameter to marshall.
     * @param paramType
     *            The Java type of the parameter.
     * @param paramAnnotations
     *            The parameter Annotations
     * @param className
     *            The class name for the marshaller.
     * @return The Marshaller
     */
    private MarshallerInterface loadCustomMarshaller(ClientConfiguration config, String canonicalPath, Method method, int paramIndex, Class<?> paramType, Annotation[] paramAnnotations, String className)
    {
        MarshallerInterface marshaller = null;

        try
        {
            // Uses the context class loader so that application classes can be found. Passing true
            // runs the class's static initialisers.
            Class<?> marshallerClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            marshaller = loadMarshallerCandidate(config, canonicalPath, method, paramIndex, paramType, paramAnnotations, new Class<?>[] { marshallerClass });
        }
        catch (Exception ex)
        {
            // Any failure while resolving the class, such as ClassNotFoundException, is wrapped.
            // Candidate failures are already caught inside loadMarshallerCandidate, which returns
            // null instead.
            throw new WebServiceException(WebServiceException.Reason.CONFIGURE_MARSHALLER_FAILED, "Failed to create a marshaller for method " + method, ex);
        }

        return marshaller;
    }

    /**
     * Load the default Marshaller based on the class and media type.
     * 
     * @param config
     *            The ClientConfiguration object.
     * @param canonicalPath
     *            The canonical path.
     * @param method
     *            The method.
     * @param paramIndex
     *            The index of the parameter to marshall.
     * @param paramType
     *            The Java type of the parameter.
     * @param paramAnnotations
     *            The parameter Annotations
     * @return The Marshaller
     */
    private MarshallerInterface loadDefaultMarshaller(ClientConfiguration config, String canonicalPath, Method method, int paramIndex, Class<?> paramType, Annotation[] paramAnnotations)
    {
        // Tries each built-in candidate in array order for each supported media type.
        return loadMarshallerCandidate(config, canonicalPath, method, paramIndex, paramType, paramAnnotations, MARSHALLERS);
    }

    /**
     * Helper function to load a marshaller specified by the marshaller
     * parameter. This is useful whether the class is specified or default
     * marshallers are being used.
     * 
     * @param config
     *            The configuration.
     * @param canonicalPath
     *            The canonical path.
     * @param method
     *            The method.
     * @param paramIndex
     *            The index of the parameter to marshall.
     * @param paramType
     *            The class of the Java value.
     * @param paramAnnotations
     *            The parameter Annotations
     * @param marshallerCandidates
     *            The candidates
     * 
     * @return A marshaller
     */
    private MarshallerInterface loadMarshallerCandidate(ClientConfiguration config, String canonicalPath, Method method, int paramIndex, Class<?> paramType, Annotation[] paramAnnotations, Class<?>[] marshallerCandidates)
    {
        //Start: Get media types that the remote machine supports
        Set<MediaType> supportedMediaTypes = getSupportedMediaTypes(config, canonicalPath, method);
        //End: Get media types that the remote machine supports

        for (MediaType mediaType : supportedMediaTypes)
        {
            // Media types form the outer loop, so the first media type any candidate accepts wins,
            // even over a candidate listed earlier in the array.
            for (Class<?> marshallerClass : marshallerCandidates)
            {
                try
                {
                    // A fresh instance is created for every media type and candidate pair, so the
                    // class needs an accessible no-argument constructor. Instances that do not
                    // match are discarded.
                    MarshallerInterface marshaller = (MarshallerInterface) marshallerClass.newInstance();

                    //Does the marshaller support the media type and java type?
                    if (marshaller.supportsMediaType(mediaType) && marshaller.supportsJavaType(paramType, paramAnnotations))
                    {
                        // Configuration happens before the interceptor and tracker are notified,
                        // so both receive a marshaller that is ready to use.
                        marshaller.configureForMarshall(config, paramType, paramIndex, mediaType);

                        //Notify the interceptor and tracker of the configured marshaller
                        ClientInterceptorInterface clientInterface = WebServiceThreadLocal.get().getClientInterceptor();
                        if(clientInterface != null)
                        {
                            clientInterface.notifyMarshallerConfigured(canonicalPath, method, marshaller);
                        }
                        
                        InvocationTrackerInterface tracker          = WebServiceThreadLocal.get().getInvocationTracker();
                        if(tracker != null)
                        {
                            tracker.notifyMarshallerConfigured(canonicalPath, method, marshaller);
                        }

                        return marshaller;
                    }

                }
                catch (Exception ex)
                {
                    // A candidate that fails to instantiate or configure is logged and skipped,
                    // and the loops continue with the next pair.
                    logger.error("Failed to instanciate unmarshaller " + marshallerClass, ex);
                }
            }
        }


        // Reached when no media type and candidate pair matched or succeeded.
        return null;
    }

    /**
     * Identify the set of supported media types for the method.
     * 
     * @param config
     *            The configuration.
     * @param canonicalPath
     *            The canoncial path to the service.
     * @param method
     *            The method being invoked.
     * @return The set of acceptable media types.
     */
    static Set<MediaType> getSupportedMediaTypes(ClientConfiguration config, String canonicalPath, Method method)
    {
        // A method-level @Consumes overrides a class-level one. With no annotation, or a null
        // method, the only supported type is text/xml.
        Set<MediaType> result = null;

        //Get supported media types of the call from the method or its class
        Consumes ann = null;
        if (method != null)
        {
            ann = method.getAnnotation(Consumes.class);
            if (ann == null)
            {
                ann = method.getDeclaringClass().getAnnotation(Consumes.class);
            }
        }

        if (ann != null)
        {
            //The selected accept media type is used to disambiguate the annotated media types
            MediaType acceptMediaType = WebServiceUtils.getAcceptMediaType(config, canonicalPath);
            result = WebServiceUtils.getMediaTypesFromAnnotationValue(acceptMediaType, ann.value());
        }
        else
        {
            //Default to text/xml
            result = new HashSet<MediaType>();
            result.add(MediaType.TEXT_XML_TYPE);
        }

        return result;
    }
}
