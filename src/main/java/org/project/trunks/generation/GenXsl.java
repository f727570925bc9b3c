package org.project.trunks.generation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.generation.rtf.GenRtf;
import org.project.trunks.utilities.BlockTreated;
import org.project.trunks.utilities.HtmlUtilities;
import org.project.trunks.utilities.StringUtilities;

/** Classe qui gere les balises trunks au sein de la norme FO
 */

public class GenXsl {

  private static Log log = LogFactory.getLog(GenXsl.class);
  
  static String   TRK_FORMAT_N_TAG              = "@TRK_FORMAT_N";      // TAG FORMAT generique
  static String   TRK_FIELD_TAG                 = "@TRK_FIELD";         // TAG valeur de champ
  static String   TRK_FIELD_P_TAG               = "@TRK_FIELD_P";       // TAG valeur de champ avec parent
  static String   TRK_SUM_TAG                   = "@TRK_SUM";           // TAG somme de colonne
  static String   TRK_SUM_F_TAG                 = "@TRK_SUM_F";         // TAG somme de colonne formatee
  static String   TRK_SUM_E_TAG                 = "@TRK_SUM_E";         // TAG somme de colonne formatee European1
  static String   TRK_SUM_E2_TAG                = "@TRK_SUM_E2";        // TAG somme de colonne formatee European2
  static String   TRK_IMAGE_TAG                 = "@TRK_IMAGE";         // TAG image
  static String   TRK_IMAGE_D_TAG               = "@TRK_IMAGE_D";       // TAG image avec dimensions et border
  static String   TRK_IMAGE_C_TAG               = "@TRK_IMAGE_C";       // TAG image qui vient de la colonne
  static String   TRK_IMAGE_C_D_TAG             = "@TRK_IMAGE_C_D";     // TAG image qui vient de la colonne, sans dimension
  static String   TRK_IMAGE_C_H_TAG             = "@TRK_IMAGE_C_H";     // TAG image qui vient de la colonne et qui est dimensionnee par la hauteur
  static String   TRK_IMAGE_C_W_TAG             = "@TRK_IMAGE_C_W";     // TAG image qui vient de la colonne et qui est dimensionnee par la largeur
  static String   TRK_IMAGE_CR_TAG              = "@TRK_IMAGE_CR";      // TAG image qui vient de la colonne avec reference relative au chemin du schema
  static String   TRK_IMAGE_CR_H_TAG            = "@TRK_IMAGE_CR_H";    // TAG image qui vient de la colonne et qui est dimensionnee par la hauteur
  static String   TRK_IMAGE_CR_W_TAG            = "@TRK_IMAGE_CR_W";    // TAG image qui vient de la colonne et qui est dimensionnee par la largeur
  static String   TRK_IMAGE_URL_TAG             = "@TRK_IMAGE_URL";     // TAG image en URL
  static String   TRK_IMAGE_URL_W_TAG           = "@TRK_IMAGE_URL_W";   // TAG image en URL avec dim
  static String   TRK_IMAGE_URL_H_TAG           = "@TRK_IMAGE_URL_H";   // TAG image en URL avec dim
  static String   TRK_LOOP_TAG                  = "@TRK_LOOP";          // TAG REPRESENTANT LE DEBUT D'UNE BOUCLE DESTINEE AUX LIGNES
  static String   TRK_ENDLOOP_TAG               = "@TRK_ENDLOOP";       // TAG REPRESENTANT LA FIN D'UNE BOUCLE DESTINEE AUX LIGNES
  static String   TRK_IF_TAG                    = "@TRK_IF";            // TAG IF qui est utilisable dans une boucle
  static String   TRK_ENDIF_TAG                 = "@TRK_ENDIF";         // TAG END IF qui s'utilise dans une boucle
  static String   TRK_CB_TAG                    = "@TRK_CB";         // TAG CHECKBOX
  
  public static String   TRK_LOOP_ST_TAG                = "@TRK_LOOP_ST";       // TAG REPRESENTANT LE DEBUT D'UNE BOUCLE DESTINEE AUX PARAGRAPHES
  public static String   TRK_ENDLOOP_ST_TAG             = "@TRK_ENDLOOP_ST";    // TAG REPRESENTANT LA FIN D'UNE BOUCLE DESTINEE AUX PARAGRAPHES
  public static String   TRK_IF_ST_TAG                  = "@TRK_IF_ST";         // TAG IF qui est utilisable dans une boucle situee dans une boucle ST
  public static String   TRK_ENDIF_ST_TAG               = "@TRK_ENDIF_ST";      // TAG END IF qui s'utilise dans une boucle ST
  public static String   TRK_PAGE_BREAK_TAG             = "@TRK_PAGE_BREAK";    // TAG SAUT DE PAGE (non traite lorsque model='xep')
  public static String   TRK_HTML_TAG                   = "@TRK_HTML";    // TAG HTML
  public static String   TRK_SAUT_SECTION_PAGE_SUIV_TAG = "@TRK_SAUT_SECTION_PAGE_SUIV";    // TAG SAUT DE SECTION a la page suivante
  
  static String[] sValuesForTrueBoolean = new String[] {"true", "TRUE", "True", "Y", "y", "1", "O", "o", "oui", "OUI", "Oui" };
  
  protected String webappPath;

	/**
	 * Permet de connaitre le chemin de la web-application courante.
	 * @return Le chemin de la webapp.
   * @see #setWebappPath
	 */
	 public String getWebappPath() {
		return webappPath;
	}
	 
	 /**
	  * Mets a jour le chemin de la webapp.
	  * @param webappPath Le chemin de la webapp.
    * @see #getWebappPath
	  */	 
	 public void setWebappPath(String webappPath) {
		this.webappPath = webappPath;
	}

	
/**
 * Constructeur sans parametre.
 */		
public  GenXsl() {}

/**
 * Construit l'objet et met a jour le chemin de la webapp.
 * @param webappPath Le chemin de la webapp.
 * @see #setWebappPath
 */ 
public GenXsl(String webappPath) {
 this.webappPath=webappPath;
}

