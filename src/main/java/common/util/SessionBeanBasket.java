package common.util;

import com.ibm.ccd.connectivity.common.Distribution;

import common.austinBeans.BooleanBean;
import common.austinBeans.CatalogBean;
import common.austinBeans.CatalogVersionBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.ContainerTypeBean;
import common.austinBeans.DataFeedBean;
import common.austinBeans.DataSourceBean;
import common.austinBeans.DateBean;
import common.austinBeans.DistributionGroupBean;
import common.austinBeans.EventConditionsBean;
import common.austinBeans.EventGroupBean;
import common.austinBeans.EventTypeBean;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.LookupTableBean;
import common.austinBeans.MapBean;
import common.austinBeans.NameValuePairBean;
import common.austinBeans.ObjectBean;
import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.austinBeans.RoleBean;
import common.austinBeans.ScriptBean;
import common.austinBeans.SearchBean;
import common.austinBeans.SearchParametersBean;
import common.austinBeans.SelectionBean;
import common.austinBeans.SpecAttributeBean;
import common.austinBeans.SpecBean;
import common.austinBeans.SpecMapTypeBean;
import common.austinBeans.SpecTypeBean;
import common.austinBeans.StringBean;
import common.austinBeans.SyndicationTypeBean;
import common.austinBeans.UserIdsBean;
import common.austinBeans.WorkflowStepObjectBean;
import common.austinBeans.ZipPathBean;
import common.context.AustinContext;

/**
 * The session's basket of beans that selection pages fill and read: one bean of a kind for each
 * name, made empty on first use and kept in the session for its later pages.
 */
public class SessionBeanBasket
{
    private static final String DEFAULT = "";

    private static String key(Class type, String name)
    {
        return "basket:" + type.getName() + ":" + name;
    }

