<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Session</title></head>
<body>
<h1>Session expired</h1>
<p class="error">Your session has expired or you are not signed in.</p>
<p><a href="<%= request.getContextPath() %>/">Sign in</a></p>
</body></html>
