<%@ include file="header.jspf" %>
<%@ include file="grid.jspf" %>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  CompleteForm cForm = (CompleteForm) session.getAttribute("CFORM_" + id);
  WebForm wf = cForm;
  org.project.trunks.user.IGenericUserSession userSession = org.project.trunks.user.SessionManager.getInstance().getSession(request);
%>
<h1><%= HtmlUtilities.encode(cForm.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<form method="post" action="<%= ctx %>/CompleteFormServlet">
  <input type="hidden" name="CURRENT_ID_WEBFORM" value="<%= id %>">
<% List members = cForm.getVWebForm();
   for (int m = 0; m < members.size(); m++) {
     WebForm member = (WebForm) members.get(m);
     String mid = member.getID();
     WebFormProperties props = cForm.getWebFormProperties(mid);
     if (!props.isVisible()) continue;
     String openName = cForm.getID() + "." + mid + ".DIV_OPEN";
     boolean rw = userSession.hasWebFormAccessRW(request, member); %>
  <fieldset><legend><%= HtmlUtilities.encode(member.getLabel()) %>
<%   if (props.isCollapsible()) { %>
    <label><input type="checkbox" name="<%= openName %>" value="Y"<%= props.isDivOpen() ? " checked" : "" %>> open</label>
    <input type="hidden" name="<%= openName %>" value="N">
<%   } %></legend>
<%   if (!StringUtilities.getNString(member.getErrorMessage()).trim().equals("")) { %><p class="error"><%= HtmlUtilities.encode(member.getErrorMessage()) %></p><% }
     if (!props.isDivOpen()) { %></fieldset><% continue; }
     if (member instanceof Form) {
       Form form = (Form) member;
       Field[] fields = form.getTRow().getFields(); %>
    <table>
<%     for (int i = 0; i < fields.length; i++) { Field f = fields[i];
         String name = mid + "." + f.getID();
         if (!f.isVisible() || FieldKind.HIDDEN.equals(f.getKind()) || FieldKind.LABEL.equals(f.getKind())) { %>
      <input type="hidden" name="<%= name %>" value="<%= HtmlUtilities.encode(f.getValue()) %>">
<%         if (!f.isVisible() || FieldKind.HIDDEN.equals(f.getKind())) continue; } %>
      <tr><th><%= HtmlUtilities.encode(f.getLabel()) %></th><td>
<%       if (FieldKind.LABEL.equals(f.getKind()) || !rw) { %><%= HtmlUtilities.encode(f.getFieldValue(form.getBaseRow().getFields(), fields, true)) %><% }
         else { %><%= control(f, form.getBaseRow().getField(f.getID()), name, true, form.getBaseRow().getFields(), fields) %><% } %>
      </td></tr>
<%     } %>
    </table>
<%   } else {
       StandardList list = (StandardList) member;
       Field[] baseFields = list.getTTable().getBaseRow().getFields();
       List rows = list.getTTable().getVRow();
       boolean edit = list instanceof EditList && rw; %>
    <table>
      <tr><% for (int j = 0; j < baseFields.length; j++) if (baseFields[j].isVisible() && !FieldKind.HIDDEN.equals(baseFields[j].getKind())) { %><th><%= HtmlUtilities.encode(baseFields[j].getLabel()) %></th><% } %></tr>
<%     for (int i = 0; i < rows.size(); i++) { TRow row = (TRow) rows.get(i); %>
      <tr>
<%       for (int j = 0; j < baseFields.length; j++) { Field f = row.getField(baseFields[j].getID());
           if (!baseFields[j].isVisible() || FieldKind.HIDDEN.equals(f.getKind())) continue; %>
        <td><% if (edit && FieldKind.TEXTFIELD.equals(f.getKind())) { %><input name="<%= mid %>.<%= f.getID() %>@@<%= i %>" value="<%= HtmlUtilities.encode(f.getValue()) %>"><% }
               else { %><%= HtmlUtilities.encode(f.getFieldValue(baseFields, row.getFields(), true)) %><% } %></td>
<%       } %>
      </tr>
<%     } %>
    </table>
<%   } %>
  </fieldset>
<% } %>
  <button type="submit" name="ACTION" value="SAVE">Save</button>
</form>
</body></html>
