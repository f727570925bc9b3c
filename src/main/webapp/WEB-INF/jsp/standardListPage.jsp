<%@ include file="header.jspf" %>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  StandardList list = (StandardList) session.getAttribute("LIST_" + id);
  WebForm wf = list;
  String lid = list.getID();
  String base = ctx + "/ListServlet?ID_LIST=" + lid + "&amp;CURRENT_TIMESTAMP=" + list.getCurrentTimestamp() + "&amp;ACTION=";
  Field[] baseFields = list.getTTable().getBaseRow().getFields();
  List rows = list.getTTable().getVRow();
%>
<h1><%= HtmlUtilities.encode(list.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<% if (list.hasSearch()) { %>
<form method="post" action="<%= ctx %>/ListServlet">
  <input type="hidden" name="ACTION" value="SEARCH"><input type="hidden" name="ID_LIST" value="<%= lid %>">
  <input type="hidden" name="CURRENT_TIMESTAMP" value="<%= list.getCurrentTimestamp() %>">
  <fieldset><legend>Search</legend>
<% Field[] sfs = list.getRowSearchField().getFields();
   for (int i = 0; i < sfs.length; i++) {
     Field sf = sfs[i];
     Field bf = list.getTTable().getBaseRow().getField(sf.getID());
     List lov = sf.getVValue() != null && sf.getVValue().size() > 0 ? sf.getVValue() : (bf == null ? null : bf.getVValue()); %>
    <label><%= HtmlUtilities.encode(sf.getLabel()) %>
<%   if (lov != null && lov.size() > 0) { %>
      <select name="<%= lid %>.<%= sf.getID() %>"><option value=""></option>
<%     for (int k = 0; k < lov.size(); k++) { LabelValueBean lvb = (LabelValueBean) lov.get(k); %>
        <option value="<%= HtmlUtilities.encode(lvb.getValue()) %>"<%= lvb.getValue().equals(sf.getValue()) ? " selected" : "" %>><%= HtmlUtilities.encode(lvb.getLabel()) %></option>
<%     } %>
      </select>
<%   } else { %>
      <input name="<%= lid %>.<%= sf.getID() %>" value="<%= HtmlUtilities.encode(sf.getValue()) %>" size="12">
<%   } %>
    </label>
<% } %>
    <input type="submit" value="Search">
  </fieldset>
</form>
<% } %>
<% if (list.hasChooseVisibleFields()) { %>
<form method="post" action="<%= ctx %>/ListServlet">
  <input type="hidden" name="ACTION" value="CHOOSE_VISIBLE_FIELDS"><input type="hidden" name="ID_LIST" value="<%= lid %>">
  <fieldset><legend>Columns</legend>
<% List vis = list.getVChooseVisibleFields();
   for (int i = 0; i < vis.size(); i++) { Field f = (Field) vis.get(i); %>
    <label><input type="checkbox" name="cbVisible<%= lid %>.<%= f.getID() %>" value="Y"<%= f.isVisible() ? " checked" : "" %>><%= HtmlUtilities.encode(f.getLabel()) %></label>
<% } %>
    <input type="submit" value="Show">
  </fieldset>
</form>
<% } %>
<%
  int size = rows.size();
  int pageSize = list.hasPaging() && list.getPageSize() > 0 ? list.getPageSize() : Math.max(size, 1);
  int nbPages = Math.max(1, (size + pageSize - 1) / pageSize);
  int first = Math.min(list.getCurrentPageIndex(), nbPages - 1) * pageSize;
  int last = Math.min(first + pageSize, size);
  // a row opens the list's form, its card (CARD / ID_CARD) and its composite page (ID_CFORM) where they are defined
  boolean hasForm = WebFormManager.getFormXmlObject(list.getIdForm(), request) != null;
  boolean hasCard = list.hasCard() || !StringUtilities.getNString(list.getIdCard()).equals("");
  boolean hasCForm = WebFormManager.getCompleteFormXmlObject(list.getIdCForm(), request) != null;
%>
<table>
  <tr><th></th>
<% for (int j = 0; j < baseFields.length; j++) { Field bf = baseFields[j]; if (!bf.isVisible()) continue; %>
    <th><% if (list.isSortable()) { %><a href="<%= base %>SORT&amp;SORT_FIELD=<%= bf.getID() %>"><%= HtmlUtilities.encode(bf.getLabel()) %></a><%
           if (bf.getID().equals(list.getSortExpression())) { %> <%= list.isSortAscending() ? "&#9650;" : "&#9660;" %><% }
         } else { %><%= HtmlUtilities.encode(bf.getLabel()) %><% } %></th>
<% } %>
  </tr>
<% for (int i = first; i < last; i++) { TRow row = (TRow) rows.get(i); %>
  <tr><td><%= hasForm ? "<a href=\"" + base + "OPEN_FORM&amp;NR_ROW=" + i + "\">Open</a> " : "" %><%= hasCard ? "<a href=\"" + base + "OPEN_CARD&amp;NR_ROW=" + i + "\">Card</a> " : "" %>
    <%= hasCForm ? "<a href=\"" + base + "OPEN_CFORM&amp;CFORM_ID=" + list.getIdCForm() + "&amp;NR_ROW=" + i + "\">Page</a>" : "" %></td>
<%   for (int j = 0; j < baseFields.length; j++) { if (!baseFields[j].isVisible()) continue;
       Field f = row.getField(baseFields[j].getID());
       /* A BLOB file opens or is deleted, a button runs its stored procedure */
       if (f != null && FieldKind.FILE.equals(f.getKind()) && FieldType.BLOB.equals(f.getType())) { %>
    <td><a href="<%= base %>OPEN_BLOB&amp;CALLER_ID_FIELD=<%= f.getID() %>&amp;NR_ROW=<%= i %>">open</a> <a href="<%= base %>DELETE_BLOB&amp;CALLER_ID_FIELD=<%= f.getID() %>&amp;NR_ROW=<%= i %>">delete</a></td>
<%       continue; }
       if (f != null && FieldKind.BUTTON.equals(f.getKind())) { %>
    <td><a href="<%= base %>EXECUTE_STORED_PROC&amp;CALLER_ID_FIELD=<%= f.getID() %>&amp;NR_ROW=<%= i %>"><%= HtmlUtilities.encode(f.getLabel()) %></a></td>
<%       continue; } %>
    <td><%= f == null ? "" : HtmlUtilities.encode(f.getFieldValue(baseFields, row.getFields(), true)) %></td>
<%   } %>
  </tr>
<% } %>
<% boolean hasSum = false; for (int j = 0; j < baseFields.length; j++) if (baseFields[j].isVisible() && baseFields[j].hasSum()) hasSum = true;
   if (hasSum) { %>
  <tr><th>Total</th>
<%   for (int j = 0; j < baseFields.length; j++) { Field bf = baseFields[j]; if (!bf.isVisible()) continue; %>
    <th><%= bf.hasSum() ? HtmlUtilities.encode(StringUtilities.getNString(bf.getSumLabel()) + bf.formatNumber(list.getSumByField(bf.getID()))) : "" %></th>
<%   } %>
  </tr>
<% } %>
</table>
<p><%= size %> row(s).<%= list.isMaxRowToRetrieveReached() ? " <a href=\"" + base + "RETRIEVE_ALL\">Show all rows</a>" : "" %>
<% if (list.hasPaging() && nbPages > 1) { %> Page:
<%   for (int p = 0; p < nbPages; p++) {
       if (p * pageSize == first) { %> <b><%= p + 1 %></b><% } else { %> <a href="<%= base %>PAGING&amp;PAGE_INDEX=<%= p %>"><%= p + 1 %></a><% }
     }
   } %>
</p>
<% if (list.hasPageResizer()) { %>
<form method="post" action="<%= ctx %>/ListServlet">
  <input type="hidden" name="ACTION" value="PAGE_RESIZING"><input type="hidden" name="ID_LIST" value="<%= lid %>">
  Rows per page: <select name="PAGE_SIZE">
<% String[] sizes = list.getNrPageResizer();
   for (int k = 0; sizes != null && k < sizes.length; k++) { %>
    <option<%= sizes[k].equals(String.valueOf(list.getPageSize())) ? " selected" : "" %>><%= HtmlUtilities.encode(sizes[k]) %></option>
<% } %>
  </select> <input type="submit" value="Apply">
</form>
<% } %>
<% String rep = ctx + "/GestAction?ACTION=CreateReport&amp;ID_WEBFORM=" + lid + "&amp;TYPE_WEBFORM=LIST&amp;REPORT_TYPE="; %>
<p>Report: <a href="<%= rep %>PDF">PDF</a> <a href="<%= rep %>RTF">RTF</a> <a href="<%= rep %>EXCEL">Excel</a></p>
<% if (list.hasNew()) { %><p><a href="<%= base %>NEW_FORM">New</a></p><% } %>
</body></html>
