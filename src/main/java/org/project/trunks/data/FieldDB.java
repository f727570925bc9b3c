/*
 * A form field whose options are read from a database table. It holds the table, label and value
 * columns, an optional join column, extra attribute columns, WHERE and ORDER BY fragments, and
 * settings for foreign lists and linked fields. loadValues hands the field to ApplicDBManager for
 * the list kinds, and the manager can call buildQueryLOV to turn the stored strings into one
 * SELECT statement. Dependent lists are narrowed by getFilteredValues: it reads the filtering
 * field from both the current and the base field arrays, derives an attribute value, and keeps
 * only the options in vValue whose attribute matches.
 */
package org.project.trunks.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicDBManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;

public class FieldDB extends Field
{
  private static Log log = LogFactory.getLog(FieldDB.class);
  /**
   * Passed to the ApplicDBManager constructor in loadValues, which picks the connection the
   * options are loaded from.
   */
  protected String connect_id;
  protected String optionLabel;
  protected String optionValue;
  /**
   * Extra columns read with each option; each is selected as "name AS id", and
   * getDummyLabelValueBean gives the blank option one empty attribute per entry.
   */
  protected FieldAttribute[] optionAttributes;
  /**
   * When this is null or blank, loadValues skips the database and returns an empty list.
   */
  protected String tableName;
  protected String f_join;
  protected Hashtable hsJoinValues;
  protected String whereClause;
  protected String supplWhereClause;
  protected String orderByClause;
  protected List vFieldParam;
  protected List vSupplFieldParam;
  protected String itemChoice ;
  protected String fieldTable;
  protected String seqName;
  protected boolean bLoadValues ;
  protected boolean bForceReloadValues ;

  //-- simple unique key --
  protected boolean unique;

  //-- for foreign list --
  protected boolean isForeignReset;
  protected List vForeignField;
  protected List vRetrieveField;
  protected String foreignIdList ;
  protected String foreignList_labelField;
  protected boolean isGroupByChecked;
  protected boolean isForeignDirectAdd;
  protected boolean bReloadRetrieveFields;
  protected boolean isForeignListPopup;
  protected String fctOpenForeignList;
  protected String fctCallbackSelectForeignList;
  protected String foreignButtonLabel;

  /**
   * The foreign-list settings from here to vForeignList_whereClauseFields are carried between
   * fields by assignProperties, not by copyProperties.
   */
  protected String foreignList_whereClause;
  protected List vForeignList_whereClauseFields;

  protected String pkField_linked;

  /**
   * The field's own link, written by linkedFieldsToString as "linked_field=this=linked_attr"; when
   * this field is the filtering field, getFilteredValues matches options directly on linked_attr.
   */
  protected String linked_field;
  protected String linked_attr;

  public FieldDB(String p_ID, String p_name, String p_value)
  {
    // The label defaults to the ID. The three foreign-list lists are not created here, so unlike
    // the no-argument constructor they stay null until set.
    ID = p_ID;
    label = p_ID;
    name = p_name;
    value = StringUtilities.getNString(p_value);
    optionAttributes = new FieldAttribute[0];
    hsJoinValues = new Hashtable();
    vFieldParam = new ArrayList();
    vSupplFieldParam = new ArrayList();
  }


  /**
   * constructor
   */
  public FieldDB()
  {
    // Every collection starts empty rather than null, so code that reads these lists needs no null
    // check after this constructor.
    optionAttributes = new FieldAttribute[0];
    hsJoinValues = new Hashtable();
    vFieldParam = new ArrayList();
    vSupplFieldParam = new ArrayList();
    vForeignField = new ArrayList();
    vRetrieveField = new ArrayList();

    vForeignList_whereClauseFields = new ArrayList();
  }


  /**
   * Apart from the superclass state, only optionAttributes is set here (to an empty array), so
   * hsJoinValues and every list stay null.
   */
  public FieldDB(String ID, FieldType fieldType, String value)
  {
    super(ID, fieldType, value);
    optionAttributes = new FieldAttribute[0];
  }


