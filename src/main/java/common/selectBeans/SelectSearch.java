/*
 * Offers two kinds of search under the fixed values "0" and "1" and stores the posted one into the
 * SearchBean as a number. The label array's indexes match those values, so getSelectedText and
 * getControl share one list.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.SearchBean;
import common.context.AustinContext;

/** The step choosing the kind of search into a SearchBean: the attribute search or the aggregate search. */
public class SelectSearch extends ISelectBeanAdapter
{
    private final SearchBean bean;

    public SelectSearch(AustinContext ctx, SearchBean bean)
    {
        super(ctx, null);
        this.bean = bean;
        this.title = msg("SELECTBEANS_INFO_SEARCH_TYPE", null);
    }

    private String[] labels()
    {
        return new String[] {msg("SEARCH_INFO_ATTRIBUTE_SEARCH", null), msg("SELECTBEANS_INFO_AGGREGATE_SEARCH", null)};
    }

    public boolean isSelected()
    {
        return bean.isChosen();
    }

    public String getSelectedText()
    {
        // Any search type other than AGGREGATE_SEARCH shows the attribute-search label at index 0.
        return labels()[bean.getSearchType() == SearchBean.AGGREGATE_SEARCH ? 1 : 0];
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, new String[] {"0", "1"}, labels(), Integer.toString(bean.getSearchType()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // Only the literal strings "0" and "1" pass, so the parseInt below cannot fail.
        if ("0".equals(value) || "1".equals(value))
        {
            bean.setBean(Integer.parseInt(value));
            return true;
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
