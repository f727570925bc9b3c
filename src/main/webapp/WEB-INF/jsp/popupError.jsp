<%@ include file="header.jspf" %>
<p class="error"><%= HtmlUtilities.encode(request.getParameter("msg")) %></p>
<p><a href="javascript:window.close()">Close</a></p>
</body></html>