  /**
   * destructor
   */
  public void finalize() throws Throwable
  {
    ID = null;
    fieldTable = null;
    tableName = null;
    connect_id = null;
    itemChoice = null;
    optionValue = null;
    optionLabel = null;
    optionAttributes = null;
    f_join = null;
    hsJoinValues = null;
    whereClause = null;
    supplWhereClause = null;
    orderByClause = null;
    vFieldParam = null;
    vSupplFieldParam = null;
    seqName = null;

    //-- for foreign list --
    vForeignField = null;
    vRetrieveField = null;
    foreignIdList = null;
    foreignList_labelField = null;

    fctOpenForeignList = null;
    fctCallbackSelectForeignList = null;
    foreignButtonLabel = null;

    foreignList_whereClause = null;
    vForeignList_whereClauseFields = null;

    pkField_linked = null;

    super.finalize();
  }


  /**
   * DB-specific settings are copied only when the source is a FieldDB; the superclass copy runs in
   * every case. optionAttributes goes through FieldAttribute.clone, and every other value is
   * assigned directly. supplWhereClause, the parameter lists and the foreign-list settings are not
   * copied here.
   */
  public void copyProperties(Field field)
  {
    if(field instanceof FieldDB)
    {
      connect_id = ((FieldDB)field).getConnect_id();
      tableName = ((FieldDB)field).getTableName();
      optionValue = ((FieldDB)field).getOptionValue();
      optionLabel = ((FieldDB)field).getOptionLabel();
      f_join = ((FieldDB)field).getF_join();
      optionAttributes = FieldAttribute.clone(((FieldDB)field).getOptionAttributes());
      whereClause = ((FieldDB)field).getWhereClause();
      orderByClause = ((FieldDB)field).getOrderByClause();
      itemChoice = ((FieldDB)field).getItemChoice();
      fieldTable = ((FieldDB)field).getFieldTable();
      seqName = ((FieldDB)field).getSeqName();
      bLoadValues = ((FieldDB)field).isLoadValues() ;
      bForceReloadValues = ((FieldDB)field).isForceReloadValues() ;
      pkField_linked = ((FieldDB)field).getPkField_linked() ;
      linked_field = ((FieldDB)field).getLinked_field() ;
      linked_attr = ((FieldDB)field).getLinked_attr() ;
    }

    super.copyProperties(field);
  }



  /**
   * assignProperties
   */
  public void assignProperties(FieldDB field)
  {

    // The List fields are assigned by reference, so afterwards both fields share the same List
    // objects, and a change made through one field shows in the other.
    isForeignReset = field.isForeignReset ;
    vForeignField = field.vForeignField ;
    vRetrieveField = field.vRetrieveField ;
    foreignIdList = field.foreignIdList ;
    foreignList_labelField = field.foreignList_labelField ;
    isForeignDirectAdd = field.isForeignDirectAdd ;
    bReloadRetrieveFields = field.bReloadRetrieveFields ;
    isForeignListPopup = field.isForeignListPopup ;
    fctOpenForeignList = field.fctOpenForeignList ;
    fctCallbackSelectForeignList = field.fctCallbackSelectForeignList ;
    foreignButtonLabel = field.foreignButtonLabel ;

    foreignList_whereClause = field.foreignList_whereClause ;
    vForeignList_whereClauseFields = field.vForeignList_whereClauseFields ;
  }



  /**
   * Builds the blank entry put at the top of a list, using the blank-LOV label and value. It
   * carries one attribute per option attribute, with an empty value and the attribute's ID as key.
   * For example, two attributes with IDs A and B give attributes A="" and B="".
   */
  public LabelValueBean getDummyLabelValueBean()
  {
    FieldAttribute[] attributes = getOptionAttributes();

    // A null attribute array is treated as having no attributes, so the blank entry has none.
    if(attributes == null)
      attributes = new FieldAttribute[0];

    LabelValueBean[] attr = new LabelValueBean[attributes.length];

    for(int i=0; i<attributes.length; i++)
    {
      attr[i] = new LabelValueBean(attributes[i].getID(), "") ;
    }

    return new LabelValueBean(getLabelBlankLOV(), StringUtilities.getNString(getValueBlankLOV()), attr);
  }



