/*
 * Marshals one argument of a call into XML bytes, and turns XML responses back into objects, using
 * JAXB marshallers or unmarshallers that are borrowed from a ResourcePool and returned after each
 * use. One of configureForMarshall or configureForUnmarshall must run first. It sets the bound
 * class, the mode and a StAX factory, and then builds the pool, which calls back into create to
 * fill itself. Array types are written as a wrapper element around one fragment per item, and read
 * back element by element into a typed array. When a system property is set, unmarshalling first
 * buffers the whole response so that failing input can be written to a temp file.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.MarshalledValue;
import com.lanvalix.fsc.ws.client.ResourcePool;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support XML marshalling and unmarshalling using JAXB.
 */
public class XMLMarshaller implements MarshallerInterface, UnmarshallerInterface, ResourcePool.Provider<Object>
{

   /**
    * Used only to log a failed dump write, at debug level.
    */
   private static final Logger logger = LoggerFactory.getLogger(XMLMarshaller.class);


   /** Controls initial number of JAXBMarshallers in the pool.  Based on {@link com.lanvalix.fsc.ws.client.ClientConfiguration} */
   public static final String PROPERTY_POOL_INITIAL_SIZE = "poolInitialSize";


   /** Controls the number of JAXBMarshallers added when the pool grows.  Based on {@link com.lanvalix.fsc.ws.client.ClientConfiguration} */
   public static final String PROPERTY_POOL_GROW_SIZE = "poolGrowSize";

   /**
    * JAXB property key for the output encoding; marshall sets it for each call and restores it
    * afterwards.
    */
   private static final String JAXB_PROPERTY_CHARACTER_ENCODING = "jaxb.encoding";

   /**
    * JAXB property key that stops the marshaller from writing its own XML declaration.
    */
   private static final String JAXB_FRAGMENT = "jaxb.fragment";


   /**
    * Specifies the name of the root element of the XML document.  Only
    * used when marshalling arrays.  A generic name, <code>collection</code>, is used
    * if root element is not specified in the configuration under the prefix <code>marshall</code>.
    * Ignored during unmarshalling.
    */
   public static final String PROPERTY_XML_ELEMENT_COLLECTION_WRAPPER = "PROPERTY_XML_ELEMENT_COLLECTION_WRAPPER";

   /**
    * Fallback wrapper element name, passed to the configuration lookup in configure.
    */
   private static final String DEFAULT_XML_ELEMENT_COLLECTION_WRAPPER = "collection";

   /**
    * Created in configure and filled through create, so it holds only marshallers or only
    * unmarshallers, depending on the mode at that time.
    */
   private ResourcePool<Object> pool = null;

   /**
    * Media type handed to each MarshalledValue that marshall builds.
    */
   private MediaType mediaType = null;

   private Class<?> classToBind = null;

   /** index of the parameter in the array to be marshalled */
   private int paramIndex = -1;

   /**
    * Set once by destroy and reported by isDestroyed.
    */
   private boolean destroyed = false;

   /**
    * Chooses what create builds; it must be set before configure builds the pool.
    */
   private boolean marshalling = false;

   private ClientConfiguration config = null;

   /**
    * Cached from classToBind in configure, so both directions can branch on it without reflection
    * on each call.
    */
   private boolean classToBindIsArray = false;

   /**
    * Name of the wrapper element that marshall writes around array items.
    */
   private String collectionRootNodeName = null;


   /**
    * Set only by configureForUnmarshall; unmarshall needs it.
    */
   private XMLInputFactory inputFactory = null;


   /**
    * Set only by configureForMarshall; marshall needs it.
    */
   private XMLOutputFactory outputFactory = null;

   /**
    * Set if XML unmarshaller will dump invalid XML to file system.
    */
   public static final String DUMP_ON_UNMARSHALL_ERROR = XMLMarshaller.class.getName() + ".DumpOnUnmarshallError";

   /**
    * Boolean.getBoolean is true only when the named system property equals "true", ignoring case,
    * and it is read once, when the instance is built.
    */
   private final boolean dumpOnUnmarshallError = Boolean.getBoolean(DUMP_ON_UNMARSHALL_ERROR);

   /**
    * Create a dump file of the unmarshall.
    *
    * @param buffer content
    * @return path of the dump file, or null if it could not be written
    */
   protected String dumpUnMarshallFailure(byte[] buffer)
   {
      // Stays null when the temp file cannot be created or written.
      String result = null;
      try {
         // Creates the file in the JVM's default temp directory with a unique name, for example
         // WSUnmarshall123.dump.
         File file = File.createTempFile("WSUnmarshall", ".dump");
         // The path is taken before writing, so it is reset below if the write fails.
         result = file.getCanonicalPath();
         OutputStream os = new FileOutputStream(file);
         try {
            os.write(buffer);
         }
         finally
         {
            // Closes the stream even when the write throws.
            os.close();
         }
      }
      catch (IOException e)
      {
         logger.debug("Fail write unmarshall dump file", e);
         // Clears the path so the caller does not report a partial or missing file.
         result = null;
      }
      return result;
   }