  protected String model              = "";             // type de restitution [xep|fop|...]
  
  
  public static final String   endTagXsl_stylesheet    = "</xsl:stylesheet>";       // Tag de fin de fichier XSL
  public String getModel() {
    return model;
  }
  
  public void setModel(String model) {
    this.model = model;
  }
  
  /**
   * Formate le fichier de spec XSL 
   * 
   * @param xslName Nom du fichier de mise en forme XSL
   * @throws Exception  
   */
  public void format( String xslName) throws Exception {
    format(xslName, xslName);
  }
    
	/**
	 * Formate le fichier de spec XSL
	 * @param xslName Nom du fichier de mise en forme XSL.
	 * @param outXslName Nom du fichier de mise en forme XSL formate.
	 * @throws Exception*/
  public void format( String xslName, String outXslName) throws Exception {
    
    FileWriter newXslFile    = null;
    BufferedReader xslFile   = new BufferedReader( new FileReader(xslName));    
    String strtmp            = xslFile.readLine();
    StringBuffer bufXsl      = new StringBuffer("");
    while ( strtmp != null) {
      bufXsl.append( (strtmp + "\n"));
      strtmp                 = xslFile.readLine();      
    }
    xslFile.close(); xslFile = null;
    // On rajoute a la fin du fichier de spec le template de checkbox
    String checkboxXSLTemplate = getCheckboxXSLTemplate(); 
    int bufXslLen          = bufXsl.length();
    // Replaces the closing stylesheet tag and the one character before it (the final newline added
    // by the read loop) with the checkbox template, the closing tag and a model marker. This
    // assumes the file ends with "</xsl:stylesheet>" followed by a single line end; any trailing
    // text or blank line makes the splice cut into other content.
    bufXsl.replace(bufXslLen - endTagXsl_stylesheet.length() - 1, bufXslLen ,checkboxXSLTemplate + endTagXsl_stylesheet + "<!-- model(" + model + ")-->");    
    strtmp                 = bufXsl.toString();
    // Absolute "/nsdc:data/" paths are removed so selects become relative to the current context
    // node.
    strtmp                 = strtmp.replaceAll("/nsdc:data/", "");
    // A lone space inside fo:inline is turned into a non-breaking space, presumably so the inline
    // is not left empty after whitespace handling.
    strtmp                 = strtmp.replaceAll("> </fo:inline>", ">&#160;</fo:inline>");        
    // The page-break tag is left untouched when the model is "xep".
    if (!("xep".equals(model)) ) {
      strtmp                 = strtmp.replaceAll(TRK_PAGE_BREAK_TAG , "<fo:block break-before=\"page\" line-height=\"0pt\"><fo:leader line-height=\"0pt\"/></fo:block>");
    }
    // Order matters: the ST loops are handled before the row loops because "@TRK_LOOP" is a prefix
    // of "@TRK_LOOP_ST", and gestNsiLoop would otherwise match the paragraph tags too. For the
    // same reason gestNsiIfSt must run before gestNsiIf.
    strtmp                 = gestNsiLoopSt(strtmp);
    strtmp                 = gestNsiLoop(strtmp);
    strtmp                 = gestNsiIfSt(strtmp);
    strtmp                 = gestNsiIf(strtmp);
    // URL images are rewritten before gestImages, which inserts more "#IMAGE_PATH#" markers; the
    // suffixed image tags must also be replaced before their shorter prefixes inside gestImages.
    strtmp                 = gestUrlImages(strtmp);
    strtmp                 = gestImages(strtmp);
    // Sums and fields come after the loop and IF handlers so that the tag arguments seen by them
    // are still the raw tag text.
    strtmp                 = gestSum(strtmp);
    strtmp                 = gestNsiField(strtmp);
    // Checkboxes are handled after fields, so a "@TRK_FIELD(...)" inside a checkbox argument is
    // already an xsl:value-of here and is passed to the call-template as a node.
    strtmp                 = gestNsiCheckbox(strtmp);
    
    
    String XSL_NAMESPACE = ApplicationProperties.getProperty("XSL.NAMESPACE");
    if (XSL_NAMESPACE!=null) {
      // Applied after every handler so the generated "nsdc:" prefixes are renamed as well; the
      // property value replaces the whole "nsdc:" text, colon included.
      strtmp = strtmp.replaceAll("nsdc:" , XSL_NAMESPACE);
    }

    // Enregistre le fichier XSL formate
    newXslFile             = new FileWriter(outXslName);
    newXslFile.write(strtmp);
    newXslFile.flush();
    newXslFile.close();
    newXslFile             = null;    
    bufXsl                 = null;
  }
  
