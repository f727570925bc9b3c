package org.project.trunks.utilities;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Classe d'utilitaires pour la manipulation et la génération des fichiers HTML
 */
public class HtmlUtilities
{
  private static Log log = new Log();

  /** Table des associations clé-caractère */
  protected static Map refChar = new HashMap(1000);
  /**
   * Builds the entity-name-to-character table used by decoding. Keys are case-sensitive, so
   * "Agrave" and "agrave" give different characters. The initial capacity of 1000 leaves room well
   * beyond the roughly 250 entries.
   */
  static
  {
    refChar.put("nbsp", new Character('\u00A0'));
    refChar.put("iexcl", new Character('\u00A1'));
    refChar.put("cent", new Character('\u00A2'));
    refChar.put("pound", new Character('\u00A3'));
    refChar.put("curren", new Character('\u00A4'));
    refChar.put("yen", new Character('\u00A5'));
    refChar.put("brvbar", new Character('\u00A6'));
    refChar.put("sect", new Character('\u00A7'));
    refChar.put("uml", new Character('\u00A8'));
    refChar.put("copy", new Character('\u00A9'));
    refChar.put("ordf", new Character('\u00AA'));
    refChar.put("laquo", new Character('\u00AB'));
    refChar.put("not", new Character('\u00AC'));
    refChar.put("shy", new Character('\u00AD'));
    refChar.put("reg", new Character('\u00AE'));
    refChar.put("macr", new Character('\u00AF'));
    refChar.put("deg", new Character('\u00B0'));
    refChar.put("plusmn", new Character('\u00B1'));
    refChar.put("sup2", new Character('\u00B2'));
    refChar.put("sup3", new Character('\u00B3'));
    refChar.put("acute", new Character('\u00B4'));
    refChar.put("micro", new Character('\u00B5'));
    refChar.put("para", new Character('\u00B6'));
    refChar.put("middot", new Character('\u00B7'));
    refChar.put("cedil", new Character('\u00B8'));
    refChar.put("sup1", new Character('\u00B9'));
    refChar.put("ordm", new Character('\u00BA'));
    refChar.put("raquo", new Character('\u00BB'));
    refChar.put("frac14", new Character('\u00BC'));
    refChar.put("frac12", new Character('\u00BD'));
    refChar.put("frac34", new Character('\u00BE'));
    refChar.put("iquest", new Character('\u00BF'));
    refChar.put("Agrave", new Character('\u00C0'));
    refChar.put("Aacute", new Character('\u00C1'));
    refChar.put("Acirc", new Character('\u00C2'));
    refChar.put("Atilde", new Character('\u00C3'));

    refChar.put("Auml", new Character('\u00C4'));
    refChar.put("Aring", new Character('\u00C5'));
    refChar.put("AElig", new Character('\u00C6'));
    refChar.put("Ccedil", new Character('\u00C7'));
    refChar.put("Egrave", new Character('\u00C8'));
    refChar.put("Eacute", new Character('\u00C9'));
    refChar.put("Ecirc", new Character('\u00CA'));
    refChar.put("Euml", new Character('\u00CB'));
    refChar.put("Igrave", new Character('\u00CC'));
    refChar.put("Iacute", new Character('\u00CD'));
    refChar.put("Icirc", new Character('\u00CE'));
    refChar.put("Iuml", new Character('\u00CF'));
    refChar.put("ETH", new Character('\u00D0'));
    refChar.put("Ntilde", new Character('\u00D1'));
    refChar.put("Ograve", new Character('\u00D2'));
    refChar.put("Oacute", new Character('\u00D3'));
    refChar.put("Ocirc", new Character('\u00D4'));
    refChar.put("Otilde", new Character('\u00D5'));
    refChar.put("Ouml", new Character('\u00D6'));
    refChar.put("times", new Character('\u00D7'));
    refChar.put("Oslash", new Character('\u00D8'));
    refChar.put("Ugrave", new Character('\u00D9'));
    refChar.put("Uacute", new Character('\u00DA'));
    refChar.put("Ucirc", new Character('\u00DB'));
    refChar.put("Uuml", new Character('\u00DC'));
    refChar.put("Yacute", new Character('\u00DD'));
    refChar.put("THORN", new Character('\u00DE'));
    refChar.put("szlig", new Character('\u00DF'));
    refChar.put("agrave", new Character('\u00E0'));
    refChar.put("aacute", new Character('\u00E1'));
    refChar.put("acirc", new Character('\u00E2'));
    refChar.put("atilde", new Character('\u00E3'));
    refChar.put("auml", new Character('\u00E4'));
    refChar.put("aring", new Character('\u00E5'));
    refChar.put("aelig", new Character('\u00E6'));
    refChar.put("ccedil", new Character('\u00E7'));
    refChar.put("egrave", new Character('\u00E8'));
    refChar.put("eacute", new Character('\u00E9'));
    refChar.put("ecirc", new Character('\u00EA'));
    refChar.put("euml", new Character('\u00EB'));
    refChar.put("igrave", new Character('\u00EC'));
    refChar.put("iacute", new Character('\u00ED'));
    refChar.put("icirc", new Character('\u00EE'));
    refChar.put("iuml", new Character('\u00EF'));
    refChar.put("eth", new Character('\u00F0'));
    refChar.put("ntilde", new Character('\u00F1'));
    refChar.put("ograve", new Character('\u00F2'));
    refChar.put("oacute", new Character('\u00F3'));
    refChar.put("ocirc", new Character('\u00F4'));
    refChar.put("otilde", new Character('\u00F5'));
    refChar.put("ouml", new Character('\u00F6'));
    refChar.put("divide", new Character('\u00F7'));
    refChar.put("oslash", new Character('\u00F8'));
    refChar.put("ugrave", new Character('\u00F9'));
    refChar.put("uacute", new Character('\u00FA'));
    refChar.put("ucirc", new Character('\u00FB'));
    refChar.put("uuml", new Character('\u00FC'));
    refChar.put("yacute", new Character('\u00FD'));
    refChar.put("thorn", new Character('\u00FE'));
    refChar.put("yuml", new Character('\u00FF'));
    refChar.put("fnof", new Character('\u0192'));
    refChar.put("Alpha", new Character('\u0391'));
    refChar.put("Beta", new Character('\u0392'));
    refChar.put("Gamma", new Character('\u0393'));
    refChar.put("Delta", new Character('\u0394'));
    refChar.put("Epsilon", new Character('\u0395'));
    refChar.put("Zeta", new Character('\u0396'));
    refChar.put("Eta", new Character('\u0397'));
    refChar.put("Theta", new Character('\u0398'));
    refChar.put("Iota", new Character('\u0399'));
    refChar.put("Kappa", new Character('\u039A'));
    refChar.put("Lambda", new Character('\u039B'));
    refChar.put("Mu", new Character('\u039C'));
    refChar.put("Nu", new Character('\u039D'));
    refChar.put("Xi", new Character('\u039E'));
    refChar.put("Omicron", new Character('\u039F'));
    refChar.put("Pi", new Character('\u03A0'));
    refChar.put("Rho", new Character('\u03A1'));
    refChar.put("Sigma", new Character('\u03A3'));
    refChar.put("Tau", new Character('\u03A4'));
    refChar.put("Upsilon", new Character('\u03A5'));
    refChar.put("Phi", new Character('\u03A6'));
    refChar.put("Chi", new Character('\u03A7'));
    refChar.put("Psi", new Character('\u03A8'));
    refChar.put("Omega", new Character('\u03A9'));
    refChar.put("alpha", new Character('\u03B1'));
    refChar.put("beta", new Character('\u03B2'));
    refChar.put("gamma", new Character('\u03B3'));
    refChar.put("delta", new Character('\u03B4'));
    refChar.put("epsilon", new Character('\u03B5'));
    refChar.put("zeta", new Character('\u03B6'));
    refChar.put("eta", new Character('\u03B7'));
    refChar.put("theta", new Character('\u03B8'));
    refChar.put("iota", new Character('\u03B9'));
    refChar.put("kappa", new Character('\u03BA'));
    refChar.put("lambda", new Character('\u03BB'));
    refChar.put("mu", new Character('\u03BC'));
    refChar.put("nu", new Character('\u03BD'));
    refChar.put("xi", new Character('\u03BE'));
    refChar.put("omicron", new Character('\u03BF'));
    refChar.put("pi", new Character('\u03C0'));
    refChar.put("rho", new Character('\u03C1'));
    refChar.put("sigmaf", new Character('\u03C2'));
    refChar.put("sigma", new Character('\u03C3'));
    refChar.put("tau", new Character('\u03C4'));
    refChar.put("upsilon", new Character('\u03C5'));
    refChar.put("phi", new Character('\u03C6'));
    refChar.put("chi", new Character('\u03C7'));
    refChar.put("psi", new Character('\u03C8'));
    refChar.put("omega", new Character('\u03C9'));
    refChar.put("thetasym", new Character('\u03D1'));
    refChar.put("upsih", new Character('\u03D2'));
    refChar.put("piv", new Character('\u03D6'));
    refChar.put("bull", new Character('\u2022'));
    refChar.put("hellip", new Character('\u2026'));
    refChar.put("prime", new Character('\u2032'));
    refChar.put("Prime", new Character('\u2033'));
    refChar.put("oline", new Character('\u203E'));
    refChar.put("frasl", new Character('\u2044'));
    refChar.put("weierp", new Character('\u2118'));
    refChar.put("image", new Character('\u2111'));
    refChar.put("real", new Character('\u211C'));
    refChar.put("trade", new Character('\u2122'));
    refChar.put("alefsym", new Character('\u2135'));
    refChar.put("larr", new Character('\u2190'));
    refChar.put("uarr", new Character('\u2191'));
    refChar.put("rarr", new Character('\u2192'));
    refChar.put("darr", new Character('\u2193'));
    refChar.put("harr", new Character('\u2194'));
    refChar.put("crarr", new Character('\u21B5'));
    refChar.put("lArr", new Character('\u21D0'));
    refChar.put("uArr", new Character('\u21D1'));
    refChar.put("rArr", new Character('\u21D2'));
    refChar.put("dArr", new Character('\u21D3'));
    refChar.put("hArr", new Character('\u21D4'));
    refChar.put("forall", new Character('\u2200'));
    refChar.put("part", new Character('\u2202'));
    refChar.put("exist", new Character('\u2203'));
    refChar.put("empty", new Character('\u2205'));
    refChar.put("nabla", new Character('\u2207'));
    refChar.put("isin", new Character('\u2208'));
    refChar.put("notin", new Character('\u2209'));
    refChar.put("ni", new Character('\u220B'));
    refChar.put("prod", new Character('\u220F'));
    refChar.put("sum", new Character('\u2211'));
    refChar.put("minus", new Character('\u2212'));
    refChar.put("lowast", new Character('\u2217'));
    refChar.put("radic", new Character('\u221A'));
    refChar.put("prop", new Character('\u221D'));
    refChar.put("infin", new Character('\u221E'));
    refChar.put("ang", new Character('\u2220'));
    refChar.put("and", new Character('\u2227'));
    refChar.put("or", new Character('\u2228'));
    refChar.put("cap", new Character('\u2229'));
    refChar.put("cup", new Character('\u222A'));
    refChar.put("int", new Character('\u222B'));
    refChar.put("there4", new Character('\u2234'));
    refChar.put("sim", new Character('\u223C'));
    refChar.put("cong", new Character('\u2245'));
    refChar.put("asymp", new Character('\u2248'));
    refChar.put("ne", new Character('\u2260'));
    refChar.put("equiv", new Character('\u2261'));
    refChar.put("le", new Character('\u2264'));
    refChar.put("ge", new Character('\u2265'));
    refChar.put("sub", new Character('\u2282'));
    refChar.put("sup", new Character('\u2283'));
    refChar.put("nsub", new Character('\u2284'));
    refChar.put("sube", new Character('\u2286'));
    refChar.put("supe", new Character('\u2287'));
    refChar.put("oplus", new Character('\u2295'));
    refChar.put("otimes", new Character('\u2297'));
    refChar.put("perp", new Character('\u22A5'));
    refChar.put("sdot", new Character('\u22C5'));
    refChar.put("lceil", new Character('\u2308'));
    refChar.put("rceil", new Character('\u2309'));
    refChar.put("lfloor", new Character('\u230A'));
    refChar.put("rfloor", new Character('\u230B'));
    refChar.put("lang", new Character('\u2329'));
    refChar.put("rang", new Character('\u232A'));
    refChar.put("loz", new Character('\u25CA'));
    refChar.put("spades", new Character('\u2660'));
    refChar.put("clubs", new Character('\u2663'));
    refChar.put("hearts", new Character('\u2665'));
    refChar.put("diams", new Character('\u2666'));
    refChar.put("quot", new Character('\"'));
    refChar.put("amp", new Character('&'));
    refChar.put("lt", new Character('<'));
    refChar.put("gt", new Character('>'));
    refChar.put("OElig", new Character('\u0152'));
    refChar.put("oelig", new Character('\u0153'));
    refChar.put("Scaron", new Character('\u0160'));
    refChar.put("scaron", new Character('\u0161'));
    refChar.put("Yuml", new Character('\u0178'));
    refChar.put("circ", new Character('\u02C6'));
    refChar.put("tilde", new Character('\u02DC'));
    refChar.put("ensp", new Character('\u2002'));
    refChar.put("emsp", new Character('\u2003'));
    refChar.put("thinsp", new Character('\u2009'));
    refChar.put("zwnj", new Character('\u200C'));
    refChar.put("zwj", new Character('\u200D'));
    refChar.put("lrm", new Character('\u200E'));
    refChar.put("rlm", new Character('\u200F'));
    refChar.put("ndash", new Character('\u2013'));
    refChar.put("mdash", new Character('\u2014'));
    refChar.put("lsquo", new Character('\u2018'));
    refChar.put("rsquo", new Character('\u2019'));
    refChar.put("sbquo", new Character('\u201A'));
    refChar.put("ldquo", new Character('\u201C'));
    refChar.put("rdquo", new Character('\u201D'));
    refChar.put("bdquo", new Character('\u201E'));
    refChar.put("dagger", new Character('\u2020'));
    refChar.put("Dagger", new Character('\u2021'));
    refChar.put("permil", new Character('\u2030'));
    refChar.put("lsaquo", new Character('\u2039'));
    refChar.put("rsaquo", new Character('\u203A'));
    refChar.put("euro", new Character('\u20AC'));
  }

