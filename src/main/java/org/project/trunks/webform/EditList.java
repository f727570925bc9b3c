package org.project.trunks.webform;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.exceptions.FormatException;
import org.project.trunks.fileupload.FileItem;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

/**
 * Editable grid (list.xml + editListPage.jsp): the cells of the displayed rows are posted as
 * &lt;ID&gt;.&lt;FIELD_ID&gt;@@&lt;row index&gt; and the add row (footer, popup) as
 * &lt;ID&gt;.&lt;FIELD_ID&gt;, as a form posts its fields.
 */
public class EditList extends StandardList {
  private static Log log = LogFactory.getLog(EditList.class);

  /** Row filled by the add footer, the add popup or a foreign list, inserted by add. */
  protected TRow rowForAdd;

  public EditList() {
  }

  public EditList(XmlObject xo, HttpServletRequest request) {
    this();
    initList(xo, request);
  }

  @Override
  public void finalize() throws Throwable {
    rowForAdd = null;
    super.finalize();
  }

  @Override
  public void initList(XmlObject xo, HttpServletRequest request) {
    super.initList(xo, request);
    try {
      rowForAdd = newRowForAdd();
    } catch (Exception e) {
      log.error(" EditList.initList - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = e.getMessage();
    }
  }

  /** A NEW row holding the values of the base row (defaults, foreign keys, retrieved values). */
  protected TRow newRowForAdd() throws Exception {
    TRow row = tTable.duplicateBaseRow();
    row.setRowState(TRowState.NEW);
    row.setNrRow(-1);
    return row;
  }

  /** The add row; its foreign keys take the current master's values (set on the base row). */
  public TRow getRowForAdd() throws Exception {
    if (rowForAdd == null) {
      rowForAdd = newRowForAdd();
    }
    Field[] baseFields = getBaseRow().getFields();
    for (int j = 0; j < baseFields.length; j++) {
      if (baseFields[j].isForeignKey() && !StringUtilities.getNString(baseFields[j].getValue()).equals("")) {
        rowForAdd.getField(baseFields[j].getID()).setValue(baseFields[j].getValue());
      }
    }
    return rowForAdd;
  }

  @Override
  public StandardList getListObject() {
    return new EditList();
  }

  /** Back to a first display: no message, no sort, first page, nothing selected, empty add row. */
  public void reInit() {
    errorMessage = "";
    sortExpression = null;
    ascending = true;
    currentPageIndex = 0;
    selectedIndex = -1;
    rowForAdd = null;
  }

  /** Reloads the values offered by the SELECT fields. */
  public void reloadListOfValuesForSELECTField() throws Exception {
    Field[] baseFields = getBaseRow().getFields();
    for (int j = 0; j < baseFields.length; j++) {
      if (baseFields[j].getKind().equals(FieldKind.SELECT)) {
        baseFields[j].setVValue(((FieldDB) baseFields[j]).loadValues());
      }
    }
  }

  /**
   * Reads the cells of the displayed rows from the request (a row that the request does not hold
   * is left as it is), then the included details.
   * 
   * @return true if a value has changed
   */
  @Override
  public boolean setAllFieldsValue(HttpServletRequest request) throws Exception {
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    RequestManager rm = new RequestManager(request);
    errorMessage = "";
    boolean hasChanged = false;
    int first = 0;
    int last = tTable.getVRow().size();
    if (hasPaging && pageSize > 0) {
      first = currentPageIndex * pageSize;
      last = Math.min(last, first + pageSize);
    }
    for (int i = first; i < last; i++) {
      if (setRowFieldsValue(request, rm, userSession, (TRow) tTable.getVRow().get(i), "@@" + i)) {
        hasChanged = true;
      }
    }
    for (int k = 0; k < vDetailsID.size(); k++) {
      Detail detail = (Detail) hsDetails.get((String) vDetailsID.get(k));
      if (detail != null && detail.isIncluded() && detail.isDetailRW() && userSession.hasWebFormAccessRW(request, detail)) {
        detail.setAllFieldsValue(request);
      }
    }
    return hasChanged;
  }

  /**
   * Reads one row from the controls &lt;ID&gt;.&lt;FIELD_ID&gt;&lt;suffix&gt;; files and passwords
   * are treated as in a Form. A changed field marks the row modified when its page-changed flag is
   * set.
   */
  protected boolean setRowFieldsValue(HttpServletRequest request, RequestManager rm, IGenericUserSession userSession,
      TRow tr, String suffix) throws Exception {
    String pfx = ID + ".";
    Field[] baseFields = getBaseRow().getFields();
    boolean posted = false;
    for (int j = 0; j < baseFields.length && !posted; j++) {
      String fieldID = pfx + baseFields[j].getID() + suffix;
      posted = rm.getParameter(fieldID) != null || rm.getFileItem(fieldID) != null || rm.getFileItem("file" + fieldID) != null;
    }
    if (!posted) {
      return false;
    }
    boolean isNew = tr.getRowState().equals(TRowState.NEW);
    boolean hasChanged = false;
    for (int j = 0; j < baseFields.length; j++) {
      Field baseField = baseFields[j];
      Field field = tr.getField(baseField.getID());
      String fieldID = pfx + baseField.getID() + suffix;
      try {
        if (field == null || !(field.isVisible() || isNew) || !(field.isVisible_add() || !isNew) || !hasFieldAccessRW(field, tr)) {
          continue;
        }
        String value = rm.getParameter(fieldID);
        if (field.getKind().equals(FieldKind.SELECT) && field.isAutoComplete() && !field.isForceMatch()) {
          value = rm.getParameter("entry_" + fieldID);
        } else if (field.getKind().equals(FieldKind.FILE)) {
          value = getFileFieldValue(request, rm, baseField, field, fieldID, tr);
        } else if (field.getKind().equals(FieldKind.PASSWORD) && value != null) {
          String ENCRYPT_MODE = StringUtilities.getNString((String) baseField.getCustomObjectParams("SAVE_ENCRYPT_MODE"));
          if (!ENCRYPT_MODE.equals("") && !value.equals(field.getValue())) {
            value = CryptoManager.encrypt(ENCRYPT_MODE, value);
          }
        }
        // an unchecked box is not posted; any other control missing from the request is kept
        if (value == null && !field.getKind().equals(FieldKind.CHECKBOX)) {
          continue;
        }
        field.setPreviousValue(field.getValue());
        if (field.setFieldValue(value)) {
          hasChanged = true;
          if (baseField.isGestPageChanged()) {
            tr.setModifiedState();
          }
        }
      } catch (FormatException e) {
        log.error("EditList.setAllFieldsValue [" + fieldID + "] - FORMAT_EXCEPTION : '" + e.getMessage() + "'");
        addErrorMessage(StringUtilities.replaceParametersInExpression(userSession.getTranslation("MSG_FORM_INVALID_FORMAT"),
            new String[] { baseField.getLabel(), e.getFormat(), e.getValue() }));
      } catch (Exception e) {
        log.error("EditList.setAllFieldsValue [" + fieldID + "] - EXCEPTION : '" + e.getMessage() + "'", e);
        addErrorMessage(e.getMessage());
      }
    }
    if (hasChanged) {
      tr.setHasChanged(true);
    }
    return hasChanged;
  }

  private void addErrorMessage(String msg) {
    if (!StringUtilities.getNString(errorMessage).equals("")) {
      errorMessage += "\n";
    }
    errorMessage += "'" + msg + "'";
  }

  /**
   * File name of an uploaded FILE field (the part "file&lt;control&gt;" with a SAVE_AS_PATTERN,
   * else the part named as the control); without a new file the posted or current name stays.
   * The file it replaces is deleted by save, once committed.
   */
  protected String getFileFieldValue(HttpServletRequest request, RequestManager rm, Field baseField, Field field,
      String fieldID, TRow tr) throws Exception {
    String sPattern = StringUtilities.getNString((String) baseField.getCustomObjectParams("SAVE_AS_PATTERN"));
    FileItem item = rm.getFileItem(sPattern.equals("") ? fieldID : "file" + fieldID);
    if (item == null) {
      return field.getValue();
    }
    String value = baseField.isKeepCompletePath_file() && sPattern.equals("") ? item.getName() : getFilenameForFileField(item, fieldID);
    if (value.equals("")) {
      return StringUtilities.getNString(rm.getParameter(sPattern.equals("") ? "hFile_" + fieldID : fieldID));
    }
    field.setFileItem(item);
    if (!sPattern.equals("")) {
      return WebForm.applyPatternForFilename(sPattern, value, tr);
    }
    String FILENAME_FIELD = StringUtilities.getNString((String) baseField.getCustomObjectParams("FILENAME_FIELD"));
    if (!FILENAME_FIELD.equals("")) {
      tr.getField(FILENAME_FIELD).setValue(value);
    }
    return value;
  }

  private WebFormDBManager getDBManager(IGenericUserSession userSession) {
    return new WebFormDBManager(connect_id, userSession == null ? "" : userSession.getLanguage(), ID, userSession);
  }

  private String getUserMessage(IGenericUserSession userSession, Throwable e) {
    String msg = StringUtilities.getEString(e.getMessage(), ".");
    return userSession == null ? msg : userSession.getTranslation(msg);
  }

  /**
   * Saves the changed and new rows, and the included details of the selected row, in one
   * transaction.
   */
  @Override
  public boolean save(HttpServletRequest request) throws Exception {
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    WebFormDBManager dm = getDBManager(userSession);
    Connection conn = null;
    try {
      setAllFieldsValue(request);
      if (!StringUtilities.getNString(errorMessage).equals("")) {
        return false;
      }
      conn = dm.getConnection();
      saveToDB(request, conn);
      if (getSelectedTRow() != null) {
        saveDetailsToDB(getSelectedTRow(), conn);
      }
      postSaveToDB(request, conn);
      postSaveDetailsToDB(conn);
      dm.commit(conn);
      for (int i = 0; i < tTable.getVRow().size(); i++) {
        deleteReplacedFiles(request, (TRow) tTable.getVRow().get(i));
      }
      boolean bSAVE_NEW_ROW_NOT_CHANGED = StringUtilities.stringToBoolean((String) getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);
      for (int i = 0; i < tTable.getVRow().size(); i++) {
        TRow tRow = (TRow) tTable.getVRow().get(i);
        if (!tRow.getRowState().equals(TRowState.NEW) || tRow.hasChanged() || bSAVE_NEW_ROW_NOT_CHANGED) {
          tRow.setRowState(TRowState.UNCHANGED);
          tRow.setHasChanged(false);
        }
      }
      if (bReloadAfterSave) {
        reloadFromDB(true);
      }
      return isSaveSuccess();
    } catch (Throwable e) {
      dm.rollback(conn);
      log.error("EditList.save - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = getUserMessage(userSession, e);
      return false;
    } finally {
      dm.closeConnection(conn);
    }
  }

  /**
   * Writes the changed and new rows on the caller's connection (included details are saved in their
   * master's transaction); their states are reset once the caller has saved.
   */
  public void saveToDB(HttpServletRequest request, Connection conn) throws Exception {
    getDBManager(SessionManager.getInstance().getSession(request)).saveValuesOfTable(this, conn);
  }

  @Override
  public List add(HttpServletRequest request) throws Exception {
    return add(request, false);
  }

  /**
   * Inserts the add row, read from the request unless bValuesSet (the caller has filled
   * getRowForAdd). A MULTIPLE field posted with several values inserts one row per value
   * (MULTIPLE="custom" is left to the application); SEQ fields are emptied before each insert so
   * that each row gets its own key.
   * 
   * @return the primary key fields of each row inserted
   */
  public List add(HttpServletRequest request, boolean bValuesSet) throws Exception {
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    errorMessage = "";
    List vPkOfRowsAdded = new ArrayList();
    TRow row = getRowForAdd();
    Field[] baseFields = getBaseRow().getFields();
    Field multipleField = null;
    String[] multipleValues = null;
    if (!bValuesSet) {
      RequestManager rm = new RequestManager(request);
      setRowFieldsValue(request, rm, userSession, row, "");
      if (!StringUtilities.getNString(errorMessage).equals("")) {
        return vPkOfRowsAdded;
      }
      for (int j = 0; j < baseFields.length; j++) {
        String[] values = rm.getParameterValues(ID + "." + baseFields[j].getID());
        if (StringUtilities.stringToBoolean(baseFields[j].getMultiple()) && values != null && values.length > 1) {
          multipleField = baseFields[j];
          multipleValues = values;
        }
      }
    }
    WebFormDBManager dm = getDBManager(userSession);
    Connection conn = null;
    try {
      conn = dm.getConnection();
      int nbRow = multipleValues == null ? 1 : multipleValues.length;
      for (int i = 0; i < nbRow; i++) {
        TRow rowToAdd = nbRow == 1 ? row : TRow.clone(row);
        if (multipleValues != null) {
          rowToAdd.getField(multipleField.getID()).setValue(multipleValues[i]);
        }
        for (int j = 0; j < baseFields.length; j++) {
          if (baseFields[j].isSeq()) {
            rowToAdd.getField(baseFields[j].getID()).setValue("");
          }
        }
        dm.insertRow(this, rowToAdd, conn);
        vPkOfRowsAdded.add(rowToAdd.getPkFields());
      }
      dm.commit(conn);
      rowForAdd = newRowForAdd();
    } catch (Throwable e) {
      dm.rollback(conn);
      log.error("EditList.add - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = getUserMessage(userSession, e);
      vPkOfRowsAdded.clear();
    } finally {
      dm.closeConnection(conn);
    }
    return vPkOfRowsAdded;
  }

  /** Adds a new row to the grid without saving it (ADD_MEMORY); save inserts it. */
  @Override
  public void addMemory(HttpServletRequest request, HttpServletResponse response) throws Exception {
    tTable.addRow(newRowForAdd());
    setPageIndexForRowIndex(tTable.getVRow().size() - 1);
  }

  /**
   * Deletes the row NR_ROW (else the selected row) with, for ON_DELETE_CASCADE, the rows of its
   * details; a row not yet saved is only removed from the grid.
   * 
   * @return 1 if the row is deleted, else 0 (errorMessage tells why)
   */
  public int delete(HttpServletRequest request) throws Exception {
    errorMessage = "";
    int nrRow = Integer.parseInt(StringUtilities.getEString(new RequestManager(request).getParameter("NR_ROW"), "" + selectedIndex));
    if (nrRow < 0 || nrRow >= tTable.getVRow().size()) {
      return 0;
    }
    TRow row = (TRow) tTable.getVRow().get(nrRow);
    if (row.getRowState().equals(TRowState.NEW)) {
      tTable.getVRow().remove(nrRow);
      return 1;
    }
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    WebFormDBManager dm = getDBManager(userSession);
    Connection conn = null;
    try {
      conn = dm.getConnection();
      preDelete(row, request, conn);
      if (bOnDeleteCascade) {
        for (int k = 0; k < vDetailsID.size(); k++) {
          dm.deleteOnCascade((Detail) hsDetails.get((String) vDetailsID.get(k)), conn, Field.listToArray(row.getPkFields()));
        }
      }
      dm.deleteRow(this, row, conn);
      postDelete(row, request, conn);
      dm.commit(conn);
    } catch (Throwable e) {
      dm.rollback(conn);
      log.error("EditList.delete - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = getUserMessage(userSession, e);
      return 0;
    } finally {
      dm.closeConnection(conn);
    }
    reloadFromDB(true);
    return 1;
  }
}