  /** Genere le XSL correspondant a la balise Trunks associee a une boucle sur des paragraphes
   *   
   * @param xslPart Fichier xsl a traiter
   * @return Retourne le xsl en parametre avec la traduction de la boucles [TRK_LOOP_ST(nomTableau)] ...[TRK_ENDLOOP_ST]
   * @throws Exception Exception
   */
  private String gestNsiLoopSt(String xslPart) throws Exception {
    String strtmp           = xslPart;
    String xsl_foreach      = "";
    String selectValue      = "";
    
      int    nbLoopTag         = 0; // nb tag boucles trouves
      int    nbEndLoopTag      = 0; // nb tag fin boucles trouves
                                      
      int  tagPos     = 0;  // position du tag courant
      String xslBefore  = "";
      String xslAfter   = "";
      
      // Each pass restarts at 0 after the surrounding fo:block has been replaced, so the loop ends
      // only once no "@TRK_LOOP_ST" text remains. A tag with no ")" after it, or no enclosing
      // fo:block, makes the substring calls throw.
      while (strtmp.indexOf(TRK_LOOP_ST_TAG, tagPos) > -1) {
        nbLoopTag++;
        tagPos         = strtmp.indexOf(TRK_LOOP_ST_TAG, tagPos);
        int tagLastTPos = strtmp.indexOf(")", tagPos)+1;            
        String sTag = strtmp.substring(tagPos, tagLastTPos);
        int selectValueBeginPos = sTag.indexOf("(")+1;
        int selectValueLastPos  = sTag.indexOf(")");
        
        // Selection
        selectValue    = sTag.substring(selectValueBeginPos, selectValueLastPos);
        // Le xsl:for-each remplace le fo:block contenant le tag
        xsl_foreach    = "<xsl:for-each select=\"nsdc:" + selectValue.toUpperCase() + "/nsdc:row\">";
        
        // On determine le bloc dans lequel se trouve le tag TRK_LOOP_ST
        String beginBlock = "<fo:block";        
        String endBlock = "</fo:block>";
        // The whole fo:block that holds the tag, from its last opening "<fo:block" before the tag
        // to the next "</fo:block>", is dropped and replaced by the opening for-each.
        int posBeginBlock       = strtmp.substring(0, tagPos).lastIndexOf(beginBlock);
        int posEndBlock         = strtmp.indexOf(endBlock, tagPos) + endBlock.length();
          xslBefore    = strtmp.substring(0, posBeginBlock); // recuperation de la premiere partie de la chaine
          xslAfter     = strtmp.substring(posEndBlock);                    
        strtmp = xslBefore + xsl_foreach + xslAfter;
        tagPos = 0;
      }
      
      tagPos                      = 0;
      
      // On remplace le bloc contenant le tag de fin par la fermeture du for-each
      while (strtmp.indexOf(TRK_ENDLOOP_ST_TAG, tagPos) > -1) {
        nbEndLoopTag++;
        tagPos         = strtmp.indexOf(TRK_ENDLOOP_ST_TAG, tagPos);
        // The fo:block around the end tag becomes the closing for-each; the search resumes from
        // where that block began.
        BlockTreated ct = org.project.trunks.utilities.StringUtilities.replaceBlock( strtmp, "<fo:block", "</fo:block>", "</xsl:for-each>",tagPos);
        strtmp 		  = ct.getResult();
        tagPos 		  = ct.getPosBeginBlock(); 
      }
  
      // Verification du parfait apparaillage
      if (nbLoopTag != nbEndLoopTag) {
        throw new Exception("Les tags " + TRK_LOOP_ST_TAG + " ne sont pas correctement construits.");
      }
      return strtmp;
      
  }
  
  
  /** Genere le XSL correspondant a la balise Trunks associee a une boucle (version tableau)
  *   
  * @param xslPart Fichier xsl a traiter
  * @return Retourne le xsl en parametre avec la traduction de la boucles [TRK_LOOP(nomTableau)] ...[TRK_ENDLOOP]
  * @throws Exception Exception
  */
  private String gestNsiLoop(String xslPart) throws Exception {
    String strtmp           = xslPart;
    String xsl_foreach      = "";
    String selectValue      = "";
    
      int    nbLoopTag         = 0; // nb tag boucles trouves
      int    nbEndLoopTag      = 0; // nb tag fin boucles trouves
                                      
      int  tagPos     = 0;  // position du tag courant
      String xslBefore  = "";
      String xslAfter   = "";
      
      // "@TRK_LOOP" is also found inside "@TRK_ENDLOOP", but by this point it has been consumed
      // only if the ST tags were already removed; the plain end tag contains "@TRK_LOOP" only
      // after "END", so indexOf on "@TRK_LOOP" does not match "@TRK_ENDLOOP".
      while (strtmp.indexOf(TRK_LOOP_TAG, tagPos) > -1) {
        nbLoopTag++;
        tagPos         = strtmp.indexOf(TRK_LOOP_TAG, tagPos);
        int tagLastTPos = strtmp.indexOf(")", tagPos)+1;
        String sTag = strtmp.substring(tagPos, tagLastTPos);
        int selectValueBeginPos = sTag.indexOf("(")+1;
        int selectValueLastPos  = sTag.indexOf(")");
        
        // Selection
        selectValue    = sTag.substring(selectValueBeginPos, selectValueLastPos);
        // Le xsl:for-each remplace le fo:table-row contenant le tag
        xsl_foreach    = "<xsl:for-each select=\"nsdc:" + selectValue.toUpperCase() + "/nsdc:row\">";
        
        // On determine la ligne de tableau (fo:table-row) dans laquelle se trouve le tag TRK_LOOP
        String beginBlock = "<fo:table-row";        
        String endBlock = "</fo:table-row>";
        // The whole fo:table-row holding the loop tag is replaced, so that row acts only as a
        // marker and is never rendered.
        int posBeginBlock       = strtmp.substring(0, tagPos).lastIndexOf(beginBlock);
        int posEndBlock         = strtmp.indexOf(endBlock, tagPos) + endBlock.length();
        xslBefore    = strtmp.substring(0, posBeginBlock); // recuperation de la premiere partie de la chaine
        xslAfter     = strtmp.substring(posEndBlock); // recuperation de la portion a traiter
        // Ajout de l'attribut font-weight (champ <TABLEAU>.ROW_FONT_WEIGHT) sur l'element qui suit la ligne du TRK_LOOP
        int posEndPTableRow = xslAfter.indexOf(">");
        if (posEndPTableRow != -1) {
          String xslAfterPart1 = xslAfter.substring(0, posEndPTableRow+1);
          String xslAfterPart2 = xslAfter.substring(posEndPTableRow+1);
          xslAfter = xslAfterPart1 + "<xsl:if test=\"nsdc:field[@name=&quot;" + selectValue.toUpperCase() + ".ROW_FONT_WEIGHT&quot;]!=''\">" +
                     "<xsl:attribute name=\"font-weight\"><xsl:value-of select=\"nsdc:field[@name=&quot;" + selectValue.toUpperCase() + ".ROW_FONT_WEIGHT&quot;]\"/></xsl:attribute>" +
                     "</xsl:if>" + xslAfterPart2;
        }              
        strtmp = xslBefore + xsl_foreach + xslAfter;
        tagPos = 0;
      }
      
      tagPos                      = 0;
      
      // On remplace la ligne contenant le tag de fin par la fermeture du for-each
      while (strtmp.indexOf(TRK_ENDLOOP_TAG, tagPos) > -1) {
        nbEndLoopTag++;
        tagPos         = strtmp.indexOf(TRK_ENDLOOP_TAG, tagPos);
        // The fo:table-row holding the end tag is replaced by the closing for-each.
        BlockTreated ct = org.project.trunks.utilities.StringUtilities.replaceBlock( strtmp, "<fo:table-row", "</fo:table-row>", "</xsl:for-each>",tagPos);
        strtmp = ct.getResult();
        tagPos = ct.getPosBeginBlock();
      }
              
      // Verification du parfait apparaillage
      if (nbLoopTag != nbEndLoopTag) {
        throw new Exception("Les tags TRK_LOOP ne sont pas correctement construits.");
      }
   
    return strtmp;
      
  }
  
  
   /** Genere le XSL correspondant a la balise Trunks associee a une URL d'image.
    *   
    * @param xslPart Fichier xsl a traiter
    * @return Retourne le xsl en parametre avec la traduction de la balise
    * sur une image en URL file si necessaire.
    * @throws Exception Exception
    */
   private String gestUrlImages(String xslPart) throws Exception {
     String strtmp           = xslPart; 
     String valueIMAGE_PATH  = "#IMAGE_PATH#";
     
     String IMAGE_FILE = "\"url(file:"; // prefixe des URL de fichier image
     
     int pos        = 0;
     int endPos     = 0;
       
     // recherche des url de type "url(file:<chemin_image>)"
     while (strtmp.indexOf(IMAGE_FILE, pos) > -1) {
       pos=strtmp.indexOf(IMAGE_FILE, pos); // Recherche du tag suivant
       endPos = strtmp.indexOf(")\"", pos);
       
       String sImageFullFileName                        = strtmp.substring(pos+IMAGE_FILE.length(), endPos);
       File imgFile                                     = new File(sImageFullFileName);
       // A path with no parent folder makes getParentFile return null and this line throws.
       String sImageFileNameWithRelativeXslImagePath     = imgFile.getParentFile().getName() + File.separator + imgFile.getName();
       String sImageFileName                            = imgFile.getName();
       
       // The replaced range starts just after the opening quote and ends just after ")", so the
       // surrounding quotes are kept.
       strtmp = StringUtilities.replaceBlock( strtmp, "{\'" + valueIMAGE_PATH + sImageFileNameWithRelativeXslImagePath + "\'}", pos+1, endPos+1); 
       // The new text no longer contains "url(file:", so moving on by one is enough to avoid
       // matching the same place again.
       pos++;
     }
     return strtmp;          
   }

  
  /** Genere le XSL correspondant aux balises Trunks associees a une image
   *   
   * @param xslFileContent Fichier xsl a traiter
   * @return Retourne le fichier xsl en parametre avec la traduction des balises
   * trunks d'image en fo:external-graphic
   * @throws Exception Exception
   */
  private String gestImages(String xslFileContent) throws Exception {

    String s = xslFileContent;
    // The unit appended to every dimension comes from XSL.IMAGE.UNIT and defaults to "px".
    String unit = org.project.trunks.utilities.StringUtilities.getEString(ApplicationProperties.getProperty("XSL.IMAGE.UNIT"), "px");

    // $1 -> param1 $2 -> param2, $3 -> param3, $4 -> param4
    // La valeur doit avoir ete bien formatee
    s = s.replaceAll( TRK_IMAGE_C_TAG + "\\(([^)]*),([^)]*),([^)]*),([^)]*)\\)",
                       "<fo:external-graphic content-width=\"$2" + unit + "\"" +
                       " width=\"$2" + unit + "\"" +
                       " content-height=\"$3"  + unit + "\"" + 
                       " height=\"$3"  + unit + "\"" +                             
                       " scaling=\"uniform\" >" +
                       "   <xsl:attribute name=\"src\">" +  
                       "<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/></xsl:attribute>" +                         
                       "</fo:external-graphic>");

    // Sans dimension
    s = s.replaceAll( TRK_IMAGE_C_D_TAG + "\\(([^)]*)\\)",    
                      "<fo:external-graphic scaling=\"uniform\" >"+
                      "   <xsl:attribute name=\"src\">" +  
                      "<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>" +                                   
                      "</fo:external-graphic>");
    
    // Sans width
    s = s.replaceAll( TRK_IMAGE_C_H_TAG + "\\(([^)]*),([^)]*)\\)",    
                      "<fo:external-graphic content-height=\"$2"  + unit + "\"" + " scaling=\"uniform\" height=\"$2" +  unit + "\"" +" >"+
                      "   <xsl:attribute name=\"src\">" +  
                      "<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/></xsl:attribute>" +                         
                      "</fo:external-graphic>");
    // Sans height
    s = s.replaceAll( TRK_IMAGE_C_W_TAG + "\\(([^)]*),([^)]*)\\)",    
                      "<fo:external-graphic content-width=\"$2" + unit + "\"" + " scaling=\"uniform\" width=\"$2" +  unit + "\"" +" >"+
                      "   <xsl:attribute name=\"src\">" +  
                      "<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/></xsl:attribute>" +                         
                      "</fo:external-graphic>");
    // Relatif au chemin du schema dans lequel on peut retrouver le "xsl"
    s = s.replaceAll( TRK_IMAGE_CR_TAG + "\\(([^)]*),([^)]*),([^)]*),([^)]*)\\)",
                      "<fo:external-graphic content-width=\"$2"  + unit + "\""+ 
                      " width=\"$2"  + unit + "\""+                       
                      " content-height=\"$3"  + unit + "\"" + " height=\"$3" +  unit + "\"" +" scaling=\"uniform\" >"+
                      "   <xsl:attribute name=\"src\">" + 
                      "#IMAGE_PATH#" + 
                      "<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/></xsl:attribute>" +                         
                      "</fo:external-graphic>");     
    // Relatif au chemin du schema dans lequel on peut retrouver le "xsl"
    // Sans width
    s = s.replaceAll( TRK_IMAGE_CR_H_TAG + "\\(([^)]*),([^)]*)\\)",    
                      "<fo:external-graphic content-height=\"$2"  + unit + "\"" +" scaling=\"uniform\" height=\"$2" + unit + "\"" +" >"+
                      "   <xsl:attribute name=\"src\">" + 
                      "#IMAGE_PATH#" + 
                      "<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/></xsl:attribute>" +                         
                      "</fo:external-graphic>");
  
    // Relatif au chemin du schema dans lequel on peut retrouver le "xsl"
    // Sans Height
    s = s.replaceAll( TRK_IMAGE_CR_W_TAG + "\\(([^)]*),([^)]*)\\)",    
                      "<fo:external-graphic content-width=\"$2"  + unit + "\"" + " scaling=\"uniform\" width=\"$2"  + unit + "\"" + " >"+
                      "   <xsl:attribute name=\"src\">" + 
                      "#IMAGE_PATH#" + 
                      "<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/></xsl:attribute>" +                         
                      "</fo:external-graphic>");

    // "@TRK_IMAGE_D" must be replaced before "@TRK_IMAGE", which would otherwise match the start
    // of it. Its arguments are file name, width, height and the top border width, always in px.
    s = s.replaceAll( TRK_IMAGE_D_TAG + "\\(([^)]*),([^)]*),([^)]*),([^)]*)\\)",
                      "<fo:external-graphic "+
                      "src=\"{\'" + "#IMAGE_PATH#" + "$1\'}\" " + 
                      "content-width=\"$2"  + unit + "\""+ 
                      " width=\"$2"  + unit + "\""+                       
                      " content-height=\"$3"  + unit + "\"" + " height=\"$3"  + unit + "\"" +
                      " scaling=\"uniform\"" +
                      " border-top-color='black' border-top-style='solid' border-top-width=\"$4px\" />");
    
    // The plain image tag takes a file name relative to "#IMAGE_PATH#"; every longer image tag
    // must already have been replaced at this point.
    s = s.replaceAll( TRK_IMAGE_TAG + "\\(([^)]*)\\)", "<fo:external-graphic src=\"{\'" + "#IMAGE_PATH#" + "$1\'}\"/>");
    // Le parametre du document (donnee de la base) represente l'URL de l'image
    s = s.replaceAll( TRK_IMAGE_URL_TAG + "\\(([^)]*),([^)]*),([^)]*)\\)",
                 "<fo:external-graphic content-width=\"$2"  + unit + "\""+ 
                      " width=\"$2"  + unit + "\"" +                       
                      " content-height=\"$3" + unit + "\"" +" height=\"$3" + unit + "\"" +" scaling=\"uniform\" >" +
                      "   <xsl:attribute name=\"src\">url(<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/>)</xsl:attribute>" +                                
                      "</fo:external-graphic>");     
    // Sans Height
    s = s.replaceAll( TRK_IMAGE_URL_W_TAG + "\\(([^)]*),([^)]*)\\)",    
                      "<fo:external-graphic content-width=\"$2"  + unit + "\"" + " scaling=\"uniform\" width=\"$2"  + unit + "\"" + " >"+
                      "   <xsl:attribute name=\"src\">url(<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/>)</xsl:attribute>" +                         
                      "</fo:external-graphic>");        
      // Sans width
    s = s.replaceAll( TRK_IMAGE_URL_H_TAG + "\\(([^)]*),([^)]*)\\)",    
                      "<fo:external-graphic content-height=\"$2"  + unit + "\"" +" scaling=\"uniform\" height=\"$2" +  unit + "\"" + " >"+
                      "   <xsl:attribute name=\"src\">url(<xsl:value-of select=\"nsdc:field[@name=&quot;"+ "$1" +"&quot;]\"/>)</xsl:attribute>" +                         
                      "</fo:external-graphic>"); 
    
    return s;
  }
    
  
  private String gestSum(String xslFileContent) throws Exception {
    
    String s = xslFileContent;
   
    // La valeur doit avoir ete bien formatee
    s = s.replaceAll( TRK_SUM_E2_TAG + "\\(([^)]*);([^)]*);([^)]*)\\)",
                      "<xsl:value-of select=\"format-number(sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;]),$3,'decimalFormatEuropean2')\"/>");                        
    
    // La valeur doit avoir ete bien formatee
    s = s.replaceAll( TRK_SUM_E_TAG + "\\(([^)]*);([^)]*);([^)]*)\\)",
                      "<xsl:value-of select=\"format-number(sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;]),$3,'decimalFormatEuropean')\"/>");
            
    // La valeur doit avoir ete bien formatee
    s = s.replaceAll( TRK_SUM_F_TAG + "\\(([^)]*);([^)]*);([^)]*)\\)",
                      "<xsl:value-of select=\"format-number(sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;]),$3)\"/>");    
    
    s = s.replaceAll( TRK_SUM_TAG + "\\(([^)]*),([^)]*)\\)",
                      "<xsl:value-of select=\"sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;])\"/>");    
    
    return s;
  }
  
    
  
  
  private String gestNsiField(String xslFileContent) throws Exception {
    
    String s = xslFileContent;        
   // FIELD_P
    s = s.replaceAll( TRK_FIELD_P_TAG + "\\(([^)]*);([^)]*)\\)",
                      "<xsl:value-of select=\"$1nsdc:field[@name=&quot;$2&quot;]\"/>");
    
    s = s.replaceAll( TRK_FIELD_TAG + "\\(([^)]*)\\)",
                      "<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/>");    
    
    return s;
  }
   

