<%@ include file="header.jspf" %>
<% String id = request.getParameter("ID_WEBFORM_DISPATCHED");
   String back = ctx + "/ListServlet?ID_LIST=" + HtmlUtilities.encode(id) + "&ACTION=CLOSE_POPUP_POST_TREATMENT"; %>
<p class="info">Done. <a href="<%= back %>">Show the list</a></p>
<script>if (window.opener) { window.opener.location = '<%= back %>'; window.close(); }</script>
</body></html>
