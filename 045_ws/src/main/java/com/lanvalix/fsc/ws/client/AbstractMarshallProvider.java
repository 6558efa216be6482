/*
 * Keeps one shared component instance for each combination of canonical path, method return type
 * and media type. The instance is built lazily through the subclass's construct method on first
 * request and reused afterward. All access to the instance map locks on the map itself, so the
 * lookup and creation in get happen as one step and two threads asking for the same key receive
 * the same instance. destroy tears down every stored instance by calling its own destroy, then
 * marks the provider destroyed.
 */
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.BinaryMarshaller;
import com.lanvalix.fsc.ws.client.impl.JSONMarshaller;
import com.lanvalix.fsc.ws.client.impl.TextMarshaller;
import com.lanvalix.fsc.ws.client.impl.XMLMarshaller;
import com.lanvalix.fsc.ws.client.plugin.WebServiceComponent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

/** 
 *  Framework class that manages and provides re-use of Marshall and Unmarshall instances.    
 *   
 */
public abstract class AbstractMarshallProvider<T extends WebServiceComponent>
{
    public static Class<?>[] MARSHALLERS =
    {
        XMLMarshaller.class,
        JSONMarshaller.class,
        TextMarshaller.class,
        BinaryMarshaller.class
    };

    /**
     * Keyed by the string built in get, or by whatever key set passes in; every read and write
     * synchronizes on this map.
     */
    private Map<String, T> instances = new HashMap<String, T>();
    private ClientConfiguration config = null;
    private boolean destroyed = false;

    public AbstractMarshallProvider(ClientConfiguration config)
    {
        this.config = config;
    }

    public T get(String canonicalPath, Method method, MediaType mediaType) throws WebServiceException
    {
        T instance = null;

        //use "null/null" as the media type part of the key when no media type is given
        String normalizedMediaType = (mediaType == null) ? "null/null" : mediaType.toString();

        // Cache key example: path "/books", a method returning java.lang.String and media type
        // application/json give "/books.java.lang.String.application/json"; a null media type ends
        // the key with ".null/null" instead.
        String key = canonicalPath + "." + method.getReturnType().getName() + "." + normalizedMediaType;

        synchronized (this.instances)
        {
            instance = this.instances.get(key);

            if (instance == null)
            {
                // Construction runs while the map lock is held, so a slow construct blocks other
                // lookups, but no key is ever built twice.
                instance = construct(this.config, canonicalPath, method, mediaType);

                this.instances.put(key, instance);
            }
        }
        return instance;
    }

    /**
     * Stores under the raw canonical path given, replacing any entry already held under that exact
     * string.
     */
    public void set(String canonicalPath, T instance)
    {
        synchronized (instances)
        {
            instances.put(canonicalPath, instance);
        }
    }

    protected abstract T construct(ClientConfiguration config, String canonicalPath, Method method, MediaType mediaType);

    public int getSize()
    {
        int result = 0;

        synchronized (this.instances)
        {
            result = this.instances.size();
        }
        return result;
    }

    /**
     * Removes and destroys under the lock; a name with no entry does nothing.
     */
    private void destroy(String name)
    {
        synchronized (this.instances)
        {
            T instance = this.instances.remove(name);

            if (instance != null)
            {
                instance.destroy();
            }
        }
    }

    public void destroy()
    {
        synchronized (this.instances)
        {
            // Using a new list here to avoid a ConcurrentModificationException
            // since the keys are being removed from the map.
            List<String> poolsToDestroy = new ArrayList<String>(instances.keySet());
            Iterator<String> itr = poolsToDestroy.iterator();
            while (itr.hasNext())
            {
                destroy(itr.next());
            }
        }
        // The flag is set after the lock is released and all entries are gone; get does not
        // consult it.
        this.destroyed = true;
    }

    public boolean isDestroyed()
    {
        return this.destroyed;
    }
}
