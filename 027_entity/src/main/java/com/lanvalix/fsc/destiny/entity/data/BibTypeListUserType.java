/*
 * Hibernate mapping that stores a BibTypeList in one VARCHAR column, writing its toString() and
 * rebuilding it on read through BibTypeList.getInstance. Values are treated as immutable, so the
 * copy, cache and merge methods return the object they are given.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.marc.BibTypeList;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class BibTypeListUserType implements UserType
{
	private static final int[] sqlTypeCodes = { Types.VARCHAR };

	public int[] sqlTypes()
	{
		return sqlTypeCodes;
	}

	public Class returnedClass()
	{
		return BibTypeList.class;
	}

    public boolean equals(Object x, Object y)
       	throws HibernateException
	{
		// Compares by reference, so only the same object, or two nulls, count as equal.
		return x == y;
	}

	public Object assemble(Serializable cached, Object owner)
			throws HibernateException
	{
		return cached;
	}

	public Object deepCopy(Object value)
			throws HibernateException
	{
		return value;
	}

	public Serializable disassemble(Object value)
			throws HibernateException
	{
		return (Serializable)value;
	}

	public int hashCode(Object x)
			throws HibernateException
	{
		return (x == null) ? 0 : x.hashCode();
	}

	public boolean isMutable()
	{
		return false;
	}

	public Object replace(Object original, Object target, Object owner)
			throws HibernateException
	{
		return original;
	}

	public Object nullSafeGet(ResultSet resultSet, String[] columnNames, Object owner)
			throws HibernateException, SQLException
	{
        String typeCode = resultSet.getString(columnNames[0]);
		// A SQL NULL yields null without calling getInstance. Only the first column name is read,
		// matching the single entry in sqlTypes.
		return ( typeCode == null ) ? null : BibTypeList.getInstance( typeCode );
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index)
			throws HibernateException, SQLException
	{
		if (value == null)
		{
			statement.setNull(index, Types.VARCHAR);
		}
		else
		{
			// The stored text is what nullSafeGet later passes to getInstance.
			statement.setString(index, value.toString());
		}
	}
}
