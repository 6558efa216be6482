package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.database.types.Oid;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The DbSequenceCache is a cache mechanism for sequences in the
 * database. It allocates a block of sequence values from the database
 * and then serves successive requests for the same sequence from memory,
 * so that saving a collection of objects does not need a database access
 * for every primary key value.
 */
public class DbSequenceCache {

  // log4j
  private final static Logger logger = Logger.getLogger(DbSequenceCache.class);

  public final static String CACHE_NAME =
		DbSequenceCache.class.getName();

  public final static long DEFAULT_SEQ_BUFFER_SIZE = 20;

  public final static long START_SEQ_VALUE = 100;
  public final static long TEST_SEQUENCE_SEED_RANGE = 1000;
  public final static long CACHE_DURATION_MILLISECONDS = 10000;
    
  /**
   * This is shared by every instance in test mode and grows by TEST_SEQUENCE_SEED_RANGE each time
   * a seeded range is used, starting at 1000.
   */
  public static long TEST_SEQUENCE_SEED = TEST_SEQUENCE_SEED_RANGE;

  private HashMap sequenceIDCache = new HashMap();

  // For test with hardcoded start of sequence numbers
  private long startValue;
  private long uniqueSeed;
  // If in test mode, and a unique sequence range is needed
  private boolean useUniqueSeed;
  private Connection connection;
  // by default, the cache is valid 10 seconds.
  private long expirationTime;
  

  /**
   * This is the number of extra values reserved beyond the current demand on each database fetch.
   */
  public long cacheBufferSize = DEFAULT_SEQ_BUFFER_SIZE;
  
  // Static way of retrieving the next sequence for a table. The connection
  // passed in is used to hash the sequence generator.
  private static final Map<Connection, DbSequenceCache> connCaches =
		  Collections.synchronizedMap(new HashMap<Connection, DbSequenceCache>());
    
