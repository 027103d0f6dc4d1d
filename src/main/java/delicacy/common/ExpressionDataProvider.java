/*
 * Lookup interface that supplies an object value for a string key.
 */
package delicacy.common;

public interface ExpressionDataProvider
{
	public Object getObject(String key);
}
