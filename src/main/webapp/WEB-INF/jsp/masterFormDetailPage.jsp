<%-- One detail of a master form: shown with its master (masterFormDetailsPage.jsp). --%>
<%@ include file="masterFormDetailsPage.jsp" %>
