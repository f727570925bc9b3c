package org.project.trunks.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;

/**
 * Classe de base pour les objet XML
 */

public class XmlObject
{

  // ////////////////////////////////////////
  // ATTRIBUTES
  // ////////////////////////////////////////

  /** name */
  protected String name = "";

  /** id */
  protected String ID = "";

  /** value */
  protected String value = "";

  /** vectors de XMLObject qui contient les XMLObject ferré */
  protected List vChildren = new ArrayList();

  /** LIste des attributs declarés pour le XMLObjet */
  protected Hashtable hsAttributes = new Hashtable();

  /** level */
  protected int level;

  // ////////////////////////////////////////
  // CONSTRUCTOR
  // ////////////////////////////////////////

  /**
   * Constructor principal
   */
  public XmlObject()
  {

  }

  /**
   * Constructor principal
   */
  public XmlObject(String _name)
  {
    // Fields of an XmlObject default to "" rather than null. Only name is replaced here, and it
    // may be null if null is passed.
    name = _name;
  }

  public void finalize() throws Throwable
  {
    ID = null;
    name = null;
    value = null;
    vChildren = null;
    hsAttributes = null;
    super.finalize();
  }

  // ////////////////////////////////////////
  // METHODS
  // ////////////////////////////////////////



  /**
   * Getter ID
   * 
   * @return la valeur de l'attribut ID
   */
  public String getID()
  {
    return ID;
  }

  /**
   * Setter ID
   * 
   * @param iD valeur de l'attribut ID à modifier
   */
  public void setID(String iD)
  {
    ID = iD;
  }

  /**
   * Getter name
   * 
   * @return la valeur de l'attribut name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Getter value
   * 
   * @return la valeur de l'attribut value
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Setter value
   * 
   * @param value valeur de l'attribut value à modifier
   */
  public void setValue(String value)
  {
    this.value = value;
  }

  /**
   * Permet d'obtenir la liste des objet enfants sous forme d'une List
   * 
   * @return List
   */
  public List getVChildren()
  {
    return vChildren;
  }

  /**
   * Permet d'obtenir la liste des attributs déclarés ppour l'objet
   * @return la table des attributs
   */
  public Hashtable getHsAttributes()
  {
    return hsAttributes;
  }

  /**
   * Permet de sauvegarder une nouvelle valeur pour un nouveau child
   * @param childName notre de l'argument
   * @param value valeur
   */
  public void putChildValue(String childName, String value)
  {
    // The value stored here is a List, while getAttributeValue casts entries to String. A key used
    // with this method must only be read through getValues, or the cast fails.
    List vChildValue = (ArrayList) getHsAttributes().get(childName);
    if (vChildValue == null)
    {
      vChildValue = new ArrayList();
      getHsAttributes().put(childName, vChildValue);
    }
    vChildValue.add(value);
  }

  /**
   * Permet d'aller chercher la valeur d'un attribut du XMLObject par le nom de l'attribut
   * @param name Le nom de l'attribut
   * @return null si aucun attribut a cette class ou l'attribut est inexistant
   */
  public String getAttributeValue(String name)
  {
    // This throws ClassCastException if the key was filled by putChildValue.
    return hsAttributes != null ? (String) hsAttributes.get(name) : null;
  } // get Attribute value

  /**
   * Retourne la valeur de l'attribut param + "_" + suffix si elle existe,
   * sinon celle de l'attribut param
   * 
   * @param param key
   * @param suffix suffixe
   * @return value
   */
  public String getSuffixedAttributeValue(String param, String suffix)
  {
    String value = null;

    if (hsAttributes != null)
    {
      value = (String) hsAttributes.get(param);
      String suffixe = StringUtilities.getNString(suffix);
      String valueTemp = (String) hsAttributes.get(param + "_" + suffixe);
      // The suffixed key wins when it holds a non-empty value. For example, param "LABEL" with
      // suffix "fr" reads "LABEL_fr" first and falls back to "LABEL".
      value = StringUtilities.getEString(valueTemp, value);
    } // if

    return value;

  } // get Attribute value

  /**
   * Permet d'aller chercher la valeur d'un attribut du XMLObject par le nom de l'attribut. Ne peut
   * etre appelée uniquement lorsque l'attribut contient plusieurs valeurs
   * @param name Le nom de l'attribut
   * @return null si aucun attribut a cette class ou l'attribut est inexistant
   */
  public List getValues(String name)
  {
    List vResult = null;

    if (hsAttributes != null)
    {
      // A single String is wrapped in a one-element list. The List branch returns the stored list
      // itself, so changes to the result change this object.
      if (getHsAttributes().get(name) instanceof List)
      {
        vResult = (List) getHsAttributes().get(name);
      }
      else if (getHsAttributes().get(name) instanceof String)
      {
        vResult = new ArrayList();
        vResult.add((String) getHsAttributes().get(name));
      }
      else
      {
        // An absent key gives an empty list, not null. Null is returned only when hsAttributes is
        // null, which happens after finalize.
        vResult = new ArrayList();
      }
    }
    return vResult;
  }