  /** Table des associations caractère-clé */
  protected static Map charRefTable;
  /**
   * Builds the reverse table from the one above, so this block must stay after it in the source.
   * Every character has a single name, so the reverse mapping is one-to-one. If two names ever
   * mapped to the same character, the name kept would depend on HashMap iteration order.
   */
  static
  {
    charRefTable = new HashMap(refChar.size());
    Iterator iterator = refChar.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      Character character = (Character)refChar.get(key);
      charRefTable.put(character, key);
    }
  }

  /**
   * Constructeur privé
   */
  private HtmlUtilities()
  {
  }

  /**
   * Génération d'un fichier HTML à partir d'un fichier XML et d'un fichier XSL
   *
   * @param xmlName Nom du fichier XML
   * @param xslName Nom du fichier XSL
   * @param htmlName Nom du fichier HTML
   * @throws Exception
   */
  public static void generateHtml(String xmlName, String xslName, String htmlName) throws Exception
  {
    log.debug("<<< HtmlUtilities.generateHtml - Begin >>>");

    FileOutputStream out = null;
    try
    {
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer(new StreamSource(xslName));

      out = new FileOutputStream(htmlName);
      transformer.transform(new StreamSource(xmlName),
          new StreamResult(out));
    }
    catch (Exception e)
    {
      log.debug("<<< HtmlUtilities.generateHtml - EXCEPTION : '" + e.getMessage() + "'");
      throw new Exception(" Exception - HtmlUtilities.generateHtml : " + e.getMessage());
    }
    finally
    {
      if (out != null)
        out.close();
    }

    log.debug("<<< HtmlUtilities.generateHtml - End >>>");
  }

  /**
   * Conversion d'une chaine en sa valeur caractère.
   * Exemple : "&#60;" = "<" et "&lt;" = "<"
   *
   * @param string La chaine de caractères à convertir
   * @return Le caractère correspondant
   */
  public static char convertToChar(String string)
  {
    // Zero means "not recognised", so "&#0;" cannot be told apart from a failure. The leading '&'
    // and trailing ';' are both optional: "lt", "&lt" and "lt;" all give '<'.
    char ret = 0;
    int length = string.length();
    int index;

    index = 0;
    if (index < length)
    {
      if ('&' == string.charAt(index))
      {
        string = string.substring(index + 1);
        length = length - index - 1;
      }

      // An input of just "&" or "&;" reaches here, or the next check, with nothing left and yields
      // 0.
      if (length > 0)
      {
        if (';' == string.charAt(length - 1))
        {
          length--;
          string = string.substring(0, length);
        }
        if (length > 0)
        {
          // Only decimal references are parsed. "&#x3C;" fails parseInt and yields 0.
          if ('#' == string.charAt(0))
          {
            try
            {
              int x = Integer.parseInt(string.substring(1));
              // The cast keeps only the low 16 bits, so "&#65601;" gives 65601 - 65536 = 65, which
              // is 'A'.
              ret = (char)x;
            }
            catch (NumberFormatException nfe)
            {
            }
          }
          else
          {
            Character item = (Character)refChar.get(string);
            if (item != null)
              ret = item.charValue();
          }
        }
      }
    }
    return ret;
  }

  /**
   * Décodage d'une chaine de caractères pour l'affichage Web
   *
   * @param string La chaine de caractères à décoder
   * @return La chaine décodée
   */
  public static String decode(String string)
  {
    char character;
    int index, i, semi, length;
    // Each '&' starts a reference candidate. Text between candidates is copied unchanged.
    String code, s = StringUtilities.getNString(string);
    StringBuffer ret = new StringBuffer(s.length());

    index = 0;
    length = s.length();

    while (index < length)
    {
      i = s.indexOf('&', index);
      if (-1 == i)
        break;
      ret.append(s.substring(index, i));
      index = i + 1;
      // An '&' that is the last character cannot start a reference and is kept literally.
      if (i < length - 1)
      {
        // The candidate runs from the '&' to the first ';' after it, or to the end of the string
        // if there is none. For example, "a&lt;b" gives i=1 and code "&lt;". Index becomes 2, then
        // 2 + 3 = 5, so scanning resumes at 'b'. "x&lt" also decodes, but "&lt b" does not,
        // because the whole remainder is tried as a name.
        semi = s.indexOf(';', i);
        if (-1 != semi)
          code = s.substring(i, semi + 1);
        else
          code = s.substring(i);
        character = convertToChar(code);
        // On failure only the '&' is emitted and scanning resumes just after it, so the rest of
        // the candidate is copied as plain text.
        if (character != 0)
          index += code.length() - 1;
        else
          character = '&';
      }
      else
        character = '&';
      ret.append(character);
    }
    // Copies whatever follows the last '&', or the whole string when there is none.
    if (index < length)
      ret.append(s.substring(index));

    return ret.toString();
  }

  /**
   * Conversion en chaine de caractères d'un caractère donné
   *
   * @param character Le caractère à convertir
   * @return L'équivalent chaine de caractères du caractèrè donné
   */
  public static String convertToString(Character character)
  {
    // Returns null when the character has no named entity. The encode method relies on this null
    // to fall back to printable or numeric output.
    String ret = (String)charRefTable.get(character);
    if (ret != null)
    {
      StringBuffer buffer = new StringBuffer(ret.length() + 2);
      buffer.append('&');
      buffer.append(ret);
      buffer.append(';');
      ret = buffer.toString();
    }
    return ret;
  }

  /**
   * Conversion en chaine de caractères d'un entier
   *
   * @param character L'entier à convertir
   * @return L'équivalent chaine de caractères de l'entier donné
   */
  public static String convertToString(int character)
  {
    // Decimal form only. For example, 10 gives "&#10;". The capacity is just a starting size and
    // the buffer grows if needed.
    StringBuffer ret = new StringBuffer(13);
    ret.append("&#");
    ret.append(character);
    ret.append(';');
    return ret.toString();
  }

  /**
   * Encodage d'une chaine de caractères.
   *
   * @param string la chaine de caractères à encoder
   * @return La chaine encodée
   */
  public static String encode(String string)
  {
    char character;
    String code, s = StringUtilities.getNString(string);

    // Encoding tries three forms in order: a named entity first (so &, <, > and " become &amp;,
    // &lt;, &gt;, &quot;), then printable ASCII 0x20 to 0x7E as is, then a numeric reference. The
    // apostrophe is printable and stays unescaped.
    StringBuffer ret = new StringBuffer(s.length() * 6);

    int length = s.length();
    for (int i = 0; i < length; i++)
    {
      character = s.charAt(i);
      Character c = new Character(character);
      code = convertToString(c);
      if (code != null)
        ret.append(code);
      else
      {
        if (character > 0x1F && character < 0x7F)
          ret.append(c);
        else
        {
          // Characters are handled one UTF-16 unit at a time, so each half of a surrogate pair
          // gets its own numeric reference.
          code = convertToString(character);
          ret.append(code);
        }
      }
    }
    return ret.toString();
  }

  /**
   * Convertit une couleur donnée sur trois nombres en chaine hexadécimale
   *
   * @param s Chaine des trois couleurs
   * @return La chaine hexadécimale associée
   */
  public static String RGBtoHex(String s)
  {
    // The input must be like "255,128,0", which gives "#FF8000". Fewer than three parts throws
    // ArrayIndexOutOfBoundsException. Spaces such as " 128" make parseInt throw.
    String[] parts = s.split(",");

    return RGBtoHex(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
  }

  /**
   * Convertit une couleur donnée sur trois nombres en chaine hexadécimale
   *
   * @param R Nombre associé à la couleur rouge
   * @param G Nombre associé à la couleur Vert
   * @param B Nombre associé à la couleur bleue
   * @return La chaine hexadécimale associée
   */
  public static String RGBtoHex(int R, int G, int B)
  {
    return "#" + toHex(R) + toHex(G) + toHex(B);
  }

  /**
   * Convertit un nombre en chaine hexadécimale
   *
   * @param N Le nombre à convertit
   * @return La chaine hexadécimale associée
   */
  public static String toHex(int N)
  {
    // Out-of-range values are clamped, so 300 gives "FF" and -5 gives "00". For example, 171 gives
    // (171 - 11) / 16 = 10 -> 'A' and 11 -> 'B', so "AB".
    if (N < 0) N = 0;
    if (N > 255) N = 255;
    String hexString = "0123456789ABCDEF";
    return "" + hexString.charAt((N - N % 16) / 16) + "" + hexString.charAt(N % 16) + "";
  }

  /**
   * Convertit une chaine hexadécimale en chaîne de couleurs
   *
   * @param h Chaine hexadécimale à convertir
   * @return La chaîne des couleurs associée
   */
  public static String HexToRGB(String h)
  {
    // Round trip of RGBtoHex: "#FF8000" gives "255,128,0".
    return HexToR(h) + "," + HexToG(h) + "," + HexToB(h);
  }

  /**
   * Renvoie la valeur couleur Rouge associé à la chaine hexadécimale donnée
   *
   * @param h La chaine hexadécimale à convertir
   * @return La couleur Rouge associée à la chaine hexadécimale
   */
  public static int HexToR(String h)
  {
    return Integer.parseInt((cutHex(h)).substring(0, 2), 16);
  }

  /**
   * Renvoie la valeur couleur Vert associé à la chaine hexadécimale donnée
   *
   * @param h La chaine hexadécimale à convertir
   * @return La couleur Vert associée à la chaine hexadécimale
   */
  public static int HexToG(String h)
  {
    return Integer.parseInt((cutHex(h)).substring(2, 4), 16);
  }

  /**
   * Renvoie la valeur couleur Bleue associé à la chaine hexadécimale donnée
   *
   * @param h La chaine hexadécimale à convertir
   * @return La couleur Bleue associée à la chaine hexadécimale
   */
  public static int HexToB(String h)
  {
    return Integer.parseInt((cutHex(h)).substring(4, 6), 16);
  }

  /**
   * Supprime les caractères inutiles de la chaine hexadécimale
   *
   * @param h La chaine hexadécimale à convertir
   * @return La chaine hexadécimale sans les caractères inutiles
   */
  public static String cutHex(String h)
  {
    // With a leading '#', exactly the next six characters are kept, so a shorter string throws.
    // Without '#', the string is returned unchanged and callers read its first six characters. An
    // empty string throws at charAt(0).
    return (h.charAt(0) == '#') ? h.substring(1, 7) : h;
  }
}
