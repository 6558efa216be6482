/*
 * Reflection-driven JUnit checks that an entity bean's accessors and its database row agree. Each
 * autoTest method builds setter and getter names from a field name and checks the stored starting
 * value with a COUNT(*) query limited to the primary key. It then writes values through the
 * setter, invalidates a named cache or flushes an EJB3 entity through
 * updateThenInvalidateEJB3Entity, and asserts both the getter result and a row count of 1.
 * exerciseBeanGettersAndSetters walks a class's declared fields, and
 * exerciseSettersOnReadOnlyEntity walks an entity's bean properties; both take generated values
 * from getAppropriateSetterValue. Every check writes to the real row, so the row keeps the last
 * value a method writes.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.ejb.HibernateUtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.HibernateUtilFacadeBean;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.rmi.ServerException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.ejb.EJBObject;

import junit.framework.Assert;

/**
 * Utility class helper designed to about test Entity beans
 */
public final class AutoEntityTestHelper extends Assert
{

    /**
     * Returns true when the column is the first key column (fkey1) of at least one reference in
     * the system catalog tables. Other columns of a multi-column reference are not counted. Table
     * and column names are placed straight into the query text.
     */
    private static boolean isForeignKey(Connection conn, String tableName, String columnName) throws SQLException
    {
      // The query joins the column entry to reference rows whose referencing table and first key
      // column match, then filters by table id and column name. A non-zero count means the column
      // references another table.
      final String sql = new StringBuilder()
          .append("select count(*) from syscolumns sc\r\n")
          .append("join sysreferences sr on sc.id = sr.fkeyid and sc.colid = sr.fkey1\r\n")
          .append("where sc.id = OBJECT_ID('").append(tableName).append("')\r\n")
          .append("AND sc.name='").append(columnName).append("'\r\n")
          .append("").toString();
        // Any count above zero counts as a foreign key, so a column used by several references
        // still gives true.
        return DbUtil.getQueryCount(conn, sql) > 0L;
    }
    
    /**
     * Tests boolean field via reflection.  The field name and the parameter name
     * are the same, except for the column name, the first character is
     * upper-cased for regular reflection calls.
     * 
     * <pre>
     * AutoEntityTestHelper.autoTestBooleanField(conn, object, primaryID, defaultValue, tableName, primaryKeyColumnName, dbFieldName, baseEntityFieldName);
     *    e.g.
     *       conn                   Connection for getting database checking
     *       object                 entity to test
     *       primaryID              Long, primary identifier of the object.
     *       defaultValue           boolean, default value
     *       tableName              String,  table name if name caching is used,
     *                              alternatively table name of the entity bean.
     *       primaryKeyColumnName   String,  column name of primary key
     *       dbFieldName            String,  column name of field
     *       baseEntityFieldName    String,  field name, the first character will be uppercased when reflecting.
     * </pre>
     * @param conn
     * @param object
     * @param primaryID
     * @param defaultValue
     * @param tableName
     * @param primaryKeyColumnName
     * @param dbFieldName
     * @param baseEntityFieldName
     * @exception Exception
     */
    public static void autoTestBooleanField(Connection conn, ConsortiumEntity object, Long primaryID, boolean defaultValue, 
                                            String tableName, String primaryKeyColumnName,
                                            String dbFieldName, String baseEntityFieldName) throws Exception
    {
        // Passes tableName a second time as the cache name, so the cache named after the table is
        // invalidated at each step. Overload resolution ends in the private Object implementation
        // either way.
        autoTestBooleanField(conn, object, primaryID, defaultValue, tableName, primaryKeyColumnName,
            dbFieldName, baseEntityFieldName, tableName);
    }
    
    /**
     * Public entry for EJB2 remote objects; the caller supplies the cache name to invalidate, or
     * an empty one to skip invalidation.
     */
    public static void autoTestBooleanField(Connection conn, EJBObject object, Long primaryID, boolean defaultValue, 
                                            String tableName, String primaryKeyColumnName,
                                            String dbFieldName, String baseEntityFieldName, String cacheName) throws Exception
    {
      // The cast to Object picks the private implementation. Without it, this call would resolve
      // back to this same EJBObject overload and recurse until the stack overflowed.
      autoTestBooleanField(conn, (Object)object, primaryID, defaultValue, tableName, primaryKeyColumnName,
          dbFieldName, baseEntityFieldName, cacheName);
    }
    
    /**
     * Takes the boolean column through both values and checks the getter and the row after each
     * write. It first checks the stored default, then flips to the opposite value and back, so the
     * row ends on the default. Getter calls after each flush use the instance returned by
     * updateThenInvalidateEJB3Entity.
     */
    private static void autoTestBooleanField(Connection conn, Object object, Long primaryID, boolean defaultValue, 
        String tableName, String primaryKeyColumnName,
        String dbFieldName, String baseEntityFieldName, String cacheName) throws Exception
    {
        // With no primary key column this stays empty, so the later counts cover the whole table
        // and only reach 1 when exactly one row has the value.
        String primKeySQL = "";
        if (primaryKeyColumnName != null)
            primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

        // Booleans are stored as 1 or 0. For example, with defaultValue true, table T, column F
        // and key ID = 5, "SELECT COUNT(*) FROM T WHERE F = 1 AND ID = 5" must return 1.
        if (primaryKeyColumnName != null)
            assertEquals(1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + 
                                                         (defaultValue ? "1" : "0")+ " AND "+primaryKeyColumnName+" = " + primaryID));

