package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The audit log of the document store, table tdoc_dad_docstore_audit. */
public class GenDocDadDocstoreAuditTable extends GenTable
{
    /** The entries of a document, latest first. */
    public static GenDocDadDocstoreAudit[] getByDocPath(AustinContext ctx, int companyId, String docPath) throws SQLException
    {
        return select(ctx, GenDocDadDocstoreAudit.class,
            "select * from tdoc_dad_docstore_audit where dad_company_id = ? and dad_doc_path = ? order by dad_date desc",
            companyId, docPath);
    }

    public static int insert(AustinContext ctx, GenDocDadDocstoreAudit row) throws SQLException
    {
        return insertRow(ctx, "tdoc_dad_docstore_audit", row);
    }
}
