<%@ include file="webappAdmin.jspf" %>
<h1>Webapp update</h1>
<% if (request.getAttribute("versionContent") != null) { %><pre><%= HtmlUtilities.encode((String) request.getAttribute("versionContent")) %></pre><% } %>
<p>A zip of files to lay over the webapp, holding its version as /_version/XXX.YYYYMMDD.VV.txt.</p>
<form method="post" action="<%= ctx %>/WebappManagerServlet" enctype="multipart/form-data">
  <input type="hidden" name="ACTION" value="UPDATE">
  <input type="file" name="theFile"> <label>Key <input type="password" name="PWD"></label> <input type="submit" value="Update">
</form>
</body></html>
