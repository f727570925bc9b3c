package org.project.trunks.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre de fichiers
 */
public class KeyFileFilter implements FilenameFilter
{
  String key;
  String endKey;

  /**
   * Constructeur type
   *
   * @param key Première partie du nom du fichier recherché
   */
  public KeyFileFilter(String key)
  {
    this.key = StringUtilities.getNString(key);
    this.endKey = "";
  }

  /**
   * Constructeur type
   *
   * @param key Première partie du nom du fichier recherché
   * @param endKey Seconde partie du nom du fichier recherché
   */
  public KeyFileFilter(String key, String endKey)
  {
    this.key = StringUtilities.getNString(key);
    this.endKey = StringUtilities.getNString(endKey);
  }

  /**
   * Recherche les fichiers correspondant evec les critères donnés
   *
   * @param dir Répertoire de recherche
   * @return La liste des fichiers correspondants
   */
  public String[] process(String dir)
  {
    // File.list returns null when dir is not a directory or cannot be read, so callers must handle
    // null.
    File file = new File(dir);
    return file.list(this);
  }

  /**
   * Redéfinition de la méthode FilenameFilter.accept()
   */
  @Override
  public boolean accept(File dir, String s)
  {
    new StringBuffer().append(dir.getAbsolutePath()).append(File.separator).append(s).toString();

    // An empty key or endKey matches any name. When both are set, the name must satisfy both.
    // Matching is case-sensitive.
    return ((key.equals("") || (!key.equals("") && s.startsWith(key))) &&
        (endKey.equals("") || (!endKey.equals("") && s.endsWith(endKey))));
  }

}
