/*
 * Checks that several RequestManager instances can wrap one multipart request. The first manager
 * parses the body. The body stream can be read only once, so later managers must reuse the parts
 * that the first one parsed instead of reading the stream again.
 */
package org.project.trunks.fileupload;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.WebTestSupport;

public class DiskFileUploadTest {

  @Test
  public void everyRequestManagerOfAMultipartRequestSeesItsParts() throws Exception {
    WebTestSupport web = new WebTestSupport();
    web.contentType = "multipart/form-data; boundary=XyZ";
    // The file part sends a Windows-style path as its filename and five bytes of content, the word
    // hello, which the size assertion below checks.
    web.body = ("--XyZ\r\nContent-Disposition: form-data; name=\"ACTION\"\r\n\r\nSAVE\r\n"
        + "--XyZ\r\nContent-Disposition: form-data; name=\"ITEMS.DOC\"; filename=\"C:\\docs\\a.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n").getBytes("UTF-8");

    RequestManager first = new RequestManager(web.request);
    assertEquals("SAVE", first.getParameter("ACTION"));
    FileItem item = first.getFileItem("ITEMS.DOC");
    assertEquals(5, item.getSize());

    // the body is read once: a second parse finds nothing and the parts of the first are reused
    assertEquals(0, new DiskFileUpload().parseRequest(web.request).size());
    RequestManager second = new RequestManager(web.request);
    assertEquals("SAVE", second.getParameter("ACTION"));
    File out = File.createTempFile("upload", ".txt");
    // Writing the second manager's file item to disk proves that it still holds the uploaded
    // bytes, not just the field name.
    second.getFileItem("ITEMS.DOC").write(out);
    assertEquals("hello", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    out.delete();
  }
}