  /**
   * Permet d'aller chercher le premier XMLObject enfant qui à le name paramètre
   * @param name Le nom de l'enfant
   * @return null si aucun object enfant
   */
  public XmlObject getChild(String name)
  {
    // Examine les enfants à la recherche d'un enfant ayant ce nom
    if (vChildren != null)
    {
      for (int i = 0; i < vChildren.size(); i++)
      {
        XmlObject xoChild = (XmlObject) vChildren.get(i);
        // A child with a null name throws NullPointerException here. A null argument simply
        // matches nothing.
        if (xoChild.getName().equals(name))
        {
          // C'est le bon objet
          return xoChild;
        } // if
      } // for
    }
    return null;
  }

  /**
   * Permet d'aller chercher tous les XMLObject enfants qui ont le name paramètre
   *
   * @param name Le nom de l'enfant
   * @return liste vide si aucun object enfant
   */
  public List getChildren(String name)
  {
    List vChildrenForName = new ArrayList();

    // Examine les enfants à la recherche d'un enfant ayant ce nom
    if (vChildren != null)
    {
      for (int i = 0; i < vChildren.size(); i++)
      {
        XmlObject xoChild = (XmlObject) vChildren.get(i);
        if (xoChild.getName().equals(name))
        {
          vChildrenForName.add(xoChild);
        } // if
      } // for
    }
    return vChildrenForName;
  }

  /**
   * Permet d'aller chercher toutes les valeurs associées aux XMLObject qui a en name
   * @param name Le nom de l'enfant
   * @return liste vide si aucun object enfant ne correspond a cette name
   */
  public List getChildValues(String name)
  {
    List vChildrenValue = new ArrayList();

    // Examine les enfants à la recherche d'un enfant ayant ce nom
    if (vChildren != null)
    {
      for (int i = 0; i < vChildren.size(); i++)
      {
        XmlObject xoChild = (XmlObject) vChildren.get(i);
        if (xoChild.getName().equals(name))
        {
          vChildrenValue.add(xoChild.getValue());
        } // if
      } // for
    }
    return vChildrenValue;
  }

  /**
   * Permet d'aller chercher la value associée au premier XMLObject qui à la name
   * 
   * @param name Le nom de l'enfant
   * @return null si aucun object enfant ne correspond a cette name
   */
  public String getChildValue(String name)
  {
    // Examine les enfants à la recherche d'un enfant ayant ce nom
    if (vChildren != null)
    {
      for (int i = 0; i < vChildren.size(); i++)
      {
        XmlObject xoChild = (XmlObject) vChildren.get(i);
        if (xoChild.getName().equals(name))
        {
          return xoChild.getValue();
        } // if
      } // for
    }
    return null;
  }

  public String toString1()
  {
    // This dumps the whole subtree recursively. The String cast below fails on list-valued
    // attributes, while toString2 handles both kinds.
    String s = "\nNAME = <" + name + "> -- " 
    + "ID = [" + ID + "]" + "";
    

    if (hsAttributes.size() > 0)
    {
      String key = "";
      String val = "";
      Enumeration keys = hsAttributes.keys();
      s = s + "\n - Attr : { ";
      while (keys.hasMoreElements())
      {
        key = (String) keys.nextElement();
        val = (String) hsAttributes.get(key);
        s = s + " (" + key + "=" + val + ")";
      }
      s = s + " }";
    }
    if (vChildren != null && vChildren.size() > 0)
    {
      s = s + "\n - CHILD : { ";
      for (int i = 0; i < vChildren.size(); i++)
      {
        XmlObject xoChild = (XmlObject) vChildren.get(i);
        s = s + xoChild.toString1();
      } // for
      s = s + "\n }";
    }
    s = s + "\nNAME = <" + name + "> Fin du TAG ";
    return s;
  }

  /**
   * Override de la méthode toString()
   */
  public String toString()
  {
    String s = "NAME = <" + name + "> -- " 
     + "ID = [" + ID + "]" + " -- ";

    if (vChildren != null)
    {
      s = s + "CHILD : { ";
      for (int i = 0; i < vChildren.size(); i++)
      {
        XmlObject xoChild = (XmlObject) vChildren.get(i);
        s = s + " - " + xoChild.getName() + "=" + xoChild.getValue() + " (Attr="
            + xoChild.getHsAttributes().size() + ")";
      } // for
      s = s + " }";
    }
    return s;
  }

  /**
   * Représentation texte de l'objet avec ses attributs, y compris les attributs à valeurs multiples
   */
  public String toString2()
  {
    String s = "NAME = <" + name + "> -- " 
    + "ID = [" + ID + "]" + " -- ";

    String key = "";
    String val = "";
    Enumeration keys = hsAttributes.keys();
    while (keys.hasMoreElements())
    {
      key = (String) keys.nextElement();
      val = "";
      if (getHsAttributes().get(key) instanceof List)
      {
        List vChildValue = (List) getHsAttributes().get(key);
        if (vChildValue != null)
        {
          val += "(";
          for (int i = 0; i < vChildValue.size(); i++)
          {
            if (i == 0)
            {
              val += (String) vChildValue.get(i);
            }
            else
            {
              val += ", " + (String) vChildValue.get(i);
            }
          }
          val += ")";
        }
      }
      else
      {
        val = (String) hsAttributes.get(key);
      }
      s = s + " - " + key + "=" + val;
    }
    return s;
  }

