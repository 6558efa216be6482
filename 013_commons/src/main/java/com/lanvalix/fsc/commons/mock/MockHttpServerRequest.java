/*
 * Holds one request as seen by the mock HTTP server: the raw query (the request URL), the body,
 * the POST and HEAD flags, the headers and the owning server. Each query accessor decodes the
 * stored query again with URLDecoder and then splits it by hand on '?', '&' and '='. The static
 * overloads do the same parsing on any query string without an instance, and the instance methods
 * simply pass their decoded query to them. Decoding happens before splitting, so an encoded '&' or
 * '=' inside a value acts as a separator once decoded.
 */
package com.lanvalix.fsc.commons.mock;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MockHttpServerRequest
	{
		private String query;
		private boolean postMethod;
		private boolean headMethod;
		private String body;
		private MockHttpServer server;
		/**
		 * Starts empty so header lookups work before any headers are set; setRequestHeaders
		 * replaces the whole map rather than merging into it.
		 */
		private HashMap<String, String> requestHeaders = new HashMap<String, String>();

		
		/*========================================================================================*/
		public MockHttpServerRequest(String query, String body, boolean isPost, boolean isHead, MockHttpServer server)
			{
				this.query = query;
				this.body = body;
				this.postMethod = isPost;
				this.headMethod = isHead;

				this.server = server;
			}
			
		/*========================================================================================*/
		void setRequestHeaders(HashMap<String, String> headers)
			{
				this.requestHeaders = headers;
			}
		
		/*========================================================================================*/
		public HashMap<String, String> getRequestHeaders()
			{
				return requestHeaders;
			}
	
		/*========================================================================================*/
		public String getRequestHeader(String headerName)
			{
				// The name is upper-cased before lookup, so a header is found only if its key was
				// stored upper-case; a null name throws NullPointerException.
				return requestHeaders.get(headerName.toUpperCase());
			}


		/*========================================================================================*/
		public boolean isPost()
			{
				return postMethod;
			}

		/*========================================================================================*/
		public boolean isHead()
			{
				return headMethod;
			}

		/*========================================================================================*/
		// Returns the URL-decoded query; falls back to the raw query if decoding is unsupported.
		public String getQuery()
			{
				String result = null;

				try
					{
						// URLDecoder also turns '+' into a space, so "a%20b+c" becomes "a b c"; a
						// malformed '%' sequence throws IllegalArgumentException, which this catch
						// does not handle.
						result = URLDecoder.decode(this.query, "UTF-8");
					}
				catch(UnsupportedEncodingException ex)
					{
						result = this.query;
					}

				return result;
			}

		/*========================================================================================*/
		// Get the path from the "query", which corresponds to the request URL
		public String getPath()
			{
				String result = null;
			
				if (getQuery() != null)
					{
						result = getQuery();
						// The path is everything before the first '?': "/check?x=1" gives
						// "/check", and a query with no '?' is returned whole.
						int qm = getQuery().indexOf('?');
						if (qm >= 0)
							{
								result = getQuery().substring(0, qm);
							}
					}
				
				return result;
			}
		
		/*========================================================================================*/
		// Break up the query string into its parameters...
		private static String[] getParameters(String theQuery)
			{
				// A null query or one without '?' yields an empty array, never null.
				String[] result = new String[0];

				if (theQuery != null)
					{
						int qm = theQuery.indexOf('?');

						if (qm >= 0)
							{
								// The leading "&" makes the first split element empty:
								// "/p?a=1&b=2" becomes "&a=1&b=2" and splits to ["", "a=1",
								// "b=2"]; callers skip the empty element because it holds no '='.
								// String.split also drops trailing empty elements.
								String qparse = "&" + theQuery.substring(qm + 1);
								if (qparse != null)
									{
										result = qparse.split("&");
									}
							}
					}
			
				return result;
			}
			
		/*========================================================================================*/
		// Get the parameter names from the current query.
		public String[] getParameterNames()
			{
				return MockHttpServerRequest.getParameterNames(getQuery());
			}
	
		/*========================================================================================*/
		// Get the parameter names from the given query.
		public static String[] getParameterNames(String theQuery)
			{
				String[] result = new String[0];

				String[] params = MockHttpServerRequest.getParameters(theQuery);

				if (params != null && params.length > 0)
					{
						List<String> names = new ArrayList<String>();
						for(int i = 0; i < params.length; i++)
							{
								int eq = params[i].indexOf('=');
								// eq > 0 skips entries with no '=' and entries that start with '='
								// (an empty name). Names are kept untrimmed and duplicates are
								// kept, so "?a=1&a=2" gives ["a", "a"].
								if (eq > 0)
									{
										names.add(params[i].substring(0, eq));
									}
							}
						
						if (names.size() > 0)
							{
								result = names.toArray(new String[0]);
							}
					}
			
				return result;
			}

		/*========================================================================================*/
		// Find parameter names that start with the given prefix
		public String[] getParameterNamesStartingWith(String prefix)
			{
				return MockHttpServerRequest.getParameterNamesStartingWith(prefix, getQuery());
			}
	
		/*========================================================================================*/
		// Find parameter names that start with the given prefix
		public static String[] getParameterNamesStartingWith(String prefix, String theQuery)
			{
				String[] result = new String[0];

				String[] params = MockHttpServerRequest.getParameters(theQuery);

				if (params != null && params.length > 0)
					{
						List<String> names = new ArrayList<String>();
						for(int i = 0; i < params.length; i++)
							{
								int eq = params[i].indexOf('=');
								if (eq > 0)
									{
										// The prefix test uses the trimmed name, but the untrimmed
										// name is what gets added, so " ab=1" matches prefix "a"
										// and is returned as " ab". A null prefix throws
										// NullPointerException.
										String parmName = params[i].substring(0, eq).trim();
										if (parmName.startsWith(prefix))
											{
												names.add(params[i].substring(0, eq));
											}
									}
							}
						
						if (names.size() > 0)
							{
								result = names.toArray(new String[0]);
							}
					}
			
				return result;
			}

		/*========================================================================================*/
		// Get the first value for a parameter.
		public String getParameterValue(String paramName)
			{
				return MockHttpServerRequest.getParameterValue(paramName, getQuery());
			}

		/*========================================================================================*/
		// Get the first value for a parameter.
		public static String getParameterValue(String paramName, String theQuery)
			{
				String result = null;

				// Returns the first matching value in query order, or null when the parameter is
				// absent; an empty value is returned as "".
				String[] values = MockHttpServerRequest.getParameterValues(paramName, theQuery);
			
				if (values != null && values.length > 0)
					result = values[0];
					
				return result;
			}
			
		/*========================================================================================*/
		// Get all values for a parameter
		public String[] getParameterValues(String paramName)
			{
				return MockHttpServerRequest.getParameterValues(paramName, getQuery());
			}
	
		/*========================================================================================*/
		// Get all values for a parameter
		public static String[] getParameterValues(String paramName, String theQuery)
			{
				String[] result = new String[0];
			
				String[] params = MockHttpServerRequest.getParameters(theQuery);

				if (params != null && params.length > 0)
					{
						List<String> values = new ArrayList<String>();
					
						for(int i = 0; i < params.length; i++)
							{
								// Search for "name="
								int eq = params[i].indexOf('=');
								if (eq > 0)
									{
										String pName = params[i].substring(0, eq);
										// Blank names are skipped, and stored names are trimmed
										// before the comparison while paramName is used as given.
										if (!StringHelper.isEmptyOrWhitespace(pName) && pName.trim().equals(paramName))
											{
												String value = "";
												if (eq < params[i].length())
													{
														// "a=" yields "" here because substring at the end
														// of the string is empty; for "?a=1&b=&a=3", "a"
														// gives ["1", "3"] and "b" gives [""].
														value = params[i].substring(eq + 1);
													}

												values.add(value);
											}
									}
							}
										
						if (values.size() > 0)
							{
								result = values.toArray(new String[0]);
							}
					}
			
				return result;
			}

		/*========================================================================================*/
		// Return the request body, too
		public String getBody()
			{ return body; }

		public void setBody(String body)
			{ this.body = body; }

		public MockHttpServer getServer()
			{ return server; }
	}