  /**
   * Queries the database only for SELECT, PICK_UP, MS_PICK_UP and RADIOBUTTON fields that have a
   * non-blank table name; any other field gets an empty list. The result is whatever
   * ApplicDBManager.loadValuesForLOV returns for this field. Any exception is logged at debug
   * level only and replaced by an empty list.
   */
  public List loadValues()
  {
    List list = null;

    try
    {
      list = new ArrayList();

      // FieldKind.equals compares the numeric codes of the kinds.
      if((kind.equals(FieldKind.SELECT) || kind.equals(FieldKind.PICK_UP)
          || kind.equals(FieldKind.MS_PICK_UP)
          || kind.equals(FieldKind.RADIOBUTTON))
         && tableName != null && !tableName.trim().equals(""))
      {
        ApplicDBManager cdm = new ApplicDBManager(connect_id) ;

        list = cdm.loadValuesForLOV(this) ;
      }
    }
    catch(Exception e)
    {
      log.debug("<<< FieldDB.loadValues - EXCEPTION - : " + e.getMessage()) ;
      list = new ArrayList() ;
    }

    return list;
  }



  public String buildQueryLOV()
  {
    return buildQueryLOV(false) ;
  }

  /**
   * The stored strings are joined as given, without escaping. Example: table T, label LBL, value
   * COD, join J, one attribute named X with ID A, WHERE "a=1", supplementary "b=2" and ORDER BY
   * "LBL" give "SELECT LBL, COD, J , X AS A  FROM T WHERE a=1 AND b=2 ORDER BY LBL". With
   * bOnlySelectLabel only the label column is selected, and the value, join and attribute columns
   * are left out.
   */
  public String buildQueryLOV(boolean bOnlySelectLabel)
  {
    String table = getTableName() ;
    String code = getOptionValue() ;
    String label = getOptionLabel() ;
    String f_join = getF_join() ;
    getOptionAttributes() ;
    String where_clause = getWhereClause() ;
    String supplWhere_clause = getSupplWhereClause() ;
    String order_by_clause = getOrderByClause() ;
    List vFieldParam = getVFieldParam() ;
    List vSupplFieldParam = getVSupplFieldParam() ;

    int i = 0 ;
    String sJoinField = "" ;
    List vJoinField = new ArrayList(), vMultField = null, vGroupByField = null ;
    boolean bWhereClause = false ;

    if(f_join != null)
      vJoinField.add(f_join) ;

    if(vFieldParam == null)
    {
      vMultField = new ArrayList() ;
    }

    if(vSupplFieldParam == null)
    {
      vGroupByField = new ArrayList() ;
    }

    for(i=0; i<vJoinField.size(); i++)
    {
      sJoinField += ", " + (String)vJoinField.get(i) ;
    }

    String query = "SELECT " ;

    if(bOnlySelectLabel)
      query += label ;
    else
      query += label + ", " + code + sJoinField + getListOptionAttributes();

    query += "  FROM " + table ;

    // Null or whitespace-only clauses add nothing to the query.
    if(where_clause != null && !where_clause.trim().equals(""))
    {
      query += " WHERE " + where_clause ;
      bWhereClause = true ;
    }

    // The supplementary clause starts the WHERE when there is no base clause; otherwise it is
    // joined to the base clause with AND.
    if(supplWhere_clause != null && !supplWhere_clause.trim().equals(""))
    {
      if(!bWhereClause)
        query += " WHERE " + supplWhere_clause ;
      else
        query += " AND " + supplWhere_clause ;
    }


    if(order_by_clause != null && !order_by_clause.trim().equals(""))
    {
      query += " ORDER BY " + order_by_clause ;
    }

    log.debug("FieldDB.buildQueryLOV - query : '" + query + "'") ;

    return query ;
  }