  /**
   * Returns its input unchanged.
   */
  private String gestFormat(String xslFileContent) throws Exception {
    
    String s = xslFileContent;
  
    return s;
  }

  private String gestNsiCheckbox(String xslPart) throws Exception {
    
    String nl = "\n";
    
    int tagPos = 0;  // position du tag courant
    
    String callToCheckboxTemplate = "";
    
    // The loop ends because each pass removes the tag it found.
    while (xslPart.indexOf(TRK_CB_TAG, tagPos) > -1) {
      tagPos         = xslPart.indexOf(TRK_CB_TAG, tagPos);
      int tagLastTPos = xslPart.indexOf(")", tagPos)+1;                
      String sTag = xslPart.substring(tagPos, tagLastTPos);
      int selectValueBeginPos = sTag.indexOf("(")+1;
      int selectValueLastPos  = sTag.indexOf(")");
      String selectValue    = sTag.substring(selectValueBeginPos, selectValueLastPos);
      // An argument that is already an xsl:value-of is passed as a node; anything else is sent as
      // literal text.
      if (!selectValue.startsWith("<xsl:value-of")) {      
        selectValue = "<xsl:text>" + selectValue + "</xsl:text>";
      }
      callToCheckboxTemplate = "\t\t\t\t\t<xsl:call-template name='checkBox'>" + nl +
               "           <xsl:with-param name='val'>" + selectValue + "</xsl:with-param>" + nl +
               "         </xsl:call-template>";
      
      // Si le tag est enveloppe dans un fo:inline, on remplace aussi le fo:inline
      int tagPosFO_INLINE = xslPart.substring(0,tagPos).lastIndexOf("<fo:inline");
      if ( tagPosFO_INLINE > -1 && xslPart.indexOf(">", tagPosFO_INLINE) == tagPos-1
           && xslPart.startsWith("</fo:inline>", tagLastTPos)) {
        tagPos=tagPosFO_INLINE;
        tagLastTPos+="</fo:inline>".length();
      }
      
      xslPart = StringUtilities.replaceBlock( xslPart, callToCheckboxTemplate, tagPos, tagLastTPos);
                    
    }      
    return xslPart;
  }

    
  private String gestNsiIf(String xslPart) throws Exception {
    
      // TAG IF    
      int nbIfTag           = 0;
    
    try {
      int nbEndIfTag        = 0;
                                        
      int  tagPos     = 0;  // position du tag courant
      
      // On remplace la ligne contenant le tag IF par l'ouverture du xsl:if
      while (xslPart.indexOf(TRK_IF_TAG, tagPos) > -1) {
        nbIfTag++;
        tagPos         = xslPart.indexOf(TRK_IF_TAG, tagPos);
        String ifTag = this.treatNsiIf(xslPart, tagPos,  TRK_IF_TAG);
        
        // The fo:table-row around the tag is replaced by the opening xsl:if built from the tag's
        // condition.
        BlockTreated ct = org.project.trunks.utilities.StringUtilities.replaceBlock( xslPart, "<fo:table-row", "</fo:table-row>", ifTag, tagPos);
        xslPart       = ct.getResult(); 
	   	tagPos 		 = ct.getPosBeginBlock();
      }
      
      tagPos                      = 0;
    
      // On remplace la ligne contenant le tag de fin par la fermeture du xsl:if
      while (xslPart.indexOf(TRK_ENDIF_TAG, tagPos) > -1) {
        nbEndIfTag++;
        tagPos         = xslPart.indexOf(TRK_ENDIF_TAG, tagPos);
        
        BlockTreated ct = org.project.trunks.utilities.StringUtilities.replaceBlock( xslPart, "<fo:table-row", "</fo:table-row>", "</xsl:if>", tagPos);
        xslPart 		= ct.getResult(); 
		tagPos          = ct.getPosBeginBlock();
      }
      
      // Verification du parfait apparaillage
      if (nbIfTag != nbEndIfTag) {
        throw new Exception("Les tags " + TRK_IF_TAG + " ne sont pas correctement construits.");
      }
    }
    catch(Exception e) {
      log.error("GenXsl.gestNsiIf - EXCEPTION : '" + e.getMessage() + "'", e);
      throw e;
    }
    
    return xslPart;
  }
    
