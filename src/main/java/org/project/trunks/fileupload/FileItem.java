package org.project.trunks.fileupload;

/**
 * <p> Un element (champ ou fichier) d'une requete multipart, tel que commons-fileupload le lit.
 * </p>
 */
public interface FileItem extends org.apache.commons.fileupload.FileItem
{
}
