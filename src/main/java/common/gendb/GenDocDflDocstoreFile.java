package common.gendb;

import java.util.Date;

/** A row of tdoc_dfl_docstore_file: a document of the document store, by company and path. */
public class GenDocDflDocstoreFile
{
    int dfl_company_id;
    String dfl_path;
    Integer dfl_obg_id;
    Date dfl_last_modified;
    byte[] dfl_content;

    GenDocDflDocstoreFile()
    {
    }

    public GenDocDflDocstoreFile(int companyId, String path, Integer obgId, Date lastModified, byte[] content)
    {
        dfl_company_id = companyId;
        dfl_path = path;
        dfl_obg_id = obgId;
        dfl_last_modified = lastModified;
        dfl_content = content;
    }

    public int getCompanyId()
    {
        return dfl_company_id;
    }

    public String getPath()
    {
        return dfl_path;
    }

    /** The access control group of the document; null for the company's default group. */
    public Integer getObgId()
    {
        return dfl_obg_id;
    }

    public Date getLastModified()
    {
        return dfl_last_modified;
    }

    public byte[] getContent()
    {
        return dfl_content;
    }
}
