package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The object maps (the spec maps, view tctg_obm_object_map). */
public class GenCtgObmObjectMapTable extends GenTable
{
    /** The company's map of the id as of the versions (maps are not versioned: the current one), or null. */
    public static GenCtgObmObjectMap getByIdVersion(AustinContext ctx, int companyId, int id, int versionId, int nextVersionId)
        throws SQLException
    {
        return selectOne(ctx, GenCtgObmObjectMap.class, "select * from tctg_obm_object_map where obm_company_id = ? and obm_id = ?",
            companyId, id);
    }
}
