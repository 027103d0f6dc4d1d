/*
 * Holds seventeen integer positions, one for each column attribute such as table name, column
 * name, data type or nullability, so that code reading rows of column descriptions can look up
 * each value by position once the positions are known. Every position starts at -1 and changes
 * only through its own setter. Nothing here reads rows or checks values, so filling in the
 * positions and honouring the -1 marker are left to the caller.
 */
package delicacy.common;

/**
 * A plain mutable holder with no constructor logic: a new instance reports -1 from every getter
 * until the matching setter is called. Access is not synchronised, so an instance filled by one
 * thread and read by another needs outside coordination.
 */
public class TableColumnIndex {
    /**
     * -1 marks a position that is unknown or absent, and a caller should test for it before using
     * a value as an index.
     */
    private int tableCatalogIndex = -1;
    private int tableSchemaIndex = -1;
    private int tableNameIndex = -1;
    private int columnNameIndex = -1;
    private int dataTypeIndex = -1;
    private int typeNameIndex = -1;
    private int columnSizeIndex = -1;
    private int decimalDigitsIndex = -1;
    private int numPrecRadixIndex = -1;
    private int nullableIndex = -1;
    private int isPrimaryKeyIndex = -1;
    private int remarkIndex = -1;
    private int columnDefIndex = -1;
    private int defaultValueIndex = -1;
    private int charOctetLengthIndex = -1;
    private int originalPositionIndex = -1;
    private int isAutoincreasmentIndex = -1;

    /**
     * Returns the stored position unchanged; -1 means no setter call has supplied one yet.
     */
    public int getTableCatalogIndex() {
        return tableCatalogIndex;
    }

    /**
     * Setters accept any int, including zero and negatives, and do no range checking, so a getter
     * returns exactly what the caller stored.
     */
    public void setTableCatalogIndex(int tableCatalogIndex) {
        this.tableCatalogIndex = tableCatalogIndex;
    }

    public int getTableSchemaIndex() {
        return tableSchemaIndex;
    }

    public void setTableSchemaIndex(int tableSchemaIndex) {
        this.tableSchemaIndex = tableSchemaIndex;
    }

    public int getTableNameIndex() {
        return tableNameIndex;
    }

    public void setTableNameIndex(int tableNameIndex) {
        this.tableNameIndex = tableNameIndex;
    }

    public int getColumnNameIndex() {
        return columnNameIndex;
    }

    public void setColumnNameIndex(int columnNameIndex) {
        this.columnNameIndex = columnNameIndex;
    }

    public int getDataTypeIndex() {
        return dataTypeIndex;
    }

    public void setDataTypeIndex(int dataTypeIndex) {
        this.dataTypeIndex = dataTypeIndex;
    }

    public int getTypeNameIndex() {
        return typeNameIndex;
    }

    public void setTypeNameIndex(int typeNameIndex) {
        this.typeNameIndex = typeNameIndex;
    }

    public int getColumnSizeIndex() {
        return columnSizeIndex;
    }

    public void setColumnSizeIndex(int columnSizeIndex) {
        this.columnSizeIndex = columnSizeIndex;
    }

    public int getDecimalDigitsIndex() {
        return decimalDigitsIndex;
    }

    public void setDecimalDigitsIndex(int decimalDigitsIndex) {
        this.decimalDigitsIndex = decimalDigitsIndex;
    }

    public int getNumPrecRadixIndex() {
        return numPrecRadixIndex;
    }

    public void setNumPrecRadixIndex(int numPrecRadixIndex) {
        this.numPrecRadixIndex = numPrecRadixIndex;
    }

    public int getNullableIndex() {
        return nullableIndex;
    }

    public void setNullableIndex(int nullableIndex) {
        this.nullableIndex = nullableIndex;
    }

    public int getIsPrimaryKeyIndex() {
        return isPrimaryKeyIndex;
    }

    public void setIsPrimaryKeyIndex(int isPrimaryKeyIndex) {
        this.isPrimaryKeyIndex = isPrimaryKeyIndex;
    }

    public int getRemarkIndex() {
        return remarkIndex;
    }

    public void setRemarkIndex(int remarkIndex) {
        this.remarkIndex = remarkIndex;
    }

    public int getColumnDefIndex() {
        return columnDefIndex;
    }

    public void setColumnDefIndex(int columnDefIndex) {
        this.columnDefIndex = columnDefIndex;
    }

    public int getDefaultValueIndex() {
        return defaultValueIndex;
    }

    public void setDefaultValueIndex(int defaultValueIndex) {
        this.defaultValueIndex = defaultValueIndex;
    }

    public int getCharOctetLengthIndex() {
        return charOctetLengthIndex;
    }

    public void setCharOctetLengthIndex(int charOctetLengthIndex) {
        this.charOctetLengthIndex = charOctetLengthIndex;
    }

    public int getOriginalPositionIndex() {
        return originalPositionIndex;
    }

    public void setOriginalPositionIndex(int originalPositionIndex) {
        this.originalPositionIndex = originalPositionIndex;
    }

    public int getIsAutoincreasmentIndex() {
        return isAutoincreasmentIndex;
    }

    /**
     * The getter and setter keep this field's spelling as it stands, so callers must use the same
     * spelling.
     */
    public void setIsAutoincreasmentIndex(int isAutoincreasmentIndex) {
        this.isAutoincreasmentIndex = isAutoincreasmentIndex;
    }
}
