/*
 * Carries the inputs of one code-generation run: target package and source path, whether to
 * generate from a table or a query, the target framework and the class name to produce. It also
 * holds table metadata, SQL text with its variable names and result columns, and a list of
 * DetailTable entries. Every field is a plain getter and setter pair with no checks.
 */
package delicacy.generator;

import delicacy.common.Table;
import delicacy.common.TableColumn;
import delicacy.common.VariableName;

import java.util.List;

public class GenerationRequest {

    /**
     * generateType holds one of these two codes.
     */
    public static final int GENERATION_TABLE = 0;
    public static final int GENERATION_QUERY = 1;
    /**
     * framework holds one of these seven codes; because they are plain ints, setFramework also
     * accepts any other value.
     */
    public static final int FRAMEWORK_JAVA = 0;
    public static final int FRAMEWORK_NET = 1;
    public static final int FRAMEWORK_MYBATIS = 2;
    public static final int FRAMEWORK_VUE = 3;
    public static final int FRAMEWORK_EXTJS = 4;
    public static final int FRAMEWORK_ORACLEJET = 5;
    public static final int FRAMEWORK_REACT = 6;

    /**
     * BaseBeanGenerator.generate returns early while packageName or sourcePath is still null.
     */
    private String packageName = null;
    private String sourcePath = null;
    /**
     * A new request defaults to table generation for the Java framework.
     */
    private int generateType = GENERATION_TABLE;
    private int framework = FRAMEWORK_JAVA;
    private String generationClassName = null;
    private Table tableInfo = null;
    private String sql = null;
    private VariableName[] sqlVariableNames = null;
    private List<TableColumn> resultColumns = null;
    /**
     * Related detail tables, each with its own name, class name and detail type.
     */
    private List<DetailTable> detailTables = null;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public int getGenerateType() {
        return generateType;
    }

    public void setGenerateType(int generateType) {
        this.generateType = generateType;
    }

    public int getFramework() {
        return framework;
    }

    public void setFramework(int framework) {
        this.framework = framework;
    }

    public String getGenerationClassName() {
        return generationClassName;
    }

    public void setGenerationClassName(String generationClassName) {
        this.generationClassName = generationClassName;
    }

    public Table getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(Table tableInfo) {
        this.tableInfo = tableInfo;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public VariableName[] getSqlVariableNames() {
        return sqlVariableNames;
    }

    public void setSqlVariableNames(VariableName[] sqlVariableNames) {
        this.sqlVariableNames = sqlVariableNames;
    }

    public List<TableColumn> getResultColumns() {
        return resultColumns;
    }

    public void setResultColumns(List<TableColumn> resultColumns) {
        this.resultColumns = resultColumns;
    }

    public List<DetailTable> getDetailTables() {
        return detailTables;
    }

    public void setDetailTables(List<DetailTable> detailTables) {
        this.detailTables = detailTables;
    }

}