  /**
   * Représentation texte de l'objet : son nom suivi de ses attributs
   */
  public String toString3()
  {
    String s = getName() + " -- ";

    String key = "";
    String val = "";
    Enumeration keys = hsAttributes.keys();
    while (keys.hasMoreElements())
    {
      key = (String) keys.nextElement();
      val = (String) hsAttributes.get(key);
      s = s + " - " + key + "=" + val;
    }
    return s;
  }

  /**
   * Getter du level
   * 
   * @return le level d'imbrication
   */
  public int getLevel()
  {
    return level;
  }

  /**
   * Setter du level d'imbrication
   * 
   * @param level
   */
  public void setLevel(int level)
  {
    this.level = level;
  }

  /**
   * Note the spelling "updatet", which callers must match.
   */
  public void updatetXmlObjectForProfile(String strProfileValue)
  {
    updatetXmlObjectForAttribute("PROFILE", strProfileValue);
  }

  /**
   * This prunes the tree in place. A child is kept, and recursed into, when its attribute is
   * empty, "*", or has strAttributeValue as one of its ";"-separated values. For example,
   * "ADMIN;USER" keeps the child for "USER", but not for "US". Any other child is removed together
   * with its subtree.
   */
  public void updatetXmlObjectForAttribute(String strAttributeName, String strAttributeValue)
  {
    // strAttributeValue peut etre null si l'application ne prend pas en charge les profiles
    if ((strAttributeValue != null) && (strAttributeName != this.name)
        && (!strAttributeName.equals("")) )
    {
      for (int i = 0; i < vChildren.size(); i++)
      {
        XmlObject xoChild = (XmlObject) vChildren.get(i);
        String profileValue = StringUtilities.getNString(xoChild
            .getAttributeValue(strAttributeName));
        if (profileValue.equals("") || profileValue.equals("*")
            || ((";" + profileValue + ";").indexOf(";" + strAttributeValue + ";") >= 0))
        {
          xoChild.updatetXmlObjectForAttribute(strAttributeName, strAttributeValue);
        }
        else
        {
          vChildren.remove(i);
          // The index is stepped back after a removal so the element that shifted into slot i is
          // not skipped.
          i--;
        }
      }
    }
  }

  /**
   * Permet de vérifier que l'objet respecte bien la liste de critères transmise.
   * @param criteres LabelValuesBean[] pour spécifier les valeurs des paramètres varibles utilisées dans l'arborescence : les StringValues de chaque bean
   * peuvent contenir plusieurs valeurs à la suite pour un seul critère, elles seront alors séparées par des ";"
   * @return true si l'objet respecte tous les critères
   */
  public boolean respectCriteria(LabelValueBean[] criteres)
  {
    // A null or empty criteria array always passes.
    if (criteres == null || criteres.length == 0)
    {
      return true;
    }
    // Pour chaque criteres
    boolean br = false;
    // Each criterion is an AND, and values within a criterion are an OR over ";"-separated lists.
    // For example, attribute "A;B" with criterion "B;C" passes, while attribute "A" with criterion
    // "B" fails at once. An attribute that is missing, empty or "*" passes that criterion.
    for (int i = 0; i < criteres.length; i++)
    {
      // Recupere et spi la liste des valeurs des attributs de cet objet pour le critere i
      String[] sAttribValues = StringUtilities.getNString((String) getHsAttributes().get(
          criteres[i].getLabel())).split(";");
      // Recupere et spi la liste des valeurs de critere correspondantes a cet attribut
      String[] sCriteriaValues = StringUtilities.getNString(criteres[i].getValue()).split(";");
      // Si l'objet n'a pas de valeur pour cet attribut, l'objet respecte le critère de ce parametre
      if ((sAttribValues.length != 0) && (!sAttribValues[0].equals(""))
          && (!sAttribValues[0].equals(("*"))) )
      {
        // Pour toutes les valeurs multiples de cet attribut de cet objet
        int j, k;
        for (j = 0; j < sAttribValues.length; j++)
        {
          // Vérifie si on retrouve cette valeur dans la liste des valeurs paramètres
          for (k = 0; (k < sCriteriaValues.length)
              && (!sAttribValues[j].equals(sCriteriaValues[k])); k++)
            ;
          // Une valeur de cet attribut figure dans la liste des valeurs des critères
          if (k != sCriteriaValues.length)
            break;
        }
        // Si aucune valeur de cet attribut n'est dans la liste des valeurs des critères, l'objet ne respecte pas les critères
        if (j == sAttribValues.length)
          return false;
        // et ainsi de suite pour chaque parametre du filtre
        br = true;
      }
      else
      {
        br = true;
      }
    }
    // This is true whenever at least one criterion was checked. No path reaches here with br
    // false, given the early return above.
    return br;
  }

} // fin de la classe XMLObject