  private String treatNsiIf(
			String xslPart, int tagPos, String TRK_TAG)
					throws Exception {
      
	  String endIfExpr="</fo:inline>"; // fin de l'expression du tag
	  
      // The condition ends at the first ")" followed directly by "</fo:inline>", so the tag must
      // sit alone in an fo:inline and the condition may itself contain ")".
      int tagLastTPos = xslPart.indexOf(")"+endIfExpr, tagPos)+1;
      String sTag = xslPart.substring(tagPos, tagLastTPos);
      // Removes the tag name, the "(" that follows it and the final ")". For example, "@TRK_IF(x)"
      // becomes "x".
      sTag = sTag.substring(TRK_TAG.length()+1,sTag.length()-1);
      String ifTag         = "<xsl:if test=\"";
      
      String operLogique = "";
      String delimAND = " &amp;&amp; ";
      String delimOR = " || ";
      
      String[] partsTagContent = new String[]{sTag};
      
      // The operands are split on "&&" (escaped) or "||", never both at once; when a condition
      // holds both, "&&" wins and the "||" text stays inside an operand.
      if (sTag.indexOf(delimAND)!=-1) { // et logique
        partsTagContent = sTag.split(delimAND);
        operLogique = "and";
      }
      else if (sTag.indexOf(delimOR)!=-1) { // ou logique
        partsTagContent = sTag.split(" \\|\\| ");
        operLogique = "or";
      }

      
      // caractere correspondant a l'octet 0xA0 (espace insecable)
      byte nbspByte = -96;
      // The byte 0xA0 is decoded with the platform default charset, so nbspChar is the
      // non-breaking space only under a single-byte Latin charset.
      char nbspChar = new String(new byte[] {nbspByte}).charAt(0);      
      for (int k=0; k<partsTagContent.length; k++) {
        sTag  = partsTagContent[k].trim();        
        String nsdcField = "";
        
        int posNsdcField = sTag.indexOf("nsdc:field");
        int posXslValueOf = sTag.indexOf("xsl:value-of");
        if ( (posNsdcField != -1) && (posXslValueOf != -1) ) { // valeur de champ
          int posEndNsdcField = sTag.indexOf("]");
          if (posEndNsdcField==-1) {
            throw new Exception("Erreur de d\u00e9finition du [" + TRK_IF_TAG + "] :  '" + sTag + "'");
          }
          nsdcField = sTag.substring(posNsdcField, posEndNsdcField+1);
          String exprToCompare = "";
          boolean bSimpleIF = true;
          sTag = sTag.trim();
          // Text after the closing '"/>' of the field's value-of is the comparison; a bare field
          // with nothing after it is tested against the list of true values.
          String[] parts_sTag = sTag.split("\"/>");
          if (parts_sTag.length>1) {
            bSimpleIF = false;
            exprToCompare = parts_sTag[1];
            exprToCompare = StringUtilities.ltrim(StringUtilities.ltrim(exprToCompare), nbspChar);
            String[] parts_exprToCompare = exprToCompare.split("=");
            if (parts_exprToCompare.length>1) {
              String valToCompare = parts_exprToCompare[1];          
              // La valeur comparee est entouree de ' si elle ne l'est pas deja
              // On supprime les espaces en debut de chaine
              valToCompare = StringUtilities.ltrim(valToCompare);
              valToCompare = StringUtilities.ltrim(valToCompare, nbspChar);
              // An empty double-quoted value is turned into '' so it fits inside the test
              // attribute, which is itself delimited by double quotes.
              if (valToCompare.equals("\"\"")) {
                valToCompare = "''";
              }
              // Quotes are added only when the value neither starts nor ends with '; a value
              // quoted on one side only is left as it is.
              if (!valToCompare.startsWith("\'") && !valToCompare.endsWith("\'")) {
                valToCompare = "\'"+valToCompare+"\'";
              }
              exprToCompare = parts_exprToCompare[0]+"=";
              exprToCompare += valToCompare;
            }
            else {
              // Without "=", the operators are escaped so that < and > are valid inside the
              // attribute.
              exprToCompare = exprToCompare.replaceAll(">"," &gt; ");
              exprToCompare = exprToCompare.replaceAll("<"," &lt; ");
            }
          }
          
          if (k>0) {
            ifTag += " " + operLogique + " ";
          }
          // The true-values test applies to every operand that is a bare field, in parentheses so
          // that it binds as one operand.
          if (bSimpleIF) { // Test simple : le champ doit valoir une des valeurs considerees comme vraies
            ifTag += "(" + nsdcField+"=" + StringUtilities.stringArrayToString(sValuesForTrueBoolean,
                                                                         " or "+nsdcField+"=", "\'") + ")";
          }
          else {
            ifTag += nsdcField+exprToCompare;
          }
        } // if ( (posNsdcField != -1) && (posXslValueOf != -1) ) { // valeur de champ
        else { // formule XSL
          // Operands without a field value-of are copied as a raw XSL expression, with < and >
          // escaped; nsdcField is still empty here.
          sTag = sTag.replaceAll(">"," &gt; ");
          sTag = sTag.replaceAll("<"," &lt; ");
          if (k>0) {
            ifTag += " " + operLogique + " ";
          }
          ifTag = ifTag+nsdcField+sTag;
        }
      } // for (k, partsTagContent )
      
      return ifTag+" \">";

    } // treatNsiIf
      