    private static Object get(AustinContext ctx, Class type, String name)
    {
        String key = key(type, (name == null) ? DEFAULT : name);
        Object bean = ctx.getSessionContext().getFromSession(key);
        if (bean == null)
        {
            try
            {
                bean = type.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
            ctx.getSessionContext().saveIntoSession(key, bean);
        }
        return bean;
    }

    /** The text of the name; its type (the step's label) starts as the name. */
    public static StringBean getStringBean(AustinContext ctx, String name)
    {
        String key = key(StringBean.class, name);
        StringBean bean = (StringBean) ctx.getSessionContext().getFromSession(key);
        if (bean == null)
        {
            bean = new StringBean(name);
            ctx.getSessionContext().saveIntoSession(key, bean);
        }
        return bean;
    }

    public static BooleanBean getBooleanBean(AustinContext ctx)
    {
        return (BooleanBean) get(ctx, BooleanBean.class, DEFAULT);
    }

    public static BooleanBean getBooleanBean(AustinContext ctx, String name)
    {
        return (BooleanBean) get(ctx, BooleanBean.class, name);
    }

    public static ObjectTypeBean getObtBean(AustinContext ctx)
    {
        return (ObjectTypeBean) get(ctx, ObjectTypeBean.class, DEFAULT);
    }

    public static ObjectBean getObjectBean(AustinContext ctx)
    {
        return (ObjectBean) get(ctx, ObjectBean.class, DEFAULT);
    }

    public static ObjectBean getObjectBean(AustinContext ctx, String name)
    {
        return (ObjectBean) get(ctx, ObjectBean.class, name);
    }

    public static ObjectGroupBean getObgBean(AustinContext ctx)
    {
        return (ObjectGroupBean) get(ctx, ObjectGroupBean.class, DEFAULT);
    }

    public static RoleBean getRoleBean(AustinContext ctx)
    {
        return (RoleBean) get(ctx, RoleBean.class, DEFAULT);
    }

    /** The date of the name. */
    public static DateBean getDate(AustinContext ctx, String name)
    {
        return (DateBean) get(ctx, DateBean.class, name);
    }

    public static ContainerTypeBean getContainerTypeBean(AustinContext ctx)
    {
        return (ContainerTypeBean) get(ctx, ContainerTypeBean.class, DEFAULT);
    }

    public static UserIdsBean getUserIdsBean(AustinContext ctx)
    {
        return (UserIdsBean) get(ctx, UserIdsBean.class, DEFAULT);
    }

    /** The character set chosen for a feed. */
    public static NameValuePairBean getFeedCharset(AustinContext ctx)
    {
        return (NameValuePairBean) get(ctx, NameValuePairBean.class, "feed charset");
    }

    /** The choices of the steps of a new spec (type, name, file details). */
    public static SpecTypeBean getSpecType(AustinContext ctx)
    {
        return (SpecTypeBean) get(ctx, SpecTypeBean.class, DEFAULT);
    }

    /** The spec chosen under the name. */
    public static SpecBean getSpec(AustinContext ctx, String name)
    {
        return (SpecBean) get(ctx, SpecBean.class, name);
    }

    /** The choices of the steps of a new lookup table. */
    public static LookupTableBean getLookupTableBean(AustinContext ctx)
    {
        return (LookupTableBean) get(ctx, LookupTableBean.class, DEFAULT);
    }

    /** The script chosen for the kind of script. */
    public static ScriptBean getScriptBean(AustinContext ctx, int scriptType)
    {
        ScriptBean bean = (ScriptBean) get(ctx, ScriptBean.class, "script " + scriptType);
        bean.setScriptType(scriptType);
        return bean;
    }

    /** The values typed for a script's input parameters. */
    public static InputParamsDocBean getInputParamsDocBean(AustinContext ctx)
    {
        return (InputParamsDocBean) get(ctx, InputParamsDocBean.class, DEFAULT);
    }

    /** The type of the catalog to catalog export being made. */
    public static common.austinBeans.CatalogCatalogExportTypeBean getExportType(AustinContext ctx)
    {
        return (common.austinBeans.CatalogCatalogExportTypeBean) get(ctx, common.austinBeans.CatalogCatalogExportTypeBean.class, DEFAULT);
    }

    /** The display attribute chosen for a new container. */
    public static SpecAttributeBean getSpecDisplayAttribute(AustinContext ctx)
    {
        return getSpecDisplayAttribute(ctx, DEFAULT);
    }

    public static SpecAttributeBean getSpecDisplayAttribute(AustinContext ctx, String name)
    {
        return (SpecAttributeBean) get(ctx, SpecAttributeBean.class, "display:" + name);
    }

    /** The path attribute chosen for a new hierarchy. */
    public static SpecAttributeBean getSpecPathAttribute(AustinContext ctx)
    {
        return (SpecAttributeBean) get(ctx, SpecAttributeBean.class, "path:");
    }

    /** The catalog chosen in the session. */
    public static CatalogBean getCtg(AustinContext ctx)
    {
        return (CatalogBean) get(ctx, CatalogBean.class, DEFAULT);
    }

    /** The catalog chosen under the name (e.g. a source or destination). */
    public static CatalogBean getCtg(AustinContext ctx, String name)
    {
        return (CatalogBean) get(ctx, CatalogBean.class, name);
    }

    /** The hierarchy chosen in the session. */
    public static CategoryTreeBean getCatTree(AustinContext ctx)
    {
        return (CategoryTreeBean) get(ctx, CategoryTreeBean.class, DEFAULT);
    }

    /** The hierarchy chosen under the name. */
    public static CategoryTreeBean getCatTree(AustinContext ctx, String name)
    {
        return (CategoryTreeBean) get(ctx, CategoryTreeBean.class, name);
    }

    /** The view of a catalog or hierarchy chosen in the session. */
    public static common.austinBeans.CtgViewBean getCtgViewBean(AustinContext ctx)
    {
        return (common.austinBeans.CtgViewBean) get(ctx, common.austinBeans.CtgViewBean.class, DEFAULT);
    }

    /** The catalog version chosen in the session (the current one until another is chosen). */
    public static CatalogVersionBean getCtgVer(AustinContext ctx)
    {
        return (CatalogVersionBean) get(ctx, CatalogVersionBean.class, DEFAULT);
    }

    /** The catalog version chosen under the name. */
    public static CatalogVersionBean getCtgVer(AustinContext ctx, String name)
    {
        return (CatalogVersionBean) get(ctx, CatalogVersionBean.class, name);
    }

    /** The kinds of differences chosen in the session (e.g. of catalog versions). */
    public static common.austinBeans.DiffTypeBean getDiffType(AustinContext ctx)
    {
        return (common.austinBeans.DiffTypeBean) get(ctx, common.austinBeans.DiffTypeBean.class, DEFAULT);
    }

    /** The version of a catalog or hierarchy chosen in the session (e.g. to roll back to). */
    public static common.austinBeans.UniqueObjectVersionBean getUniqueObjectVersion(AustinContext ctx)
    {
        return (common.austinBeans.UniqueObjectVersionBean) get(ctx, common.austinBeans.UniqueObjectVersionBean.class, DEFAULT);
    }

    /** The primary spec chosen in the session (e.g. of a new hierarchy). */
    public static SpecBean getPkSpec(AustinContext ctx)
    {
        return getSpec(ctx, "pkspec");
    }

    /** The primary spec chosen under the name (e.g. of a new catalog). */
    public static SpecBean getPkSpec(AustinContext ctx, String name)
    {
        return getSpec(ctx, "pkspec:" + name);
    }

    /** The type of the spec map being made or edited, with the beans of its source and destination. */
    public static SpecMapTypeBean getSpecMapType(AustinContext ctx, SpecBean srcSpec, SpecBean dstSpec, CatalogBean srcCtg,
        CatalogBean dstCtg)
    {
        SpecMapTypeBean bean = (SpecMapTypeBean) get(ctx, SpecMapTypeBean.class, DEFAULT);
        bean.setBeans(srcSpec, dstSpec, srcCtg, dstCtg);
        return bean;
    }

    /** The distribution chosen in the session. */
    public static Distribution getDistribution(AustinContext ctx)
    {
        return (Distribution) get(ctx, Distribution.class, DEFAULT);
    }

    /** The schedule being edited, as the schedule pages keep it in the session (null where there is none). */
    public static com.ibm.ccd.scheduler.common.Schedule getSchedule(AustinContext ctx)
    {
        return (com.ibm.ccd.scheduler.common.Schedule) ctx.getSessionContext()
            .getFromSession(common.enum_.gen.SessionBeanEnum.SCHEDULE_ENUM.db);
    }

    /** The spec map chosen from the source onto the destination (each a SpecBean or a CatalogBean), one for each kind of pair. */
    public static MapBean getSpecMap(AustinContext ctx, Object src, Object dst)
    {
        return (MapBean) get(ctx, MapBean.class, src.getClass().getSimpleName() + ">" + dst.getClass().getSimpleName());
    }

    /** The event group chosen for an alert subscription. */
    public static EventGroupBean getEventGroupBean(AustinContext ctx)
    {
        return (EventGroupBean) get(ctx, EventGroupBean.class, DEFAULT);
    }

    /** The event type chosen for an alert subscription. */
    public static EventTypeBean getEventTypeBean(AustinContext ctx)
    {
        return (EventTypeBean) get(ctx, EventTypeBean.class, DEFAULT);
    }

    /** The condition chosen for an alert subscription. */
    public static EventConditionsBean getEventConditionBean(AustinContext ctx)
    {
        return (EventConditionsBean) get(ctx, EventConditionsBean.class, DEFAULT);
    }

    /** The distribution groups chosen for an alert subscription. */
    public static DistributionGroupBean getDistributionGroup(AustinContext ctx)
    {
        return (DistributionGroupBean) get(ctx, DistributionGroupBean.class, DEFAULT);
    }

    /** The selection chosen on the selection pages. */
    public static SelectionBean getSelectionBean(AustinContext ctx)
    {
        return (SelectionBean) get(ctx, SelectionBean.class, DEFAULT);
    }

    /** The selection kept under the name (e.g. the static selection being edited). */
    public static SelectionBean getSelectionBean(AustinContext ctx, String name)
    {
        return (SelectionBean) get(ctx, SelectionBean.class, name);
    }

    /** The kind of search chosen on the search pages (attribute search or aggregate search). */
    public static SearchBean getSearch(AustinContext ctx)
    {
        return (SearchBean) get(ctx, SearchBean.class, DEFAULT);
    }

    /**
     * The stored search parameters chosen for the search and catalog; made new (no name yet) when
     * the catalog is another than the one they were chosen for.
     */
    public static SearchParametersBean getSearchParametersBean(AustinContext ctx, SearchBean search, CatalogBean catalog)
    {
        SearchParametersBean bean = (SearchParametersBean) get(ctx, SearchParametersBean.class, DEFAULT);
        bean.setFor(search, catalog);
        return bean;
    }

    /** The choices of the new feed (import) being made. */
    public static DataFeedBean getDataFeed(AustinContext ctx)
    {
        return (DataFeedBean) get(ctx, DataFeedBean.class, DEFAULT);
    }

    /** The data source being made or edited, or chosen for a new feed; it works in the request's context. */
    public static DataSourceBean getDataSource(AustinContext ctx)
    {
        DataSourceBean bean = (DataSourceBean) get(ctx, DataSourceBean.class, DEFAULT);
        bean.setContext(ctx);
        return bean;
    }

    /** The file spec chosen for a new feed. */
    public static SpecBean getFileSpec(AustinContext ctx)
    {
        return getSpec(ctx, "file spec");
    }

    /** The workflow step chosen for a new feed. */
    public static WorkflowStepObjectBean getWorkflowStepObjectBean(AustinContext ctx)
    {
        return (WorkflowStepObjectBean) get(ctx, WorkflowStepObjectBean.class, DEFAULT);
    }

    /** Where a new binary feed puts the files of its zip. */
    public static ZipPathBean getZipPathBean(AustinContext ctx)
    {
        return (ZipPathBean) get(ctx, ZipPathBean.class, DEFAULT);
    }

    /** The destination spec of the export page. */
    public static SpecBean getMktSpec(AustinContext ctx)
    {
        return (SpecBean) get(ctx, SpecBean.class, "mkt spec");
    }

    /** The type of the export page's export. */
    public static SyndicationTypeBean getSynType(AustinContext ctx)
    {
        return (SyndicationTypeBean) get(ctx, SyndicationTypeBean.class, DEFAULT);
    }
}
