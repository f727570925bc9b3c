package org.project.trunks.utilities;

import org.apache.commons.logging.LogFactory;

/**
 * This class is responsable to write all trace on de output flux. It contains
 * some method definitions to write on in function of the level definied in the
 * project's properties
 */
public class Log {

    /**
     * Code du niveau trace actuel (recupere dans properties).
     */
    static int level;
    /**
     * Only assigned in the static block below; the null check always sees it unset on first load.
     */
    static Class logClass;
    private static org.apache.commons.logging.Log log;

    static {
        if (logClass == null) {
            logClass = classForName("org.project.trunks.utilities.Log");
        }

        // The logger is set before the trace level is read, so the debug message at the end of the
        // block can use it.
        log = LogFactory.getLog(logClass);

        // On recupere le niveau de trace definit dans properties
        String sLevel = Properties.getProperty("trace", "LEVEL");

        // A missing or non-numeric LEVEL both give -1.
        if (sLevel == null) {
            level = -1;
        } else {
            try {
                level = Integer.parseInt(sLevel);
            } catch (Exception e) {
                level = -1;
            }
        }

        log.debug("<<<< **** Bloc Static Trace : initialization **** >>>>");
    }

    /**
     * Returns the class for a given name
     *
     * @param classname class's name
     * @return class
     */
    static Class classForName(String classname) {
        Class klass = null;

        try {
            klass = Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }

        return klass;
    }

    /**
     * Write a trace onto the log, to the debug level
     *
     * @param msg string to write
     */
    public static void info(String msg) {
        log.debug(msg);
    }

    /**
     * Write a trace onto the log, to the debug level
     *
     * @param lev level to Output this log
     * @param msg string to write
     */
    public static void info(int lev, String msg) {
        // A message goes out when it is tagged -1 or its level is below the configured one; with
        // level -1 only messages tagged -1 are written.
        if (lev == -1 || lev < level) {
            log.debug(msg);
        }
    }

    /**
     * Write a trace onto the log, to the debug level
     *
     * @param msg string to write
     */
    public static void debug(String msg) {
        log.debug(msg);
    }

    /**
     * Write a trace onto the log, to the error level
     *
     * @param msg string to write
     */
    public static void error(String msg) {
        log.error(msg);
    }

    /**
     * Writes the stack trace of an exception onto the log, to the error level
     *
     * @param t Throwable from the caller
     */
    public static void logStackTrace(Throwable t) {
        log.error("PrintStackTrace");
        java.io.StringWriter sw = new java.io.StringWriter();
        java.io.PrintWriter pw = new java.io.PrintWriter(sw);
        t.printStackTrace(pw);
        // The whole stack trace is written as one error entry, after a separate marker entry.
        log.error(sw.getBuffer());
    }
}
