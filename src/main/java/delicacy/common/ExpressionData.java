/*
 * Holds one typed value together with an id, type, name and image text, where __dataType (a
 * BasicTypes code) says which value slot is live. setValue picks both the slot and the code from
 * the Java class of its argument, and getValue and toString read the matching slot back by that
 * code. Slots that do not match the current code keep whatever they held before.
 */
package delicacy.common;

import java.math.BigDecimal;
import java.util.Date;

public class ExpressionData
{
	private int __id;

	private int __type;

	private int __dataType;

	private int __int_value;

	private double __double_value;

	private String __string_value;

	private String __image;

	/**
	 * Serves LONG values and any data-type code without its own slot.
	 */
	private Object __object_value;

	private java.sql.Timestamp __dateValue;

	private String __name;

	private boolean __bool_value;
	
	/**
	 * Null in, null out. The conversion goes through epoch milliseconds, so any nanoseconds finer
	 * than a millisecond in a Timestamp argument are dropped.
	 */
	public static java.sql.Timestamp generateTimestampFromDate(
			java.util.Date date)
	{
		if( date == null ) {
			return null;
		}
		long time = date.getTime();
		return new java.sql.Timestamp(time);
	}

	public java.sql.Timestamp getDateValue()
	{
		return __dateValue;
	}

	public void setDateValue(java.sql.Timestamp __dateValue)
	{
		this.__dateValue = __dateValue;
	}

	public String getName()
	{
		return __name;
	}

	public void setName(String __name)
	{
		this.__name = __name;
	}

	public String getTypeName()
	{
		return BasicTypes.getTypeName(__dataType);
	}

	public Object getObjectValue()
	{
		return __object_value;
	}

	public void setObjectValue(Object __object_value)
	{
		this.__object_value = __object_value;
	}
	
	public int getId()
	{
		return __id;
	}

	public void setId(int __id)
	{
		this.__id = __id;
	}

	public int getType()
	{
		return __type;
	}

	public void setType(int __type)
	{
		this.__type = __type;
	}

	public int getDataType()
	{
		return __dataType;
	}

	public void setDataType(int __dataType)
	{
		this.__dataType = __dataType;
	}

	public int getIntValue()
	{
		return __int_value;
	}

	public void setIntValue(int __int_value)
	{
		this.__int_value = __int_value;
	}

	public double getDoubleValue()
	{
		return __double_value;
	}

	public void setDoubleValue(double __double_value)
	{
		this.__double_value = __double_value;
	}

	public String getStringValue()
	{
		return __string_value;
	}

	public void setStringValue(String __string_value)
	{
		this.__string_value = __string_value;
	}

	public String getImage()
	{
		return __image;
	}

	public void setImage(String __image)
	{
		this.__image = __image;
	}

	public boolean getBooleanValue()
	{
		return __bool_value;
	}

	public void setBooleanValue(boolean __bool_value)
	{
		this.__bool_value = __bool_value;
	}

	/**
	 * LONG_TYPE has no case here, so it falls to default and returns the full Long kept in the
	 * object value rather than the int slot.
	 */
	public Object getValue()
	{
		switch( getDataType() ) {
		case BasicTypes.INTEGER_TYPE:
			return this.getIntValue();
		case BasicTypes.DOUBLE_TYPE:
			return this.getDoubleValue();
		case BasicTypes.STRING_TYPE:
			return this.getStringValue();
		case BasicTypes.DATE_TYPE:
			return this.getDateValue();
		case BasicTypes.BOOLEAN_TYPE:
			return this.getBooleanValue();
		default:
			return this.getObjectValue();
		}
	}

	/**
	 * Short and Byte widen to INTEGER; Float, Double and BigDecimal become DOUBLE. A BigDecimal
	 * goes through doubleValue, so digits beyond double precision are lost. Any Date subclass,
	 * including java.sql types, is stored as a Timestamp.
	 */
	public void setValue(Object val)
	{
		if (val instanceof String)
		{
			this.__dataType = BasicTypes.STRING_TYPE;
			this.setStringValue((String)val);
		}
		else if (val instanceof Long)
		{
			// the whole value is kept as the object value; the int value stays for the callers that read an int
			this.__dataType = BasicTypes.LONG_TYPE;
			this.setIntValue(((Number)val).intValue());
			this.setObjectValue(val);
		}
		else if (val instanceof Integer)
		{
			this.__dataType = BasicTypes.INTEGER_TYPE;
			this.setIntValue(((Number)val).intValue());
		}
		else if (val instanceof Short)
		{
			this.__dataType = BasicTypes.INTEGER_TYPE;
			this.setIntValue(((Number)val).intValue());
		}
		else if (val instanceof Byte)
		{
			this.__dataType = BasicTypes.INTEGER_TYPE;
			this.setIntValue(((Number)val).intValue());
		}
		else if (val instanceof Float)
		{
			this.__dataType = BasicTypes.DOUBLE_TYPE;
			this.setDoubleValue(((Number)val).doubleValue());
		}
		else if (val instanceof Double)
		{
			this.__dataType = BasicTypes.DOUBLE_TYPE;
			this.setDoubleValue(((Number)val).doubleValue());
		}
		else if (val instanceof BigDecimal)
		{
			this.__dataType = BasicTypes.DOUBLE_TYPE;
			this.setDoubleValue(((Number)val).doubleValue());
		}
		else if (val instanceof Date)
		{
			this.__dataType = BasicTypes.DATE_TYPE;
			this.setDateValue(generateTimestampFromDate((java.util.Date)val));
		}
		else if (val instanceof Boolean)
		{
			this.__dataType = BasicTypes.BOOLEAN_TYPE;
			this.setBooleanValue((Boolean)val);
		}
		else
		{
			// anything else is kept as a string
			this.__dataType = BasicTypes.STRING_TYPE;
			// A null argument sets STRING with a null string value, so getValue and toString then
			// return null.
			this.setStringValue(val == null ? null : val.toString());
		}
	}

	@Override
	public String toString()
	{
		// LONG is printed from the object value, so the full 64-bit number appears; an unmatched
		// code returns null.
		switch( getDataType() ) {
		case BasicTypes.INTEGER_TYPE:
			Integer ii = this.getIntValue();
			return ii.toString();
		case BasicTypes.LONG_TYPE:
			return this.getObjectValue().toString();
		case BasicTypes.DOUBLE_TYPE:
			Double dd = this.getDoubleValue();
			return dd.toString();
		case BasicTypes.STRING_TYPE:
			return this.getStringValue();
		case BasicTypes.DATE_TYPE:
			return this.getDateValue().toString();
		case BasicTypes.BOOLEAN_TYPE:
			if( this.getBooleanValue() ) {
				return "true";
			}
			return "false";
		default:
			return null;
		}
	}
}
