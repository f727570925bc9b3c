/*
 * Manages a detail list whose rows each carry one relation-field value, filtered by foreign-key
 * fields copied from a parent form row. Instances are built from DETAIL XML nodes, which
 * loadDetail and loadLinkDetails pick out by ID. saveOneFieldRelation reads the selected values
 * from request parameter "lov_"+ID and, if they differ from the current rows, rebuilds the rows
 * and marks the state MODIFIED. saveToDB then deletes every stored row matching the foreign keys
 * and reinserts the current ones, while loadFromDB refills the table using the same foreign-key
 * filter. Both get the request from a thread-local table, so a request must be bound to the
 * current thread.
 */
package org.project.trunks.webform;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.ParseXmlFile;
import org.project.trunks.xml.XmlObject;
import org.xml.sax.InputSource;

public class LinkDetail extends EditList implements IGeneralDataList  
{
	private static final Log log = LogFactory.getLog(LinkDetail.class);

    /**
     * All three relation types take their field from RELATION_FIELD and save through
     * saveOneFieldRelation.
     */
    public static String ONE_FIELD_RELATION_TO_N      = "ONE_FIELD_RELATION_TO_N";
    public static String ONE_FIELD_RELATION_TO_ONE    = "ONE_FIELD_RELATION_TO_ONE";
    public static String ONE_FIELD_RELATION_MULTISELECT  = "ONE_FIELD_RELATION_MULTISELECT";

    /**
     * Starts UNCHANGED. saveOneFieldRelation sets MODIFIED, and saveToDB writes only in that
     * state.
     */
    protected String state = TRowState.UNCHANGED;
    /**
     * Keys are 1-based position strings in LINK child order, so the third LINK is stored under
     * "3".
     */
    protected Hashtable hsLinks = new Hashtable();
    protected boolean bIncluded = false;
    protected String  relationType;
    protected String  relationFieldId;

    public LinkDetail() 
    {
    }

    public void finalize() throws Throwable 
    {
        state = null;
        relationType = null;
        relationFieldId = null;
        hsLinks =null;
        super.finalize();
    }

    /**
     * <p>Construit un objet LinkDetail </p>
     * @param row
     */
    public LinkDetail(XmlObject row,HttpServletRequest request) 
    {
        // Any exception here is caught and stored in errorMessage rather than thrown, so callers
        // receive an object that may be only partly set up.
        this();
        try 
        {
        	// The second argument, false, is the default handed to stringToBoolean for the
        	// INCLUDED attribute.
        	bIncluded      = StringUtilities.stringToBoolean(row.getAttributeValue("INCLUDED"),false);
        	relationType   = row.getAttributeValue("TYPE");
        	// A TYPE other than the three constants leaves relationFieldId null, and
        	// setAllFieldsValue later rejects that type.
        	if (relationType.equals(LinkDetail.ONE_FIELD_RELATION_TO_ONE))
        		relationFieldId = row.getChildValue("RELATION_FIELD");
        	else if (relationType.equals(LinkDetail.ONE_FIELD_RELATION_TO_N))
        		relationFieldId = row.getChildValue("RELATION_FIELD");
        	else if (relationType.equals(LinkDetail.ONE_FIELD_RELATION_MULTISELECT))
        		relationFieldId = row.getChildValue("RELATION_FIELD");
            
            // The base list is set up from the same node after the relation attributes are read.
            super.initList(row, request);
           
            List vLinks = row.getChildren("LINK");
           
            if (vLinks!= null)
            {
                for (int i=0;i<vLinks.size();i++)
                {
                    XmlObject e = (XmlObject) vLinks.get(i);
                    hsLinks.put((i+1)+"",new Link(e.getID(),e.getAttributeValue("LABEL"),e.getAttributeValue("TYPE")));
                }
            }
        }
        catch (Exception e) 
        {
			log.error(" LinkDetail - EXCEPTION : '"+e.getMessage()+"'");
            errorMessage = e.getMessage();
        }
    }
    
