/*
 * Creates empty items, which BaseCollection.setDataFromJSON then fills from parsed maps.
 */
package delicacy.common;

public interface BaseFactory<T extends GenericBase>
{

    public T make();
}
