/*
 * A canned exchange that pairs an expected query string, and optionally a method and request body,
 * with the response bytes and extra headers to send back. The shorter constructors chain to the
 * five-argument one, which defaults to a non-POST request with no request body and null headers.
 * wrapInHttpOKResponse passes the stored body and headers to MockHttpServer.wrapInHttpOKResponse
 * to build the reply. Every field can be changed through setters, and removeFromListAfterUse is
 * only stored here, defaulting to false.
 */
package com.lanvalix.fsc.commons.mock;

import java.util.HashMap;

public class RequestResponsePair
	{
		private String queryString;
		private boolean postMethod;
		private String requestBody;
		/**
		 * The caller's array is kept by reference, so later changes to it show up in the replies
		 * built from this pair.
		 */
		private byte[] responseBody;
		/**
		 * May be null and is passed unchanged to MockHttpServer.wrapInHttpOKResponse.
		 */
		private HashMap<String, String> headers;
		
		/**
		 * No constructor sets this flag, so it stays false until setRemoveFromListAfterUse is
		 * called.
		 */
		private boolean removeFromListAfterUse;
		
		/*========================================================================================*/
		public RequestResponsePair(String queryString, byte[] responseBody)
			{
				// Treated as a non-POST request with a null request body and null headers.
				this(queryString, false, null, responseBody, null);
			}

		/*========================================================================================*/
		public RequestResponsePair(String queryString, byte[] responseBody, HashMap<String, String> headers)
			{
				this(queryString, false, null, responseBody, headers);
			}

		/*========================================================================================*/
		public RequestResponsePair(String queryString, boolean postMethod, String requestBody, byte[] responseBody)
			{
				this(queryString, postMethod, requestBody, responseBody, null);
			}
			
		/*========================================================================================*/
		public RequestResponsePair(String queryString, boolean postMethod, String requestBody, byte[] responseBody, HashMap<String, String> headers)
			{
				this.queryString = queryString;
				this.responseBody = responseBody;

				this.postMethod = postMethod;
				this.requestBody = requestBody;
				
				this.headers = headers;
			}			
			
		/*========================================================================================*/
		public byte[] wrapInHttpOKResponse()
			{
				// The reply is built from the current fields on each call, so a setResponseBody
				// call affects every later reply.
				return MockHttpServer.wrapInHttpOKResponse(responseBody, headers);
			}

		/*========================================================================================*/
		public String getQueryString()
			{
				return queryString;
			}
			
		/*========================================================================================*/
		public void setQueryString(String queryString)
			{
				this.queryString = queryString;
			}

		/*========================================================================================*/
		public void setPostMethod(boolean postMethod)
			{
				this.postMethod = postMethod;
			}
	
		/*========================================================================================*/
		public boolean isPostMethod()
			{
				return postMethod;
			}
			
		/*========================================================================================*/
		public void setRequestBody(String requestBody)
			{
				this.requestBody = requestBody;
			}		
		
		/*========================================================================================*/
		public String getRequestBody()
			{
				return requestBody;
			}

		/*========================================================================================*/
		public void setResponseBody(byte[] responseBody)
			{
				this.responseBody = responseBody;
			}		

		/*========================================================================================*/
		public byte[] getResponseBody()
			{
				return responseBody;
			}
			
		/*========================================================================================*/
		public boolean isRemoveFromListAfterUse()
			{
				return removeFromListAfterUse;
			}

		/*========================================================================================*/
		public void setRemoveFromListAfterUse(boolean removeFromListAfterUse)
			{
				this.removeFromListAfterUse = removeFromListAfterUse;
			}

		/*========================================================================================*/
		public String toString()
			{
				// Leaves out the query string, the method flag and the headers. Appending the byte
				// array prints its type and identity hash, not its contents.
				return new StringBuilder()
					.append("RequestResponsePair[ requestBody='")
					.append(this.getRequestBody())
					.append("' ")
					.append(" responseBody='")
					.append(this.getResponseBody())
					.append("'")
					.append("]\n")
					.toString();
			}
	}
