package com.telmemex.sunsethillsinvest.connection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.GenericDBManager;
import org.project.trunks.utilities.StringUtilities;

public class ProjectDBManager extends GenericDBManager {
    static TLogger logger = new TLogger(ProjectDBManager.class);

    // NE PAS OUBLIER DE CHANGER LA VERSION DE LA BASE AFIN DE PROVOQUER L'ALGORITHME DE MISE A JOUR DE LA BASE
    public static final String DB_NAME = "db_immo.db"; // Nom de la base
    /**
     * Raising this value makes ProjectSQLiteManager run its upgrade path on existing installs.
     */
    public static final int VERSION_BDD = 3; // Version de la base

    public ProjectDBManager(Context context) {
        projectSQLiteDB = new ProjectSQLiteManager(context, DB_NAME, null, VERSION_BDD);
    } // end of default constructor

    @Override
    public String getDatabaseName() {
        return DB_NAME;
    } // end of getDatabaseName

    @Override
    public int getDatabaseVersion() {
        return VERSION_BDD;
    } // end of getDatabaseVersion

    /**
     * Get references version
     */
    public Vector<SimpleField> getRefVersion() {
        Vector<SimpleField> RefVersion = new Vector<SimpleField>();
        // An empty selection string applies no filter, so every NUMVER_REF row is read.
        Cursor c = db.query("NUMVER_REF", new String[]{"TBLNAM", "NUMVER"}, "", null, null, null, null);

        SimpleField field;
        if (c.moveToFirst()) {
            do {
                // Keys get a "_VER" suffix, so table "X" yields field "X_VER". Column 1 is the
                // version number.
                field = new SimpleField(c.getString(0) + "_VER", c.getString(1));
                RefVersion.add(field);
            } while (c.moveToNext());
        }

        c.close();
        return RefVersion;
    }

    public List<SimpleField> getHashDataInformation() {
        List<SimpleField> hashInformation = new ArrayList<SimpleField>();
        Cursor c = db.query("HASH_DATA", new String[]{"TBLNAM", "HASH"}, "", null, null, null, null);

        SimpleField field;
        if (c.moveToFirst()) {
            do {
                // Keys get a "_HASH" suffix, so hash keys and version keys never collide in a
                // shared map.
                field = new SimpleField(c.getString(0) + "_HASH", c.getString(1));
                hashInformation.add(field);
            } while (c.moveToNext());
        }

        c.close();
        return hashInformation;
    }

    /*
        Replaces the stored hash of a table; an empty hash only removes it
     */
    @Override
    public void setHashDataInformation(String TBLNAM, String HASH) throws Throwable {
        // Single quotes in the table name are doubled before being inlined, so "O'X" becomes
        // 'O''X'. A null name becomes the literal string "null".
        delete("HASH_DATA", " TBLNAM = '" + String.valueOf(TBLNAM).replace("'", "''") + "'");

        // A null or empty hash leaves the table with no HASH_DATA row.
        if (!StringUtilities.getNString(HASH).equals("")) {
            ContentValues values = new ContentValues();
            values.put("TBLNAM", TBLNAM);
            values.put("HASH", HASH);
            insert("HASH_DATA", values);
        }
    }

/*============================================================================*/

    @Override
    public void updateDataToSendStatus(String TABLE_NAME, String STATUS) throws Throwable {
        logger.i("<<<< ProjectDBManager.updateDataToSendStatus(" + TABLE_NAME + ", " + STATUS + ")...");

        ContentValues values = new ContentValues();
        values.put("STATUS", STATUS);
        // Only existing rows are updated; a table that has no DATA_TO_SEND_STATUS row is not
        // inserted.
        update("DATA_TO_SEND_STATUS", values, " TABLE_NAME = '" + String.valueOf(TABLE_NAME).replace("'", "''") + "'");

    } // end of updateDataToSendStatus(String TABLE_NAME, String STATUS)

} // end of ProjectDBManager