  private String gestNsiIfSt(String xslPart) throws Exception {
    
    // TAG IF    
    int nbIfTag           = 0;
    
    try {
      int nbEndIfTag        = 0;
                                        
      int  tagPos     = 0;  // position du tag courant
      
      // On remplace le bloc contenant le tag IF par l'ouverture du xsl:if
      while (xslPart.indexOf(TRK_IF_ST_TAG, tagPos) > -1) {
        nbIfTag++;
        tagPos         = xslPart.indexOf(TRK_IF_ST_TAG, tagPos);
        String ifTag = this.treatNsiIf(xslPart, tagPos,  TRK_IF_ST_TAG);
        
        BlockTreated ct = org.project.trunks.utilities.StringUtilities.replaceBlock( xslPart, "<fo:block", "</fo:block>", ifTag, tagPos);
        xslPart       = ct.getResult(); 
	   	tagPos 		 = ct.getPosBeginBlock();
      }
      
      tagPos                      = 0;
    
      // On remplace le bloc contenant le tag de fin par la fermeture du xsl:if
      while (xslPart.indexOf(TRK_ENDIF_ST_TAG, tagPos) > -1) {
        nbEndIfTag++;
        tagPos         = xslPart.indexOf(TRK_ENDIF_ST_TAG, tagPos);
        
        BlockTreated ct = org.project.trunks.utilities.StringUtilities.replaceBlock( xslPart, "<fo:block", "</fo:block>", "</xsl:if>", tagPos);
        xslPart 		= ct.getResult(); 
		tagPos          = ct.getPosBeginBlock();
      }
      
      // Verification du parfait apparaillage
      if (nbIfTag != nbEndIfTag) {
        throw new Exception("Les tags " + TRK_IF_ST_TAG + " ne sont pas correctement construits.");
      }
    }
    catch(Exception e) {
      // The log text names gestNsiIf although this is the ST variant.
      log.error("GenXsl.gestNsiIf - EXCEPTION : '" + e.getMessage() + "'", e);
      throw e;
    }
    
    return xslPart;
  }
    
    
  
