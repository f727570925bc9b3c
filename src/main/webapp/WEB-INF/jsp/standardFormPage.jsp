<%@ include file="header.jspf" %>
<%@ include file="grid.jspf" %>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  Form form = (Form) session.getAttribute("FORM_" + id);
  if (form == null) form = (Form) ((Detail) session.getAttribute("LIST_" + id)).getWebFormMaster();
  if ("ADD_MEMORY".equals(request.getParameter("ACTION"))) form.setAllFieldsValue(request); // "New row" of an included grid: ListServlet reads only the grid's cells
  WebForm wf = form;
  String fid = form.getID();
  boolean isNew = TRowState.NEW.equals(form.getTRow().getRowState());
  boolean rw = form.isFormRW() && org.project.trunks.user.SessionManager.getInstance().getSession(request).hasWebFormAccessRW(request, form);
%>
<h1><%= HtmlUtilities.encode(form.getLabel()) %><%= isNew ? " (new)" : "" %></h1>
<% if (form.isFormList()) { /* the records to choose from (SELECT_FL) */ %>
<p>Records: <% List records = form.getVListForm();
   for (int k = 0; records != null && k < records.size(); k++) { LabelValueBean lvb = (LabelValueBean) records.get(k); %>
  <a href="<%= ctx %>/FormServlet?ID_FORM=<%= fid %>&amp;CURRENT_TIMESTAMP=<%= form.getCurrentTimestamp() %>&amp;ACTION=SELECT_FL&amp;ID=<%= java.net.URLEncoder.encode(lvb.getValue(), "UTF-8") %>"><%= HtmlUtilities.encode(lvb.getLabel()) %></a>
<% } %></p>
<% } %>
<%@ include file="messages.jspf" %>
<form method="post" action="<%= ctx %>/FormServlet" enctype="multipart/form-data">
  <input type="hidden" name="ID_FORM" value="<%= fid %>">
  <input type="hidden" name="CURRENT_TIMESTAMP" value="<%= form.getCurrentTimestamp() %>">
  <table>
<% Field[] fields = form.getTRow().getFields();
   for (int i = 0; i < fields.length; i++) {
     Field f = fields[i];
     Field bf = form.getBaseRow().getField(f.getID());
     String name = fid + "." + f.getID();
     String val = HtmlUtilities.encode(f.getValue());
     FieldKind kind = f.getKind();
     if (!f.isVisible() || FieldKind.HIDDEN.equals(kind)) { %>
    <input type="hidden" name="<%= name %>" value="<%= val %>">
<%     continue;
     }
     boolean editable = rw && !FieldKind.LABEL.equals(kind) && !f.isReadOnly() && !f.isDisabled()
                        && (isNew ? f.isInsertable() : f.isUpdateable()); %>
    <tr><th><label for="<%= name %>"><%= HtmlUtilities.encode(f.getLabel()) %><%= f.isMandatory() ? " *" : "" %></label></th><td>
<%   if (!editable) { %>
      <input type="hidden" name="<%= name %>" value="<%= val %>"><%= HtmlUtilities.encode(f.getFieldValue(form.getBaseRow().getFields(), fields, true)) %>
<%   } else if (f.isAutoComplete()) { %>
      <%@ include file="autocomplete.jspf" %>
<%   } else if (FieldKind.SELECT.equals(kind) || FieldKind.LIST_VAL.equals(kind)) {
       List lov = f.getVValue() != null ? f.getListOfValues() : bf.getListOfValues(); %>
      <select id="<%= name %>" name="<%= name %>">
<%     for (int k = 0; k < lov.size(); k++) { LabelValueBean lvb = (LabelValueBean) lov.get(k); %>
        <option value="<%= HtmlUtilities.encode(lvb.getValue()) %>"<%= lvb.getValue().equals(f.getValue()) ? " selected" : "" %>><%= HtmlUtilities.encode(lvb.getLabel()) %></option>
<%     } %>
      </select>
<%   } else if (FieldKind.FILE.equals(kind)) { /* path kept in the input, emptied to delete */
       boolean saveAs = bf.getCustomObjectParams("SAVE_AS_PATTERN") != null; %>
      <input name="<%= saveAs ? name : "hFile_" + name %>" value="<%= val %>"><% if (saveAs && !val.equals("")) { %> <a href="<%= ctx %>/<%= val %>">open</a><% } %>
      <input type="file" name="<%= saveAs ? "file" + name : name %>">
<%   } else if (FieldKind.TEXTAREA.equals(kind)) { %>
      <textarea id="<%= name %>" name="<%= name %>" rows="4" cols="50"><%= val %></textarea>
<%   } else { %>
      <input id="<%= name %>" name="<%= name %>" value="<%= val %>"<%= FieldKind.PASSWORD.equals(kind) ? " type=\"password\"" : "" %><%= f.getMaxLength() > 0 ? " maxlength=\"" + f.getMaxLength() + "\"" : "" %>><%= FieldType.DATE.equals(f.getType()) ? " (" + f.getFormatDate() + ")" : "" %>
<%   } %>
<%   if (editable && bf instanceof FieldDB && !((FieldDB) bf).getForeignIdList().equals("")) { %>
      <button type="submit" name="ACTION" value="FOREIGN_LIST" formaction="<%= ctx %>/FormServlet?CALLER_ID_FIELD=<%= f.getID() %>" formenctype="application/x-www-form-urlencoded">...</button>
<%   } %>
    </td></tr>
<% } %>
  </table>
<%@ include file="formDetails.jspf" %>
<% if (rw && form.hasSave()) { %><button type="submit" name="ACTION" value="SAVE">Save</button><% } %>
<% if (rw && form.hasDelete() && !isNew) { %><button type="submit" name="ACTION" value="DELETE">Delete</button><% } %>
<% if (rw && form.hasNew()) { %><button type="submit" name="ACTION" value="NEW">New</button><% } %>
</form>
<% for (String type : form.isFormList() ? new String[] { "FORM", "FORM_LIST" } : new String[] { "FORM" }) {
     String rep = ctx + "/GestAction?ACTION=CreateReport&amp;ID_WEBFORM=" + fid + "&amp;TYPE_WEBFORM=" + type + "&amp;REPORT_TYPE="; %>
<p><%= type.equals("FORM") ? "Report" : "Report of all records" %>: <a href="<%= rep %>PDF">PDF</a> <a href="<%= rep %>RTF">RTF</a> <a href="<%= rep %>EXCEL">Excel</a></p>
<% } %>
</body></html>