  /**
   * Returns a single space followed by ", name AS id" for each attribute. With no attributes it
   * returns " ", which leaves the select list unchanged.
   */
  public String getListOptionAttributes()
  {
    String s = " ";

    for(int i=0; i<optionAttributes.length; i++)
    {
      s = s + ", " + optionAttributes[i].getName() + " AS "+optionAttributes[i].getID();
    }
    return s;
  }



  /**
   * Builds an attribute string of ';'-separated entries. Each option attribute that has a linked
   * field gives "linkedField=attrId=linkedAttr", and the field's own link comes last as
   * "linked_field=this=linked_attr". Example: attribute A linked to field F2 on X, plus own link
   * F3 on Y, gives LINKED_FIELDS="F2=A=X;F3=this=Y". With no links the result is LINKED_FIELDS="".
   */
  public String linkedFieldsToString()
  {
    String s = "" ;

    for(int i=0; i<optionAttributes.length; i++)
	{
	   if(!StringUtilities.getNString(optionAttributes[i].getLinkedField()).equals(""))
	   {
	     if(!s.equals(""))
		   s += ";" ;

		 s += optionAttributes[i].getLinkedField()
		   +"="+optionAttributes[i].getID()+"="
		   +StringUtilities.getNString(optionAttributes[i].getLinkedAttr()) ;
	   }
	}

	if(!StringUtilities.getNString(linked_field).equals(""))
	{
	   if(!s.equals(""))
		 s += ";" ;

	   s += linked_field+"=this="+linked_attr ;
	}

	return "LINKED_FIELDS=\""+s+"\"" ;
  }




  /**
   * getLinkedFieldAttribute
   */
  public FieldAttribute getLinkedFieldAttribute(String linked_field)
  {
	  // Returns the first option attribute whose linked field equals the argument, or null when
	  // nothing matches or there are no attributes.
	  if(optionAttributes == null)
	    return null;

	  for(int k=0; k < getOptionAttributes().length; k++)
	  {
		FieldAttribute attr = getOptionAttributes()[k];
		if(attr.getLinkedField() != null && attr.getLinkedField().equals(linked_field))
		   return attr ;
	  }

	  return null ;
  }


  public String getAttributeValueForGivenValue(String attr_id, String val)
  {
    // The option is looked up in getListOfValues by ListUtil.findObjectIn; when no option is
    // found, null is returned instead of an attribute value.
    LabelValueBean lvb = (LabelValueBean)ListUtil.findObjectIn(getListOfValues(), val) ;

    if(lvb != null)
      return lvb.getAttributeValue(attr_id) ;
    else
      return null ;
  }



   /**
   * getFilteredValues
   */
   public List getFilteredValues(Field[] basefields, Field[] fields)
   throws Exception
   {
      try
      {
	     // filtered_by names the field this one depends on. It must appear as a FieldDB both in
	     // the current fields and in the base fields, or an exception is thrown.
	     FieldDB filtering_field = (FieldDB)Field.getFieldById(filtered_by, fields) ;

		 if(filtering_field == null)
	  	   throw new Exception("FieldDB.getFilteredValues - filtering_field["+filtered_by+"] not found.") ;

	     FieldDB filtering_basefield = (FieldDB)Field.getFieldById(filtered_by, basefields) ;

		 if(filtering_basefield == null)
	       throw new Exception("FieldDB.getFilteredValues - filtering_basefield["+filtered_by+"] not found.") ;

		 List v = new ArrayList() ;

	     // The blank entry goes first when the field is optional, or when it is mandatory but has
	     // an empty value or a non-empty blank-LOV value.
	     if(!isMandatory() || (isMandatory() && StringUtilities.getNString(value).equals("")) || (isMandatory() && !StringUtilities.getNString(valueBlankLOV).equals("")))
			v.add(0, getDummyLabelValueBean()) ;


		 // When the filtering field is empty and the base list has no label for the empty value,
		 // no options are added, so the result holds at most the blank entry.
		 if(filtering_field.getValue().equals("") && StringUtilities.getNString(ListUtil.findLabelForValue(filtering_basefield.getListOfValues(), "")).equals(""))
		 {
		   //-- no filtering --
           }
		 else
		 {
		    // When the filtering field has its own linked_attr, options are matched directly on
		    // that attribute against the filtering field's current value.
		    if(!StringUtilities.getNString(filtering_field.linked_attr).equals(""))
			{
		      getFilteredValues(v, basefields, filtering_field.linked_attr, filtering_field.getValue()) ;
		    }
		    else
			{
    	     	// Otherwise the base filtering field must have an attribute linked to this field's
    	     	// ID. Example: filtering value "10" whose option has attribute A="7", where
    	     	// attribute A links here on "R", keeps this field's options whose attribute R is
    	     	// "7".
    	     	FieldAttribute attr = filtering_basefield.getLinkedFieldAttribute(ID) ;

         	    if(attr == null)
			  		throw new Exception("FieldDB.getFilteredValues - Linked Field Attribute["+ID+"] not found.") ;

			    String linked_attr_value = filtering_basefield.getAttributeValueForGivenValue(attr.getID(), filtering_field.getValue()) ;
		    	getFilteredValues(v, basefields, attr.getLinkedAttr(), linked_attr_value) ;
	     }
      }

      return v ;
    }
    catch(Throwable e)
    {
	  throw e ;
    }
  }


