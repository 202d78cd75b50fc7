package com.ibm.ccd.element.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgAgrAttrGroup;
import common.gendb.GenCtgAgrAttrGroupTable;
import common.util.IdName;

/**
 * The attribute groups of a company: named sets of spec attributes that views and containers
 * refer to. Here the list the container pages offer; the groups' attributes come with the views.
 */
public class AttrGroup
{
    /** The company's attribute groups of the type as IdName, by name. */
    public static List getAllAttrGroupIdNameByType(AustinContext ctx, AttributeGroupTypeEnum type) throws AustinException
    {
        try
        {
            List list = new ArrayList();
            GenCtgAgrAttrGroup[] rows = GenCtgAgrAttrGroupTable.getByType(ctx, ctx.getCompanyId(), type.db);
            for (int i = 0; i < rows.length; i++)
            {
                list.add(new IdName(rows[i].getId(), rows[i].getName()));
            }
            return list;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
