package org.project.trunks.data;

import java.util.Comparator;

import org.project.trunks.utilities.StringUtilities;

/**
 * Compares two fields by their type: dates in the field's format, integers, numbers, booleans,
 * otherwise text without case. With base fields and rows, the displayed value is compared (a list
 * label rather than its code). A null field counts as an empty value.
 */
public class FieldComparator implements Comparator
{
  private FieldType type;
  private boolean ascending = true;
  /**
   * The displayed value is used only when both the base fields and that row's fields are set.
   */
  private Field[] baseFields;
  private Field[] row1Fields;
  private Field[] row2Fields;

  public FieldComparator(FieldType type)
  {
    this.type = type;
  }

  public FieldComparator(FieldType type, boolean ascending, Field[] baseFields, Field[] row1Fields, Field[] row2Fields)
  {
    this.type = type;
    this.ascending = ascending;
    this.baseFields = baseFields;
    this.row1Fields = row1Fields;
    this.row2Fields = row2Fields;
  }

  private String valueOf(Field f, Field[] rowFields)
  {
    // A null field compares as an empty value.
    if (f == null)
      return "";
    if (baseFields != null && rowFields != null)
      return StringUtilities.getNString(f.getFieldValue(baseFields, rowFields));
    return StringUtilities.getNString(f.getValue());
  }

  public int compare(Object o1, Object o2)
  {
    Field f1 = (Field) o1;
    Field f2 = (Field) o2;
    String v1 = valueOf(f1, row1Fields);
    String v2 = valueOf(f2, row2Fields);
    int rc;
    if (type != null && type.equals(FieldType.DATE))
      rc = StringUtilities.compareDate(v1, v2, f1 != null ? f1.getFormatDate() : f2 != null ? f2.getFormatDate() : null);
    else if (type != null && type.equals(FieldType.INTEGER))
      rc = StringUtilities.compareIntFromString(v1, v2);
    else if (type != null && type.equals(FieldType.NUMBER))
      rc = StringUtilities.compareNumberFromString(v1, v2);
    else if (type != null && type.equals(FieldType.BOOLEAN))
      rc = StringUtilities.compareBooleanFromString(v1, v2);
    else
      rc = v1.compareToIgnoreCase(v2);
    // Descending order negates the result of the ascending comparison.
    return ascending ? rc : -rc;
  }
}
