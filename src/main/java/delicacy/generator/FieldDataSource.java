package delicacy.generator;

// A field data source of a detail table in a generation request
public class FieldDataSource {
}
