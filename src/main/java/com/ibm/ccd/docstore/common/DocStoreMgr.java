/*
 * Maps document-store paths to database rows of the context's company; every lookup and change
 * goes through the static table helpers keyed by ctx.getCompanyId(). Paths are given a leading
 * "/". Folder queries take a path with a trailing "/" as a prefix, then split the matches on the
 * next "/" after it to tell documents directly in the folder from deeper ones. Each Doc keeps a
 * reference back to the manager for the company id and for audit. A failed audit insert is logged,
 * not raised.
 */
package com.ibm.ccd.docstore.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.docstore.interfaces.IDocStoreMgr;

import common.context.AustinContext;
import common.enum_.gen.DocAuditTypeEnum;
import common.error.AustinException;
import common.gendb.GenDocDadDocstoreAudit;
import common.gendb.GenDocDadDocstoreAuditTable;
import common.gendb.GenDocDatDocAttributeTable;
import common.gendb.GenDocDflDocstoreFile;
import common.gendb.GenDocDflDocstoreFileTable;

/**
 * The document store of the context's company, kept in the database (tdoc_dfl_docstore_file with
 * the attributes in tdoc_dat_doc_attribute and the audit log in tdoc_dad_docstore_audit). Folders
 * are not stored: they are the parts of the documents' paths split on "/".
 */
public class DocStoreMgr implements IDocStoreMgr
{
    private final AustinContext ctx;

    public DocStoreMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    int companyId()
    {
        return ctx.getCompanyId();
    }

    /** The path with a leading "/". */
    private static String normalize(String path)
    {
        // path must not be null. "a" becomes "/a" and "/a" stays; other slashes are left as given.
        return path.startsWith("/") ? path : "/" + path;
    }

    /** The folder's path with a leading and a trailing "/". */
    private static String folder(String dir)
    {
        // A null dir means the root: null gives "/", "a" gives "/a/", "/a/" stays "/a/".
        String d = normalize(dir == null ? "" : dir);
        return d.endsWith("/") ? d : d + "/";
    }

    public IDoc get(String path) throws AustinException
    {
        return get(path, true);
    }

    public IDoc get(String path, boolean mustExist) throws AustinException
    {
        // A null path throws only when mustExist is set.
        if (path == null)
        {
            if (mustExist)
            {
                throw new AustinException("No document path given");
            }
            return null;
        }
        String p = normalize(path);
        try
        {
            GenDocDflDocstoreFile row = GenDocDflDocstoreFileTable.getByPath(ctx, companyId(), p);
            if (row == null)
            {
                if (mustExist)
                {
                    throw new AustinException("No document " + p);
                }
                return null;
            }
            // The attribute rows come from a second query made after the file row was found.
            return new Doc(ctx, this, row, GenDocDatDocAttributeTable.getByPath(ctx, companyId(), p));
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the document " + p, e);
        }
    }

    public IDoc create(String path, boolean overwrite) throws AustinException
    {
        String p = normalize(path);
        // A trailing "/" marks a folder, which cannot be a document.
        if (p.endsWith("/"))
        {
            throw new AustinException("A document path cannot end with /: " + p);
        }
        // mustExist is false, so a missing document yields null here instead of an exception.
        IDoc doc = get(p, false);
        if (doc == null)
        {
            try
            {
                GenDocDflDocstoreFileTable.insert(ctx, new GenDocDflDocstoreFile(companyId(), p, null, new Date(), new byte[0]));
            }
            catch (SQLException e)
            {
                throw new AustinException("Cannot create the document " + p, e);
            }
            audit(p, DocAuditTypeEnum.CREATE_ENUM);
            // Read back after the insert so the Doc reflects the stored row: a null group (the
            // default group) and empty content.
            doc = get(p, true);
        }
        else if (overwrite)
        {
            // Empties an existing document through setContent(""), which updates its timestamp and
            // audits a write; its attributes and group are kept.
            doc.setContent("");
        }
        return doc;
    }

