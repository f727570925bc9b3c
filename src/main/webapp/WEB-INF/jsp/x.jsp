<%@ include file="webappAdmin.jspf" %>
</body></html>
