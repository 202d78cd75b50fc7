package com.ibm.ccd.element.common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.SpecAttributeEnum;
import common.error.AustinException;
import common.util.SQLConstJava;
import common.util.StringUtils;
import common.util.XMLUtils;

/**
 * A search for spec attributes, as the attribute picker posts it:
 * {@code <attributeSelection type="dynamic" specOnly="false"><specType>PRIMARY_SPEC</specType>
 * <specName>B*</specName><nodeName>s*</nodeName><spec id="12"/></attributeSelection>}. It selects
 * the current attribute nodes (groupings left out) of the company's current specs of the spec
 * types (any type if none), of the specs named (any if none), whose spec name and node name are
 * like the patterns ('*' any text; none: any). With specOnly it stands for the specs themselves.
 */
public class AttributeSelection
{
    private final AustinContext ctx;
    private final boolean specOnly;
    private final String specName;
    private final String nodeName;
    private final List<String> specTypes = new ArrayList<String>();
    private final List<Integer> specIds = new ArrayList<Integer>();

    public AttributeSelection(AustinContext ctx, String xml) throws AustinException
    {
        this.ctx = ctx;
        Document doc = XMLUtils.read(new StringReader(StringUtils.checkString(xml, "<attributeSelection/>")), false, false);
        Element root = doc.getDocumentElement();
        specOnly = "true".equals(root.getAttribute("specOnly"));
        specName = text(root, "specName");
        nodeName = text(root, "nodeName");
        NodeList types = root.getElementsByTagName("specType");
        for (int i = 0; i < types.getLength(); i++)
        {
            specTypes.add(types.item(i).getTextContent().trim());
        }
        NodeList specs = root.getElementsByTagName("spec");
        for (int i = 0; i < specs.getLength(); i++)
        {
            int id = StringUtils.checkInt(((Element) specs.item(i)).getAttribute("id"), -1);
            if (id != -1)
            {
                specIds.add(Integer.valueOf(id));
            }
        }
    }

    private static String text(Element root, String tag)
    {
        NodeList l = root.getElementsByTagName(tag);
        return (l.getLength() == 0) ? "" : l.item(0).getTextContent().trim();
    }

    /** Whether the search stands for whole specs. */
    public boolean isSpecOnly()
    {
        return specOnly;
    }

    /**
     * The query of the selected nodes with the given columns (over spc, noh, nod and the node's
     * type attribute noa_type; with withLocalized also its LOCALIZED attribute noa_localized).
     */
    public String getNodesQueryStr(String columns, boolean withLocalized)
    {
        StringBuffer sb = new StringBuffer("SELECT ").append(columns)
            .append(SQLConstJava.attributeSelectionGetNodesQueryStrGetFromSubClause("spc", null, false, withLocalized))
            .append(" WHERE noh_spec_id = spc_id AND noh_next_version_id = 999999999")
            .append(" AND nod_id = noh_child_node_id AND nod_next_version_id = 999999999")
            .append(" AND noa_type.noa_node_id = nod_id AND noa_type.noa_next_version_id = 999999999 AND noa_type.noa_name = 'TYPE'")
            .append(" AND noa_type.noa_value <> '").append(BasicTypeEnum.GROUPING_ENUM.db).append("'")
            .append(SQLConstJava.attributeSelectionGetNodesQueryStrGetWhereClauseJoins1())
            .append(specConditions());
        if (nodeName.length() > 0)
        {
            sb.append(" AND upper(nod_name) LIKE '%/").append(StringUtils.escapeSqlSearch(nodeName)).append("'");
        }
        return sb.toString();
    }

    /** The query of the selected specs: rows [spec name, spec id], by name. */
    public String getSpecsQueryStr()
    {
        return "SELECT spc_name, spc_id FROM spc WHERE 1 = 1" + specConditions() + " ORDER BY upper(spc_name)";
    }

    /** The conditions on spc: the company's current specs of the types, ids and name. */
    private String specConditions()
    {
        StringBuffer sb = new StringBuffer(" AND spc_company_id = ").append(ctx.getCompanyId())
            .append(" AND spc_next_version_id = 999999999");
        if (!specTypes.isEmpty())
        {
            sb.append(" AND EXISTS (SELECT 1 FROM spa WHERE spa_spec_id = spc_id AND spa_next_version_id = 999999999 AND spa_name = '")
                .append(SpecAttributeEnum.TYPE_ENUM.db).append("' AND spa_value IN (");
            for (int i = 0; i < specTypes.size(); i++)
            {
                sb.append(i == 0 ? "'" : ", '").append(specTypes.get(i).replace("'", "''")).append("'");
            }
            sb.append("))");
        }
        if (!specIds.isEmpty())
        {
            sb.append(" AND spc_id IN (");
            for (int i = 0; i < specIds.size(); i++)
            {
                sb.append(i == 0 ? "" : ", ").append(specIds.get(i).intValue());
            }
            sb.append(")");
        }
        if (specName.length() > 0)
        {
            sb.append(" AND upper(spc_name) LIKE '").append(StringUtils.escapeSqlSearch(specName)).append("'");
        }
        return sb.toString();
    }
}