    public void delete(String path, boolean recursive) throws AustinException
    {
        String p = normalize(path);
        List<String> paths = new ArrayList<String>();
        // For a folder path without recursive, the list stays empty and nothing is deleted, with
        // no error.
        if (p.endsWith("/"))
        {
            if (recursive)
            {
                for (String sub : getSubTree(p))
                {
                    paths.add(sub);
                }
            }
        }
        else
        {
            paths.add(p);
        }
        try
        {
            for (String doc : paths)
            {
                // Attributes are deleted and the delete audited only when a file row went, so an
                // unknown path does nothing.
                if (GenDocDflDocstoreFileTable.delByPath(ctx, companyId(), doc) > 0)
                {
                    GenDocDatDocAttributeTable.delByPath(ctx, companyId(), doc);
                    audit(doc, DocAuditTypeEnum.DELETE_ENUM);
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot delete " + p, e);
        }
    }

    private GenDocDflDocstoreFile[] below(String dir) throws AustinException
    {
        try
        {
            return GenDocDflDocstoreFileTable.getByPathPrefix(ctx, companyId(), dir);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the folder " + dir, e);
        }
    }

    public String[] getDirsInDir(String dir) throws AustinException
    {
        String d = folder(dir);
        TreeSet<String> dirs = new TreeSet<String>();
        for (GenDocDflDocstoreFile row : below(d))
        {
            // Example with d = "/a/" (length 3): "/a/b/c" has its next "/" at index 4, so "/a/b/"
            // is added, while "/a/x" gives -1 and is skipped. The TreeSet keeps each folder once,
            // sorted.
            int slash = row.getPath().indexOf('/', d.length());
            if (slash > d.length())
            {
                dirs.add(row.getPath().substring(0, slash + 1));
            }
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    public String[][] getFilesInDirWithPriv(String dir) throws AustinException
    {
        String d = folder(dir);
        int defaultObg = ctx.getSecurityContext().getDefaultObjectGroupId();
        List<String[]> files = new ArrayList<String[]>();
        for (GenDocDflDocstoreFile row : below(d))
        {
            // With no "/" after the prefix, the document lies directly in the folder.
            if (row.getPath().indexOf('/', d.length()) < 0)
            {
                int obg = (row.getObgId() == null) ? defaultObg : row.getObgId().intValue();
                // The third element is always "false"; a null group is shown as the context's
                // default.
                files.add(new String[] {row.getPath(), Integer.toString(obg), "false"});
            }
        }
        return files.toArray(new String[files.size()][]);
    }

    public String[] getSubTree(String dir) throws AustinException
    {
        // Full paths of every depth below the folder, as the prefix query returns them.
        GenDocDflDocstoreFile[] rows = below(folder(dir));
        String[] paths = new String[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            paths[i] = rows[i].getPath();
        }
        return paths;
    }

    public void download(IDoc doc, String fileName) throws AustinException
    {
        File file = new File(fileName);
        // Parent folders are made first; if that fails, the FileOutputStream constructor raises
        // the IOException.
        if (file.getParentFile() != null)
        {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Doc.getContent closes the stream itself, and try-with-resources closes it again,
            // which FileOutputStream allows. The IOException catch covers opening and closing the
            // file; content errors arrive as AustinException.
            doc.getContent(out);
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot write " + fileName, e);
        }
    }

    /** Notes in the audit log that the context's user touched the document. */
    void audit(String path, DocAuditTypeEnum type)
    {
        try
        {
            // The row records company, path, the type's database code, the current time and the
            // context's user id.
            GenDocDadDocstoreAuditTable.insert(ctx, new GenDocDadDocstoreAudit(companyId(), path, type.db, new Date(),
                ctx.getSecurityContext().getUserId()));
        }
        catch (SQLException e)
        {
            // The SQLException is not rethrown, so a failed audit insert does not fail the change
            // being audited.
            common.logger.Logger.getLogger("docstore").error("audit of " + path, e);
        }
    }
}
