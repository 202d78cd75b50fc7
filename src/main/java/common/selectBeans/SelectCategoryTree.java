package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;

import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.locale.ResourceList;

/**
 * A step choosing a hierarchy of the company into a CategoryTreeBean: the category trees on whose
 * access control group the user has the object action of the security object (an Integer, see
 * getSelectBeanSecurityObject). With the skip option shown, skipping chooses a new hierarchy
 * (not yet stored, id -1).
 */
public class SelectCategoryTree extends ISelectBeanAdapter
{
    private static final String SKIP = "-1";

    private final CategoryTreeBean bean;
    private final Object securityObject;
    private boolean showSkip;
    /** The bean of a hierarchy chosen in another step, not offered here (or null). */
    private CategoryTreeBean other;
    private boolean collaborationAreaIncluded;
    /** The bean of the catalog whose hierarchy is chosen (or null): the hierarchy is read at its version. */
    private CatalogBean catalogBean;

    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean bean, Object securityObject)
    {
        super(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_NAME).toString());
        this.bean = bean;
        this.securityObject = securityObject;
    }

    /**
     * The step for the hierarchies of a catalog's choice (the catalog bean is not needed to list
     * them), the one chosen read at the catalog's version; while no hierarchy is chosen, the chosen
     * catalog's primary hierarchy is.
     */
    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean bean, CatalogBean catalogBean, Object securityObject)
    {
        this(ctx, bean, securityObject);
        this.catalogBean = catalogBean;
        try
        {
            if (bean.getBean() == null && catalogBean.getBean() != null)
            {
                bean.setBean(catalogBean.getBean().getPrimaryCategoryTree());
            }
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The step under its own title (e.g. "From" of a hierarchy map). */
    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean bean, Object securityObject, String title)
    {
        this(ctx, bean, securityObject);
        this.title = title;
    }

    /** The step under its own title that does not offer the hierarchy chosen in the other bean (e.g. "To" of a hierarchy map). */
    public SelectCategoryTree(AustinContext ctx, CategoryTreeBean bean, CategoryTreeBean other, Object securityObject, String title)
    {
        this(ctx, bean, securityObject, title);
        this.other = other;
    }

    public void setShowSkip(boolean showSkip)
    {
        this.showSkip = showSkip;
    }

    /** Offers the hierarchies of collaboration areas (containers of type COLLABORATION_AREA) too. */
    public void setCollaborationAreaIncluded(boolean collaborationAreaIncluded)
    {
        this.collaborationAreaIncluded = collaborationAreaIncluded;
    }

    private List<GenCtgCtrCategoryTree> trees()
    {
        List<GenCtgCtrCategoryTree> list = new ArrayList<GenCtgCtrCategoryTree>();
        try
        {
            GenCtgCtrCategoryTree[] all = GenCtgCtrCategoryTreeTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                if (!"CATEGORY_TREE".equals(all[i].getType())
                    && !(collaborationAreaIncluded && SelectCtg.COLLABORATION_AREA.equals(all[i].getType())))
                {
                    continue;
                }
                if (other != null && other.getBean() != null && ((IUnique) other.getBean()).getId() == all[i].getId())
                {
                    continue;
                }
                if (securityObject instanceof Integer && !ctx.getSecurityContext().isAdmin()
                    && !ctx.getSecurityContext().hasAccess(((Integer) securityObject).intValue(), all[i].getObjectGroupId()))
                {
                    continue;
                }
                list.add(all[i]);
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        ICategoryTree tree = bean.getBean();
        if (tree == null)
        {
            return null;
        }
        return (((IUnique) tree).getId() == -1) ? ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString()
            : ((INamed) tree).getName();
    }

    public String getControl(String fieldName)
    {
        List<GenCtgCtrCategoryTree> trees = trees();
        int extra = showSkip ? 1 : 0;
        String[] ids = new String[trees.size() + extra];
        String[] names = new String[trees.size() + extra];
        if (showSkip)
        {
            ids[0] = SKIP;
            names[0] = ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString();
        }
        for (int i = 0; i < trees.size(); i++)
        {
            ids[i + extra] = Integer.toString(trees.get(i).getId());
            names[i + extra] = trees.get(i).getName();
        }
        String selected = (bean.getBean() == null) ? "" : Integer.toString(((IUnique) bean.getBean()).getId());
        return dropDown(fieldName, ids, names, selected);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        try
        {
            if (showSkip && SKIP.equals(value))
            {
                bean.setBean(ctx.getCatalogMgr().newCategoryTree());
                return true;
            }
            for (GenCtgCtrCategoryTree tree : trees())
            {
                if (Integer.toString(tree.getId()).equals(value))
                {
                    bean.setBean((catalogBean == null || catalogBean.getBean() == null) ? ctx.getCatalogMgr().getCategoryTreeById(tree.getId())
                        : ctx.getCatalogMgr().getCategoryTreeByIdVersion(tree.getId(), catalogBean.getBean().getVersionId()));
                    return true;
                }
            }
        }
        catch (AustinException e)
        {
            error = e.getMessage();
            return false;
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
