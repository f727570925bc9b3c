/*
 * Maps names to class names through a resource bundle and creates instances of them. The
 * no-argument constructor and the lazily created singleton use the "defaultFactory" bundle;
 * subclasses may pass another bundle name.
 */
package org.project.trunks.factory;

import java.util.ResourceBundle;

import org.project.trunks.utilities.Log;

public class DefaultObjectFactory {
	
    protected static Log log 						= new Log();

    protected static DefaultObjectFactory _defaultFactory = null;
    protected ResourceBundle propertiesFile = null;
    protected String propertiesFileName = new String("defaultFactory");

    protected DefaultObjectFactory() { 
    	// A bundle that fails to load is only logged, which leaves propertiesFile null, so a later
    	// getResource call ends in a NullPointerException.
    	try {
            this.propertiesFile = ResourceBundle.getBundle(this.propertiesFileName);
   	 	} 
   	 	catch (Exception e) {    		
   	 		log.error("DefaultFactory() EXCEPTION : "+e.getMessage());
   		}
    }

    protected DefaultObjectFactory(String propertiesFileName) {
    	try {
            // A null name falls back to the default "defaultFactory" bundle.
            if (propertiesFileName != null)
            	this.propertiesFile = ResourceBundle.getBundle(propertiesFileName);
            else
            	this.propertiesFile = ResourceBundle.getBundle(this.propertiesFileName);
   	 	} 
   	 	catch (Exception e) {    		
   	 		log.error("DefaultFactory(propertiesFileName) EXCEPTION : "+e.getMessage());
   		}
    }

    public void finalize() throws Throwable {
        this.propertiesFile = null;
        this.propertiesFileName = null;
        super.finalize();
    }

    public static DefaultObjectFactory getInstance() {

        if (_defaultFactory == null) {
            _defaultFactory = new DefaultObjectFactory();
        }
        return _defaultFactory;
    }

    public Object getResource(String name) throws Exception {
        if (name == null) {
            throw (new Exception("Name is required"));
        }
        String className = propertiesFile.getString(name.toUpperCase());

        if (className == null){
            throw (new Exception(className + " not found"));
        }
       try{
        // Any instantiation failure is wrapped in a new Exception with the original as its cause.
        return Class.forName(className).newInstance();
       } catch (Exception e) {
    	   throw new Exception(e);
       }
    }
}
