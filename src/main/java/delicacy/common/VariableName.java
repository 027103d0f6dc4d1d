/*
 * Mutable descriptor for one variable found in a query. It holds the field and table names, alias,
 * caption, a data type code, and the condition or expressions the variable came from, plus a
 * selection flag and a test value. Apart from toString, every member is a plain getter or setter,
 * so values are exactly what callers assign. toString builds a debug line listing only the
 * non-null name parts. That line always ends with the data type name looked up through DataTypes.
 */
package delicacy.common;

public class VariableName {
    private String fieldNameSearchPath = null;
    private String fieldAlias = null;
    /**
     * Boxed Boolean defaulting to false; the setter accepts null, so getSelected can return null
     * after an explicit set.
     */
    private Boolean selected = false;
    private Object testValue = null;

    private QueryCondition condition;
    private NormalExpression expression;
    private NormalExpression peerNumber;
    private ExpressionCondition conditionExpression;
    private OperateNumber operateNumber;
    private String fieldName;
    private String caption;
    /**
     * Primitive int, so it reads 0 until set; toString always resolves whatever code is here
     * through DataTypes.getTypeName.
     */
    private int dataType;
    private String variableName;
    private String fullCondition;
    private String tableName;
    private String typeName;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public QueryCondition getCondition() {
        return condition;
    }

    public void setCondition(QueryCondition condition) {
        this.condition = condition;
    }

    public NormalExpression getExpression() {
        return expression;
    }

    public void setExpression(NormalExpression expression) {
        this.expression = expression;
    }

    public ExpressionCondition getConditionExpression() {
        return conditionExpression;
    }

    public void setConditionExpression(ExpressionCondition conditionExpression) {
        this.conditionExpression = conditionExpression;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public OperateNumber getOperateNumber() {
        return operateNumber;
    }

    public void setOperateNumber(OperateNumber operateNumber) {
        this.operateNumber = operateNumber;
    }

    public String getFullCondition() {
        return fullCondition;
    }

    public void setFullCondition(String fullCondition) {
        this.fullCondition = fullCondition;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public NormalExpression getPeerNumber() {
        return peerNumber;
    }

    public void setPeerNumber(NormalExpression peerNumber) {
        this.peerNumber = peerNumber;
    }

    /**
     * Example: fullCondition null, tableName "t", fieldAlias "x", fieldName "id", caption null,
     * variableName "v" gives "fieldName == t(x).id variableName == v dataType == " plus the type
     * name and a trailing space.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every printed part ends with a single space, so the result always ends with a space.
        if (this.fullCondition != null) {
            sb.append("condition == ");
            sb.append(this.fullCondition);
            sb.append(" ");
        }
        // When fieldName is null, the table name and alias are skipped too, even if they are set.
        if (this.fieldName != null) {
            sb.append("fieldName == ");
            // The alias appears only in parentheses after the table name; an alias with no table
            // name is never shown.
            if (this.tableName != null) {
                sb.append(this.tableName);
                if (this.fieldAlias != null) {
                    sb.append("(");
                    sb.append(this.fieldAlias);
                    sb.append(")");
                }
                sb.append(".");
            }
            sb.append(this.fieldName);
            sb.append(" ");
        }
        if (this.caption != null) {
            sb.append("caption == ");
            sb.append(this.caption);
            sb.append(" ");
        }
        if (this.variableName != null) {
            sb.append("variableName == ");
            sb.append(variableName);
            sb.append(" ");
        }
        // Printed unconditionally, so even an otherwise empty descriptor yields a dataType entry.
        sb.append("dataType == ");
        sb.append(DataTypes.getTypeName(this.dataType));
        sb.append(" ");
        return sb.toString();
    }

    public String getFieldNameSearchPath() {
        return fieldNameSearchPath;
    }

    public void setFieldNameSearchPath(String fieldNameSearchPath) {
        this.fieldNameSearchPath = fieldNameSearchPath;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Object getTestValue() {
        return testValue;
    }

    public void setTestValue(Object testValue) {
        this.testValue = testValue;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
