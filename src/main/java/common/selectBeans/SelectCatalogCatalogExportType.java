/*
 * Offers a fixed set of catalog-to-catalog export types in a drop-down and stores the posted one
 * in the wrapped bean, which SelectBeanManager then reads through isSelected and getSelectedText
 * once the step is passed.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.CatalogCatalogExportTypeBean;
import common.context.AustinContext;
import common.enum_.gen.CatalogCatalogExportTypeEnum;

/** The step that chooses the type of a catalog to catalog export into a CatalogCatalogExportTypeBean. */
public class SelectCatalogCatalogExportType extends ISelectBeanAdapter
{
    /**
     * Only these three types are offered, in this order; getControl posts each by its stored name.
     */
    private static final CatalogCatalogExportTypeEnum[] TYPES = {CatalogCatalogExportTypeEnum.ITEM_ALL_ENUM,
        CatalogCatalogExportTypeEnum.ITEM_DIFF_LASTSYN_ENUM, CatalogCatalogExportTypeEnum.ITEM_DIFF_VERSIONS_ENUM};

    private final CatalogCatalogExportTypeBean bean;

    public SelectCatalogCatalogExportType(AustinContext ctx, CatalogCatalogExportTypeBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.isChosen();
    }

    public String getSelectedText()
    {
        return bean.getExportType().toString(ctx);
    }

    public String getControl(String fieldName)
    {
        // With nothing chosen, null matches no option, so no option is marked and the browser
        // shows the first type.
        return dropDown(fieldName, TYPES, bean.isChosen() ? bean.getExportType().db : null);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // Cleared first, so a value accepted now removes the message of an earlier refused post.
        error = null;
        CatalogCatalogExportTypeEnum type = CatalogCatalogExportTypeEnum.getEnumFromDbName(value);
        // Where no type is found for the posted value, the bean keeps its previous type and the
        // step stays current.
        if (type == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setExportType(type);
        return true;
    }
}
