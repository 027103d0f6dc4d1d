/*
 * Describes one detail table for code generation: its table name, the class name to produce, its
 * table metadata, the data sources of its fields, and whether it is a normal or a query detail
 * table. GenerationRequest keeps a list of these.
 */
package delicacy.generator;

import delicacy.common.Table;

import java.util.List;

public class DetailTable {
    public static final int DETAILTABLE_NORMAL = 0;
    public static final int DETAILTABLE_QUERY = 1;    
    /**
     * Holds DETAILTABLE_NORMAL or DETAILTABLE_QUERY and starts as normal; the setter accepts any
     * int.
     */
    private int detailTableType = DETAILTABLE_NORMAL;
    private String tableName;
    private String className;
    private Table tableInfo;
    private List<FieldDataSource> fieldSources;

    public int getDetailTableType() {
        return detailTableType;
    }

    public void setDetailTableType(int detailTableType) {
        this.detailTableType = detailTableType;
    }
    
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
    public Table getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(Table tableInfo) {
        this.tableInfo = tableInfo;
    }

    public List<FieldDataSource> getFieldSources() {
        return fieldSources;
    }

    public void setFieldSources(List<FieldDataSource> fieldSources) {
        this.fieldSources = fieldSources;
    }
        
}
