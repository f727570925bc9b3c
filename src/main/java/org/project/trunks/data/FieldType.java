package org.project.trunks.data;

/**
 * Type-safe set of field data types, on the model of FieldKind. Identity is the int value, so a copy
 * made with the public copy constructor compares equal to the constant it came from.
 */
public class FieldType
{
  public static final FieldType UNKNOWN = new FieldType(0, "UNKNOWN");
  public static final FieldType VARCHAR = new FieldType(1, "VARCHAR");
  public static final FieldType NUMBER = new FieldType(2, "NUMBER");
  public static final FieldType INTEGER = new FieldType(3, "INTEGER");
  public static final FieldType DATE = new FieldType(4, "DATE");
  public static final FieldType BOOLEAN = new FieldType(5, "BOOLEAN");
  public static final FieldType BLOB = new FieldType(6, "BLOB");

  private int value;
  private String description;

  /**
   * The copy equals the original through equals(FieldType), but it is not the same object for ==.
   */
  public FieldType(FieldType ft)
  {
    value = ft.getValue();
    description = ft.getDescription();
  }

  protected FieldType(int val, String s)
  {
    value = val;
    description = s;
  }

  /**
   * Reads a definition TYPE, an Oracle DATA_TYPE or a JDBC column type name. Matching ignores case
   * and looks at the start of the name; null or an unknown name gives UNKNOWN.
   */
  public static FieldType getFieldType(String s)
  {
    if (s == null)
      return UNKNOWN;
    String t = s.trim().toUpperCase();
    // Prefix matching means "number(10,2)" gives NUMBER, "timestamp(6)" gives DATE and "VARCHAR2"
    // gives VARCHAR. The order of the tests decides which prefix wins.
    if (t.startsWith("BLOB") || t.startsWith("BINARY LARGE OBJECT"))
      return BLOB;
    if (t.startsWith("INT") || t.startsWith("BIGINT") || t.startsWith("SMALLINT") || t.startsWith("TINYINT"))
      return INTEGER;
    if (t.startsWith("NUMBER") || t.startsWith("NUMERIC") || t.startsWith("DECFLOAT") || t.startsWith("DECIMAL")
        || t.startsWith("DOUBLE") || t.startsWith("FLOAT") || t.startsWith("REAL"))
      return NUMBER;
    if (t.startsWith("DATE") || t.startsWith("TIMESTAMP"))
      return DATE;
    if (t.startsWith("BOOLEAN"))
      return BOOLEAN;
    if (t.startsWith("VARCHAR") || t.startsWith("NVARCHAR") || t.startsWith("CHAR") || t.startsWith("NCHAR")
        || t.startsWith("CLOB") || t.startsWith("NCLOB") || t.startsWith("TEXT"))
      return VARCHAR;
    return UNKNOWN;
  }

  public int getValue()
  {
    return value;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Overloads equals by value, as FieldKind does.
   */
  public boolean equals(FieldType ft)
  {
    return getValue() == ft.getValue();
  }
}
