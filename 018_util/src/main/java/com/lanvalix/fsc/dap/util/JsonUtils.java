package com.lanvalix.fsc.dap.util;

import com.lanvalix.fsc.dap.util.stream.JettisonJsonMarshaller;
import com.lanvalix.fsc.dap.util.stream.JettisonJsonUnmarshaller;

/**
 * Converts JAXB beans to and from JSON in the Jettison mapped convention, as the REST services send them.
 */
public class JsonUtils
{
	public static <T> String marshalJettison(Class<T> clazz, T obj)
	{
		return new JettisonJsonMarshaller(clazz).marshal(obj).toString();
	}

	public static <T> T unmarshalJettison(Class<T> clazz, String json)
	{
		return new JettisonJsonUnmarshaller(clazz).<T>unmarshal(json);
	}
}
