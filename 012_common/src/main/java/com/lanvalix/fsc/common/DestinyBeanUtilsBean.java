/*
 * Builds and hands out one shared commons-beanutils BeanUtilsBean whose converters for wrapper
 * numbers, Boolean, Character, BigDecimal, BigInteger and SQL Timestamp default to null.
 * getBeanUtils creates it on the first call under the class lock, and getInstance simply delegates
 * to it.
 */
package com.lanvalix.fsc.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.BigIntegerConverter;
import org.apache.commons.beanutils.converters.BooleanConverter;
import org.apache.commons.beanutils.converters.ByteConverter;
import org.apache.commons.beanutils.converters.CharacterConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;

public class DestinyBeanUtilsBean extends BeanUtilsBean {

	/**
	 * Set only inside initConvertUtils, which runs under the getBeanUtils lock, so every caller
	 * receives the same instance.
	 */
	private static BeanUtilsBean beanUtilsBean = null;

	public static synchronized BeanUtilsBean getBeanUtils() {
		if (beanUtilsBean == null) {
				// lazily initialized on first use
				initConvertUtils();
		}

		return beanUtilsBean;
	}

	/**
	 * Static, so it hides BeanUtilsBean.getInstance when called through this class and returns the
	 * configured bean rather than the library's default one.
	 */
	public static BeanUtilsBean getInstance() {
		return getBeanUtils();
	}

	private static void initConvertUtils() {
		// A fresh ConvertUtilsBean starts with the library's standard converters. The
		// registrations below replace only the listed wrapper and object types, so primitive types
		// keep their standard converters.
		ConvertUtilsBean convertBean = new ConvertUtilsBean();

		// Null defaults for the converters
		convertBean.register(new BigDecimalConverter(null), BigDecimal.class);
		convertBean.register(new BigIntegerConverter(null), BigInteger.class);
		convertBean.register(new BooleanConverter(null), Boolean.class);
		convertBean.register(new ByteConverter(null), Byte.class);
		convertBean.register(new CharacterConverter(null), Character.class);
		convertBean.register(new DoubleConverter(null), Double.class);
		convertBean.register(new FloatConverter(null), Float.class);
		convertBean.register(new IntegerConverter(null), Integer.class);
		convertBean.register(new LongConverter(null), Long.class);
		convertBean.register(new ShortConverter(null), Short.class);
		convertBean.register(new SqlTimestampConverter(null), Timestamp.class);

		PropertyUtilsBean propertyBean = new PropertyUtilsBean();

		beanUtilsBean = new BeanUtilsBean(convertBean, propertyBean);

	}

}
