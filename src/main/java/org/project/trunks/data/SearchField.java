/*
 * Extends the database field description with search settings: flags for null, not-null, custom,
 * between and custom-expression searches, a list of allowed operators, the chosen operator and a
 * repeat count. Each value is stored and returned as is, with no check that the flags agree.
 */
package org.project.trunks.data;

public class SearchField extends FieldDB {

  protected boolean bNull;
  protected boolean bNotNull;
  protected boolean bCustom;
  protected String[] operators;
  /**
   * operator starts as an empty string, while operators stays null until it is set.
   */
  protected String operator = "";
  protected boolean bBetween;
  protected boolean bCustom_expression;
  protected int repeat = 0;


  public boolean isNull() {
    return bNull;
  }

  public void setIsNull(boolean bNull) {
    this.bNull = bNull;
  }

  public boolean isNotNull() {
    return bNotNull;
  }

  public void setIsNotNull(boolean bNotNull) {
    this.bNotNull = bNotNull;
  }

  public boolean isCustom() {
    return bCustom;
  }

  public void setIsCustom(boolean bCustom) {
    this.bCustom = bCustom;
  }

  public String[] getOperators() {
    return operators;
  }

  /**
   * The array is kept by reference, so later changes made by the caller show through getOperators.
   */
  public void setOperators(String[] operators) {
    this.operators = operators;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public boolean isBetween() {
    return bBetween;
  }

  public void setBetween(boolean bBetween) {
    this.bBetween = bBetween;
  }

  public boolean isCustom_expression() {
    return bCustom_expression;
  }

  public void setCustom_expression(boolean bCustom_expression) {
    this.bCustom_expression = bCustom_expression;
  }

  public int getRepeat() {
    return repeat;
  }

  public void setRepeat(int repeat) {
    this.repeat = repeat;
  }

}
