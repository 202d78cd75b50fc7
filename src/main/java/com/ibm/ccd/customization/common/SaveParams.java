/*
 * Saves an instance's parameters in two calls: deleteOldParams clears every stored parameter, then
 * addNewParam inserts one name-value row per field. Modules.getParams later reads these rows back.
 * Both calls first require that an instance with that id is found for the current user, taken from
 * the security context, and otherwise throw the not-saved error.
 */
package com.ibm.ccd.customization.common;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenPerIpaInstanceParam;
import common.gendb.GenPerIpaInstanceParamTable;
import common.gendb.GenPerPrfPreferencesTable;
import common.locale.ResourceList;
import common.security.interfaces.IUserData;

/** Saves the parameters of one of the user's module instances, as the edit screen posts them. */
public class SaveParams
{
    public static void deleteOldParams(AustinContext ctx, int instanceId) throws SQLException, AustinException
    {
        checkOwner(ctx, instanceId);
        GenPerIpaInstanceParamTable.deleteByInstance(ctx, instanceId);
    }

    public static void addNewParam(AustinContext ctx, int instanceId, String name, String value)
        throws SQLException, AustinException
    {
        checkOwner(ctx, instanceId);
        // Nothing checks for an existing name, so adding one name twice stores two rows, and
        // getParams keeps whichever it reads last.
        GenPerIpaInstanceParamTable.insert(ctx, new GenPerIpaInstanceParam(instanceId, name, value));
    }

    private static void checkOwner(AustinContext ctx, int instanceId) throws SQLException, AustinException
    {
        if (GenPerPrfPreferencesTable.getInstance(ctx, instanceId, ((IUserData) ctx.getSecurityContext()).getUserId())
            == null)
        {
            throw new AustinException(ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_CHANGES_NOT_SAVED));
        }
    }
}
