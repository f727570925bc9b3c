package org.project.trunks.fileupload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * <p> Lecture d'une requete multipart : les parts sont confiees a commons-fileupload, les petites
 * restent en memoire, les grandes vont dans un fichier temporaire.
 * </p>
 */
public class DiskFileUpload extends FileUpload
{
  /** Request attribute set once the body has been read. */
  private static final String PARSED = DiskFileUpload.class.getName() + ".PARSED";

  /**
   * Returns the items of the request (each a {@link FileItem}). The body can only be read once:
   * a second call for the same request returns an empty list.
   */
  public List parseRequest(HttpServletRequest request) throws FileUploadException
  {
    // A request body can be read only once, so a repeat call gives an empty list instead of
    // failing.
    if (request.getAttribute(PARSED) != null)
    {
      return new ArrayList();
    }
    // The mark is set before parsing, so even a failed parse counts as read.
    request.setAttribute(PARSED, Boolean.TRUE);
    try
    {
      // A new factory each call uses DiskFileItemFactory's default size threshold and repository.
      return new ServletFileUpload(new Factory()).parseRequest(request);
    }
    catch (org.apache.commons.fileupload.FileUploadException e)
    {
      // Only the library exception's message is carried into the package's own exception.
      throw new FileUploadException(e.getMessage());
    }
  }

  /** Builds the package's items over commons-fileupload's disk items. */
  static class Factory extends DiskFileItemFactory implements FileItemFactory
  {
    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName)
    {
      // The factory's threshold and repository are passed on, so items spill to disk as library
      // items do.
      return new Item(fieldName, contentType, isFormField, fileName, getSizeThreshold(), getRepository());
    }
  }

  static class Item extends DiskFileItem implements FileItem
  {
    Item(String fieldName, String contentType, boolean isFormField, String fileName, int sizeThreshold, File repository)
    {
      super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
    }
  }
}
