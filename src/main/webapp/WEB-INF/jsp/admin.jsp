<%@ include file="header.jspf" %>
<h1>Administration</h1>
<p class="info">The definitions (xml/*.xml) have been reloaded.</p>
</body></html>
