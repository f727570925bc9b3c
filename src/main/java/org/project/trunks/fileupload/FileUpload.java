package org.project.trunks.fileupload;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * <p> Reconnaissance des requetes multipart (envoi de fichiers).
 * </p>
 */
public class FileUpload
{
  /**
   * Delegates to commons-fileupload, which accepts only a POST whose content type is multipart.
   */
  public static boolean isMultipartContent(HttpServletRequest request)
  {
    return ServletFileUpload.isMultipartContent(request);
  }
}
