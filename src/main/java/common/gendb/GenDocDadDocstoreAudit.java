package common.gendb;

import java.util.Date;

/** A row of tdoc_dad_docstore_audit: who created, read, wrote or deleted a document, and when. */
public class GenDocDadDocstoreAudit
{
    int dad_company_id;
    String dad_doc_path;
    String dad_type;
    Date dad_date;
    int dad_user_id;

    GenDocDadDocstoreAudit()
    {
    }

    public GenDocDadDocstoreAudit(int companyId, String docPath, String type, Date date, int userId)
    {
        dad_company_id = companyId;
        dad_doc_path = docPath;
        dad_type = type;
        dad_date = date;
        dad_user_id = userId;
    }

    /** The kind of access, a DocAuditTypeEnum db name. */
    public String getType()
    {
        return dad_type;
    }

    public Date getDate()
    {
        return dad_date;
    }

    public int getUserId()
    {
        return dad_user_id;
    }
}