  public static String transformHtmlToXsl(String sHtmlValue, String xslName) throws java.lang.Exception {
    
    //The contents of the file to convert

    String encoding = org.project.trunks.utilities.StringUtilities.XML_DEFAULT_ENCODING;
    String repere = "@";
    
    // The "@" marker is put before the content so the fragment can be found in the output;
    // anything the stylesheet writes before it is cut away.
    String s ="<content>" + repere + new String(HtmlUtilities.decode(sHtmlValue).getBytes(encoding)) + "</content>";
    InputStream isXml=new ByteArrayInputStream (s.getBytes());
    
    String sRes = GenRtf.getFOString(isXml, xslName, encoding);
    
    // recherche du repere pour ne recuperer que le vrai contenu
    sRes = sRes.substring(sRes.indexOf(repere) + repere.length());
    
    return new String(sRes.getBytes(encoding));
  }
  
  /**
   * Builds the decimal formats used by the E and E2 sums and the 'checkBox' template, which format
   * appends just before the closing stylesheet tag.
   */
  public String getCheckboxXSLTemplate() {
    
    String nl = "\n";
    
    String varName = "$val";
    // Builds the test "$val='true' or $val='TRUE' ...", one comparison per accepted true value.
    // The closing quote is added by the callers.
    String sTestTRUE = "test=\"" + varName +"=" + StringUtilities.stringArrayToString(sValuesForTrueBoolean,
                                                                     " or "+varName+"=", "\'");

  StringBuffer sb = new StringBuffer("");
    
  sb.append(nl);
  sb.append("<xsl:decimal-format name=\"decimalFormatEuropean\" decimal-separator=',' grouping-separator=' ' />" + nl);
  sb.append("<xsl:decimal-format name=\"decimalFormatEuropean2\" decimal-separator=',' grouping-separator='.' />" + nl);
  sb.append("<xsl:template name='checkBox'>" + nl);
  sb.append("<xsl:param name='val'/>" + nl);

  
  // With the fop model, PDF output (or no REPORT_TYPE field) draws a ZapfDingbats check mark in a
  // small bordered table, and other report types fall back to the Wingdings 2 version below.
  if (org.project.trunks.utilities.StringUtilities.getNString(this.model).equals("fop")) {
  sb.append(" <xsl:choose>" + nl);
  sb.append(" \t<xsl:when test=\"nsdc:field[@name=&quot;REPORT_TYPE&quot;]='PDF' or count(nsdc:field[@name=&quot;REPORT_TYPE&quot;])=0 \">" + nl);
  sb.append("    <fo:table table-layout=\'fixed\'>" + nl);
  sb.append("    <fo:table-column column-width=\'20pt\' />" + nl);
  sb.append("    <fo:table-body>" + nl);
  sb.append("    <fo:table-row>" + nl);
  sb.append("    \t<fo:table-cell padding-top=\'1pt\' text-align=\'start\'>" + nl);
  sb.append("    \t\t<fo:table table-layout=\'fixed\'>" + nl);
  sb.append("    \t \t\t<fo:table-column column-width=\'proportional-column-width(1)\'/>" + nl);
  sb.append("    \t \t\t<fo:table-column column-width=\'8pt\'/>" + nl);
  sb.append("    \t \t\t<fo:table-column column-width=\'proportional-column-width(1)\'/>" + nl);
  sb.append("    \t \t\t<fo:table-body>" + nl);
  sb.append("\t\t   \t\t<fo:table-row>" + nl);
  sb.append("\t\t\t   \t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>" + nl);
  
  sb.append("\t\t\t   \t\t<fo:table-cell display-align='center' padding='0pt'>" + nl);
  sb.append("\t\t\t\t    \t<fo:block color='black' font-size='7pt' font-weight='normal' text-align='center'\t border='0.1pt solid black'>" + nl);
  sb.append("\t\t\t\t\t\t\t\t<xsl:choose>" + nl);
  sb.append("\t\t\t\t\t\t\t\t\t<xsl:when "+sTestTRUE+" \">" + nl);
  sb.append("\t\t\t\t\t\t\t\t\t\t<fo:inline font-family='ZapfDingbats'>&#x2714;</fo:inline>" + nl); // 2714 : coche
  sb.append("\t\t\t\t\t\t\t\t\t</xsl:when>" + nl);
  sb.append("\t\t\t\t\t\t\t\t\t<xsl:otherwise>" + nl);
  sb.append("\t\t\t\t\t\t\t\t\t\t<fo:inline font-family='ZapfDingbats'>&#160;</fo:inline>" + nl); // 160 = &#160; espace insecable
  sb.append("\t\t\t\t\t\t\t\t\t</xsl:otherwise>" + nl);
  sb.append("\t\t\t\t\t\t\t\t</xsl:choose>" + nl);
  sb.append("\t\t\t\t\t  \t</fo:block>" + nl);
  sb.append("\t\t\t\t \t\t\t</fo:table-cell>" + nl);
  sb.append("\t\t\t   \t\t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>" + nl);
  sb.append("\t\t\t \t\t\t</fo:table-row>" + nl);
  sb.append("\t\t   \t\t</fo:table-body>" + nl);
  sb.append("\t   \t\t</fo:table>" + nl);
  sb.append("\t   \t</fo:table-cell>" + nl);
  sb.append("\t   </fo:table-row>" + nl);
  sb.append("\t   </fo:table-body>" + nl);
  sb.append("\t   </fo:table>" + nl);
  sb.append("\t </xsl:when>" + nl);
  sb.append("\t <xsl:otherwise>" + nl);
  }

  sb.append("\t   <xsl:choose>" +nl);
  sb.append("\t   \t <xsl:when "+sTestTRUE+"\" >" + nl);
  // Under Wingdings 2, character 82 is drawn for true and 163 otherwise.
  sb.append("\t   \t\t  <fo:block font-family='Wingdings 2' color='black' font-weight='normal'>&#82;</fo:block>" + nl);
  sb.append("\t   \t </xsl:when>" + nl);
  sb.append("\t   \t <xsl:otherwise>" + nl);
  sb.append("\t   \t\t  <fo:block font-family='Wingdings 2' color='black' font-weight='normal'>&#163;</fo:block>" + nl);
  sb.append("\t   \t </xsl:otherwise>" + nl);
  sb.append("    </xsl:choose>" + nl);
  
  
  if (org.project.trunks.utilities.StringUtilities.getNString(this.model).equals("fop")) {
    sb.append("\t </xsl:otherwise>" + nl);
    sb.append("\t </xsl:choose>" + nl);
  }

  sb.append("</xsl:template>" + nl);

  return sb.toString();
}

}
