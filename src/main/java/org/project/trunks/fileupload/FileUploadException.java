package org.project.trunks.fileupload;

/**
 * <p> Exception levée lors du traitement d'un envoi de fichier.
 * </p>
 */

public class FileUploadException extends Exception
{
  /**
   * Exception raised when processing a file upload fails.
   */
  public FileUploadException()
  {
    super();
  }

  public FileUploadException(String msg)
  {
    super(msg);
  }
}
