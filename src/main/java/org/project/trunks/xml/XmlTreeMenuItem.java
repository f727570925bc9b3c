package org.project.trunks.xml;

import java.util.List;

/**
 * Représentation d'un objet XML sous forme de node de menu dans une IHM
 */
public class XmlTreeMenuItem extends XmlObject
{

  // ////////////////////////////////////////
  // ATTRIBUTES
  // ////////////////////////////////////////

  /** indique qu'il s'agit du menu auquel on se trouve actuellement */
  boolean bCurrentMenu;

  /** indique si le menu est selectionné ou non */
  boolean bSelected;

  /** indique si le menu est étendu ou non */
  boolean bOpened;

  // ////////////////////////////////////////
  // CONSTRUCTOR
  // ////////////////////////////////////////

  public XmlTreeMenuItem(XmlObject xo)
  {
    // The children list and attribute table are shared with the source object, not copied. Changes
    // through either object are visible in both.
    name = xo.name;
    ID = xo.ID;
    vChildren = xo.vChildren;
    hsAttributes = xo.hsAttributes;
    value = xo.value;
    level = xo.level;
    
    bOpened = false;
    // This stays false unless SELECTED is present and equals "true" in any case.
    if (xo.getAttributeValue("SELECTED") != null)
      bSelected = xo.getAttributeValue("SELECTED").equalsIgnoreCase("TRUE");
  } // XMLTreeMenuItem(xo);
  
  /**
   * This flattens the tree depth-first in pre-order into vAll, wrapping each descendant of xo. The
   * root xo itself is not added.
   */
  public static void fillVAllObjects(XmlObject xo, List vAll)
  {
    for (int i = 0; i < xo.getVChildren().size(); i++)
    {
      XmlObject xoChild = (XmlObject) xo.getVChildren().get(i);
      vAll.add(new XmlTreeMenuItem(xoChild));
      if (xoChild.getVChildren().size() != 0)
        fillVAllObjects(xoChild, vAll);
    } // for
  } // fillVAllObjects
  
  public boolean isCurrentMenu()
  {
    return bCurrentMenu;
  }

  public void setCurrentMenu(boolean bCurrentMenu)
  {
    this.bCurrentMenu = bCurrentMenu;
  }

  public boolean isSelected()
  {
    return bSelected;
  }

  public void setSelected(boolean bSelected)
  {
    this.bSelected = bSelected;
  }

  public boolean isOpened()
  {
    return bOpened;
  }

  public void setOpened(boolean bOpened)
  {
    this.bOpened = bOpened;
  }

} // XMLTreeMenuItem
