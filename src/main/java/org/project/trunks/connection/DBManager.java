package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.project.trunks.utilities.Log;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;

/**
 * Facade class to deal with connection to your data base.
 * <BR>
 * It can be use to :
 * <BR>- Get a connection to your data base. 
 * <BR>- Close a statement
 * <BR>- Commit
 * <BR>- Rollback.
 */
public class DBManager
{

	protected static Log log = new Log();

	protected String connect_id;
	
	protected String code_lang;
	protected String id_webForm;

	private static DBValueConverter dbValueConverter = new DBValueConverter();
	
	/**
	 * Highest retry number allowed for transient connection errors; it is overridden by
	 * GET_CONNECTION.NB_MAX_TRY, and a missing or non-numeric value keeps 3. The constructor
	 * taking a connect_id does not read that property.
	 */
	int nbMaxTry = 3;
	
  public static String MYSQL = "MYSQL";
  public static String ORACLE = "ORACLE";
  public static String ACCESS = "ACCESS";
  public static String UNKNOWN = "UNKNOWN";
  
  /**
   * Default Constructor.
   */
  public DBManager(){
  	try{
  		nbMaxTry = Integer.parseInt(ApplicationProperties.getProperty("GET_CONNECTION.NB_MAX_TRY"));
  	}
  	catch(Throwable ignore){
  	}
  }

