<%@ include file="header.jspf" %>
<h1><%= HtmlUtilities.encode(request.getParameter("titre")) %></h1>
<p class="error"><%= HtmlUtilities.encode(request.getParameter("msg")) %></p>
</body></html>