    /**
     * Parses every DETAIL node in the file under the web application's root, filtered by the
     * session user's criteria. Returns a LinkDetail for the first node whose ID equals detailName,
     * or null if none matches.
     */
    public static LinkDetail loadDetail(String filename,String detailName,HttpServletRequest request)throws Exception 
    {
        List vEl=new ArrayList();
        ParseXmlFile pxf=new ParseXmlFile();

        try 
        {
            String webAppPath = request.getSession().getServletContext().getRealPath("");
            log.debug("<<<<< LinkDetail.loadDetail file = '"+webAppPath+File.separator+filename+"'");

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
            log.debug("<<<<< LinkDetail.loadDetail detailName = '"+detailName+"'");

            // The criteria must be set before parse so that they take effect during parsing.
            pxf.setCriteres(userSession.getCriteria());
            pxf.parse(webAppPath+File.separator+filename, "DETAIL", vEl);

            log.debug("<<<<< LinkDetail.loadDetail - count = " + vEl.size());

            for (Iterator it = vEl.iterator(); it.hasNext();)
            {
            	XmlObject node = (XmlObject) it.next();
            	if (node.getID().equals(detailName))
            	{
                    LinkDetail d =new LinkDetail(node,request);
                    return d;
            	}
            }
            return null;
        } 
        catch (Exception e) 
        {
            log.error("<<<<< LinkDetail.loadDetail - Exception : "+e.getMessage());
            // Rethrows as a plain Exception carrying only the prefixed message; the original
            // exception is not attached as a cause.
            throw new Exception("LinkDetail.loadDetail : "+e.getMessage());
        }
    } 
    
    /**
     * Returns a map from node ID to LinkDetail for each DETAIL node whose ID appears in
     * vDetailsName. Requested names with no node are simply absent, and when two nodes share an ID
     * the later one replaces the earlier.
     */
    public static Hashtable loadLinkDetails(String filename, List vDetailsName, HttpServletRequest request)throws Exception 
    {
        List vEl = new ArrayList();
        ParseXmlFile pxf=new ParseXmlFile();

        try 
        {
            String webAppPath = request.getSession().getServletContext().getRealPath("");
            Hashtable hs = new Hashtable();
            String fullFilename = webAppPath+File.separator+filename;
            log.debug("<<<<< LinkDetail.loadLinkDetails file = '"+fullFilename+"'");

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
            log.debug("<<<<< LinkDetail.loadLinkDetails vDetailsName = '"+vDetailsName+"'");

            // Reads the file through an InputSource obtained from FileUtilities instead of passing
            // the path to the parser.
            InputSource is = FileUtilities.getInputSourceForFile(new File(fullFilename));
            ParseXmlFile pfx = new ParseXmlFile();
            pfx.setCriteres(userSession.getCriteria());
            pfx.parse(is, "DETAIL",vEl);

            log.debug("<<<<< LinkDetail.loadLinkDetails - count = " + vEl.size());

            for (Iterator it = vEl.iterator(); it.hasNext();)
            {
            	XmlObject node = (XmlObject) it.next();
            	if (ListUtil.findIn(vDetailsName, node.getID()))
            	{
                    LinkDetail d = new LinkDetail(node,request);
                    hs.put(node.getID(),d);
            	}
            }
            return hs;
        }
        catch (Exception e) 
        {
            log.error("<<<<< LinkDetail.loadLinkDetails - Exception : "+e.getMessage());
            throw new Exception("LinkDetail.loadLinkDetails : "+e.getMessage());
        }
    } 
    
   
    /**
     * Builds a parameterised insert from the base row's fields in order, into the first table of
     * vTableName. With fields A and B and table T, the result is " INSERT INTO T(A, B) VALUES (?,
     * ?)".
     */
    public String buildInsert() throws Exception
    {
        Field[] fields = (Field[])tTable.getBaseRow().getFields();
        
        String listColDB  = "(";
        String listDynParam = "(";
        
        for (int i=0;i<fields.length;i++)
        {
            // Puts a separator before every entry except the first.
            if (i!=0)
            {
                listColDB = listColDB+", ";
                listDynParam = listDynParam+", ";
            }
            listColDB = listColDB+fields[i].getName();
            listDynParam = listDynParam+"?";
        }
        listColDB = listColDB+")";
        listDynParam = listDynParam+")";
        
        String table = (String)vTableName.get(0);
        String sQuery = " INSERT INTO "+table+listColDB+" VALUES "+listDynParam;
        
        return sQuery;
    }
    
    
    /**
     * Always throws. Saving goes through the delete-and-reinsert in saveToDB, not through an
     * update.
     */
    public String buildUpdate() throws Exception
    {
    	throw new Exception("LinkDetail has no implementation of 'buildUpdate' method");
    }
    
    
    /**
     * Always throws for this overload.
     */
    public List getRowFieldsParameter(TRow el, boolean onCondition) throws Exception 
    {
    	throw new Exception("LinkDetail has no implementation of 'getRowFieldsParameter' method");
    }
    
