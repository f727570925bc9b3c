package org.project.trunks.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;

/**
 * File helpers: reading files for the XML parsers, streaming files to the response, copying.
 */
public class FileUtilities
{
  /**
   * The whole file is read into memory (callers never close the source); the system id lets the
   * parser apply the encoding that the document declares.
   */
  public static InputSource getInputSourceForFile(File file) throws Exception
  {
    InputSource is = new InputSource(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
    // A file URI as system id also lets relative references in the document resolve against the
    // file's folder.
    is.setSystemId(file.toURI().toString());
    return is;
  }

  /**
   * File content read in StringUtilities.XML_DEFAULT_ENCODING.
   */
  public static String getStringContentFile(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), StringUtilities.XML_DEFAULT_ENCODING);
  }

  /**
   * Name without accents, every character other than a letter, a digit, '.', '-' or '_' replaced
   * by '_'.
   */
  public static String getValidFileName(String name)
  {
    // Example: "my report(1).xls" becomes "my_report_1_.xls".
    return StringUtilities.replaceAccent(StringUtilities.getNString(name)).replaceAll("[^A-Za-z0-9._-]", "_");
  }

  /**
   * Extension without the dot, "" when there is none.
   */
  public static String getFileExtension(String filename)
  {
    String name = StringUtilities.getNString(filename);
    int pos = name.lastIndexOf('.');
    // A dot before the last '/' or '\' belongs to a folder name. "a.b/c" gives "", "c.tar.gz"
    // gives "gz", and "name." gives "".
    return (pos == -1 || pos < Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))) ? "" : name.substring(pos + 1);
  }

  /**
   * Streams the file to the response, whose headers the caller has set.
   */
  public static void displayFile(HttpServletResponse response, String filename) throws IOException
  {
    // Headers must be set before this, because they cannot change once bytes are written. The
    // response stream is flushed but not closed here.
    InputStream in = new FileInputStream(filename);
    try
    {
      OutputStream out = response.getOutputStream();
      autoPipeStream(in, out);
      out.flush();
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Streams the file to the response as an Excel attachment.
   */
  public static void displayEXCEL(HttpServletResponse response, String filename) throws IOException
  {
    response.setHeader("Cache-Control", "public");
    response.setContentType("application/vnd.ms-excel");
    // getValidFileName leaves only letters, digits, '.', '-' and '_', so the unquoted filename
    // value holds no spaces, quotes or ';'.
    response.setHeader("Content-disposition", "attachment; filename=" + getValidFileName(new File(filename).getName()));
    displayFile(response, filename);
  }

  /**
   * Deletes the folder and all it holds.
   */
  public static void deleteDirectory(File dir)
  {
    // listFiles returns null for a plain file or an unreadable folder; the folder delete is still
    // tried. The results of delete() are not checked, so a folder that still holds something
    // stays.
    File[] files = dir.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
          deleteDirectory(files[i]);
        else
          files[i].delete();
      }
    }
    dir.delete();
  }

  public static byte[] getInputStreamToByteArray(InputStream in) throws Exception
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      autoPipeStream(in, out);
      return out.toByteArray();
    }
    finally
    {
      // The input is closed even when the read fails.
      in.close();
    }
  }

  /**
   * Copies the input into the output; neither is closed.
   */
  public static void autoPipeStream(InputStream in, OutputStream out) throws IOException
  {
    byte[] buffer = new byte[8192];
    int n;
    // Reading stops only at end of stream (-1); a read of 0 bytes just loops again.
    while ((n = in.read(buffer)) != -1)
      out.write(buffer, 0, n);
  }

  /**
   * Writes the input into the named file, then closes both.
   */
  public static void copyFile(InputStream in, String destination) throws IOException
  {
    OutputStream out = new FileOutputStream(destination);
    try
    {
      autoPipeStream(in, out);
    }
    finally
    {
      // The output is closed before the input, even when the copy throws.
      out.close();
      in.close();
    }
  }
}