   /**
   * getFilteredValues
   */
  public List getFilteredValues(List v, Field[] basefields, String linked_attr_id, String linked_attr_value)
  throws Exception
  {
	    // Scans this field's loaded options in vValue in order and appends to v each option whose
	    // attribute linked_attr_id equals linked_attr_value; an option without that attribute is
	    // never added. The same list v is returned, so entries already in it, such as the blank
	    // entry, stay in front.
	    for(int i=0; i<vValue.size(); i++)
	    {
		  LabelValueBean lvb = (LabelValueBean)vValue.get(i) ;

		  String attr_value = lvb.getAttributeValue(linked_attr_id) ;

		  if(attr_value != null && attr_value.equals(linked_attr_value))
		  {
		      v.add(lvb) ;
		  }
	    }

	  return v ;
  }



  public String getConnect_id()
  {
    return connect_id;
  }


  public void setConnect_id(String s)
  {
    connect_id = s;
  }


  public String getOptionLabel()
  {
    return optionLabel;
  }


  public void setOptionLabel(String s)
  {
    optionLabel = s;
  }


  public String getOptionValue()
  {
    return optionValue;
  }


  public void setOptionValue(String s)
  {
    optionValue = s;
  }


  public String getTableName()
  {
    return tableName;
  }


  public void setTableName(String s)
  {
    tableName = s;
  }


  public String getF_join()
  {
    return f_join;
  }


  public void setF_join(String s)
  {
    f_join = s;
  }


  public Hashtable getHsJoinValues()
  {
    return hsJoinValues;
  }


  public void setHsJoinValues(Hashtable table)
  {
    hsJoinValues = table;
  }


  public String getWhereClause()
  {
    return whereClause;
  }


  public void setWhereClause(String s)
  {
    whereClause = s;
  }

  public String getOrderByClause()
  {
    return orderByClause;
  }


  public void setOrderByClause(String s)
  {
    orderByClause = s;
  }


  public String getItemChoice()
  {
    return itemChoice;
  }


  public void setItemChoice(String s)
  {
    itemChoice = s;
  }


  public boolean isUnique()
  {
    return unique;
  }


  public void setUnique(boolean b)
  {
    unique = b;
  }


  public String getFieldTable()
  {
    return fieldTable;
  }


  public void setFieldTable(String s)
  {
    fieldTable = s;
  }


  public List getVFieldParam()
  {
    return vFieldParam;
  }


  public void setVFieldParam(List v)
  {
    vFieldParam = v;
  }


  public String getSupplWhereClause()
  {
    return supplWhereClause;
  }


  public void setSupplWhereClause(String s)
  {
    supplWhereClause = s;
  }


  public List getVSupplFieldParam()
  {
    return vSupplFieldParam;
  }


