package org.project.trunks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLValidatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File xml(String body) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("<?xml version=\"1.0\"?><!DOCTYPE a [<!ELEMENT a (b)><!ELEMENT b EMPTY>]>" + body).getBytes("UTF-8"));
        return f;
    }

    @Test
    public void invalidDocumentIsRejected() throws Exception {
        assertEquals("a", XMLValidator.validationXMLwithDTD(xml("<a><b/></a>")).getDocumentElement().getTagName());
        try {
            XMLValidator.validationXMLwithDTD(xml("<a><c/></a>"));
            fail("a document that breaks its DTD passed as valid");
        } catch (Exception expected) {
        }
    }
}
