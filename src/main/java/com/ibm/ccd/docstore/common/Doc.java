/*
 * Wraps one document row and its attribute rows, copied into fields when DocStoreMgr builds it,
 * and answers every read from those fields. Each change first goes to the database through the
 * table helpers, keyed by the manager's company id and the path. The in-memory field is updated
 * only once that write has returned without an SQLException, so a failed change leaves the object
 * as it was. Content reads and writes are noted in the audit log through the manager. Text is
 * converted with the document's charset attribute.
 */
package com.ibm.ccd.docstore.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.DocAuditTypeEnum;
import common.error.AustinException;
import common.gendb.GenDocDatDocAttribute;
import common.gendb.GenDocDatDocAttributeTable;
import common.gendb.GenDocDflDocstoreFile;
import common.gendb.GenDocDflDocstoreFileTable;
import common.util.Const;
import common.util.StringUtils;

/**
 * A document of the document store as read from the database: its content is held in memory, so
 * it can be read on another thread; changes are written at once through the context's connection.
 */
public class Doc implements IDoc
{
    private final AustinContext ctx;
    private final DocStoreMgr mgr;
    private final String path;
    private Integer obgId;
    private Date lastModified;
    private byte[] content;
    private final HashMap<String, String> attributes = new HashMap<String, String>();
    /** The thread that read the document; another thread (e.g. one streaming the content) releases its own connection. */
    private final Thread owner = Thread.currentThread();

    Doc(AustinContext ctx, DocStoreMgr mgr, GenDocDflDocstoreFile row, GenDocDatDocAttribute[] attrs)
    {
        this.ctx = ctx;
        this.mgr = mgr;
        this.path = row.getPath();
        this.obgId = row.getObgId();
        this.lastModified = row.getLastModified();
        // A null content column becomes an empty array, so the text and stream reads never decode
        // or write null.
        this.content = (row.getContent() == null) ? new byte[0] : row.getContent();
        // attrs must not be null; if two rows share a name, the later one wins in the map.
        for (GenDocDatDocAttribute attr : attrs)
        {
            attributes.put(attr.getName(), attr.getValue());
        }
    }

    public String getPath()
    {
        return path;
    }

    public int getObjectGroupId()
    {
        // A null group is resolved on each call from the current security context's default, not
        // fixed when the document was read.
        return (obgId == null) ? ctx.getSecurityContext().getDefaultObjectGroupId() : obgId.intValue();
    }

    public void setObjectGroupId(int objectGroupId) throws AustinException
    {
        try
        {
            GenDocDflDocstoreFileTable.updateObgId(ctx, mgr.companyId(), path, objectGroupId);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot change the access of " + path, e);
        }
        // Reached only when the update did not throw, so the field and the row agree.
        obgId = Integer.valueOf(objectGroupId);
    }

    public HashMap getAttributes()
    {
        // A copy, so callers' changes do not reach the attributes. The timestamp is added only to
        // the copy, as Date.toString text, and replaces any stored attribute of that name.
        HashMap all = new HashMap(attributes);
        if (lastModified != null)
        {
            all.put(DocAttrsEnum.LAST_MODIFIED_TIMESTAMP_ENUM.db, lastModified.toString());
        }
        return all;
    }

    public String getAttribute(String name)
    {
        return attributes.get(name);
    }

    public String getAttribute(DocAttrsEnum attr)
    {
        return getAttribute(attr.db);
    }

    public void setAttribute(String name, String value) throws AustinException
    {
        try
        {
            // Deleting first means a set leaves one row of the name, however many there were. A
            // null value stops after the delete, which removes the attribute.
            GenDocDatDocAttributeTable.delByName(ctx, mgr.companyId(), path, name);
            if (value != null)
            {
                GenDocDatDocAttributeTable.insert(ctx, new GenDocDatDocAttribute(mgr.companyId(), path, name, value));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot set the attribute " + name + " of " + path, e);
        }
        // The map mirrors the database only after both statements succeeded.
        if (value == null)
        {
            attributes.remove(name);
        }
        else
        {
            attributes.put(name, value);
        }
    }

    public Date getLastModifiedTimeStamp()
    {
        return lastModified;
    }

    private String charset()
    {
        // StringUtils.checkString picks between the stored charset attribute and
        // Const.CHARSET_VALUE.
        return StringUtils.checkString(getAttribute(DocAttrsEnum.CHARSET_ENUM), Const.CHARSET_VALUE);
    }

    public String getContent() throws AustinException
    {
        mgr.audit(path, DocAuditTypeEnum.READ_ENUM);
        try
        {
            // Decoded anew on each call, so a later change of the charset attribute affects the
            // next read.
            return new String(content, charset());
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AustinException("Unknown charset of " + path, e);
        }
    }

    public void getContent(OutputStream out) throws AustinException
    {
        mgr.audit(path, DocAuditTypeEnum.READ_ENUM);
        // The content is already in memory, so this thread's connection can be cleaned up before
        // the possibly slow write.
        if (Thread.currentThread() != owner)
        {
            // the context's connection of this thread is not the page's, so nothing else ends it
            ctx.getDBContext().cleanUp();
        }
        try
        {
            write(out);
            // The stream is closed here; for a pipe this is what lets the reading end see end of
            // stream.
            out.close();
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot write the content of " + path, e);
        }
    }

    /**
     * Writes the content. A pipe whose reading end is attached only after the writing thread
     * started (as the document view does) is waited for, up to ten seconds.
     */
    private void write(OutputStream out) throws IOException
    {
        for (int tries = 0; ; tries++)
        {
            try
            {
                out.write(content);
                return;
            }
            catch (IOException e)
            {
                // Only the "Pipe not connected" failure of a PipedOutputStream is retried; any
                // other IOException is rethrown at once. tries runs 0 to 1000, so there are at
                // most 1001 writes and 1000 sleeps of 10 ms.
                if (!(out instanceof PipedOutputStream) || !"Pipe not connected".equals(e.getMessage()) || tries >= 1000)
                {
                    throw e;
                }
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait as an IOException, which getContent reports as an
                // AustinException.
                throw new IOException(e);
            }
        }
    }

    public void getContent(Writer out) throws AustinException
    {
        try
        {
            // Goes through getContent(), so this is audited as a read. The writer is flushed, not
            // closed, unlike the OutputStream form.
            out.write(getContent());
            out.flush();
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot write the content of " + path, e);
        }
    }

    public Reader getContentReader() throws AustinException
    {
        // The whole text is decoded up front; the reader does not touch the database.
        return new StringReader(getContent());
    }

    public void setContent(String text) throws AustinException
    {
        try
        {
            // text must not be null; it is encoded with the current charset attribute.
            store(text.getBytes(charset()));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AustinException("Unknown charset of " + path, e);
        }
    }

    public void setContent(InputStream in) throws AustinException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads to end of stream into memory; the input stream is left open for the caller.
            in.transferTo(bytes);
            store(bytes.toByteArray());
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot read the content for " + path, e);
        }
    }

    private void store(byte[] bytes) throws AustinException
    {
        // One Date serves both the row and the field, so getLastModifiedTimeStamp matches the
        // stored value.
        Date now = new Date();
        try
        {
            GenDocDflDocstoreFileTable.updateContent(ctx, mgr.companyId(), path, bytes, now);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot write the content of " + path, e);
        }
        // Fields change and the write is audited only after the update succeeded.
        content = bytes;
        lastModified = now;
        mgr.audit(path, DocAuditTypeEnum.WRITE_ENUM);
    }

    /** The content as stored. */
    byte[] getBytes()
    {
        // Returns the array itself, not a copy; callers must not change it.
        return content;
    }
}