   private boolean isDumpOnUnMarshallErrorEnabled()
   {
      return dumpOnUnmarshallError;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.MarshallerInterface#configureForMarshall(com.lanvalix.fsc.ws.client.ClientConfiguration, java.lang.Class, int, javax.ws.rs.core.MediaType)
    */
   @Override
   public void configureForMarshall(ClientConfiguration config, Class<?> classToBind, int paramIndex, MediaType mediaType) throws WebServiceException
   {
      // These fields must be set before configure, which reads classToBind and config and builds a
      // pool whose create checks the mode flag.
      this.classToBind = classToBind;
      this.mediaType = mediaType;
      this.marshalling = true;
      this.paramIndex = paramIndex;
      this.config = config;
      // A fresh output factory is made for each configured instance; marshall creates one writer
      // per call from it.
      this.outputFactory = XMLOutputFactory.newInstance();

      configure();
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface#configureForUnmarshall(com.lanvalix.fsc.ws.client.ClientConfiguration, java.lang.reflect.Type, java.lang.Class, javax.ws.rs.core.MediaType)
    */
   @Override
   public void configureForUnmarshall(ClientConfiguration config, Type declaredType, Class<?> classToBind, MediaType responseMediaType) throws WebServiceException
   {
      this.classToBind = classToBind;
      this.mediaType = responseMediaType;
      this.marshalling = false;
      this.config = config;
      this.inputFactory = XMLInputFactory.newInstance();
      // External entities are not fetched, and the resolver below answers any entity lookup with
      // an empty stream, so such references expand to nothing.
      this.inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      this.inputFactory.setXMLResolver(new XMLResolver() {
         @Override
         public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace)
         {
            return new ByteArrayInputStream(new byte[0]);
         }
      });

      configure();
   }


   private void configure() {

      // This must run after classToBind is assigned, and before any marshall or unmarshall.
      this.classToBindIsArray = this.classToBind.isArray();

      // Passing this as the provider makes the pool call create to build its first 10 items
      // (default) and each growth step of 5 (default).
      pool = new ResourcePool<Object>(this, getConfiguredPoolInitialSize(config), getConfiguredPoolGrowthSize(config));

      // The default is passed first, as in the pool-size lookups, and the key is read under the
      // "marshall" prefix.
      this.collectionRootNodeName = config.getProperty(DEFAULT_XML_ELEMENT_COLLECTION_WRAPPER, new String[] { "marshall", PROPERTY_XML_ELEMENT_COLLECTION_WRAPPER, });
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.ResourcePool.Provider#create(int)
    */
   @Override
   public Object [] create(int count) throws WebServiceException
   {
      // One JAXBContext is built for each call, and all count objects made in that call share it.
      Object [] elements = new Object[count];

      try
      {
         // Binding a Foo[] class here is accepted by JAXB, which binds the component type.
         JAXBContext context = JAXBContext.newInstance(classToBind);

         for(int i = 0; i < count; i++)
         {
            // Every element has the same kind, marshaller or unmarshaller, so callers can cast
            // what they check out.
            elements[i] = (marshalling ? context.createMarshaller() : context.createUnmarshaller());
         }
      }
      catch(Exception ex)
      {
         // Any JAXB failure is reported as a configuration failure for the bound class.
         throw new WebServiceException(WebServiceException.Reason.CONFIGURE_MARSHALLER_FAILED, "Failed to create a marshaller for class " + classToBind.toString(), ex);
      }

      return elements;

   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface#unmarshall(java.io.InputStream, long, javax.ws.rs.core.MediaType, java.lang.String)
    */
   @Override
   public  Object unmarshall(InputStream document, long documentLength, MediaType mediaType, String charSet) throws Throwable
   {

      // Stays null when the document is null or its length is 0, and no parsing happens then.
      Object result = null;
      Unmarshaller u = null;
      InputStream dumpStream = null;
      byte[] dumpBuffer = null;

      try
      {
         // A length of -1 is not 0, so a document of unknown length is still parsed.
         if( document != null && documentLength != 0)
         {

            if (isDumpOnUnMarshallErrorEnabled())
            {
               // The whole body is buffered so the same bytes can be dumped if parsing fails
               // later.
               dumpBuffer = WebServiceUtils.readStream(config, document, -1);
               dumpStream = new ByteArrayInputStream(dumpBuffer);
            }

            // Checked out only after buffering, so a failed read never holds a pool entry.
            u = (Unmarshaller)pool.checkout();
            // Parses the buffer when one was made, and the raw stream otherwise.
            XMLStreamReader reader = inputFactory.createXMLStreamReader( dumpStream != null ? dumpStream : document);
            try
            {

               if (classToBindIsArray) {

                  List<Object> results = new ArrayList<Object>();

                  // Read the root collection node name,
                  reader.nextTag();
                  String rootNodeName = reader.getLocalName();

                  // skip past root collection element.
                  reader.nextTag();


                  // Unmarshals sibling elements until the reader is on an element named like the
                  // root, which is its closing tag. For example, with
                  // <collection><a/><a/></collection> two items are read, and the loop stops on
                  // </collection>.
                  while ( !rootNodeName.equals(reader.getLocalName()) && reader.hasNext()) {
                     results.add(u.unmarshal(reader));
                     // Skips whitespace text between items so the next test sees the next element
                     // or the closing root.
                     while (reader.isWhiteSpace()) {
                        reader.next();
                     }
                  }

                  // The zero-length array gives toArray the component type, so a Foo[] binding
                  // returns a Foo[] and not an Object[].
                  result = results.toArray((Object[])Array.newInstance(classToBind.getComponentType(), 0));

               } else {
                  result = u.unmarshal(reader);
               }
            }
            finally
            {
               reader.close();
            }
         }
      }
      catch (Exception ex)
      {
         // Any parse or JAXB error becomes one message that names the bound class.
         String message = "Failed to unmarshall document to class " + classToBind.getName() + " from media type " + "text/xml";
         if (dumpBuffer != null)
         {
            // The dump is tried only when buffering was enabled, and a failed write just leaves
            // the file name out of the message.
            String fileName = dumpUnMarshallFailure( dumpBuffer);
            if (fileName != null)
               message  += " -- Dump file created: " + fileName;
         }

         throw new WebServiceException(WebServiceException.Reason.UNMARSHALLING_FAILED, message, ex);
      }
      finally
      {
         // The input streams are closed and the unmarshaller goes back to the pool whether parsing
         // succeeded or failed.
         WebServiceUtils.closeNoThrow(document);
         WebServiceUtils.closeNoThrow(dumpStream);

         pool.checkin(u);
      }


      return result;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.MarshallerInterface#marshall(java.lang.String, java.lang.Object[])
    */
   @Override
   public MarshalledValue marshall(String suggestedCharacterEncoding, Object ... params)
   {
      MarshalledValue value = null;

      // configureForMarshall must have set paramIndex; it picks which call argument is the body.
      Object obj = params[paramIndex];

      try
      {
         Marshaller m = null;
         ByteArrayOutputStream bos = new ByteArrayOutputStream();

         String prevEncoding = null;
         try
         {


            // A null argument borrows nothing and gives a null MarshalledValue.
            if(obj != null) {
               m = (Marshaller)pool.checkout();

               // A null suggestion falls back to the configured client encoding, which is also
               // used for the writer and the declaration.
               if (suggestedCharacterEncoding == null)
                  suggestedCharacterEncoding = this.config.getCharacterEncoding();

               // Remember the marshaller's encoding so it can be restored before the marshaller
               // goes back to the pool.
               prevEncoding = (String)m.getProperty(JAXB_PROPERTY_CHARACTER_ENCODING);
               m.setProperty(JAXB_PROPERTY_CHARACTER_ENCODING, suggestedCharacterEncoding);
               // Fragment mode is left on for the pooled marshaller; only the encoding is restored
               // afterwards.
               m.setProperty(JAXB_FRAGMENT, Boolean.TRUE);

               XMLStreamWriter writer = outputFactory.createXMLStreamWriter(bos, suggestedCharacterEncoding);

               try
               {
                  // The XML declaration is written here, so the marshaller only writes fragments.
                  writer.writeStartDocument(suggestedCharacterEncoding, "1.0");

                  if (classToBindIsArray) {
                     // write the collection root node.
                     writer.writeStartElement(this.collectionRootNodeName);

                     // Array.getLength and Array.get also handle arrays of primitives, which are
                     // boxed per item.
                     int size = Array.getLength(obj);

                     for (int i = 0; i < size; i++) {
                        // Each item is written as its own root-annotated fragment inside the
                        // wrapper element.
                        m.marshal(Array.get(obj, i), writer);
                     }

                     // Ending the document also closes the still-open wrapper element.
                     writer.writeEndDocument();

                  } else {
                     m.marshal(obj, writer);
                  }
               }
               finally
               {
                  // Flushing before close makes sure the buffered XML reaches bos before its bytes
                  // are taken.
                  writer.flush();
                  writer.close();
               }

               // The encoding is read back from the marshaller, and at this point it is the
               // encoding set above.
               value = new MarshalledValue(this.mediaType, bos.toByteArray(), (String)m.getProperty(JAXB_PROPERTY_CHARACTER_ENCODING) );
            }
         }
         finally
         {
            // The old encoding is restored only when it was non-null, before the marshaller
            // returns to the pool.
            if(prevEncoding != null)
            {
               m.setProperty(JAXB_PROPERTY_CHARACTER_ENCODING, prevEncoding);
            }
            pool.checkin(m);
         }
      }
      catch(Exception ex)
      {
         // Every failure, including pool checkout, is wrapped with the runtime type of the
         // argument, or "null".
         throw new WebServiceException(
               WebServiceException.Reason.MARSHALLING_FAILED,
               "Failed to create XML document from object of type " + (obj != null ? obj.getClass().getName() : "null"),
               ex);
      }

      return value;

   }

   /**
    * @see com.lanvalix.fsc.ws.client.plugin.MarshallerInterface#supportsMediaType(javax.ws.rs.core.MediaType)
    */
   @Override
   public boolean supportsMediaType(MediaType mediaType)
   {
      return supports(mediaType);
   }

   /**
    * @see com.lanvalix.fsc.ws.client.plugin.MarshallerInterface#supportsJavaType(java.lang.Class, java.lang.annotation.Annotation[])
    */
   @Override
   public boolean supportsJavaType(Class<?> javaType, Annotation [] annotations) {

      // Arrays are judged by their component type, so Foo[][] recurses twice down to Foo, and
      // int[] ends at int, which fails the annotation test.
      if(javaType.isArray()) {
         // If we are trying to marshall an array, type is only supported if the array is of supported type.
         return supportsJavaType(javaType.getComponentType(), annotations);
      }

      // if the javaType does not have the XmlRootElement annotation or if the
      // parameter is annotated using annotations supported by the
      // WebServiceClient then immediately return false;
      if((javaType.getAnnotation(XmlRootElement.class) == null)
            || (WebServiceUtils.isParamAnnotated(annotations))) {

         return false;
      }

      return true;

   }

   /**
    * Return true if mediaType is supported by class.
    */
   public static boolean supports(MediaType mediaType)
   {
      // For example, text/xml, application/xml and application/vnd.acme+xml match, while
      // application/json and null do not.
      return (
            MediaType.TEXT_XML_TYPE.equals(mediaType) ||
            MediaType.APPLICATION_XML_TYPE.equals(mediaType) ||
            isVendorXML(mediaType)
      );
   }

   private static boolean isVendorXML(MediaType mediaType)
   {
      boolean result = false;

      if( (mediaType != null) &&
          ("application".equalsIgnoreCase(mediaType.getType())) )
      {
         String subType = mediaType.getSubtype();
         // The vnd. prefix and the +xml suffix are matched case-sensitively, while the top-level
         // type is matched ignoring case.
         result = ((subType != null) && (subType.startsWith("vnd."))) && (subType.endsWith("+xml") );
      }

      return result;
   }


   /**
    * @see com.lanvalix.fsc.ws.client.plugin.MarshallerInterface#destroy()
    */
   @Override
   public void destroy()
   {
      // The flag is set even when the instance was never configured and the pool is still null.
      this.destroyed = true;
      if(pool != null) {
         pool.destroy();
      }
   }

   @Override
   public boolean isDestroyed()
   {
      return destroyed;
   }

   /**
    * Each of these pool getters returns 0 until a configure method has built the pool.
    */
   public int getInitialPoolSize() {
      int result = 0;
      if (pool != null)
         result = pool.getInitialSize();

      return result;
   }

   public int getGrowPoolSize() {
      int result = 0;
      if (pool != null)
         result = pool.getGrowSize();

      return result;

   }

   public int getCurrentPoolSize() {
      int result = 0;
      if (pool != null)
         result = pool.getSize();

      return result;

   }


   public Class<?> getClassToBind()
   {
      return classToBind;
   }


   /**
    * Reads marshall/poolInitialSize, defaulting to 10.
    */
   static int getConfiguredPoolInitialSize(ClientConfiguration config)
   {
      return config.getProperty(10, new String[]{"marshall", PROPERTY_POOL_INITIAL_SIZE});
   }

   /**
    * Reads marshall/poolGrowSize, defaulting to 5.
    */
   static int getConfiguredPoolGrowthSize(ClientConfiguration config)
   {
      return config.getProperty(5, new String[]{"marshall", PROPERTY_POOL_GROW_SIZE});
   }

}
