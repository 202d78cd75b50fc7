package com.ibm.ccd.docstore.interfaces;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;

import common.enum_.gen.DocAttrsEnum;
import common.error.AustinException;

/**
 * A document of the document store: its path (folders split on "/"), its content as bytes, its
 * attributes (named by DocAttrsEnum) and the access control group whose roles may read it.
 */
public interface IDoc
{
    /** The full path, e.g. "/scripts/trigo_app/Stock". */
    String getPath();

    /** The access control group (object group) whose roles' rights apply to the document. */
    int getObjectGroupId();

    void setObjectGroupId(int objectGroupId) throws AustinException;

    /** All attributes, name to value, with the time of the last change. */
    HashMap getAttributes() throws AustinException;

    /** The value of an attribute by its name; null when the document has none. */
    String getAttribute(String name);

    String getAttribute(DocAttrsEnum attr);

    /** Sets an attribute; a null value removes it. */
    void setAttribute(String name, String value) throws AustinException;

    Date getLastModifiedTimeStamp();

    /** The content read as text in the document's charset. */
    String getContent() throws AustinException;

    void getContent(OutputStream out) throws AustinException;

    void getContent(Writer out) throws AustinException;

    Reader getContentReader() throws AustinException;

    void setContent(String content) throws AustinException;

    void setContent(InputStream in) throws AustinException;
}
