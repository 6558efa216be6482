package com.lanvalix.fsc.statestds.clientjar;

import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Class that pools unmarshallers. Unmarshaller, despite having an unmarshal method that can be executed in a multithreaded enviroment,
 * has a set of properties that can be relative to every unmarshalling process. In other words, sharing a single UnMarshaller instance
 * among several threads is error-prone. 
 *  
 */
public class PooledUnmarshaller
{
      private static final long serialVersionUID = 1L;
      
        private Class classToCreate;
        private int grow_size;
        private ArrayList<Unmarshaller> pooledUnmarshalls;
        
        /**
         * Builds initialSize unmarshallers up front; getUnmarshaller adds growSize more whenever
         * the pool is empty.
         */
        PooledUnmarshaller(Class classToCreate, int initialSize, int growSize)
        {
            this.classToCreate=classToCreate;
            this.grow_size=growSize;
            pooledUnmarshalls=new ArrayList<Unmarshaller>();
            createUnmarshaller(classToCreate, initialSize);
        }
        
        /**
         * Each call builds a new JAXBContext. StandardsManagerException must be unchecked, since
         * neither the constructor nor getUnmarshaller declares it.
         */
        private void createUnmarshaller(Class classToCreate, 
		        				int numberToCreate) throws StandardsManagerException
		{    
		    try
		    {
		        final JAXBContext context = JAXBContext.newInstance(classToCreate);
		        for (int i = 0; i < numberToCreate; i++)
		        {
		            pooledUnmarshalls.add(context.createUnmarshaller());
		        }
		    }
		    catch (JAXBException e)
		    {
		        throw new StandardsManagerException("Error creating jaxb content", e);
		    }
		}

		/**
		 * Callers need a growSize of at least 1; otherwise an empty pool stays empty and remove(0)
		 * throws IndexOutOfBoundsException. Growth runs under the lock.
		 */
		public synchronized Unmarshaller getUnmarshaller()
        {
            if (pooledUnmarshalls.isEmpty())
            {
                createUnmarshaller(classToCreate, grow_size);
            }
            return pooledUnmarshalls.remove(0);
        }
        
        /**
         * Hand each unmarshaller back after use so the pool does not keep growing; null is
         * ignored.
         */
        public synchronized void returnMarshaller(Unmarshaller marshall)
        {
        	if(marshall != null)
        	{
        		pooledUnmarshalls.add(marshall);
        	}
        }
        
        public static  PooledUnmarshaller createPooledUnmarshaller_TestONLY(Class classToCreate, 
                int initialSize, 
                int growSize)
        {
            return new PooledUnmarshaller(classToCreate, initialSize, growSize);
        }
        
        public int getPooledSize_TESTONLY()
        {
            return pooledUnmarshalls.size();
        }

}
