<%@ include file="header.jspf" %>
<h1><%= HtmlUtilities.encode(StringUtilities.getEString(request.getParameter("LABEL"), "About")) %></h1>
<p>A static page, opened by InitServlet?ACTION=DISPLAY_PAGE&amp;PAGE=about.jsp.</p>
</body></html>
