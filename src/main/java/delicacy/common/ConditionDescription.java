/*
 * Describes one SQL WHERE condition and turns it into a fragment with ? placeholders. The
 * condition type picks the shape: a range, a list, raw text or a single comparison, with the
 * parameter count sizing the list. Relation and arguments are only stored and returned here.
 */
package delicacy.common;

public class ConditionDescription {
    private int __parameterNumber = 0;
    private int __conditionType = 0;
    private String __conditionString;
    private String __columnName;
    private String __relation = " AND ";
    private Object[] __args;
    private boolean __isFreeMode = false;
    public ConditionDescription() {}

    public int getParameterNumber() {
        return __parameterNumber;
    }
    public void setParameterNumber(int value) {
        this.__parameterNumber = value;
    }

    public int getConditionType() {
        return __conditionType;
    }
    public void setConditionType(int value) {
        this.__conditionType = value;
    }

    public String getConditionString() {
        return __conditionString;
    }
    public void setConditionString(String value) {
        this.__conditionString = value;
    }

    public String getColumnName() {
        return __columnName;
    }
    public void setColumnName(String value) {
        this.__columnName = value;
    }

    public String getRelation() {
        return __relation;
    }
    public void setRelation(String value) {
        this.__relation = value;
    }

    public Object[] getArguments() {
        return __args;
    }
    public void setArguments(Object[] value) {
        this.__args = value;
    }

    public boolean getFreeMode() {
        return __isFreeMode;
    }

    public void setFreeMode(boolean value) {
        this.__isFreeMode = value;
    }

    /**
     * Any other database type leaves the name bare; either way the built name goes to the string
     * overload.
     */
    public String generateConditionString(int databaseType) {
        StringBuilder sb = new StringBuilder();
        // database type 1 quotes the column name with backticks
        if(databaseType == 1)
            sb.append('`');
        sb.append(__columnName);
        if(databaseType == 1)
            sb.append('`');
        return generateConditionString(sb.toString());
    }
    public String generateConditionString(String columnName) {
        StringBuilder sb = new StringBuilder();
        // Every form except the raw one ends in a space, so the next text can be appended
        // directly.
        switch(__conditionType) {
            case 1: {
                // column BETWEEN ? AND ?
                sb.append(columnName);
                sb.append(" ");
                // The condition string is upper-cased, so "between" gives "amount BETWEEN ? AND ?
                // "; a null condition string throws NullPointerException here and in the list
                // form.
                sb.append(__conditionString.toUpperCase());
                sb.append(" ");
                sb.append("?");
                sb.append(" AND ");
                sb.append("? ");
                break;
            }
            case 2: {
                // column IN (?,?,...)
                sb.append(columnName);
                sb.append(" ");
                sb.append(__conditionString.toUpperCase());
                sb.append(" (");
                // One placeholder per parameter: a count of 3 with "in" gives "id IN (?,?,?) ",
                // and a count of 0 gives "id IN () ".
                for(int i=0;i<__parameterNumber;i++) {
                    if(i > 0)
                        sb.append(",");
                    sb.append("?");
                }
                sb.append(") ");
                break;
            }
            case 99: {
                // the condition string is used as is
                sb.append(__conditionString);
                break;
            }
            default: {
                sb.append(columnName);
                sb.append(" ");
                // A null or empty condition string falls back to equality, giving "name = ? ";
                // otherwise the string goes between the column and the placeholder, as in "age > ?
                // ".
                sb.append(BaseHelpUtils.isNullOrEmpty(__conditionString) ? "=" : __conditionString);
                sb.append(" ? ");
                break;
            }
        }
        return sb.toString();
    }
}
