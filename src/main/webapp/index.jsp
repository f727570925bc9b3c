<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="org.project.trunks.connection.ApplicationProperties,org.project.trunks.utilities.*" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= HtmlUtilities.encode(ApplicationProperties.getProperty("TITLE")) %></title></head>
<body>
<h1>Sign in</h1>
<p>Any login is accepted (stand-in for a sign-in service).</p>
<form method="post" action="<%= request.getContextPath() %>/SignIn">
  <label>Login <input name="LOGIN" value="<%= HtmlUtilities.encode(ApplicationProperties.getProperty("DEFAULT_LOGIN")) %>"></label>
  <label>Password <input name="PASSWORD" type="password"></label>
  <input type="submit" value="Sign in">
</form>
</body></html>
