/*
 * Builds the edit screen of one module instance. It loads the instance for the current user, fails
 * when none is found, and returns the module's name in bold, followed by the fields
 * Modules.editHTML builds from the stored parameters.
 */
package com.ibm.ccd.customization.common;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenPerPrfPreferences;
import common.gendb.GenPerPrfPreferencesTable;
import common.locale.ResourceList;

/** The edit screen of one of the user's module instances: the fields of its parameters, inside per_form. */
public class EditParams
{
    public static String getScreenHTML(AustinContext ctx, int instanceId, int subMenu, int companyId, int userId)
        throws SQLException, AustinException
    {
        GenPerPrfPreferences inst = GenPerPrfPreferencesTable.getInstance(ctx, instanceId, userId);
        if (inst == null)
        {
            throw new AustinException(ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_CHANGES_NOT_SAVED));
        }
        // setupForSubmit is defined to always return true, so any caller that checks it before
        // submitting lets the form through.
        return "<script language='JavaScript'>function setupForSubmit() { return true; }</script>\n<b>"
            + Modules.encode(Modules.getName(ctx, inst.getModuleId())) + "</b><br><br>\n"
            + Modules.editHTML(inst.getModuleId(), Modules.getParams(ctx, instanceId));
    }
}
