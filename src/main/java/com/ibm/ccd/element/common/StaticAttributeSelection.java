package com.ibm.ccd.element.common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.context.AustinContext;
import common.error.AustinException;
import common.util.StringUtils;
import common.util.XMLUtils;

/**
 * Spec attributes picked one by one, as the attribute picker posts them:
 * {@code <attributeSelection type="static"><spec id="12"><node id="34"/></spec><spec id="13"/>
 * </attributeSelection>}; a spec without nodes stands for the whole spec (node id -1). Only the
 * company's current specs and their current nodes are kept.
 */
public class StaticAttributeSelection
{
    private final List<SpecNodeId> specNodeIds = new ArrayList<SpecNodeId>();

    public StaticAttributeSelection(AustinContext ctx, String xml) throws AustinException
    {
        Element root = XMLUtils.read(new StringReader(StringUtils.checkString(xml, "<attributeSelection/>")), false, false)
            .getDocumentElement();
        NodeList specs = root.getElementsByTagName("spec");
        try
        {
            for (int i = 0; i < specs.getLength(); i++)
            {
                Element spec = (Element) specs.item(i);
                int specId = StringUtils.checkInt(spec.getAttribute("id"), -1);
                if (ctx.getDBContext().executeQuery("select 1 from spc where spc_id = " + specId + " and spc_company_id = "
                    + ctx.getCompanyId() + " and spc_next_version_id = 999999999").length == 0)
                {
                    continue;
                }
                NodeList nodes = spec.getElementsByTagName("node");
                if (nodes.getLength() == 0)
                {
                    specNodeIds.add(new SpecNodeId(specId, -1));
                }
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    int nodeId = StringUtils.checkInt(((Element) nodes.item(j)).getAttribute("id"), -1);
                    if (ctx.getDBContext().executeQuery("select 1 from noh where noh_spec_id = " + specId + " and noh_child_node_id = "
                        + nodeId + " and noh_next_version_id = 999999999").length > 0)
                    {
                        specNodeIds.add(new SpecNodeId(specId, nodeId));
                    }
                }
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The picked spec nodes (SpecNodeId), in the order given. */
    public List<SpecNodeId> getSpecNodeIds()
    {
        return specNodeIds;
    }

    /** The first spec node picked (spec and node -1 for none). */
    public SpecNodeId getFirstSpecNodeAdded()
    {
        return specNodeIds.isEmpty() ? new SpecNodeId(-1, -1) : specNodeIds.get(0);
    }
}
