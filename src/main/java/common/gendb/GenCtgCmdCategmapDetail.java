package common.gendb;

/**
 * A row of tctg_cmd_categmap_detail: a rule of a categorization map. A file row matches it where
 * the values of its file attributes (node ids joined by "|") hold one of the rule's key words (or
 * match its regular expression, isregexp TRUE); the row then goes to the rule's categories
 * (tctg_cmc_categmap_categories).
 */
public class GenCtgCmdCategmapDetail
{
    int cmd_company_id;
    int cmd_categmap_id;
    int cmd_detail_id;
    String cmd_file_attr;
    String cmd_isregexp;
    String cmd_expression;

    GenCtgCmdCategmapDetail()
    {
    }

    public GenCtgCmdCategmapDetail(int companyId, int categmapId, int detailId, String fileAttr, String isregexp,
        String expression)
    {
        cmd_company_id = companyId;
        cmd_categmap_id = categmapId;
        cmd_detail_id = detailId;
        cmd_file_attr = fileAttr;
        cmd_isregexp = isregexp;
        cmd_expression = expression;
    }

    public int getCategmapId()
    {
        return cmd_categmap_id;
    }

    public int getDetailId()
    {
        return cmd_detail_id;
    }

    public String getFileAttr()
    {
        return (cmd_file_attr == null) ? "" : cmd_file_attr;
    }

    public String getIsregexp()
    {
        return cmd_isregexp;
    }

    public String getExpression()
    {
        return (cmd_expression == null) ? "" : cmd_expression;
    }
}