  /**
   * Constructor with a <i>connect_id</i> parameter.<br>
   *<br>
   *The connect_id is used as prefix of the keys in your file <b>db.properties</b>.
   */
  public DBManager(String p_connect_id){
    this.connect_id = p_connect_id;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  public void finalize() throws Throwable {
    connect_id = null;
    code_lang = null;
    id_webForm = null;

    super.finalize();
  }
  
  public String encodeValue(String s){
  	return dbValueConverter.encode(s);
  }
  public String decodeValue(String s){
  	return dbValueConverter.decode(s);
  }
  
  /**
   * Get a DataBase Connection.<BR>
   * The connection is delivered by a specific class, implementing the
   * IConnectionManager interface (CONNECTION_MANAGER key of the
   * managerFactory properties).<BR>
   * If no Connection Manager is specified, the defaut connection manager
   * (ConnectionManager) is used.
   *
   * @see IConnectionManager
   * @see ConnectionManager
   *
   * @return Connection
   * @exception Exception
   * if the connection cannot be obtained
   */
  public Connection getConnection() throws Exception{
  	return getConnection(connect_id);
  }

  public Connection getConnection(String p_connect_id) throws Exception {
  	return tryGetConnection(p_connect_id, 1);
  }

   public Connection tryGetConnection(String p_connect_id, int nbTry) throws Exception {
    Connection connection = null;
    try {
    	// With no CONNECTION_MANAGER set, the JDBC-based ConnectionManager is used; otherwise the
    	// named class is built through its public no-argument constructor.
    	String className = Properties.getProperty("managerFactory", "CONNECTION_MANAGER");
    	if (StringUtilities.getNString(className).equals("")){
	      connection = new ConnectionManager().getConnection(p_connect_id);
    	}
    	else{
    		Object[] tObjects = {
    		};
    		Class[] tClasses = {
    		};
    		IConnectionManager icm = (IConnectionManager) Class.forName(className).getConstructor(tClasses).newInstance(tObjects);
    		connection = icm.getConnection(p_connect_id);
    	}
    }
    catch(SQLException ex) {
    	log.error("<< DBManager.getConnection - SQLException :" + ex.getMessage());
    	String msg = StringUtilities.getNString(ex.getMessage()).toLowerCase();
    	// transient connection errors are retried
    	if (msg.startsWith("ora-17410") || msg.indexOf("il n'y a plus de donn\u00e9es \u00e0 lire dans le socket") != -1 || msg.indexOf("no more data to read from socket") != -1 || msg.indexOf("connection reset") != -1 || msg.indexOf("socket read timed out") != -1 || msg.equals("")){
    		// Tries count from 1, so with nbMaxTry 3 there are up to four attempts in all, each
    		// retry after a 3-second pause.
    		if (nbTry<=nbMaxTry){
    			log.error("<< DBManager.getConnection -> try again... try : " + nbTry);
    			try{
    				Thread.sleep(3000);
    			}
    			catch(Throwable e){
    			}
    			connection = tryGetConnection(p_connect_id, nbTry+1);
    		}
    		else{
    			throw new Exception ("DBManager - getConnection() - SQLException : " + ex.getMessage());
    		}
    	}
    	else{
    		throw new Exception ("DBManager - getConnection() - SQLException : " + ex.getMessage());
    	}
    }
    catch(Exception e){
    	throw new Exception ("DBManager - getConnection() - Exception : " + e.getMessage());
    }
    return connection;
  }

  /**
   * Close the connection
   * @param conn connection to close
   * @exception Exception
   * if the connection cannot be closed
   */
  public void closeConnection(Connection conn) throws Exception {
    if (conn != null) {
      try {
        conn.close();
      } catch(Exception e){
        throw new Exception("DBManager.closeConnection : " + e.getMessage());
      }
    }
  }


  /**
   * Close a statement
   * @param rs a ResultSet
   * @param stmt an Statement
   * @exception Exception
   * errors while closing are logged
   */
  public void closeQueryObjects(ResultSet rs, Statement stmt) throws Exception {
    // Close failures are only logged; if rs.close fails, stmt is not closed.
    try
    {
      if((rs != null))
        rs.close();
      if((stmt != null))
        stmt.close();
    }
    catch(Exception e) {
      log.error("DBManager.closeQueryObjects : '" + e.getMessage() + "'");
    }
  }

  /**
   * Commit the current transaction on database
   * @param conn connection to commit
   * @exception Exception
   * if the commit fails
   */
  public void commit(Connection conn) throws Exception {
    if (conn != null) {
      try {
        conn.commit();
      } catch(Exception e){
        throw new Exception("DBManager.commit - Exception : '" + e.getMessage() + "'");
      }
    }
  }

  /**
   * Rollback the current transaction on database
   * @param conn connection to rollback
   * @exception Exception
   * if the rollback fails
   */
  public void rollback(Connection conn) throws Exception {
    if (conn != null) {
      try {
        conn.rollback();
      } catch(Exception e){
        throw new Exception("DBManager.rollback - Exception : '" + e.getMessage() + "'");
      }
    }
  }

  /**
   * Return connection type
   */
  public String getConnectionType(){
    String lConnect_id = StringUtilities.getEString(connect_id, "");

    String connect_prefix = "";
    if (!lConnect_id.equals("")){
      connect_prefix = lConnect_id + ".";
    }

    String CONNECT_STRING=DBProperties.getProperty(connect_prefix+"CONNECT_STRING");
    String DRIVERNAME=DBProperties.getProperty(connect_prefix+"DRIVER_CLASS");

    // With no driver in db.properties, the per-connection bundle is read. The keys "drivers", then
    // "driver_class", then "DRIVER_CLASS" are tried, and only the first two also read the connect
    // string. If the bundle cannot be opened, properties stays null and the lookups throw.
    if (DRIVERNAME==null){//When using a .properties file instead of a db.properties section
      lConnect_id = StringUtilities.getEString(connect_id, "db");
      String projectName = "defaultProject";
      ResourceBundle properties = null;
      String f = "projects/" + projectName + "/connections/" + lConnect_id;

      try {
        properties = ResourceBundle.getBundle(f);
      } catch (Throwable ioe) {
        log.error("Cannot open " + f + " - " + ioe.getMessage());
      }

      try{
        DRIVERNAME = properties.getString("drivers");
        CONNECT_STRING = properties.getString("connect_string");
      }
      catch(Throwable eIgnored1){
        try{
          DRIVERNAME = properties.getString("driver_class");
          CONNECT_STRING = properties.getString("connect_string");
        }
        catch(Throwable eIgnored2){
          DRIVERNAME = properties.getString("DRIVER_CLASS");
        }
      }
    }

    // Checks run in this order: MySQL by driver name, Access by connect string, no driver at all
    // counts as Oracle, then an Oracle URL; anything else is UNKNOWN.
    return StringUtilities.getNString(DRIVERNAME).toLowerCase().indexOf("mysql".toLowerCase())!=-1?MYSQL
						:StringUtilities.getNString(CONNECT_STRING).toLowerCase().indexOf("Microsoft Access Driver".toLowerCase())!=-1?ACCESS
						:DRIVERNAME==null?ORACLE
						:StringUtilities.getNString(CONNECT_STRING).toLowerCase().indexOf("jdbc:oracle:".toLowerCase())!=-1?ORACLE
						:UNKNOWN;
  }

  /**
   * @return the string concatenation operator of the database
   */
  public String getStringSeparator() {
    return this.getConnectionType().equals(ACCESS)?"&":"||";
  }

  /**
   * @return the SQL date format of the database
   */
  public String getSqlDateFormat() {
  	return this.getConnectionType().equals(ACCESS)?"dd/mm/yyyy":this.getConnectionType().equals(MYSQL)?"%d/%m/%Y":"dd/mm/yyyy";
  }

	/**
	 * For MySQL this builds concat(a, b); for other databases the fields are joined with the
	 * concatenation operator, for example "a || b". An empty array gives "concat()" on MySQL and
	 * "" elsewhere.
	 */
	public String concat(String[] listField){
    String s = "";
    String end = "";
    String sep;

    if (getConnectionType().equals(MYSQL)){
      s = "concat(";
      sep = ", ";
      end = ")";
    }
    else{
      sep = " " + getStringSeparator()+" ";
    }

    for (int i=0; i<listField.length; i++){
      if (i>0){
        s += sep;
      }
      s += listField[i];
    }
    return s+end;
  }
  
	public String getCode_lang()
	{
		return code_lang;
	}
	public void setCode_lang(String string)
	{
		code_lang = string;
	}

	public String getId_webForm()
	{
		return id_webForm;
	}
	public void setId_webForm(String string)
	{
		id_webForm = string;
	}
	public static DBValueConverter getDbValueConverter()
	{
		return dbValueConverter;
	}

	public static void setDbValueConverter(DBValueConverter converter) 
	{
		dbValueConverter = converter;
	}
}