    /**
     * Blanks the value and initial value of every foreign-key field, then removes all rows while
     * keeping the base row template.
     */
    public void clear() 
    {
        errorMessage = "";
        for (int i=0; i<tTable.getBaseRow().getFkFields().size(); i++)
        {
        	Field field = (Field) tTable.getBaseRow().getFkFields().get(i);

        	field.setValue("");
            field.setInitialValue("");
        }
     	getTTable().getVRow().clear();
    }

    /**
     * For each parent primary-key field, finds the detail field by the name from
     * getStringExtracted, copies the value into both its value and initial value, and appends a
     * condition. With keys ID and CODE the result is "AND ID = ? AND CODE = ? ", with placeholders
     * in vPk order.
     */
    protected String setForeignKeyValue(List vPk)throws Exception
    {
        /**
         * Mise à jour des valeurs de clé étrangères
         * puis construction de clause where
         */
        String whereClause = "";
        for (int i=0;i<vPk.size();i++)
        {
        	Field aPkField	= (Field)vPk.get(i);
            String aPkFieldName = StringUtilities.getStringExtracted(aPkField.getName());
            Field detailField 		= tTable.getBaseRow().getField(aPkFieldName);

            detailField.setValue(aPkField.getValue());
            detailField.setInitialValue(aPkField.getValue());
            whereClause += "AND "+detailField.getName()+" = ? ";
        }
        
        return whereClause;
    }


    /**
     * Matches each foreign-key field by ID in the parent row and copies that value onto the base
     * field and onto every existing row. Unlike the list overload, it does not set the initial
     * value. The conditions follow the foreign-key list order, which is also the order of the
     * values bound by fillTable.
     */
    protected String setForeignKeyValue(TRow tRowForm)throws Exception
    {
        /**
         * Mise à jour des valeurs de clé étrangères
         * puis construction de clause where
         */
        String whereClause = "";

        List vFkFields = tTable.getBaseRow().getFkFields();
        
        for (int i=0; i < vFkFields.size(); i++)
        {
        	/**
        	 * Récupération de la valeur de la clé primaire
        	 * du masque pour la positionner dans le masque.
        	 */
        	Field aFkField				= (Field)vFkFields.get(i);
        	
        	Field aTRowFormField		= tRowForm.getField(aFkField.getID());
        	aFkField.setValue(aTRowFormField.getValue());
        	tTable.setRowsFieldValue(aFkField.getID(),aTRowFormField.getValue());
        	
        	whereClause += "AND "+aFkField.getName()+" = ? ";
        }
        
        return whereClause;
    }

    
    /**
     * Chargement d'une liste de libellés alimentée par des références
     */
    public void loadFromDB(TRow tRowForm) throws Exception 
    {
        log.debug("<<<<< Detail.loadFromDB - ID = '"+ID+"'");
        try
        {
            // The foreign-key values must be set first because fillTable receives the same
            // foreign-key fields.
            String whereClauseFK = setForeignKeyValue(tRowForm);

			HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
			IGenericUserSession userSession = (IGenericUserSession) SessionManager.getInstance().getSession(request);
			// The language falls back to "" when no user session is found.
			String s = userSession == null ? "" : userSession.getLanguage();
	        WebFormDBManager dbm = new WebFormDBManager(connect_id,s,ID,userSession);
            /*
             * Execution de la requête 
             */
            dbm.fillTable(this, whereClauseFK,(List)tTable.getBaseRow().getFkFields());
        }
        catch(Exception e)
        {
            log.error("<<<<< LinkDetail.loadFromDB - EXCEPTION : '"+e.getMessage()+"'");
            // Records the message on the object and also rethrows it as a GeneralException.
            errorMessage = e.getMessage();
            throw new GeneralException("LinkDetail.loadFromDB ["+ID+"]",e.getMessage());
        }
        
    }
    
	public void saveToDB(TRow tRowForm) throws Exception 
	{
	    // Passes a null connection, so the state is reset after a successful write.
	    saveToDB(tRowForm,null);
	}


