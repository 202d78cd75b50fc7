package com.ibm.ccd.connectivity.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.FileEnum;
import common.error.AustinException;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;
import common.gendb.GenDocDatDocAttribute;
import common.gendb.GenDocDatDocAttributeTable;
import common.util.StringUtils;

/**
 * The files that exports generated, as the document store holds them: documents whose ATTR_TYPE is
 * a FileEnum type, with the name of the destination spec (ATTR_MKTPLACE_SPEC_NAME), when they were
 * made (ATTR_DATE_CREATED, yyyy-MM-dd HH:mm:ss) and what they hold (ATTR_SUMMARY).
 */
public class FileEntry
{
    /**
     * The company's files of the type made between the dates (yyyy-MM-dd, both days included), of
     * the destination spec where one is given (else -1): one HashMap each, of the document's
     * attributes by name and its path under "path", the newest first.
     */
    public static ArrayList getEntries(AustinContext ctx, int specId, String type, String fromDate, String toDate)
        throws AustinException
    {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try
        {
            String specName = null;
            if (specId != -1)
            {
                GenCtgSpcSpecification spec = GenCtgSpcSpecificationTable.getById(ctx, specId);
                specName = (spec == null) ? "" : spec.getName();
            }
            GenDocDatDocAttribute[] typed = GenDocDatDocAttributeTable.getByNameAndPathPrefix(ctx, ctx.getCompanyId(),
                DocAttrsEnum.ATTR_TYPE_ENUM.db, "/");
            for (int i = 0; i < typed.length; i++)
            {
                if (!type.equals(typed[i].getValue()))
                {
                    continue;
                }
                HashMap<String, String> entry = new HashMap<String, String>();
                GenDocDatDocAttribute[] attrs = GenDocDatDocAttributeTable.getByPath(ctx, ctx.getCompanyId(), typed[i].getPath());
                for (int j = 0; j < attrs.length; j++)
                {
                    entry.put(attrs[j].getName(), attrs[j].getValue());
                }
                entry.put("path", typed[i].getPath());
                String day = StringUtils.checkString(entry.get(FileEnum.ATTR_DATE_CREATED_ENUM.db), "");
                day = (day.length() > 10) ? day.substring(0, 10) : day;
                if (day.compareTo(fromDate) < 0 || day.compareTo(toDate) > 0)
                {
                    continue;
                }
                if (specName != null && !specName.equals(entry.get(FileEnum.ATTR_MKTPLACE_SPEC_NAME_ENUM.db)))
                {
                    continue;
                }
                list.add(entry);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        Collections.sort(list, new Comparator<HashMap<String, String>>()
        {
            public int compare(HashMap<String, String> a, HashMap<String, String> b)
            {
                return StringUtils.checkString(b.get(FileEnum.ATTR_DATE_CREATED_ENUM.db), "")
                    .compareTo(StringUtils.checkString(a.get(FileEnum.ATTR_DATE_CREATED_ENUM.db), ""));
            }
        });
        return list;
    }
}