        /**
         * Set Boolean
         *
         * Required methods:
         *   setEntityField(boolean)
         *   getEntityField()            OR
         *   isEntityField()
         */
        StringBuilder setBuffer = new StringBuilder(baseEntityFieldName);
        // Capitalises only the first character, so "active" becomes "setActive". An empty field
        // name fails here with an index exception.
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));
        setBuffer.insert(0, "set");	  
        // Only a setter with a primitive boolean parameter matches; a setter taking the Boolean
        // wrapper makes getMethod throw NoSuchMethodException.
        Method setter = object.getClass().getMethod(setBuffer.toString(), new Class[]{Boolean.TYPE});
          
        setBuffer = new StringBuilder(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));
        setBuffer.insert(0, "is");	  
        // The is-prefixed getter is tried first; a get-prefixed getter is used only when isX does
        // not exist.
        Method getter = null;            
        try
        {            
            getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);
        }
        catch (NoSuchMethodException ex)
        {
            setBuffer = new StringBuilder(baseEntityFieldName);
            setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));
            setBuffer.insert(0, "get");	  
            // If neither isX nor getX exists, this NoSuchMethodException leaves the method.
            getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);
        }
      
        // The getter's result arrives boxed, so it is compared with a Boolean built from the
        // default.
        if (primaryKeyColumnName != null)
            assertEquals(new Boolean(defaultValue), getter.invoke(object, (Object[])null));

        // The order of the two writes depends on the default. Writing the opposite value first
        // makes the first check prove a real change, and the second write restores the default.
        if (defaultValue == false)
        {        
		    setter.invoke(object, new Object[]{Boolean.TRUE});

		    // The named cache is dropped and pending writes are forced out, so the getter and the
		    // count query see the stored value instead of cached state.
		    if (!StringHelper.isEmpty(cacheName) )
		    {
			    EJBHelper.invalidateEntityCache(cacheName);
			    EJBHelper.forceWrite();
		    }

		    // Must be reassigned: for an EJB3 entity a new instance comes back, and the getter
		    // must be called on that instance to see the flushed state.
		    object = updateThenInvalidateEJB3Entity(object);

		    assertEquals(dbFieldName, Boolean.TRUE, getter.invoke(object, (Object[])null));

		    // The primary key condition is appended from primKeySQL, giving for example "... WHERE
		    // F = 1  AND ID=5".
		    assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, 
                "SELECT COUNT(*) FROM " + tableName +" WHERE "+dbFieldName+" = 1 "+ primKeySQL));
      
            setter.invoke(object, new Object[]{Boolean.FALSE});     

		    if (!StringHelper.isEmpty(cacheName) )
		    {
                EJBHelper.invalidateEntityCache(cacheName);
                EJBHelper.forceWrite();
		    }

		    object = updateThenInvalidateEJB3Entity(object);

		    assertEquals(dbFieldName, Boolean.FALSE, getter.invoke(object, (Object[])null));

		    assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, 
                "SELECT COUNT(*) FROM " + tableName +" WHERE "+dbFieldName+"= 0 "+ primKeySQL));
        }                                             
        else
        {        
            // Default is true here, so false is written first and true is written last, leaving
            // the row on its default.
            setter.invoke(object, new Object[]{Boolean.FALSE});
      
            // This first step invalidates the cache without calling forceWrite; only the second
            // step forces the write.
            if (!StringHelper.isEmpty(cacheName) )
            {
                EJBHelper.invalidateEntityCache(cacheName);
            }

            object = updateThenInvalidateEJB3Entity(object);

            assertEquals(dbFieldName, Boolean.FALSE, getter.invoke(object, (Object[])null));

            assertEquals(dbFieldName, 1, DbUtilCommon.getQueryCount(conn, 
                "SELECT COUNT(*) FROM " + tableName +" WHERE "+dbFieldName+" = 0 "+ primKeySQL));
          
            setter.invoke(object, new Object[]{Boolean.TRUE});

            if (!StringHelper.isEmpty(cacheName) )
            {
                EJBHelper.invalidateEntityCache(cacheName);
                EJBHelper.forceWrite();
            }

            object = updateThenInvalidateEJB3Entity(object);

            assertEquals(dbFieldName, Boolean.TRUE, getter.invoke(object, (Object[])null));

            assertEquals(dbFieldName, 1, DbUtilCommon.getQueryCount(conn, 
                "SELECT COUNT(*) FROM " + tableName +" WHERE "+dbFieldName+" = 1 "+ primKeySQL));
        }            
    }

    /**
     * Updates and force-writes an EJB3 entity bean, then invalidates its cache.
     * @param object
     * @return new instance of entity if it is an EJB3 entity, the same object
     * otherwise
     * @throws BaseException
     */
    private static Object updateThenInvalidateEJB3Entity(Object object) throws BaseException
    {
      // Only ConsortiumEntity instances are flushed and reloaded; any other object comes back
      // unchanged, so EJB2 callers depend on their own cache invalidation.
      if (object instanceof ConsortiumEntity)
      { 
        // The instance returned by the update replaces the caller's object; callers that ignore
        // the return value keep reading the older instance.
        object = EJBHelper.updateAndForceWriteTestOnly((ConsortiumEntity) object);
        // The Hibernate facade is looked up on every call and is not kept between calls.
        HibernateUtilFacade facade = (HibernateUtilFacade) EJBFactory.lookup(HibernateUtilFacadeBean.class);
        Class classToInvalidate = object.getClass();
        // For a value object, the cache is invalidated for the class from getBackingBeanClass
        // instead of the value object's own class.
        if (object instanceof EntityVO)
        {
          classToInvalidate = ((EntityVO) object).getBackingBeanClass();
        }
        facade.invalidateEntityCache(classToInvalidate);
      }
      return object;
    }

    /**
     * Tests an int / Integer field via reflection.
     * @param conn
     * @param object
     * @param primaryID
     * @param defaultValue
     * @param canTakeNull
     * @param tableName
     * @param primaryKeyColumnName
     * @param dbFieldName
     * @param baseEntityFieldName
     * @throws Exception
     */
    
    public static void autoTestintField(Connection conn, ConsortiumEntity object, Long primaryID, 
                                         Integer defaultValue, boolean canTakeNull, 
                                         String tableName, String primaryKeyColumnName,
                                         String dbFieldName, String baseEntityFieldName) throws Exception
    {
          // An empty cache name makes the implementation skip named-cache invalidation and use
          // updateThenInvalidateEJB3Entity in the null step.
          autoTestintField(conn, object, primaryID, defaultValue, canTakeNull, 
                                                 tableName, primaryKeyColumnName,
                                                 dbFieldName, baseEntityFieldName, "");
    }
    
    public static void autoTestintField(Connection conn, EJBObject object, Long primaryID, 
           Integer defaultValue, boolean canTakeNull, 
           String tableName, String primaryKeyColumnName,
           String dbFieldName, String baseEntityFieldName, String cacheName ) throws Exception
    {
      // Casting to Object selects the private implementation instead of calling this overload
      // again.
      autoTestintField(conn, (Object) object, primaryID, defaultValue, canTakeNull, 
          tableName, primaryKeyColumnName,
          dbFieldName, baseEntityFieldName, cacheName);
    }
    
    /**
     * Checks the stored default, then optionally a null or zero write, then writes 3 and checks
     * the getter and the row. The setter may take Integer or int, and the null step adapts to
     * whichever is found.
     */
    private static void autoTestintField(Connection conn, Object object, Long primaryID, 
                                        Integer defaultValue, boolean canTakeNull, 
                                        String tableName, String primaryKeyColumnName,
                                        String dbFieldName, String baseEntityFieldName, String cacheName) throws Exception
    {
        String primKeySQL = "";
        if (primaryKeyColumnName != null)
            primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

        if (primaryKeyColumnName != null)
        {
            // A null default is checked only when the column is nullable; a null default on a
            // non-nullable field skips the initial row check.
            if (defaultValue == null && canTakeNull)
            {
                assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL "+primKeySQL));
          
            }
            else if (defaultValue != null)
            {
                assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + defaultValue+primKeySQL));
            }                          
        }
        
        // The same buffer serves both names: "set" and "get" differ only in the first character,
        // so replacing 's' with 'g' later turns setX into getX.
        final StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
        setBuffer.insert(0, "set");	   
      
        Method setter = null;
        Class signatureType = null;
        try
        {
          // The Integer wrapper setter is preferred; if it is missing, the primitive int setter is
          // used, and signatureType records which one was found.
          setter = object.getClass().getMethod(setBuffer.toString(), Integer.class);
          signatureType = Integer.class;
        }
        catch(NoSuchMethodException ex)
        {
          setter = object.getClass().getMethod(setBuffer.toString(), Integer.TYPE);
          signatureType = Integer.TYPE;
        }
                                  
        // Turns "setCount" into "getCount"; this works only because the buffer still starts with
        // the "set" prefix.
        setBuffer.setCharAt(0, 'g');		
        Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);
      
        // The getter's default is compared only when both a key column and a non-null default
        // exist.
        if (primaryKeyColumnName != null && defaultValue != null)
            assertEquals(dbFieldName, defaultValue, getter.invoke(object, (Object[])null));
      
        // A primitive int setter cannot take null, so 0 is written in that case. Only the Integer
        // setter is given a real null.
        if (canTakeNull)
        {
          final Integer value;
			    
			    if (signatureType.equals(Integer.TYPE))
          {
             value = new Integer(0);
		      }
          else
          {
              value = null;
           
          }
          setter.invoke(object, new Object[]{value});
      
          // With a named cache, that cache is invalidated. Otherwise the entity is flushed and
          // reloaded, but the returned instance is dropped and the getter reads the original
          // object.
          if (!StringHelper.isEmpty(cacheName) )
          {
            EJBHelper.invalidateEntityCache(cacheName);
          }
          else //EJB3 
          {
            updateThenInvalidateEJB3Entity(object);
          }          
        
          assertEquals(dbFieldName, value, getter.invoke(object, (Object[])null));    
      
          // The condition becomes "F IS NULL" for a null value, or "F  = 0" for the primitive
          // case.
          assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" "+(value == null ? "IS NULL" : " = " + value)+ " "+primKeySQL));
        }
      
        // The value 3 is written through the setter; the count query then expects "F = 3" on the
        // keyed row.
        int intValue = 3;
        setter.invoke(object, new Object[]{new Integer(intValue)});
        // Pending writes are forced out before any invalidation, so the count query sees the value
        // even when no cache name is given.
        EJBHelper.forceWrite();
      
        if (!StringHelper.isEmpty(cacheName) )
        {
          EJBHelper.invalidateEntityCache(cacheName);   
        }
        // Runs whether or not a cache name was given; for non-EJB3 objects it does nothing.
        updateThenInvalidateEJB3Entity(object);
        assertEquals(dbFieldName, new Integer(intValue), getter.invoke(object, (Object[])null));
      
        assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + intValue+primKeySQL));
    }
    
    /**
     * Same steps as the int test, for a Long or long setter. Between steps it only invalidates the
     * named cache and never flushes an EJB3 entity.
     */
    public static void autoTestlongField(Connection conn, EJBObject object, Long primaryID, 
                                        Long defaultValue, boolean canTakeNull, 
                                        String tableName, String primaryKeyColumnName,
                                        String dbFieldName, String baseEntityFieldName, String cacheName) throws Exception
    {
        String primKeySQL = "";
        if (primaryKeyColumnName != null)
            primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

        if (primaryKeyColumnName != null)
        {
            if (defaultValue == null && canTakeNull)
            {
                assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL "+primKeySQL));
            }

            else if (defaultValue != null)
            {
                assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + defaultValue+primKeySQL));
            }                          
        }
        
        final StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
        setBuffer.insert(0, "set");	   
        
        Method setter = null;
        Class signatureType = null;
        try
        {
          setter = object.getClass().getMethod(setBuffer.toString(), Long.class);
          signatureType = Long.class;
        }
        catch(NoSuchMethodException ex)
        {
          // Falls back to a primitive long setter when no Long overload exists.
          setter = object.getClass().getMethod(setBuffer.toString(), Long.TYPE);
          signatureType = Long.TYPE;
        }

        // Switches the "set" prefix to "get" in place, as in the int test.
        setBuffer.setCharAt(0, 'g');		
        Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);
      
        if (primaryKeyColumnName != null && defaultValue != null)
            assertEquals(dbFieldName, defaultValue, getter.invoke(object, (Object[])null));
      
        if (canTakeNull)
        {
          final Long value;
			    
			    // For a primitive long setter, 0 replaces null because invoke cannot pass null to
			    // a primitive parameter.
			    if (signatureType.equals(Long.TYPE))
          {
             value = new Long(0);
		      }
          else
          {
              value = null;           
          }
          setter.invoke(object, new Object[]{value});
      
          // Invalidation runs with whatever cacheName was passed, even an empty one.
          EJBHelper.invalidateEntityCache(cacheName);
        
          assertEquals(dbFieldName, value , getter.invoke(object, (Object[])null));
      
          // Builds either "F IS NULL" or "F  = 0" from the value actually written.
          assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" "+(value == null ? "IS NULL" : " = " + value)+ " "+primKeySQL));
        }
      
        long longValue = 3L;
        setter.invoke(object, new Object[]{new Long(longValue)});
      
        EJBHelper.invalidateEntityCache(cacheName);    
        assertEquals(dbFieldName, new Long(longValue), getter.invoke(object, (Object[])null));
      
        // The literal comes from the long 3L, giving "F = 3" plus the key condition.
        assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + longValue+primKeySQL));
    }
    
    /**
     * Same steps as the long test, for a Float or float setter.
     */
    public static void autoTestfloatField(Connection conn, EJBObject object, Long primaryID, 
                                        Float defaultValue, boolean canTakeNull, 
                                        String tableName, String primaryKeyColumnName,
                                        String dbFieldName, String baseEntityFieldName, String cacheName) throws Exception
    {
        String primKeySQL = "";
        if (primaryKeyColumnName != null)
            primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

        if (primaryKeyColumnName != null)
        {
            if (defaultValue == null && canTakeNull)
            {
                assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL "+primKeySQL));
            }

            else if (defaultValue != null)
            {
                // The default's SQL literal is Float's string form, so a default of 2 is compared
                // as "F = 2.0".
                assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + defaultValue+primKeySQL));
            }                          
        }
        
        final StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
        setBuffer.insert(0, "set");	   
        
        Method setter = null;
        Class signatureType = null;
        try
        {
          setter = object.getClass().getMethod(setBuffer.toString(), Float.class);
          signatureType = Float.class;
        }
        catch(NoSuchMethodException ex)
        {
          setter = object.getClass().getMethod(setBuffer.toString(), Float.TYPE);
          signatureType = Float.TYPE;
        }

        setBuffer.setCharAt(0, 'g');		
        Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);
      
        if (primaryKeyColumnName != null && defaultValue != null)
            assertEquals(dbFieldName, defaultValue, getter.invoke(object, (Object[])null));
      
        if (canTakeNull)
        {
          final Float value;
			    
			    // For a primitive float setter, 0 replaces null because invoke cannot pass null to
			    // a primitive parameter.
			    if (signatureType.equals(Float.TYPE))
          {
             value = new Float(0);
		      }
          else
          {
              value = null;           
          }
          setter.invoke(object, new Object[]{value});
      
      
            EJBHelper.invalidateEntityCache(cacheName);
        
          assertEquals(dbFieldName, value , getter.invoke(object, (Object[])null));
      
          assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" "+(value == null ? "IS NULL" : " = " + value)+ " "+primKeySQL));
        }
      
        float floatValue = 3f;
        setter.invoke(object, new Object[]{new Float(floatValue)});
      
            EJBHelper.invalidateEntityCache(cacheName);    
        assertEquals(dbFieldName, new Float(floatValue), getter.invoke(object, (Object[])null));
      
        // floatValue appears as "3.0" in the query text, because float string conversion always
        // includes a decimal part.
        assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + floatValue+primKeySQL));
    }
    
  /**
   * Tests a Long-only setter. The default getter check runs only for nullable fields, and the
   * final write of 3 is skipped for foreign key columns.
   */
  public static void autoTestLongField(Connection conn, EJBObject object, Long primaryID, 
                                        Long defaultValue, boolean canTakeNull, 
                                        String tableName, String primaryKeyColumnName,
                                        String dbFieldName, String baseEntityFieldName, String cacheName) throws Exception
  {
    String primKeySQL = "";
    if (primaryKeyColumnName != null)
        primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

    if (primaryKeyColumnName != null)
    {
        if (defaultValue == null && canTakeNull)
        {
           assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL "+primKeySQL));
        }

        else if (defaultValue != null)
        {
           assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + defaultValue+primKeySQL));
        }                          
    }
    
    final StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
    setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
    setBuffer.insert(0, "set");	  

    // Only a setter with a Long parameter matches; a primitive long setter makes getMethod throw.
    Method setter = object.getClass().getMethod(setBuffer.toString(), Long.class);

    setBuffer.setCharAt(0, 'g');		
    Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);

    // This compares the default even when it is null, so a nullable field with a null default
    // expects the getter to return null.
    if (primaryKeyColumnName != null && canTakeNull)
        assertEquals(dbFieldName, defaultValue, getter.invoke(object, (Object[])null));
    
    if (canTakeNull)
    {
        setter.invoke(object, new Object[]{null});
    
        EJBHelper.invalidateEntityCache(cacheName);
        assertEquals(dbFieldName, null, getter.invoke(object, (Object[])null));
        assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL "+primKeySQL));
    }
    
    // A referencing column may reject 3 when no referenced row has that key, so the write is done
    // only when isForeignKey returns false.
    if (!isForeignKey(conn, tableName, dbFieldName))
    {
      int intValue = 3;
      // The int 3 is boxed as a Long to match the setter's parameter type.
      setter.invoke(object, new Object[]{new Long(intValue)});
    
          EJBHelper.invalidateEntityCache(cacheName);    
      assertEquals(dbFieldName, new Long(intValue), getter.invoke(object, (Object[])null));
    
      assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + intValue+primKeySQL));
    }
  }
    
    
    /**
     * Tests an Integer setter while taking the default as a Long; the default is narrowed to
     * Integer before it is compared with the getter.
     */
    public static void autoTestIntegerField(Connection conn, EJBObject object, Long primaryID, 
                                        Long defaultValue, boolean canTakeNull, 
                                        String tableName, String primaryKeyColumnName,
                                        String dbFieldName, String baseEntityFieldName, String cacheName) throws Exception
  {
    String primKeySQL = "";
    if (primaryKeyColumnName != null)
        primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

    if (primaryKeyColumnName != null)
    {
        if (defaultValue == null && canTakeNull)
        {
           assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL "+primKeySQL));

        }

        else if (defaultValue != null)
        {
           // The Long default appears in the query text as is, for example "F = 7".
           assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + defaultValue+primKeySQL));
        }
    }
    
    final StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
    setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));	 
    setBuffer.insert(0, "set");	   

    // Only a setter with an Integer parameter is accepted; there is no fallback to int.
    Method setter = object.getClass().getMethod(setBuffer.toString(), Integer.class);
    setBuffer.setCharAt(0, 'g');		
    Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);

    // For example, 7L becomes Integer 7 and equals the getter's value. A default outside the int
    // range changes value in intValue and fails the comparison.
    if (primaryKeyColumnName != null && canTakeNull)
      assertEquals(dbFieldName, defaultValue == null ? null : new Integer(defaultValue.intValue()), getter.invoke(object, (Object[])null));

    if (canTakeNull)
    {
        setter.invoke(object, new Object[]{null});

        EJBHelper.invalidateEntityCache(cacheName);

        // Once null has been written and the cache invalidated, both the getter and the row must
        // show null.
        assertEquals(dbFieldName, null , getter.invoke(object, (Object[])null));
        assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL "+primKeySQL));
    }
    
    int intValue = 3;
    setter.invoke(object, new Object[]{new Integer(intValue)});
    
        EJBHelper.invalidateEntityCache(cacheName);
    assertEquals(dbFieldName, new Integer(intValue), getter.invoke(object, (Object[])null));

    // The final write of 3 is kept in the row after the test.
    assertEquals(dbFieldName, 1L , DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " + intValue+primKeySQL));
  }
    
    /**
     * Tests Timestamp field via reflection
     *
     * Optional trick to make literal data (for when 'select' access is not promised)
     *   just print (stdout) the value of the entity for the
     *    the setter for rigging (System.out.println( <entityField> ))
     *   just print (stdout) the value of the retrieved Timestamp
     *   for the rigging (System.out.println( DateFormat ))
     *
     *
     * @param conn
     * @param object
     * @param primaryID
     * @param defaultValue
     * @param canTakeNull
     * @param tableName
     * @param primaryKeyColumnName
     * @param dbFieldName
     * @param baseEntityFieldName
     * @throws Exception
     */
    public static void autoTestTimestampField(Connection conn, ConsortiumEntity object, Long primaryID, Timestamp defaultValue,
                                              boolean canTakeNull, String tableName, String primaryKeyColumnName,
                                              String dbFieldName, String baseEntityFieldName) throws Exception
    {
        // Timestamp test for EJB3 entities only. Each write is flushed through
        // updateThenInvalidateEJB3Entity, and both the default and the written value are compared
        // in SQL using TimestampHelper.makeLiteralForDatabase.
        String primKeySQL = "";
        if (primaryKeyColumnName != null)
            primKeySQL = " AND "+primaryKeyColumnName+" = " + primaryID;

        if (primaryKeyColumnName != null)
        {
            if (defaultValue == null && canTakeNull)
            {
                assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) " +
                                                                               "FROM "+tableName+" "+
                                                                               "WHERE "+dbFieldName+" IS NULL "+ primKeySQL));
            }
            else if (defaultValue != null)
            {
                // The default is turned into a database literal by TimestampHelper, so the
                // equality test depends on that literal keeping the timestamp's full precision.
                assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) " +
                                                                               "FROM "+tableName+" "+
                                                                               "WHERE "+dbFieldName+" = " +
                                                                               TimestampHelper.makeLiteralForDatabase(defaultValue)+
                                                                               primKeySQL));
            }                          
        }
            
        final StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
        setBuffer.insert(0, "set");	   

        // Only a setter with a Timestamp parameter matches.
        Method setter = object.getClass().getMethod(setBuffer.toString(), Timestamp.class);

        setBuffer.setCharAt(0, 'g');
        Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);

        // Timestamp equality includes nanoseconds, so the getter must return exactly the default
        // that was passed in.
        if (primaryKeyColumnName != null && defaultValue != null)
            assertEquals(dbFieldName, defaultValue, getter.invoke(object, (Object[])null));

        if (canTakeNull)
        {
            setter.invoke(object, new Object[]{null});

            // The returned instance is dropped, so the following getter call reads the original
            // object after the flush.
            updateThenInvalidateEJB3Entity(object);

            assertEquals(dbFieldName, null, getter.invoke(object, (Object[])null));
            assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) "+
                                                                           "FROM "+tableName+" "+
                                                                           "WHERE "+dbFieldName+" IS NULL "+ primKeySQL));
        }

        // The written value comes from TimestampHelper.getNextWeek(true) and is the one later
        // compared in the getter check and in SQL.
        final Timestamp tsNextWeek = TimestampHelper.getNextWeek(true);
        setter.invoke(object, new Object[]{tsNextWeek});

        updateThenInvalidateEJB3Entity(object);

        assertEquals(dbFieldName, tsNextWeek, getter.invoke(object, (Object[])null));

        // The count query uses the same literal helper as the default check, so the stored value
        // must match to the precision of that literal.
        assertEquals("Timestamp is not persisting to the database, did you add it to ejbCreate / ejbStore?", 1L,
                     DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = " +
                                                TimestampHelper.makeLiteralForDatabase(tsNextWeek)+primKeySQL));
    }
    
    
    /**
     * Variant for EJB3 entities with an explicit parameter type. It always needs a key column and
     * requires the getter to return the default before the null and replacement steps.
     */
    public static void autoTestLongField(Connection conn, ConsortiumEntity object, Long primaryID, 
                        Long defaultValue, boolean canTakeNull, 
                        String tableName, String primaryKeyColumnName,
                        String dbFieldName, String baseEntityFieldName, Class cacheName,
                        Long testReplaceData, Class theClass) throws Exception
  {
    if (defaultValue == null)
    {
      // There is no null guard on primaryKeyColumnName here; the key condition is always part of
      // the query.
      assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL AND "+primaryKeyColumnName+" = "+primaryID));
    }
    else
    {
      assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = "+defaultValue+" AND "+primaryKeyColumnName+" = "+primaryID));
    }

    StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
    setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
    setBuffer.insert(0, "set");

    // theClass chooses the setter overload, for example Long.class or Long.TYPE.
    Method setter = object.getClass().getMethod(setBuffer.toString(), theClass);

    setBuffer = new StringBuffer(baseEntityFieldName);
    setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
    setBuffer.insert(0, "get");

    Method getter = object.getClass().getMethod(setBuffer.toString(),(Class[]) null);

    // Unlike the other Long tests, the default is always compared with the getter, including a
    // null default.
    assertEquals(defaultValue, getter.invoke(object, (Object[])null));

    if (canTakeNull)
    {
      setter.invoke(object, new Object[]{null});

      EJBHelper.invalidateEntityCache(cacheName);

      assertEquals(null, getter.invoke(object, (Object[])null));
      assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL AND "+primaryKeyColumnName+"="+primaryID));
    }
    else
    {
      // The null-rejection check runs only for a Long setter. Passing null to a primitive long
      // makes invoke throw IllegalArgumentException, not InvocationTargetException, so this catch
      // would not see it.
      if (Long.class.equals(theClass) == true)
      {
        try
        {
          // A setter that refuses null must throw; the exception arrives wrapped in
          // InvocationTargetException, and reaching fail means null was accepted.
          setter.invoke(object, new Object[]{null});
          fail(dbFieldName + " should not allow null.");
        }
        catch (InvocationTargetException ex)
        {
          //expected 
        }
      }
    }

    // The replacement step is optional; a null testReplaceData leaves the row as the earlier steps
    // left it.
    if (testReplaceData != null)
    {
      setter.invoke(object, new Object[]{testReplaceData});

      EJBHelper.invalidateEntityCache(cacheName);
      
      // The entity is written after invalidation so the count query can see the replacement value.
      EJBHelper.update(object);
      
      assertEquals(testReplaceData, getter.invoke(object, (Object[])null));

      // The replacement goes into the SQL text as a bare number, for example "F=42 AND ID=5".
      assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+"="+testReplaceData+" AND "+primaryKeyColumnName+"="+primaryID));
    }
    }

    /**
     * Same flow as the ConsortiumEntity variant, but it takes any object and a string cache name,
     * and it never calls EJBHelper.update before checking the row.
     */
    @Deprecated
    public static void autoTestLongField(Connection conn, Object object, Long primaryID, 
      Long defaultValue, boolean canTakeNull, 
      String tableName, String primaryKeyColumnName,
      String dbFieldName, String baseEntityFieldName, String cacheName,
      Long testReplaceData, Class theClass) throws Exception
    {
      if (defaultValue == null)
      {
        assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL AND "+primaryKeyColumnName+" = "+primaryID));
      }
      else
      {
        assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" = "+defaultValue+" AND "+primaryKeyColumnName+" = "+primaryID));
      }
      StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
      setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
      setBuffer.insert(0, "set");

      // The setter is looked up with the parameter type from theClass, so a primitive long setter
      // needs Long.TYPE.
      Method setter = object.getClass().getMethod(setBuffer.toString(), new Class[]{theClass});

      setBuffer = new StringBuffer(baseEntityFieldName);
      setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
      setBuffer.insert(0, "get");

      Method getter = object.getClass().getMethod(setBuffer.toString(),(Class[]) null);
      assertEquals(defaultValue, getter.invoke(object, (Object[])null));
      if (canTakeNull)
      {
        setter.invoke(object, new Object[]{null});

        EJBHelper.invalidateEntityCache(cacheName);
                
        assertEquals(null, getter.invoke(object, (Object[])null));
        assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+" IS NULL AND "+primaryKeyColumnName+"="+primaryID));
      }
      else
      {
        // Only a Long setter is checked for null rejection, because a primitive parameter fails
        // inside invoke instead of inside the setter.
        if (Long.class.equals(theClass) == true)
        {
          try
          {
            setter.invoke(object, new Object[]{null});
            fail(dbFieldName + " should not allow null.");
          }
          catch (InvocationTargetException ex)
          {
            //expected 
          }
        }
      }
      if (testReplaceData != null)
      {
        setter.invoke(object, new Object[]{testReplaceData});

        EJBHelper.invalidateEntityCache(cacheName);

        // With no update call here, the count query sees the replacement only if the setter or the
        // cache invalidation already wrote it.
        assertEquals(testReplaceData, getter.invoke(object, (Object[])null));

        assertEquals(1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" WHERE "+dbFieldName+"="+testReplaceData+" AND "+primaryKeyColumnName+"="+primaryID));
      }
    }

    /**
     * Passes an empty cache name, so no named cache is invalidated.
     *
     * @param conn
     * @param object
     * @param primaryID
     * @param defaultValue
     * @param canTakeNull
     * @param maxLength
     * @param tableName
     * @param primaryKeyColumnName
     * @param dbFieldName
     * @param baseEntityFieldName
     * @param acceptsDiacritics
     * @throws Exception
     */
    public static void autoTestStringField(Connection conn, ConsortiumEntity object, Long primaryID, String defaultValue, boolean canTakeNull,
                                           Integer maxLength, String tableName, String primaryKeyColumnName,
                                           String dbFieldName, String baseEntityFieldName, boolean acceptsDiacritics)
        throws Exception
	{
        // Calls the overload that takes a cache name, with an empty one.
        autoTestStringField(conn, object, primaryID, defaultValue, canTakeNull, maxLength, tableName,
                            primaryKeyColumnName, dbFieldName, baseEntityFieldName, "", acceptsDiacritics);
	}

  /**
   * Tests string field via reflection see autoTestBooleanField illustration of technique.
   *
   * This has the danger of being hazardous between null and not null fields thru update of
   * string field that is greater than field length in the database.  The data should be replaced.
   *
   * Ending on a non-null is considered sensible, as :
   * 1. Only the not null fields are tested as mandatory
   * 2. The data is restored (cleanly in particular for non auto-incrementing fields) to the
   * database instance for the data to be acceptable so that other tests of related fields
   * can continue unfettered.
   *
   *
   * @param conn
   * @param object
   * @param primaryID
   * @param defaultValue
   * @param canTakeNull
   * @param maxLength
   * @param tableName
   * @param primaryKeyColumnName
   * @param dbFieldName
   * @param baseEntityFieldName
   * @param cacheName
   * @param acceptsDiacritics
   * @throws Exception
   */
  public static void autoTestStringField(Connection conn, EJBObject object, Long primaryID, String defaultValue, boolean canTakeNull,
                                         Integer maxLength, String tableName, String primaryKeyColumnName,
                                         String dbFieldName, String baseEntityFieldName, String cacheName, boolean acceptsDiacritics)
      throws Exception
  {
    // The cast to Object selects the general overload instead of calling this method again.
    autoTestStringField(conn, (Object)object, primaryID, defaultValue, canTakeNull, maxLength, tableName,
                        primaryKeyColumnName, dbFieldName, baseEntityFieldName, cacheName, acceptsDiacritics);
  }

    /**
     * Checks the default, then an optional null, then a value with an apostrophe, then a direct
     * database update read back through the entity, and finally optional truncation to maxLength.
     * Each entity write is followed by updateThenInvalidateEJB3Entity.
     */
    public static void autoTestStringField(Connection conn, Object object, Long primaryID, String defaultValue, boolean canTakeNull,
                                              Integer maxLength, String tableName, String primaryKeyColumnName,
                                              String dbFieldName, String baseEntityFieldName, String cacheName, boolean acceptsDiacritics)
            throws Exception
    {
        String primKeySQL = "";
        // The key condition needs both a key column and an id; with a null primaryID every count
        // query covers the whole table.
        if (primaryKeyColumnName != null && primaryID != null)
            primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

        // With a null primaryID the default checks are skipped entirely.
        if (primaryID != null)
        {
            if (defaultValue == null && canTakeNull)
            {
                assertEquals(dbFieldName+" should be NULL by default", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+
                                                                                                             " WHERE "+dbFieldName+" IS NULL "+primKeySQL));
            }
            else if (defaultValue != null)
            {
                // The default is compared as an N-prefixed string literal, so Unicode defaults
                // compare as national characters.
                assertEquals(dbFieldName+" should be "+defaultValue+" by default", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" "+
                                                                                                                          "WHERE "+dbFieldName+" = N'" + defaultValue + "'"+
                                                                                                                          primKeySQL));
            }
        }

        /*
          Test Set Data
        */
        StringBuilder setBuffer = new StringBuilder(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));
        setBuffer.insert(0, "set");

        // Only a setter with a String parameter matches.
        Method setter = object.getClass().getMethod(setBuffer.toString(), String.class);

        setBuffer = new StringBuilder(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));
        setBuffer.insert(0, "get");
        Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);

        // setBuffer now holds the getter name, so a failure message names the getter, for example
        // "getTitle".
        if (primaryID != null && defaultValue != null)
            assertEquals(setBuffer.toString(), defaultValue, getter.invoke(object, (Object[])null));

        /**
         * Test Null Data (if allowed)
         */
        if (canTakeNull)
        {
            setter.invoke(object, new Object[]{null});

            if (!StringHelper.isEmpty(cacheName) )
            {
                EJBHelper.invalidateEntityCache(cacheName);
            }

            // Unlike the int test, this runs whether or not a cache name was given.
            updateThenInvalidateEJB3Entity(object);

            assertEquals(dbFieldName+" should be allowed to take NULL", null, getter.invoke(object, (Object[])null));
            assertEquals(dbFieldName+" should be allowed to take NULL", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+
                                                                                                             " WHERE "+dbFieldName+" IS NULL "+primKeySQL));

        }

        // The apostrophe must survive the setter path. The count query embeds the value through
        // QueryBuffer.makeSafeSQLString so the literal matches the stored text.
        String update = "H'i!";  // SQL Sensitive Characters in String
        setter.invoke(object, new Object[]{update});

        if (!StringHelper.isEmpty(cacheName) )
        {
            EJBHelper.invalidateEntityCache(cacheName);
        }

        updateThenInvalidateEJB3Entity(object);

        assertEquals(dbFieldName, update, getter.invoke(object, (Object[])null));
        assertEquals(dbFieldName+" should be able to take SQL sensitive characters (e.g. tick marks)", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+
                                                                                                                                                " WHERE "+dbFieldName+" = N'"+ QueryBuffer.makeSafeSQLString(update) +"'"+
                                                                                                                                                primKeySQL));

        /**
         * Test DB Set
         */
        String update1 = (acceptsDiacritics ? RandomHelper.getChars(4) : RandomHelper.getASCII7String(4));

        // Without a primaryID the WHERE clause is empty and the UPDATE below rewrites the column
        // in every row.
        String whereClause = "";
        if (primaryID != null)
            whereClause = "WHERE "+primaryKeyColumnName+"="+primaryID;

        // The column is changed directly in the database, bypassing the entity, so the following
        // steps prove the entity reloads stored data.
        DbUtilCommon.executeUpdate(conn, "UPDATE "+tableName+" "+
                                               "SET "+dbFieldName+" = N'"+update1+"' "+
                                               whereClause);

        if (!StringHelper.isEmpty(cacheName))
        {
            EJBHelper.invalidateEntityCache(cacheName);
        }

        // For an EJB3 entity the refreshed instance replaces the local object, and every later
        // getter call uses it.
        if (object instanceof ConsortiumEntity)
        {
          object = EJBHelper.refresh( (ConsortiumEntity)object );
        }

        assertEquals(dbFieldName, update1, getter.invoke(object, (Object[])null));


        /**
         * Length Test
         */
        if (maxLength != null)
        {
            // The generated string is twice the column length. For maxLength 10, 20 characters are
            // written and the first 10 are expected back.
            int len = maxLength.intValue() * 2;
            String update2 = (acceptsDiacritics ? RandomHelper.getChars(len) : RandomHelper.getASCII7String(len));

            // The expected value is the left part of the generated string, maxLength characters
            // long.
            String shortened = StringHelper.leftMost(update2, maxLength);

            try
            {
              setter.invoke(object, new Object[]{update2});
            }
            catch (InvocationTargetException ex)
            {
              // A setter failure whose stack mentions "Data truncation" means the overlong value
              // reached the database untrimmed, so the test fails.
              if (StringHelper.stackTraceContains(ex, "Data truncation"))
              {
                Assert.fail("Entity is not truncating in the following method: " + setter.getName() + " (" + maxLength + " characters)");
              }
              else
              {
                // Other setter failures are only printed; the assertions below still run and
                // decide the result.
                ex.printStackTrace();
              }
            }

            if (!StringHelper.isEmpty(cacheName) )
            {
                EJBHelper.invalidateEntityCache(cacheName);
            }

            updateThenInvalidateEJB3Entity(object);

            // Both the entity and the row must hold exactly the truncated text.
            assertEquals(setBuffer.toString(), shortened, getter.invoke(object, (Object[])null));
            // The truncated text is made SQL-safe before it is embedded in the N-prefixed literal.
            assertEquals(dbFieldName, 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+
                                                                               " WHERE "+dbFieldName+" = N'"+QueryBuffer.makeSafeSQLString(shortened)+"'"+ primKeySQL));
        }
    }
    
  /**
   * autoTestBigDecimalField
   * 
   * This has the danger of being hazardous between null and not null fields thru updating the BigDecimal
   *   field that is greater than field length in the database.  The data should be replaced.
   *   
   * Ending on a non-null is considered sensible, as :
   * 1. Only the not null fields are tested as mandatory
   * 2. The data is restored (cleanly in particular for non auto-incrementing fields) to the
   *    database instance for the data to be acceptable so that other tests of related fields
   *    can continue unfettered.  
   * 
   * If the field allows nulls, ensure that the data is replaced to allow related fields to
   * continue as normal (with the exception if this is a mandatory field).  
   * @param conn
   * @param object
   * @param primaryID
   * @param defaultValue
   * @param canTakeNull
   * @param tableName
   * @param primaryKeyColumnName
   * @param dbFieldName
   * @param baseEntityFieldName
   * @param cacheName
   * @throws Exception
   */
    public static void autoTestBigDecimalField(Connection conn, EJBObject object, Long primaryID, String defaultValue, boolean canTakeNull,
                                       String tableName, String primaryKeyColumnName,
                                       String dbFieldName, String baseEntityFieldName, String cacheName)
        throws Exception
	{	  
        // BigDecimal test for EJB2 objects. Values are written through the setter or a direct
        // UPDATE, and the named cache is invalidated after each write. The default is passed in as
        // a decimal string.
        String primKeySQL = "";
        if (primaryKeyColumnName != null && primaryID != null)
            primKeySQL = " AND "+primaryKeyColumnName+"=" + primaryID;

        if (primaryID != null)
        {
            if (defaultValue == null && canTakeNull)
            {
                assertEquals(dbFieldName+" should be NULL by default", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+
                                                                                                             " WHERE "+dbFieldName+" IS NULL "+primKeySQL));
            }
            else if (defaultValue != null)
            {
                // The default is compared as a quoted literal, which leaves the conversion to the
                // database.
                assertEquals(dbFieldName+" should be "+defaultValue+" by default", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" "+
                                                                                                                           "WHERE "+dbFieldName+" = '" + defaultValue + "'"+
                                                                                                                           primKeySQL));
            }
        }

        /*
          Test Set Data
        */
        StringBuffer setBuffer = new StringBuffer(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
        setBuffer.insert(0, "set");	  
        
        // Only a setter with a BigDecimal parameter matches.
        Method setter = object.getClass().getMethod(setBuffer.toString(), BigDecimal.class);

        setBuffer = new StringBuffer(baseEntityFieldName);
        setBuffer.setCharAt(0, Character.toUpperCase(setBuffer.charAt(0)));           
        setBuffer.insert(0, "get");					   
        Method getter = object.getClass().getMethod(setBuffer.toString(), (Class[])null);
                
        // compareTo ignores scale, so a default "1.50" matches a getter value of 1.5; equals would
        // fail there.
        if (primaryID != null && defaultValue != null)
            assertEquals(setBuffer.toString(), 0, new BigDecimal(defaultValue).compareTo((BigDecimal) getter.invoke(object, (Object[])null)));
        
        /**
         * Test Null Data (if allowed)
         */
        if (canTakeNull)
        {
            setter.invoke(object, new Object[]{null});
            
            // Invalidation runs with whatever cacheName was passed, even null or empty.
            EJBHelper.invalidateEntityCache(cacheName);
      
            assertEquals(dbFieldName+" should be allowed to take NULL", null, getter.invoke(object, (Object[])null));
            assertEquals(dbFieldName+" should be allowed to take NULL", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+
                                                                                                                  " WHERE "+dbFieldName+" IS NULL "+primKeySQL));
      
        }

       
        // 456.125 is 456 plus 1/8, exact in binary, so the double constructor yields a BigDecimal
        // whose string is "456.125".
        BigDecimal update = new BigDecimal(456.125);  // BigDecimal In
        setter.invoke(object, new Object[]{update});
        
        EJBHelper.invalidateEntityCache(cacheName);
        
        // The getter's value must print with 14 more trailing zeros, that is
        // "456.12500000000000000", 17 decimal places, so this checks scale as well as value.
        assertEquals(update.toString()+"00000000000000", getter.invoke(object, (Object[])null).toString());
        // The value goes into the query as an unquoted number, giving "F = 456.125" plus the key
        // condition.
        assertEquals(dbFieldName+" database update ", 1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM "+tableName+" "+
                                                                                                 "WHERE "+dbFieldName+" = "+ update.toString()+
                                                                                                 primKeySQL));

                      
       
        /**
         * Test DB Set
         */
        BigDecimal update1 = new BigDecimal(555.375);

        String whereClause = "";
        if (primaryID != null)
            whereClause = "WHERE "+primaryKeyColumnName+"="+primaryID;

        // Writes directly to the column; without a primaryID the empty WHERE clause updates every
        // row.
        DbUtilCommon.executeUpdate(conn, "UPDATE "+tableName+" "+
                "SET "+dbFieldName+" = "+update1+" "+
                whereClause);
        
        EJBHelper.invalidateEntityCache(cacheName);
       
        // After the direct update only the cache is invalidated, and the getter must print
        // "555.37500000000000000", 17 decimal places as above.
        assertEquals(update1.toString()+"00000000000000", getter.invoke(object, (Object[])null).toString());              
    }

  /**
   * Calls every single-argument setter of a read-only entity and expects each call
   * to fail with an UnsupportedOperationException wrapped in a ServerException.
   * @param object
   * @throws Exception
   */
  public static void exerciseSettersOnReadOnlyEntity(EJBObject object) throws Exception
  {
    // Setters come from the bean properties of the object's runtime class, not from a
    // declared-field list.
    final BeanInfo bean = Introspector.getBeanInfo(object.getClass());
    final PropertyDescriptor[] props = bean.getPropertyDescriptors();
    for (PropertyDescriptor propertyDescriptor : props)
    {
      final Method m = propertyDescriptor.getWriteMethod();

      if (m != null)
      {
        try
        {
          final Class[] params = m.getParameterTypes();

          if (params.length == 1)
          {
            // Values come from getAppropriateSetterValue, so a property of an unhandled type fails
            // the test there, before any setter is called.
            final Object testObject = getAppropriateSetterValue(params[0].getName(), false, false);
            m.invoke(object, testObject);
            // Reaching this line means the setter returned normally. The AssertionFailedError is
            // not an InvocationTargetException, so the catch below lets it through.
            fail("Expected an UnsupportedOperationException from '" + m.getName() + "'");
          }
          else
          {
            System.out.println("Found setter with more or less than one argument '" + m.getName() + "'");
          }
        }
        catch(InvocationTargetException ex)
        {
          // The expected chain is InvocationTargetException, then ServerException, then
          // UnsupportedOperationException; any other shape fails an assertion.
          final Throwable cause = ex.getCause();
          assertTrue("Expected a ServerException, but it was a " + cause.getClass().getName(), cause instanceof ServerException);
          final Throwable ourCause = cause.getCause();
          assertTrue("Expected an UnsupportedOperationException, but it was a " + ourCause.getClass().getName(), ourCause instanceof UnsupportedOperationException);
        }
      }
    }
  }

  /**
   * Exercises the standard boilerplate of getters and setters.
   *
   * Example invocation for home object.
   * <pre>
   * HomeTest(String aString)
   * {
   *    super(aString);
   * }
   *
   * void testboilerplate() throws Exception
   * {
   *   String[] fields = {"Identifier"};
   *   Object[][] rawData = {{"Identifier", "A", "B"}};
   *   AutoEntityTestHelper.exerciseBeanGettersAndSetters(getHome().create(), BillCode.class, fields, rawData, BillCode.CACHE_NAME, null, new String[] {"Identifier"}, true);
   * }
   * </pre>
   *
   * Example invocation for remote object.
   * <pre>
   *  ***Throws***
   *  Exception
   *  RemoteException
   *  CreateException
   *
   *  A sample Test Method
   *    RemoteArtWorkSession child = home_.create(plateId_, orderId_, programId_, rank_, title_, author_, isbn_ );
   *
   *    String[] lst = {"Version", "Artist", "ProgID", "DescriptionSet", "Rank", "ISBN", "ArtWorkItem", "CreationDate"};
   *
   *
   *  To test RemoteTest ArtWorkSession Bean
   *  ==========================================
   *
   *    Object[][] dataFields = new Object[8][3];
   *
   *    dataFields[0][0] = "Artist";           dataFields[0][1] = "Original Description Setsdfsdafsf";  dataFields[0][2] = "Another Original Description Setsdfasf";
   *    dataFields[1][0] = "ArtWorkItem";      dataFields[1][1] = new Integer(1234);                     dataFields[1][2] = new Integer(9876);
   *    dataFields[2][0] = "DescriptionSet";   dataFields[2][1] = "777";                                 dataFields[2][2] = "888";
   *    dataFields[3][0] = "ISBN";             dataFields[3][1] = "978-1234567892";                      dataFields[3][2] = "978-0123456789";
   *    dataFields[4][0] = "Rank";             dataFields[4][1] = new Integer(12);                       dataFields[4][2] = new Integer(78);
   *    dataFields[5][0] = "ProgID";           dataFields[5][1] = new Long(42);                          dataFields[5][2] = new Long(4794);
   *    dataFields[6][0] = "Version";          dataFields[6][1] = new Long(2567);                        dataFields[6][2] = new Long(2589);
   *    dataFields[7][0] = "CreationDate";     dataFields[7][1] = TimestampHelper.getNow();              dataFields[7][2] = tsTest2;
   *
   *    String[] fields = new String[1]
   *    fields[0] = "ProgID";
   *
   *
   *
   * <p/>
   * @param object  an object whose getters and setters are to be tested.
   * @param clazz   the class containing the private fields
   * @param fieldsToExclude  a list of fields to exclude in the test
   * @param staticDataForFields the test data for the field
   * @param cacheName  the cache to invalidate after each set, or null
   * @param fieldsToAllowNulls  a list of fields that can take null
   * @param fieldsToDisallowNulls  a list of fields that must reject null
   * @param generatesUnicode  whether generated strings may contain non-ASCII characters
   */
  public static void exerciseBeanGettersAndSetters( EJBObject object, Class clazz, String[] fieldsToExclude, Object[][] staticDataForFields, String cacheName,
                                              String[] fieldsToAllowNulls, String[] fieldsToDisallowNulls, boolean generatesUnicode ) throws Exception
  {
    // The cast to Object selects the general overload instead of calling this method again.
    exerciseBeanGettersAndSetters((Object)object, clazz, fieldsToExclude, staticDataForFields, cacheName,
                                  fieldsToAllowNulls, fieldsToDisallowNulls, generatesUnicode);
  }
  
  /**
   * Fields come from clazz, while accessors are looked up on the object's own class. Each field
   * with both accessors is set to two values in turn, then optionally checked for accepting or
   * rejecting null. Every name in the three lists must be used, or the final assertions fail.
   */
  public static void exerciseBeanGettersAndSetters( Object object, Class clazz, String[] fieldsToExclude, Object[][] staticDataForFields, String cacheName,
                                              String[] fieldsToAllowNulls, String[] fieldsToDisallowNulls, boolean generatesUnicode ) throws Exception
  {
    assertNotNull("An object is required to test.", object);
    // Each list is copied into a set that the loop consumes; null lists become empty sets, and
    // duplicate names collapse into one entry.
    final HashSet exclusionsMap = fieldsToExclude == null ? new HashSet() : new HashSet(Arrays.asList(fieldsToExclude));
    final HashSet nullableMap = fieldsToAllowNulls == null ? new HashSet() : new HashSet(Arrays.asList(fieldsToAllowNulls));
    final HashSet nonNullableMap = fieldsToDisallowNulls == null ? new HashSet() : new HashSet(Arrays.asList(fieldsToDisallowNulls));

    // getDeclaredFields includes private and static fields of clazz but not inherited ones, so
    // superclass fields are never tested.
    final Field[] fields = clazz.getDeclaredFields();

    for (int x = 0; x < fields.length; x++)
    {
      final Field fld = fields[x];
      final String fldName = fld.getName();
      if ( !exclusionsMap.contains(fldName))
      {
        final Class fldClass = fld.getType();
        final String className = fldClass.getName();

        Method getter = null;
        Method setter = null;
        String getStarter = "get";

        // Field types whose name contains "boolean" use an is-prefixed getter; every other type
        // uses get.
        if (StringHelper.contains(className, "boolean", false))
        {
          getStarter = "is";
        }

        try
        {
          StringBuffer buffer = new StringBuffer(fldName);
          buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
          buffer.insert(0, "set");
          // The setter must take exactly the field's declared type; a setter for a wider or boxed
          // type is not found.
          setter = object.getClass().getMethod(buffer.toString(), new Class[]{fldClass});
          buffer = new StringBuffer(fldName);
          buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
          buffer.insert(0, getStarter);
          // If either accessor is missing, NoSuchMethodException is swallowed and the field is
          // skipped like an excluded one.
          getter = object.getClass().getMethod(buffer.toString(), (Class[])null);
        }
        catch (NoSuchMethodException ex)
        {
          // it is OK, we will treat it as if it were excluded
        }

        // A skipped field is never removed from the nullable or non-nullable sets, so naming it
        // there fails the final assertions.
        if (getter != null && setter != null)
        {
          Object testElement1 = null;
          Object testElement2 = null;

          boolean elementFound = false;
          if (staticDataForFields != null && staticDataForFields.length > 0)
          {
            for(int n = 0; n < staticDataForFields.length; n++)
            {
              // Each data row must be {name, firstValue, secondValue}; a row of any other length
              // fails at once, even when it belongs to another field.
              assertEquals("Wrong number of data fields", 3, staticDataForFields[n].length);
              String fieldName = (String)staticDataForFields[n][0];
              // Names match without regard to case, so a row for "Identifier" applies to the field
              // "identifier"; the first matching row wins.
              if (fldName.equalsIgnoreCase(fieldName))
              {
                testElement1 = staticDataForFields[n][1];
                testElement2 = staticDataForFields[n][2];
                elementFound = true;
                break;
              }
            }
          }

          if (!elementFound)
          {
            // Generated values come in pairs: false selects the first value and true selects the
            // alternate value.
            testElement1 = getAppropriateSetterValue(className, generatesUnicode, false);
            testElement2 = getAppropriateSetterValue(className, generatesUnicode, true);
          }

          try
          {
            /**
             * Test Getters and Setters for Data with static data / conventional transient data
             **/
            setter.invoke(object, new Object[]{testElement1});
            // A null cacheName skips invalidation here, while an empty string would still be
            // passed to invalidateEntityCache.
            if (cacheName != null)
            {
              EJBHelper.invalidateEntityCache(cacheName);
            }
            assertEquals("Data mismatch [pass 1] on field '" + fldName + "'", testElement1, getter.invoke(object, (Object[])null));
            setter.invoke(object, new Object[]{testElement2});
            if (cacheName != null)
            {
              EJBHelper.invalidateEntityCache(cacheName);
            }
            // The second, different value shows the setter really replaces the first value rather
            // than ignoring writes.
            assertEquals("Data mismatch [pass 2] on field '" + fldName + "'", testElement2, getter.invoke(object, (Object[])null));

            
            // This part tests if the field can take null
            //   using the preprogrammed fieldsToAllowNulls
            if ( nullableMap.contains(fldName) )
            { 
              setter.invoke(object, new Object[]{null});
              
              if (cacheName != null)
              {
                EJBHelper.invalidateEntityCache(cacheName);
              }    

              assertNull( getter.invoke(object, (Object[])null ) );
              
              // Removing the name marks it as tested, so the final check can report entries that
              // never matched a testable field.
              nullableMap.remove(fldName);
            }
            
            /**
             *  This part tests if the field cannot take null using the preprogrammed fieldsToDisallowNulls array
             */
            if ( nonNullableMap.contains(fldName) )
            { 
              // Any Exception from the setter counts as rejecting null. The AssertionFailedError
              // from fail is an Error, not an Exception, so this catch does not hide it.
              try
              {
                setter.invoke(object, new Object[]{null});
                fail("Setting null on the field '"+ fldName+"' should have exceptioned");
              }
              catch (Exception ex)
              {
                // OK if we have an issue, it means the nulls are not permitted.
              }
              nonNullableMap.remove(fldName);
            }
            
          }
          catch (java.lang.IllegalArgumentException ex1)
          {
            // IllegalArgumentException from invoke means the value did not fit the accessor's
            // parameter type.
            fail("Setter/Getter with wrong argument list, should have one argument of type '" + className + "'" +
                  " for field '"+fldName+"'" +
                  StringHelper.exceptionToString(ex1));
          }
          catch (java.lang.IllegalAccessException ex1)
          {
            fail("Since when do we make getters and setters not public for '"+fldName+"'?" + StringHelper.exceptionToString(ex1));
          }
          catch (java.lang.reflect.InvocationTargetException ex1)
          {
            // Setter or getter exceptions during the value passes end the test for all fields,
            // with the wrapped cause's text in the message.
            fail("Exception thrown in getter/setter for '"+fldName+"'" + StringHelper.exceptionToString(ex1));
          }
        }
      }
      else
      {
        // field has been excluded, remember it to catch mistakes
        // if the field is excluded twice, or if the field is not in the class.
        exclusionsMap.remove(fldName);
      }
    }

    assertEquals("An element in the exclusion list was never found.", 0, exclusionsMap.size());
    assertEquals("An element in the nullable field list was never found.", 0, nullableMap.size());
    assertEquals("An element in the non-nullable list was never found.", 0, nonNullableMap.size());
  }

  /**
   * Picks a fixed or random test value from the type name. Object types are matched by a name
   * fragment such as ".Integer", and primitives by exact name. alternateValue picks a second,
   * different value where one exists. Any other type fails the test.
   */
  private static Object getAppropriateSetterValue(String className, boolean generatesUnicode, boolean alternateValue) throws Exception
  {
    Object testElement = null;

    // A name fragment matches fully qualified names, so "java.sql.Timestamp" is caught by
    // ".Timestamp".
    if (StringHelper.contains(className, ".Timestamp", false))
    {
      testElement = TimestampHelper.getNow();
      if (alternateValue) testElement = TimestampHelper.getYesterday();
    }

    else if (StringHelper.contains(className, ".Integer", false))
    {
      testElement = new Integer(150);
      if (alternateValue) testElement = new Integer(175);
    }

    else if (StringHelper.contains(className, ".Long", false))
    {
      testElement = new Long(150);
      if (alternateValue) testElement = new Long(175);
    }

    else if (StringHelper.contains(className, ".List", false))
    {
      // Lists get a new empty ArrayList in both passes; empty lists are equal, so the setter's
      // round trip is checked but not a change of contents.
      testElement = new ArrayList();
    }

    else if (StringHelper.contains(className, ".String", false))
    {
      // Each call draws a new 4-character random string, so the two passes get separately
      // generated values.
      if (generatesUnicode)
      {
        testElement = RandomHelper.getChars(4);
      }
      else
      {
        testElement = RandomHelper.getASCII7String(4);
      }
    }

    else if (StringHelper.contains(className, ".BigDecimal", false))
    {
      // Decimals come from strings, so scale is exact: "100.5" has scale 1.
      testElement = new BigDecimal("100.5");
      if (alternateValue) testElement = new BigDecimal("120.5");
    }

    else if (className.equals("long"))
    {
      testElement = new Long(150);
      if (alternateValue) testElement = new Long(175);
    }

    else if (className.equals("float"))
    {
      // float values are 15 and 17.5; both are exact in binary, so equals holds after the round
      // trip.
      testElement = new Float(15);
      if (alternateValue) testElement = new Float(17.5);
    }

    else if (className.equals("int"))
    {
      testElement = new Integer(150);
      if (alternateValue) testElement = new Integer(175);
    }

    else if (className.equals("boolean"))
    {
      // The primitive boolean alternates TRUE then FALSE. The wrapper type java.lang.Boolean
      // matches none of these branches and ends in fail.
      testElement = Boolean.TRUE;
      if (alternateValue) testElement = Boolean.FALSE;
    }
    else
    {
      // fail throws, so the null testElement is never returned for an unhandled type.
      fail("A new testElement section is required for "+className+"!");
    }
    return testElement;
  }

}
