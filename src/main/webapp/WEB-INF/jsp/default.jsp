<%@ include file="header.jspf" %>
<h1>Menu</h1>
<ul>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=ARTICLES">Articles (list)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_NEW_FORM&amp;ID_FORM=ARTICLE">New article (form)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=CITIES">Cities (list)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=LAST_ARTICLES">Last articles (capped list)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_FORM_LIST&amp;ID_FORM=ARTICLE">Articles one by one (form list)</a></li>
  <%-- Editable grids, master/detail, chooser, link detail, lookup, autocomplete --%>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_EDIT_LIST&amp;ID_LIST=PRICES_GRID">Price ranges (editable grid)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_EDIT_LIST&amp;ID_LIST=CITIES_GRID">Cities (editable grid, form with its places)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_NEW_FORM&amp;ID_FORM=CITY">New city with its places</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=CITIES_MASTER">Cities and their places (master list)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=USERS_LIST">Users (master form with tabs)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=ARTICLE_CONTACTS">Article contacts (lookup, autocomplete, linked users)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_MASTER_LIST&amp;ID_LIST=REFERENCES">Reference tables (chooser)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=DISPLAY_PAGE&amp;PAGE=about.jsp&amp;LABEL=About">About (static page)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_TREE_VIEW&amp;ID_LIST=ARTICLES_TREE">Articles by city (tree view)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=ARTICLES_CHART">Articles per group (chart)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_COMPLETE_FORM&amp;ID_CFORM=ARTICLE_PAGE">New article with its favourites (composite page)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=ARTICLE_PHOTOS">Article photos (files)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=ARTICLE_DOCS">Documents (files in the database)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=OPEN_LIST&amp;ID_LIST=ARTICLES_RENEW">Renew the ads (stored procedure)</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=DISPLAY_PAGE&amp;PAGE=webappManagerPage.jsp">Webapp administration</a></li>
  <li><a href="<%= ctx %>/InitServlet?ACTION=LOAD_XML_FILES">Reload the definitions</a></li>
</ul>
</body></html>