  public void setVSupplFieldParam(List v)
  {
    vSupplFieldParam = v;
  }


  public boolean isLoadValues()
  {
    return bLoadValues ;
  }


  public void setLoadValues(boolean b)
  {
    bLoadValues = b;
  }

  public boolean isForceReloadValues()
  {
    return bForceReloadValues ;
  }


  public void setForceReloadValues(boolean b)
  {
    bForceReloadValues = b;
  }


  /**
   * Returns the array itself, so changes to its elements change this field.
   */
  public FieldAttribute[] getOptionAttributes()
  {
    return optionAttributes;
  }


  public void setOptionAttributes(FieldAttribute[] fieldAttributes)
  {
    // null is accepted; getDummyLabelValueBean and getLinkedFieldAttribute treat it as no
    // attributes.
    optionAttributes = fieldAttributes;
  }


  public String getSeqName()
  {
    return seqName;
  }


  public void setSeqName(String s)
  {
    seqName = s;
  }


  public boolean isForeignReset()
  {
    return isForeignReset ;
  }


  public void setForeignReset(boolean b)
  {
    isForeignReset = b;
  }

  public boolean isForeignDirectAdd()
  {
    return isForeignDirectAdd ;
  }


  public void setForeignDirectAdd(boolean b)
  {
    isForeignDirectAdd = b;
  }


  public String getForeignList_labelField()
  {
    return foreignList_labelField ;
  }


  public void setForeignList_labelField(String s)
  {
    foreignList_labelField = s;
  }



  public String getForeignIdList()
  {
    return foreignIdList;
  }


  public void setForeignIdList(String s)
  {
    foreignIdList = s;
  }


  public List getVForeignField()
  {
    return vForeignField;
  }


  public void setVForeignField(List v)
  {
    vForeignField = v;
  }


  public String getPkField_linked()
  {
    return pkField_linked;
  }


  public void setPkField_linked(String s)
  {
    pkField_linked = s;
  }

  public List getVRetrieveField()
  {
    return vRetrieveField;
  }


  public void setVRetrieveField(List v)
  {
    vRetrieveField = v ;
  }


  public boolean isReloadRetrieveFields()
  {
    return bReloadRetrieveFields ;
  }


  public void setReloadRetrieveFields(boolean b)
  {
    bReloadRetrieveFields = b;
  }



  public String getFctOpenForeignList()
  {
    return fctOpenForeignList;
  }


  public void setFctOpenForeignList(String s)
  {
    fctOpenForeignList = s;
  }



  public String getFctCallbackSelectForeignList()
  {
    return fctCallbackSelectForeignList;
  }



  public void setFctCallbackSelectForeignList(String s)
  {
    fctCallbackSelectForeignList = s;
  }



  public boolean isForeignListPopup()
  {
    return isForeignListPopup ;
  }



  public void setForeignListPopup(boolean b)
  {
    isForeignListPopup = b;
  }



  public String getForeignButtonLabel()
  {
    return foreignButtonLabel;
  }



  public void setForeignButtonLabel(String s)
  {
    foreignButtonLabel = s;
  }



  public String getForeignList_whereClause()
  {
    return foreignList_whereClause;
  }


  public void setForeignList_whereClause(String s)
  {
    foreignList_whereClause = s;
  }


  public List getVForeignList_whereClauseFields()
  {
    return vForeignList_whereClauseFields;
  }


  public void setVForeignList_whereClauseFields(List v)
  {
    vForeignList_whereClauseFields = v;
  }


  public boolean isGroupByChecked(){
    return isGroupByChecked;
  }

  public void setGroupByChecked(boolean isGroupByChecked)
  {
    this.isGroupByChecked = isGroupByChecked;
  }


  public String getLinked_field()
  {
    return linked_field;
  }


  public void setLinked_field(String s)
  {
    linked_field = s;
  }


  public String getLinked_attr()
  {
    return linked_attr;
  }


  public void setLinked_attr(String s)
  {
    linked_attr = s;
  }
}