	public void saveToDB(TRow tRowForm,Connection conn) throws Exception 
	{
        log.debug("<<<<< LinkDetail.saveToDB - ID = '"+ID+"' - state = '"+state+"'");
		// In any state other than MODIFIED this method writes nothing.
		if (state.equals(TRowState.MODIFIED))
		{
			// Mettre à jour les clés étrangères et construction de la clause where
			setForeignKeyValue(tRowForm);
	        // vTableName must hold at least one entry, and its first entry is the table written
	        // to.
	        String table = (String)vTableName.get(0);// vTableName doit être rempli
	        HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
			IGenericUserSession userSession = (IGenericUserSession) SessionManager.getInstance().getSession(request);
			String s = userSession == null ? "" : userSession.getLanguage();
	        WebFormDBManager adm = new WebFormDBManager(connect_id,s,ID,userSession);

	        /*
	         * Effacement des lignes correspondant à la clé étrangère du détail
	         */
	        adm.executeDelete(table,tTable.getBaseRow().getFkFields(),conn);
	        /*
	         * Re-insertion des "toutes nouvelles" lignes de la table du détail.
             */
	        adm.insertValuesOfTable(this,conn);
	        // With a caller-supplied connection the state stays MODIFIED, so a later call would
	        // write again.
	        if (conn == null)
	        	state = TRowState.UNCHANGED;
		}
	}
	
	
    /**
     * All three known relation types take the same path. Any other type, including null, leads to
     * a GeneralException or an exception from equals.
     */
    public boolean setAllFieldsValue(HttpServletRequest request) throws Exception
    {
    	boolean hasChanged = false;
    	if (relationType.equals(ONE_FIELD_RELATION_TO_N))
    	{
    		hasChanged = saveOneFieldRelation(request);
    	}
    	else if (relationType.equals(ONE_FIELD_RELATION_TO_ONE))
    	{
    		hasChanged = saveOneFieldRelation(request);
    	}
    	else if (relationType.equals(ONE_FIELD_RELATION_MULTISELECT))
    	{
    		hasChanged = saveOneFieldRelation(request);
    	}
    	else
    	{
    		throw new GeneralException("LinkDetail.setAllFieldsValue","Relation type ["+relationType+"] not managed");
    	}
    	return hasChanged;
    }
    
    
    /**
     * Joins the values of "lov_"+ID into one string, parses it back into a list, and compares that
     * list with the relation-field values of the current rows. For example, with rows 1,2 and a
     * request carrying 2 and 3, the lists differ, so the table becomes two rows holding 2 and 3
     * and the state becomes MODIFIED. When the lists are equal, the rows stay as they are and the
     * method returns false.
     */
    public boolean saveOneFieldRelation(HttpServletRequest request) throws Exception
    {
        RequestManager rm  = new RequestManager(request);
        String[] values  = rm.getParameterValues("lov_"+getID());
        String   listID  = StringUtilities.stringArrayToString(values);
        log.debug("<<<<< LinkDetail.saveOneFieldRelation - listID = '"+listID+"'");

    	boolean hasChanged = false;

        List vNewValues = ListUtil.parseString(listID);
        List vOldValues = tTable.getFieldValues(relationFieldId);

        if (!ListUtil.equals(vOldValues,vNewValues))
        {
        	hasChanged = true;
        }

        if (hasChanged)
        {
        	tTable.getVRow().clear();
            for (int i=0; i<vNewValues.size(); i++)
            {
            	// Each new row comes from duplicateBaseRow, and only its relation field is set
            	// here.
            	TRow tRow = tTable.duplicateBaseRow();
            	tRow.getField(relationFieldId).setValue((String)vNewValues.get(i));
            	tTable.addRow(tRow);
            }
            setModifiedState();
        }
        
    	return hasChanged;
    }
	
	/**
	 * Chargement des valeurs des champs de type SELECT
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{

		// Loads the option list for every SELECT field. This relies on such fields being FieldDB
		// instances, because of the cast.
		Field[] baseFields = (Field[]) tTable.getBaseRow().getFields();
		for (int j = 0; j < baseFields.length; j++) 
		{
			if (baseFields[j].getKind().equals(FieldKind.SELECT)) 
			{
				baseFields[j].setVValue(((FieldDB) baseFields[j]).loadValues());
			}
		}
	}

    public void setModifiedState()
    {
    	state = TRowState.MODIFIED;
    }
    
    public Field getRelationField()
    {
		// Returns the field from the base row template, not from any data row.
		return tTable.getBaseRow().getField(relationFieldId);
    }
	public String getRelationType() {
		return relationType;
	}
	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
	public Hashtable getHsLinks() {
		return hsLinks;
	}
	public void setHsLinks(Hashtable hsLinks) {
		this.hsLinks = hsLinks;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public boolean isIncluded() {
		return bIncluded;
	}
	public void setIncluded(boolean included) {
		bIncluded = included;
	}
}
