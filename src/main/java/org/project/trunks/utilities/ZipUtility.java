package org.project.trunks.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder into a stream and unzips an archive into a folder.
 */
public class ZipUtility
{
  /**
   * Unzips the archive into destDir, creating it. Existing files are replaced only when overwrite
   * is true. An entry that would land outside destDir is refused.
   */
  public void unzipDirectory(String zipFilename, String destDir, boolean overwrite) throws Exception
  {
    // The folder is made canonical so that the prefix check below compares resolved paths, with
    // ".." and links already followed.
    File dest = new File(destDir).getCanonicalFile();
    dest.mkdirs();
    ZipFile zip = new ZipFile(zipFilename);
    try
    {
      Enumeration entries = zip.entries();
      while (entries.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        File target = new File(dest, entry.getName()).getCanonicalFile();
        // Path.startsWith compares whole name elements, so "/dest2/x" does not count as inside
        // "/dest". An entry such as "../x" is refused, but entries written before it stay.
        if (!target.toPath().startsWith(dest.toPath()))
          throw new Exception("ZipUtility.unzipDirectory - entry outside the folder : " + entry.getName());
        if (entry.isDirectory())
        {
          target.mkdirs();
          continue;
        }
        // Existing files are skipped when overwrite is false; folders are always created.
        if (target.exists() && !overwrite)
          continue;
        // An archive need not hold folder entries, so each file's parent folder is created here.
        target.getParentFile().mkdirs();
        InputStream in = zip.getInputStream(entry);
        OutputStream out = new FileOutputStream(target);
        try
        {
          FileUtilities.autoPipeStream(in, out);
        }
        finally
        {
          out.close();
          in.close();
        }
      }
    }
    finally
    {
      zip.close();
    }
  }

  /**
   * Writes every file under dir into zos, names relative to dir, then finishes the stream (the
   * caller closes it). Each entry is STORED, with its size and CRC set before it is written.
   */
  public void zipDirectory(String dir, ZipOutputStream zos) throws Exception
  {
    File root = new File(dir);
    // The empty prefix puts top-level files at the archive root: dir/a/b.txt is stored as
    // "a/b.txt". Empty folders add no entry.
    addFolder(root, "", zos);
    // finish() writes the central directory but leaves zos open.
    zos.finish();
  }

  private void addFolder(File folder, String prefix, ZipOutputStream zos) throws Exception
  {
    // An unreadable folder (null) is skipped.
    File[] files = folder.listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++)
    {
      String name = prefix + files[i].getName();
      if (files[i].isDirectory())
      {
        addFolder(files[i], name + "/", zos);
        continue;
      }
      // STORED needs the size, compressed size and CRC before putNextEntry, so each file is read
      // whole into memory first.
      byte[] data = Files.readAllBytes(files[i].toPath());
      CRC32 crc = new CRC32();
      crc.update(data);
      ZipEntry entry = new ZipEntry(name);
      entry.setMethod(ZipEntry.STORED);
      entry.setSize(data.length);
      entry.setCompressedSize(data.length);
      entry.setCrc(crc.getValue());
      entry.setTime(files[i].lastModified());
      zos.putNextEntry(entry);
      zos.write(data);
      zos.closeEntry();
    }
  }
}
