package common.austinBeans;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;
import common.error.AustinException;
import common.gendb.GenCtgDsoDataSource;
import common.gendb.GenCtgDsoDataSourceTable;
import common.locale.ResourceList;
import common.menu.Tools;
import common.selectBeans.BackLink;
import common.util.StringUtils;

/**
 * A data source being made or edited (kept in the session basket), or read for a feed: its id, its
 * values by name (SOURCE_NAME, SOURCE_TYPE of DataSourceEnum, and the details of its type: the
 * document store path DOC_PATH, the address URL), and whether it is an edit of a stored one.
 */
public class DataSourceBean implements Serializable
{
    /** The detail that holds a document store data source's path. */
    public static final String DOC_PATH = "DOC_PATH";
    /** The detail that holds the address (ftp:// or http://) a pulling data source fetches from. */
    public static final String URL = "URL";

    public int sourceId = -1;
    /** "true" while the bean holds a stored data source being edited. */
    public String edit = "false";

    private transient AustinContext ctx;
    private int companyId = -1;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public DataSourceBean()
    {
    }

    public DataSourceBean(AustinContext ctx, int companyId)
    {
        init(ctx, companyId);
    }

    /** Empties the bean for a new data source of the company. */
    public void init(AustinContext ctx, int companyId)
    {
        this.ctx = ctx;
        this.companyId = companyId;
        sourceId = -1;
        edit = "false";
        values.clear();
    }

    /** Gives the session's bean the context of the current request. */
    public void setContext(AustinContext ctx)
    {
        this.ctx = ctx;
        if (companyId == -1)
        {
            companyId = ctx.getCompanyId();
        }
    }

    /** Reads the stored data source of the id into the bean, as an edit of it. */
    public void getById(int id) throws AustinException
    {
        GenCtgDsoDataSource row = GenCtgDsoDataSourceTable.getById(ctx, id);
        if (row == null)
        {
            throw new AustinException(ctx.getMessage(ResourceList.DATASOURCE_INFO_ERROR_RETRIEVING_INFORMATION_ABOUT_THE_DATA_SOURCE).toString());
        }
        values.clear();
        sourceId = row.getId();
        companyId = row.getCompanyId();
        values.put(DataSourceEnum.SOURCE_NAME_ENUM.db, row.getName());
        values.put(DataSourceEnum.SOURCE_TYPE_ENUM.db, row.getProtocolId());
        values.putAll(parseLines(row.getDetails()));
        edit = "true";
    }

    /** The value of the name, or null. */
    public String get(String name)
    {
        return values.get(name);
    }

    public void set(String name, String value)
    {
        values.put(name, value);
    }

    /** Stores the bean as a new data source; its id is then the new one. */
    public void insert() throws AustinException
    {
        sourceId = GenCtgDsoDataSourceTable.getSequence(ctx);
        GenCtgDsoDataSourceTable.insert(ctx, row());
        edit = "true";
    }

    /** Writes the bean over the stored data source of its id. */
    public void update() throws AustinException
    {
        GenCtgDsoDataSourceTable.update(ctx, row());
    }

    private GenCtgDsoDataSource row()
    {
        Map<String, String> details = new LinkedHashMap<String, String>(values);
        details.remove(DataSourceEnum.SOURCE_NAME_ENUM.db);
        details.remove(DataSourceEnum.SOURCE_TYPE_ENUM.db);
        return new GenCtgDsoDataSource(sourceId, companyId, get(DataSourceEnum.SOURCE_NAME_ENUM.db),
            get(DataSourceEnum.SOURCE_TYPE_ENUM.db), toLines(details));
    }

    /** The script that opens a data source of an id for editing (through the form of getDataSourceForm). */
    public static String getDataSourceJS()
    {
        return "<script language='JavaScript'>\nfunction edit_data_source(ds_id)\n{\n"
            + "    var f = document.data_source_form;\n    f.source_id.value = ds_id;\n    f.submit();\n}\n</script>\n";
    }

    /** The form that opens a data source for editing on the data source page, with the back links. */
    public static String getDataSourceForm(AustinContext ctx, BackLink link)
    {
        return "<form method=post name=data_source_form action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE)
            + "'>\n<input type=hidden name=doit value='edit_source'>\n<input type=hidden name=source_id>\n"
            + link.getIntoForm() + "\n</form>\n";
    }

    /** The name=value lines of a text as a map. */
    static Map<String, String> parseLines(String text)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String line : StringUtils.checkString(text, "").split("\n"))
        {
            int eq = line.indexOf('=');
            if (eq > 0)
            {
                map.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return map;
    }

    /** The map as name=value lines. */
    static String toLines(Map<String, String> map)
    {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> e : map.entrySet())
        {
            if (e.getValue() != null)
            {
                sb.append(e.getKey()).append('=').append(e.getValue().replace('\n', ' ')).append('\n');
            }
        }
        return sb.toString();
    }
}
