<%-- One detail of a master list: shown with its master (masterListDetailsPage.jsp). --%>
<%@ include file="masterListDetailsPage.jsp" %>
