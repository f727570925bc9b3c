/*
 * Round-trips a folder holding a text file and a binary file in a subfolder through ZipUtility's
 * zip and unzip, checking that every byte survives.
 */
package org.project.trunks.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderRoundTripsThroughAStoredZip() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "sub").mkdir();
        // Includes 0 and 255, so any text conversion of the content would change the bytes.
        byte[] bin = { 0, 1, 2, (byte) 255 };
        Files.write(new File(src, "a.txt").toPath(), "hello".getBytes("UTF-8"));
        Files.write(new File(src, "sub/b.bin").toPath(), bin);

        // as the administration servlet zips the webapp
        File zip = new File(tmp.getRoot(), "w.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        // STORED entries need their size and CRC set before their data is written, or
        // ZipOutputStream throws, so zipDirectory must set these or give each entry another
        // method.
        zos.setMethod(ZipOutputStream.STORED);
        new ZipUtility().zipDirectory(src.getPath(), zos);
        // Closing writes the central directory, without which the archive cannot be read back.
        zos.close();

        File dest = new File(tmp.getRoot(), "dest");
        // dest does not exist yet, so the unzip must create it and its sub folder for the reads
        // below.
        new ZipUtility().unzipDirectory(zip.getPath(), dest.getPath(), false);
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), "UTF-8"));
        assertArrayEquals(bin, Files.readAllBytes(new File(dest, "sub/b.bin").toPath()));
    }
}
