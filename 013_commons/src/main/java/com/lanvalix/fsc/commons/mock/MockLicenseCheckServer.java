/*
 * Runs a mock HTTP server that answers license checks from an in-memory map of customer numbers to
 * license values. The constructor starts the server and registers this object as its request
 * processor. configureLicenseCheckTestingURL publishes the server's host and port as system
 * properties, and addLicense seeds data. processRequest then builds one XML SUB_CHECK_RESULTS
 * document per request, filtered by the requested service IDs and judged for expiry against
 * todaysDate rather than the clock. stopServer shuts the server down.
 */
package com.lanvalix.fsc.commons.mock;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.licensecheck.LicenseCheckValue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockLicenseCheckServer implements MockHttpServerRequestProcessor
	{
		/**
		 * Passed as the first MockHttpServer constructor argument; configureLicenseCheckTestingURL
		 * publishes getPort() rather than this constant.
		 */
		private final static int STARTING_PORT = 8085;

		public final static int SUBSCRIPTION_STATUS_CURRENT = 0;
		public final static int SUBSCRIPTION_STATUS_EXPIRED = 2;
		public final static int SUBSCRIPTION_STATUS_INVALID_CUST_NUMBER = 3;
		public final static int SUBSCRIPTION_STATUS_LICENSE_CHECK = 4;
		public final static int SUPPORT_STATUS_EXPIRE_IN_30DAYS_CHECK = 8;
		public final static int SUPPORT_STATUS_EXPIRE_IN_30DAYS_CHECK_INVALID_CUSTOMER = 10;

		private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";

		/**
		 * Each private tag is embedded in responses, and its public _TEXT twin carries the same
		 * message so tests can compare it.
		 */
		private static final String TAG_INVALID_PARAMETER_NAME = "<ERROR_STRING>Invalid parameter name</ERROR_STRING>";
		public static final String TAG_INVALID_PARAMETER_NAME_TEXT = "Invalid parameter name";

		private static final String TAG_EXPIRED_SERVICE = "<ERROR_STRING>Subscription has expired</ERROR_STRING>";
		public static final String TAG_EXPIRED_SERVICE_TEXT = "Subscription has expired";
	
		private static final String TAG_INVALID_CUSTOMER_NUMBER = "<ERROR_STRING>Our records indicate that you currently do not have an active subscription for this online service. To order your subscription, please call Acme Corp's Customer Service at 555-0100.</ERROR_STRING>";
		public static final String TAG_INVALID_CUSTOMER_NUMBER_TEXT = "Our records indicate that you currently do not have an active subscription for this online service. To order your subscription, please call Acme Corp's Customer Service at 555-0100.";
		
		/**
		 * One customer number may hold several values, one per addLicense call, kept in insertion
		 * order.
		 */
		private Map<String, Collection<LicenseCheckValue>> licenses = new HashMap<String, Collection<LicenseCheckValue>>();

		private MockHttpServer httpServer = null;

		/**
		 * Defaults to the first second of the current day; expiry checks read this field, so tests
		 * can fix the date through setTodaysDate.
		 */
		private Timestamp todaysDate = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow());

		/**
		 * A request is accepted only if at least one of its requested service IDs appears in this
		 * list.
		 */
		public static List<String> validServiceIDs = Arrays.asList("21", "24", "23", "25", "22");

		/**
		 * Milliseconds to sleep before building each response; 0 or less means no delay.
		 */
		long delayMilis = 0;

		/*========================================================================================*/
		public MockLicenseCheckServer()
			throws Exception
			{
				httpServer = new MockHttpServer(STARTING_PORT, 0, 0);
				httpServer.setRequestProcessor(this);

				httpServer.startServer();
			}

		/*========================================================================================*/
		public void stopServer()
			{
				httpServer.stopServer();
			}

		/*========================================================================================*/
		public int getPort()
			{
				return httpServer.getPort();
			}
			
		/*========================================================================================*/
		public Date getTodaysDate()
			{
				return todaysDate;
			}

		/*========================================================================================*/
		public void setTodaysDate(String todaysDate)
			throws Exception
			{
				// The text must match LicenseCheckValue.DATE_FORMAT, otherwise the parse exception
				// propagates and the date is left unchanged.
				this.todaysDate = new Timestamp(LicenseCheckValue.DATE_FORMAT.parse(todaysDate).getTime());
			}

		/*========================================================================================*/
		public void setTodaysDate(Timestamp todaysDate)
			{
				this.todaysDate = todaysDate;
			}
		
		/*========================================================================================*/
		public void configureLicenseCheckTestingURL()
			{
				// The host is always the loopback address and the port is whatever the started
				// server reports; both properties are set JVM-wide.
				System.setProperty("LICENSE_CHECK_HOST", "127.0.0.1");
				System.setProperty("LICENSE_CHECK_PORT", String.valueOf(this.getPort()));
			}
			
		/*========================================================================================*/
		public void addLicense(String customerNumber, LicenseCheckValue value)
			{
				// The list is created on the first license for a customer; adding the same value
				// twice stores it twice.
				Collection<LicenseCheckValue> values = licenses.get(customerNumber);
					
				if (values == null)
					{
						values = new ArrayList<LicenseCheckValue>();
						licenses.put(customerNumber, values);
					}
						
				values.add(value);
			}

		/*========================================================================================*/
		/*========================================================================================*/
		public byte[] processRequest(MockHttpServerRequest request)
			{
				byte[] output = null;
						
				try 
					{
						if(delayMilis > 0) {

							try {
								// An interrupt during the sleep is swallowed and the response is
								// still produced.
								Thread.sleep(this.delayMilis);
							}
							catch (InterruptedException e) { }

						}
					
						StringBuilder response = new StringBuilder(XML_HEADER);
						response.append("<SUB_CHECK_RESULTS>    ");

						// A missing customernumber gives null, which finds no entry in the map
						// unless one was stored under null, so the request falls into the
						// invalid-customer branch.
						String customerNumber = request.getParameterValue("customernumber");

						Collection<LicenseCheckValue> values = licenses.get(customerNumber);
						// If the service parameter is missing, getServiceIdentifiers receives null
						// and throws NullPointerException, which the catch below turns into a 500
						// response.
						Set<String> serviceIdentifiers = getServiceIdentifiers(request.getParameterValue("service"));
						int expiredCount = 0;

						if (values != null && !values.isEmpty())
							{
								// When none of the requested IDs is in validServiceIDs, only the
								// invalid-parameter error is returned and no license XML is
								// included.
								if(!hasValidServiceParam(serviceIdentifiers))
									{
										response.append(TAG_INVALID_PARAMETER_NAME);
									}
								else
									{
										Iterator<LicenseCheckValue> itr = values.iterator();
										while(itr.hasNext())
											{
												LicenseCheckValue value = itr.next();
												// Only values whose service ID was requested are
												// emitted; the list of valid IDs is not checked
												// again for each value.
												if(serviceIdentifiers.contains(value.getServiceID()))
													{
														if (!value.isActive(todaysDate))
															{
																// The error string is set on the stored value
																// itself, not on a copy.
																value.setErrorString(TAG_EXPIRED_SERVICE_TEXT);
																expiredCount++;
															}
	
														response.append(value.toXML());
													}
											}
									}
							}
								else
							{	response.append(TAG_INVALID_CUSTOMER_NUMBER);
							}

						// The overall expired tag is added only when the number of expired entries
						// equals the number of distinct requested IDs. For "21,24" with both
						// expired, 2 == 2 adds it; if only "21" is requested but two expired
						// licenses exist for it, 2 != 1 and the tag is left out.
						if(expiredCount > 0 && expiredCount == serviceIdentifiers.size()) {
							response.append(TAG_EXPIRED_SERVICE);								
						}

						response.append("</SUB_CHECK_RESULTS>");
							
						// The body is encoded in ISO-8859-1 to match the encoding declared in
						// XML_HEADER.
						output = MockHttpServer.wrapInHttpOKResponse(response.toString().getBytes("ISO-8859-1"), null);
					}
				catch (Exception ex) 
					{
						StringWriter writer = new StringWriter();
						ex.printStackTrace(new PrintWriter(writer));
						String error = writer.toString();
						
						// Any failure returns the full stack trace as a 500 body, encoded with the
						// platform default charset.
						output = MockHttpServer.wrapInHttpResponse(error.getBytes(), 500, null);
					}
					
				return output;
			}

		private boolean hasValidServiceParam(Set<String> params)
		{
			boolean validParam = false;
			
			Iterator<String> itr = params.iterator();
			while(itr.hasNext())
				{
					// Stops at the first valid ID; an empty set returns false.
					if(validServiceIDs.contains(itr.next()))
						{
							validParam = true;
							break;
						}
				}
			
			return validParam;
		}
		
		
		
		public Set<String> getServiceIdentifiers(String param)
			{
				Set<String> serviceIdentifiers = new HashSet<String>();

				// Commas split the list along with any whitespace around them, and trim removes
				// the whitespace left at the ends: " 21 , 24 " gives {"21", "24"}. Duplicates
				// collapse in the set, and an empty parameter gives {""}.
				String[] result = param.split("\\s*,\\s*");

				if (result != null)
					{
						for (int i = 0; i < result.length; i++)
							{
								serviceIdentifiers.add(result[i].trim());
							}
					}
			
				return serviceIdentifiers;
			}

		public long getDelayMilis() {
			return this.delayMilis;
		}
		public void setDelayMilis( long delayMilis ) {
			this.delayMilis = delayMilis ;	
		}

	}
