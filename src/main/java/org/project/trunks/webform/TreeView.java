package org.project.trunks.webform;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.GroupField;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.generation.excel.GenExcel;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

/** Tree View (List)
 * Add functionnalities on the base view.
 */
public class TreeView extends EditList
{
	//	 Keep the open/close state for each rupture.
	protected Hashtable hsOpenRupture = new Hashtable();
	
    /**
     * Access to the 'class' of the current 'Objet
     */
    static Class treeViewClass;
    
    /**
     * Load Class
     * @param className, String
     */
    static Class loadClass( String className ) {
        try {
            // A missing class turns into NoClassDefFoundError, so a failed lookup stops class
            // initialisation.
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            throw new java.lang.NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * The LOG Definition
     */
    private static Log log = LogFactory.getLog((treeViewClass == null) ? (treeViewClass = loadClass( "org.project.trunks.webform.TreeView")) : treeViewClass);

	
	public TreeView( XmlObject xo, HttpServletRequest request )
	{
		super( xo, request );
	}
	
	@Override
	public void finalize() throws Throwable
	{
		hsOpenRupture = null;
		super.finalize();
	}


	/**
	 * Only clears the error message and sort expression; the open/closed rupture state is kept.
	 */
	@Override
	public void reInit()
	{
		errorMessage = "";
		sortExpression = null;
	}

	/**
	 * @param xo, XmlObject
	 * @param request, HttpServletRequest 
	 * @return the view, or null when xo is null
	 */
	public static TreeView getTreeView( XmlObject xo, HttpServletRequest request ) throws Exception
	{

		TreeView treeView;
		try {
			log.debug( "<<< TreeView.getTreeView - optimisation retrieve only the needed object" );
			treeView = null;
			// A null xo gives null instead of an exception, so callers must check the result.
			if ( xo != null )
			{
				treeView = new TreeView( xo, request );
			}
			else
			{
			    log.debug( "<<< TreeView.getTreeView - object NOT found !" );
			}
			return treeView;
		} catch( Exception e) {
			log.error( "<<< TreeView.getTreeView - Exception : " + e.getMessage() );
			// The cause is wrapped into a new Exception that keeps only its message, dropping the
			// stack trace.
			throw new Exception( "TreeView.getTreeView : " + e.getMessage() );
		}
	}

	
	@Override
	public boolean setAllFieldsValue( HttpServletRequest request ) throws Exception
	{
		log.debug( "<<< TreeView.setAllFieldsValue" ); 
		
		// Rupture state is rebuilt before the base class reads the request values.
		fillHsOpenRupture( request );
		
		return super.setAllFieldsValue( request );
	}

	@Override
	public void sort( String sortField
	                , boolean bKeepAscendingState
	                , Connection conn ) throws GeneralException, Exception
	{
	    log.debug( "<<< TreeView.sort by '" + sortField + "'" );
	    
		// A null sortField clears the sort expression and leaves the table unfilled.
		sortExpression = null;
		if ( sortField != null)
		{
			org.project.trunks.data.Field baseFieldSort = tTable.getBaseRow().getField( sortField);
			
			if ( baseFieldSort == null ) 
			{
			    throw new GeneralException( "Sort list", " baseField[" + sortField + "] not found ( see treeView.xml )" );
			}
			
			baseFieldSort.setCurrentlySorted( true);
			if ( !bKeepAscendingState)
			{
			    // Flips the direction unless the caller asks to keep it, so sorting the same
			    // column twice reverses the order.
			    baseFieldSort.setSortAscending( baseFieldSort.isSortAscending()?false:true);
			}
			
			String expression = buildOrderByClause( sortField );

			log.debug( "<<< TreeView.sort - expression : '" + expression + "'" );
			orderByClause = expression;
			
		    // Rows are loaded again with the new ORDER BY clause, so the sort is done by the
		    // query, not in memory.
		    fillTable( false, conn );
		}
	}

	/**
	 * Builds the hashtable representing the open or closed rupture
	 * @param req
	 */
	protected void fillHsOpenRupture( HttpServletRequest req )
	{
		try	{
			// Only clears the table; nothing is read from the request here, so every rupture
			// starts out as not open.
			hsOpenRupture.clear();
		} catch( Throwable e)	{
		    log.error( "<<< TreeView.fillHsOpenRupture - EXCEPTION : '" + e.getMessage()+"'", e);
			errorMessage = e.getMessage() + " ";
		} // end_try
	}

	public String buildOrderByClause( String sortField )
	{
	    String nString = StringUtilities.getNString( sortField);
		String expression = "";
		Hashtable hsGroupField = new Hashtable();

		int k=0;
		/* Loop for GroupField only */
		for ( k = 0; k < vGroupField.size(); k++ )
        {
            GroupField adapterGroupField = ( GroupField ) vGroupField.get(k);
            String idGroupField = adapterGroupField.getID();
            
            // Throws NullPointerException if a group field ID is not in the base row.
            org.project.trunks.data.Field baseFieldSort = tTable.getBaseRow().getField( idGroupField);
            
            hsGroupField.put( idGroupField, "1" );
            if (!expression.equals( ""))
            {
                expression = expression + ", ";
            }
            expression = expression
                + baseFieldSort.getID() + ( baseFieldSort.isSortAscending()?" ASC":" DESC" );
        }
		
        
        // Sorting on a group field keeps the other columns' sort state; any other column clears
        // the others' flags so at most one extra column follows.
        if ( hsGroupField.containsKey( nString ) == false )
        {
            /* Reset the sort state of all the fields, except those of GroupField and the sorted one */
            for ( k = 0; k < tTable.getBaseRow().getFields().length; k++)
            {
                // Valeur at this place of the hashTable is always 1 
                org.project.trunks.data.Field baseField = (org.project.trunks.data.Field) tTable.getBaseRow().getFields()[k];
    
                if (( hsGroupField.containsKey( baseField.getID()) == false )
    			&&  !baseField.getID().equals( nString) )
    			{
    			    baseField.setCurrentlySorted( false);
    			    baseField.setSortAscending( false);
    			}
            }
        }
        
		
		/* Loop for all the field, except those of GroupField 
		 * and order on currentlySorted
		 ************************************************************/
		for ( k = 0; k < tTable.getBaseRow().getFields().length; k++)
		{
		    // Valeur at this place of the hashTable is always 1 
			org.project.trunks.data.Field baseField = (org.project.trunks.data.Field) tTable.getBaseRow().getFields()[k];

            // Example: groups G1 ascending and sorted column C descending give "G1 ASC, C DESC".
            if (( hsGroupField.containsKey( baseField.getID()) == false )
             && baseField.isCurrentlySorted())
			{
				if (!expression.equals( ""))
				{
					expression = expression + ", ";
				}
				expression = expression
                    + baseField.getID() + ( baseField.isSortAscending()?" ASC":" DESC" );
			}
		}
		
		return expression;
	}


	/*
	 * Export EXCEL, with the rupture fields
	 */
	protected void processGenExcel( String fileName
								  , org.project.trunks.data.Field[] titles
								  , List vRecord
								  , HttpServletRequest request
								  , HttpServletResponse response) throws Throwable 
	{
		// Build the array containing the rupture field ID
		String[] ruptFieldId = new String[ vGroupField.size() ];

		for ( int k = 0; k < vGroupField.size(); k++ ) 
		{
			ruptFieldId[ k ] = ( ( GroupField ) vGroupField.get( k ) ).getID() ;
		}

		GenExcel genExcel = new GenExcel( fileName );
		genExcel.createListingFile( titles, vRecord, ruptFieldId );
		
		FileUtilities.displayEXCEL( response, fileName );
	}




	public Hashtable getHsOpenRupture()
	{
		return hsOpenRupture;
	}

	public void setHsOpenRupture( Hashtable hs)
	{
		this.hsOpenRupture = hs;
	}



}
