/*
 * Records one column's change as its name, an optional display caption, and the old and new
 * values, and renders it as a readable sentence.
 */
package delicacy.common;

public class ColumnChangedData {
    private Object __original;
    private Object __value;
    private String __columnName;
    private String caption;
    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
    public Object getOriginal() {
        return __original;
    }

    public void setOriginal(Object __original) {
        this.__original = __original;
    }

    public Object getValue() {
        return __value;
    }

    public void setValue(Object __value) {
        this.__value = __value;
    }

    public String getColumnName() {
        return __columnName;
    }

    public void setColumnName(String __columnName) {
        this.__columnName = __columnName;
    }

    @Override
    public String toString() {
        // Column price, caption Price, original 10 and value 12 give "price(Price) Changed from 10
        // to 12"; a null value prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(__columnName);
        if(caption != null) {
            sb.append('(');
            sb.append(caption);
            sb.append(')');
        }
        sb.append(" Changed from ");
        sb.append(__original);
        sb.append(" to ");
        sb.append(__value);
        return sb.toString();
    }
}
