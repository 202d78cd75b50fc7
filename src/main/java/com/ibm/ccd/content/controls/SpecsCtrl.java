package com.ibm.ccd.content.controls;

import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * A drop-down of the company's current specs of one spec type (and the system's ones), by name,
 * their ids as values, with a given spec chosen; the none option is offered unless asked not to.
 */
public class SpecsCtrl extends SelectInputCtrl
{
    /** The company of the specs every company sees. */
    private static final int SYSTEM_COMPANY_ID = -2;

    public SpecsCtrl(AustinContext ctx, String name, String selected, SpecTypeEnum type) throws AustinException
    {
        this(ctx, name, selected, type, true);
    }

    public SpecsCtrl(AustinContext ctx, String name, String selected, SpecTypeEnum type, boolean noneIncluded) throws AustinException
    {
        super(ctx, name, labels(ctx, type, 1), labels(ctx, type, 0));
        setNoneOptionIncluded(noneIncluded);
        setValue(selected);
    }

    /** The column (0 id, 1 name) of the specs of the type. */
    private static String[] labels(AustinContext ctx, SpecTypeEnum type, int column) throws AustinException
    {
        String[][] rows = QueryExec.getSpecsByCompanyAndType(ctx, ctx.getCompanyId(), SYSTEM_COMPANY_ID, SpecAttributeEnum.TYPE_ENUM.db, type.db);
        String[] result = new String[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            result[i] = rows[i][column];
        }
        return result;
    }
}
