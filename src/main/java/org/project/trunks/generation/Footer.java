package org.project.trunks.generation;

import java.util.ArrayList;
import java.util.List;

/**
 *  <p>Classe une fois de plus permettant de composer un report.
 * En l'occurence ici, elle se compose de une ou plusieurs lignes(paires d'éléments).<br></p>
 */

public class Footer
{
  /**
   * Flat list holding two entries per line: left element, then right element.
   */
  private List vLines;

  /**
   * Footer
   */
  public Footer()
  {
    vLines = new ArrayList();
  }

  /**
   * Footer
   *
   * @param leftElmOfLine1
   */
  public Footer(String leftElmOfLine1)
  {
    vLines = new ArrayList();

    // Null becomes an empty string so the list always holds pairs of strings.
    leftElmOfLine1 = leftElmOfLine1 == null ? "" : leftElmOfLine1;

    vLines.add(leftElmOfLine1);
    vLines.add("");
  }

  /**
   * Footer
   *
   * @param leftElmOfLine1
   * @param rightElmOfLine1
   */
  public Footer(String leftElmOfLine1, String rightElmOfLine1)
  {
    vLines = new ArrayList();

    leftElmOfLine1 = leftElmOfLine1 == null ? "" : leftElmOfLine1;
    rightElmOfLine1 = rightElmOfLine1 == null ? "" : rightElmOfLine1;

    vLines.add(leftElmOfLine1);
    vLines.add(rightElmOfLine1);
  }

  /**
   * getVLines
   *
   * @return List
   */
  public List getVLines()
  {
    return vLines;
  }

  /**
   * setVLines
   *
   * @param value
   */
  public void setVLines(List value)
  {
    // The list is stored as given; its size should stay even for the left and right pairing to
    // hold.
    this.vLines = value;
  }

  /**
   * addLine
   *
   * @param leftElmOfLine1
   */
  public void addLine(String leftElmOfLine1)
  {
    leftElmOfLine1 = leftElmOfLine1 == null ? "" : leftElmOfLine1;
    vLines.add(leftElmOfLine1);
    vLines.add("");
  }

  /**
   * addLine
   *
   * @param leftElmOfLine1
   * @param rightElmOfLine1
   */
  public void addLine(String leftElmOfLine1, String rightElmOfLine1)
  {
    leftElmOfLine1 = leftElmOfLine1 == null ? "" : leftElmOfLine1;
    rightElmOfLine1 = rightElmOfLine1 == null ? "" : rightElmOfLine1;
    vLines.add(leftElmOfLine1);
    vLines.add(rightElmOfLine1);
  }
}
