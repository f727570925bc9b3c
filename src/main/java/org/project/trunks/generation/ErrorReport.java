package org.project.trunks.generation;

/**
 *  <p>Classe qui d'une part définit la forme des rapports pdf, rtf, xsl d'erreur,
 * d'autre part fournit des méthodes permettant leur création.</p>
 */

public class ErrorReport extends Report
{
  
  private String message;
  /**
   * <p> Construit un objet rapport d'erreur.


   * @param  title  Titre
   * @param  xmlName  Nom du fichier xml
   * @param  xslName  Nom du fichier xsl (page de formatage)
   * @param  message   Message d'erreur
   */
  public ErrorReport(String title, String xmlName, String xslName, String message) {
    super(title, xmlName, xslName);
    this.message = message;
  }

  
  /**
   * Writes the layout (title, subtitle, footer lines) and then the error message as a MESSAGE tag.
   */
  public void createXml(GenXml fo) throws Exception
  {
    fo.setLayout(getTitle(), getSubTitle(), getFooter().getVLines());
    fo.addContentTag("MESSAGE", getMessage());
  }

  
  public String getMessage()
  {
    return message;
  }
  
  
  public void setMessage(String message)
  {
    this.message = message;
  }
}
