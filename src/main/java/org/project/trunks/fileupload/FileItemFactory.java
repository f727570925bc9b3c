package org.project.trunks.fileupload;

/**
 * <p> Classe d'interface vers la classe FileItem, renvoyant les flux de type FileItem.
 * </p>
 */

public interface FileItemFactory {

  /**
   * Creates one item per part of an upload; isFormField separates ordinary form fields from file
   * parts.
   */
  FileItem createItem(String fieldName, String contentType,
                      boolean isFormField, String fileName);

}
