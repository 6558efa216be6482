package com.lanvalix.fsc.ws.client;

import java.util.LinkedList;

import javax.xml.bind.JAXBException;

/**
 * Implements a pool of reusable resources. The resources can be
 * checked in and out of the pool.
 */
public class ResourcePool<T>
{
    /**
     * initialSize and growSize are only recorded for the getters. The number of pooled items
     * changes with each checkout, growth and checkin.
     */
    private int                 initialSize;
    private int                 growSize;
    private LinkedList<T>       pool;
    private boolean             destroyed   = false;
    private Provider<T>  provider    = null;

    /**
     * Constructs a ResourcePool.
     * 
     * @param provider
     *            to create the resources.
     * @param initialSize
     *            The number of resources to pre-create.
     * @param growSize
     *            When all resources are checked out of this pool, the pool
     *            automatically grows by this number to meet the increased
     *            demand for resources.
     * 
     * @throws WebServiceException
     *             when the resources are created.
     */
    public ResourcePool(Provider<T> provider, int initialSize, int growSize) throws WebServiceException
    {
        this.provider = provider;
        this.initialSize = initialSize;
        this.growSize = growSize;
        this.pool = new LinkedList<T>();

        // Runs during construction, so an exception from the provider aborts creating the pool.
        create(initialSize);
    }

    private void create(int numberToCreate) throws WebServiceException
    {
        // The pool grows by however many elements the provider returns, whatever number was
        // requested.
        T[] elements = this.provider.create(numberToCreate);

        for (int i = 0; i < elements.length; i++)
        {
            this.pool.add(elements[i]);
        }
    }

    /**
     * Check out the next available resource to use.
     * 
     * @return A resource.
     */
    public synchronized T checkout() throws JAXBException
    {
        if (pool.isEmpty())
        {
            // Growth happens only when the pool is empty. If the provider returns an empty array,
            // removeFirst below throws NoSuchElementException.
            create(this.growSize);
        }

        return pool.removeFirst();
    }

    /**
     * Return the resource back into the pool to be used again.
     * 
     * @param elem
     *            The resource to check in.
     */
    public synchronized void checkin(T elem)
    {
        // Null is ignored. Nothing checks whether the element came from this pool or is already in
        // it, and elements are accepted even after destroy.
        if (elem != null)
        {
            pool.add(elem);
        }
    }

    /**
     * Destroy all of the shared resources in this pool.
     */
    public synchronized void destroy()
    {
        // Only drops the pooled references; the resources themselves are not closed, and
        // checked-out ones are unaffected. The flag is reported by isDestroyed and is not
        // consulted by checkout or checkin.
        this.pool.clear();
        this.destroyed = true;
    }

    /**
     * Gets the number of resources this pool starts with.
     * 
     * @return The initial size.
     */
    public int getInitialSize()
    {
        return this.initialSize;
    }

    /**
     * Gets the number of resources this pool creates when it grows.
     * 
     * @return The grow size.
     */
    public int getGrowSize()
    {
        return this.growSize;
    }

    /**
     * Return whether this pool has been destroyed.
     * 
     * @return True if the pool is destroyed; false otherwise.
     */
    public boolean isDestroyed()
    {
        return this.destroyed;
    }

    /**
     * Return the number of resources currently available for checkout.
     * 
     * @return The number of available resources.
     */
    public synchronized int getSize()
    {
        return this.pool.size();
    }

    /**
     * Defines the creation of resources for a ResourcePool.
     */
    public interface Provider<T>
    {
        /**
         * Creates resources for a ResourcePool.
         * 
         * @param numberToCreate
         *            The quantity of resources to create.
         * @return The array of new resources.
         * @throws WebServiceException
         *             when creating the resources.
         */
        T[] create(int numberToCreate) throws WebServiceException;
    }
}
