<%@ include file="webappAdmin.jspf" %>
<h1>Webapp administration</h1>
<h2>Message to the connected users</h2>
<form method="post" action="<%= ctx %>/WebappManagerServlet">
  <input type="hidden" name="ACTION" value="MESSAGE">
  <textarea name="MESSAGE" rows="3" cols="50"><%= HtmlUtilities.encode(StringUtilities.getEString((String) request.getAttribute("MESSAGE"), WebappManager.getInstance().getMessage())) %></textarea>
  <label>Key <input type="password" name="PWD"></label> <input type="submit" value="Save">
</form>
<h2>Download</h2>
<form method="post" action="<%= ctx %>/WebappManagerServlet">
  <input type="hidden" name="ACTION" value="ZIP">
  <label>Key <input type="password" name="PWD"></label> <input type="submit" value="Download the webapp (zip)">
</form>
</body></html>