  /**
   * @param konnection connection to database
   */
  public DbSequenceCache(final Connection konnection) {
    logger.debug("DbSequenceCache ctor");

    final String randomSeedStr =
    	System.getProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE);
    // Unique seeding is on only when the system property equals "true", ignoring case.
    this.useUniqueSeed = !StringHelper.isEmpty(randomSeedStr) && "true".equalsIgnoreCase(randomSeedStr);
    this.connection = konnection;
    if (this.useUniqueSeed) {
    	this.uniqueSeed = TEST_SEQUENCE_SEED;
    	this.startValue = this.uniqueSeed;
    } else {
    	this.startValue = START_SEQ_VALUE;
    }
	// Each cache lives 10 seconds from construction. After that the static getNextSEQ builds a new
	// one, and values still held in the old one are never handed out.
	this.expirationTime = System.currentTimeMillis() + CACHE_DURATION_MILLISECONDS;
  }
  
  /**
   * Get a single sequence for a table from the database using some database cache created for this connection if
   * one doesn't exist.
   * @param konnection the connection on which to generate the sequence from the database.
   * @param seq the table that needs a sequence.
   * @throws SequenceException any issue generating a sequence for the table.
   */
  public static Oid getNextSEQ(final Connection konnection, final ISequenceInfo seq) throws SequenceException {
	  DbSequenceCache cache = connCaches.get(konnection);
	  if (cache == null) {
		  cache = new DbSequenceCache(konnection);
		  connCaches.put(konnection, cache);
	  } else if (System.currentTimeMillis() > cache.expirationTime) {
		  // if cache is expired, start over again:
		  connCaches.remove(cache);
		  cache = new DbSequenceCache(konnection);
		  connCaches.put(konnection, cache);
	  }
	  // The static path always allocates a single value.
	  return cache.getNextSEQRange(seq, 1);
  }
  
  /**
   * Remove the DbSequenceCache specific to the connection passed in.
   * @param konnection The connection object associated with its' DbSequenceCache.
   */
  public static void removeObject(Connection konnection) {
	  DbSequenceCache cache = connCaches.get(konnection);
	  if (cache != null) {
		  connCaches.remove(konnection);  
	  }
  }
  
  /**
   * Clear the cache of this generator.
   * @param konnection the connection who's cache should be cleared.
   * @throws SequenceException any issue clearing the cache.
   */
  public static void clear(final Connection konnection) throws SequenceException {
  	DbSequenceCache cache = connCaches.get(konnection);
  	if (cache != null) {
  		// Only the per-sequence elements are dropped. The cache object and its expiry time stay in
  		// connCaches.
  		cache.sequenceIDCache.clear();
  	}
    if (logger.isDebugEnabled()) logger.debug("CACHE CLEARED at DbSequenceCache:clear()");
  }
  
  /**
   * Clear all caches stored in multiple generators.
   */
  public static void clear() {
	  connCaches.clear();  
  }

  /**
   * @param konnection connection to database
   * @param cacheBufferSize number of sequence values fetched per database access
   */
  public DbSequenceCache(final Connection konnection, int cacheBufferSize) {
  	this(konnection);
  	// The stored size is one less than the argument, so passing 20 leaves cacheBufferSize at 19.
  	this.cacheBufferSize = cacheBufferSize - 1;
  }

  public long getCacheBufferSize() {
    return cacheBufferSize;
  }

  public Connection getConnection() {
    return connection;
  }

  public final Oid getNextSEQ(final ISequenceInfo seq) throws SequenceException {
    return getNextSEQRange(seq, 1);
  }

  /**
   * Allocate a number greater or equal to this number from the
   * sequence.
   * 
   * @param  count number of sequence values required
   * @param  sequence name of sequence
   * @return next available value
   * @exception SequenceException something unexpected went wrong
   */
  public final Oid getNextSEQRange(final ISequenceInfo sequence, final int count) throws SequenceException {
    // Only the first of the count values is returned. The rest are still used up, and a refill
    // partway through can leave a gap between them.
    Oid result                = null;
    final SequenceElement element = getSequenceElement(sequence);

    // Locking the element serializes allocations for one sequence without blocking other
    // sequences. The element map has its own lock in getSequenceElement.
    synchronized (element) {
      for (int i = 0; i < count; ++i) {
        final Oid temp = getNextSEQ(element, count - i);
        if (result == null)
          result = temp;
      }
    }
    return result;
  }

  private Oid getNextSEQ(final SequenceElement element,
                                  long remainingCount) throws SequenceException {
    Oid nextID;

    // Check if current last value equal to last max value
    if (element.lastValue < element.maxValue) {
      // Service from cache.
      nextID = Oid.valueOf(++element.lastValue);
    } else {
      // Check if cache size is enough or increase cache
      if (remainingCount <= cacheBufferSize) {
        // The refill size is at least the buffer size, or the remaining demand plus the buffer.
        // With a buffer of 20, a single request fetches with 20, and a request for 50 fetches with
        // 70.
        remainingCount = cacheBufferSize;
      } else {
        remainingCount += cacheBufferSize;
      }

      // Fetch a new block of values from the database
      nextID = DbSequenceSpecs.getNextSeq(connection, element.seq, startValue, remainingCount);
      // In unique-seed mode, a fetch that returns exactly the start value moves the shared seed up
      // by 1000. The next start value handed to DbSequenceSpecs is then 2000, 3000 and so on.
      if (this.useUniqueSeed && nextID != null && nextID.longValue() == this.startValue) {
      	// in test mode, move the seed on to the next range
      	TEST_SEQUENCE_SEED = TEST_SEQUENCE_SEED + TEST_SEQUENCE_SEED_RANGE;
      	this.uniqueSeed = TEST_SEQUENCE_SEED;
      	this.startValue = this.uniqueSeed;        		
      }
      
      // Store control values. When lastValue < maxValue, then there
      // are enough values in cache.
      element.lastValue = nextID.longValue();
      // With a buffer of 20 and a fetched value of 100, lastValue is 100 and maxValue is 120. The
      // next 20 calls return 101 to 120 from memory, and the 21st fetches again.
      element.maxValue  = element.lastValue + remainingCount;
    }
    return nextID;
  }

  private final SequenceElement getSequenceElement(final ISequenceInfo seq) {
    SequenceElement element = null;
    synchronized (sequenceIDCache) {
      element = (SequenceElement) sequenceIDCache.get(seq);
      if (element == null) {
        // New elements start at 0/0, so lastValue < maxValue is false and the first request for a
        // sequence always goes to the database.
        element = new SequenceElement(seq, 0, 0);
        sequenceIDCache.put(seq, element);
      }
    }
    return element;
  }

  // used as a placemarker in cache
  class SequenceElement {
    // name of sequence
    ISequenceInfo seq;
    // last used value as maximum
    long maxValue;
    // last value allocated
    long lastValue;

    SequenceElement(final ISequenceInfo seq, final long maxValue, final long lastValue) {
      this.seq       = seq;
      this.maxValue  = maxValue;
      this.lastValue = lastValue;
    }
  }

  /**
   * The exception is thrown if something wrong happened.
   */
  public static class SequenceException extends SQLException {
	private static final long serialVersionUID = 1L;
	protected String handlerURI              = null;
    protected String rootException           = null;    
    public static final int DEADLOCK_VENDOR_CODE = 1205;
    @SuppressWarnings("unused")
    protected boolean fromDeadlock           = false; 

    /**
     * Casting null to String selects the SQLException(String, String) constructor; a bare null
     * would be ambiguous between that one and SQLException(String, Throwable).
     */
    public SequenceException(String message) { super(message, (String) null); }

    public SequenceException(String message, Throwable throwable) {
    	// use specified throwable cause to preserve the stack trace
      super(message, throwable);
    }
  }
}
