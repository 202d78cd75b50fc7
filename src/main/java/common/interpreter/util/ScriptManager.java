package common.interpreter.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.gendb.GenDocDatDocAttribute;
import common.gendb.GenDocDatDocAttributeTable;
import common.enum_.gen.ScriptTypeEnum;
import common.error.AustinException;

/**
 * The scripts of the company: the files of the document store (tdoc_dfl_docstore_file) in the
 * folder of each script type.
 */
public class ScriptManager
{
    private final AustinContext ctx;

    public ScriptManager(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The names of the scripts of the type, in the order of their names. */
    public String[] getScriptNames(ScriptTypeEnum type) throws SQLException
    {
        String dir = getScriptDir(type);
        List<String> names = new ArrayList<String>();
        try (PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement(
            "select dfl_path from tdoc_dfl_docstore_file where dfl_company_id = ? and dfl_path like ? order by dfl_path"))
        {
            ps.setInt(1, ctx.getCompanyId());
            ps.setString(2, dir + "%");
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    // only the files of the folder itself, not those of its sub-folders
                    String path = rs.getString(1);
                    if (path.startsWith(dir) && path.indexOf('/', dir.length()) < 0)
                    {
                        names.add(path.substring(dir.length()));
                    }
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /** The kinds of scripts kept in the folders of DirectoriesEnum, with their folders. */
    private static final Object[][] DIRS = {{ScriptTypeEnum.TRIGGER_ENUM, DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM},
        {ScriptTypeEnum.TRIGO_APP_ENUM, DirectoriesEnum.TRIGO_APP_SCRIPTS_DIR_ENUM},
        {ScriptTypeEnum.ENTRY_PREVIEW_ENUM, DirectoriesEnum.ENTRY_PREVIEW_SCRIPTS_DIR_ENUM},
        {ScriptTypeEnum.ENTRY_BUILD_ENUM, DirectoriesEnum.ENTRY_BUILD_SCRIPTS_DIR_ENUM},
        {ScriptTypeEnum.QUEUE_MESSAGE_PROCESSOR_ENUM, DirectoriesEnum.QMSG_PROCESSOR_SCRIPTS_DIR_ENUM},
        {ScriptTypeEnum.SECURE_TRIGGER_ENUM, DirectoriesEnum.SECURE_TRIGGER_SCRIPTS_DIR_ENUM}};

    /**
     * The folder of the document store that holds the scripts of the type: the DirectoriesEnum
     * folder of its kind, else the numbered folder ScriptBean names (import scripts: kind 0).
     */
    public static String getScriptDir(ScriptTypeEnum type)
    {
        for (Object[] dir : DIRS)
        {
            if (dir[0] == type)
            {
                return ((DirectoriesEnum) dir[1]).str;
            }
        }
        return ScriptBean.getScriptDir((type == ScriptTypeEnum.IMPORT_ENUM) ? 0 : type.num);
    }

    /** Per script of the type, its name and the value of the attribute (null when it has none). */
    public String[][] getScriptNamesWithAttrib(ScriptTypeEnum type, DocAttrsEnum attr) throws AustinException
    {
        String dir = getScriptDir(type);
        String[] names;
        GenDocDatDocAttribute[] values;
        try
        {
            names = getScriptNames(type);
            values = GenDocDatDocAttributeTable.getByNameAndPathPrefix(ctx, ctx.getCompanyId(), attr.db, dir);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the scripts of " + dir, e);
        }
        String[][] result = new String[names.length][];
        for (int i = 0; i < names.length; i++)
        {
            String value = null;
            for (GenDocDatDocAttribute v : values)
            {
                if (v.getPath().equals(dir + names[i]))
                {
                    value = v.getValue();
                }
            }
            result[i] = new String[] {names[i], value};
        }
        return result;
    }
}
