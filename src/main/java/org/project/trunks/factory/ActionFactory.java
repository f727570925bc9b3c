/*
 * Creates action objects by name. A lazily created singleton loads the "actions" resource bundle,
 * maps an upper-cased name to a class name, and instantiates that class through its public
 * no-argument constructor.
 */
package org.project.trunks.factory;

import java.lang.reflect.Constructor;

import org.project.trunks.action.DefaultAction;
import org.project.trunks.utilities.Log;

public class ActionFactory extends DefaultObjectFactory {

    protected static Log log = new Log();
    protected static ActionFactory _actionFactory = null;

    protected ActionFactory() {
        super(new String("actions"));
    }

    protected ActionFactory(String propertiesFileName) {
        super(propertiesFileName);
    }

    public static DefaultObjectFactory getInstance() {

        if (_actionFactory == null) {
            _actionFactory = new ActionFactory();
        }
        return _actionFactory;
    }

    public Object getResource(String name) throws Exception {

        if (name == null) {
            throw (new Exception("ActionFactory.getResource - Name is required"));
        }
        try {
            // Keys are looked up in upper case, so "save" and "SAVE" resolve to the same entry.
            String className = propertiesFile.getString(name.toUpperCase());

            if (className == null) {
                throw (new Exception(className + " not found"));
            }
            Object[] tObjects = new Object[0];
            Class[] tClasses = new Class[0];
            // Empty argument arrays select and call the no-argument constructor; the result must
            // be a DefaultAction, or the cast throws.
            Constructor constr = Class.forName(className).getConstructor(tClasses);
            DefaultAction defaultAction = (DefaultAction) constr.newInstance(tObjects);

            return defaultAction;


        } catch (Exception e) {
        	// Failures are logged and rethrown unchanged to the caller.
        	log.error("ActionFactory.getResource EXCEPTION : "+e.getMessage());
            throw e;
        }
    }
}
