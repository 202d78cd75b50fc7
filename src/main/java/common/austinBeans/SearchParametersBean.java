package common.austinBeans;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.enum_.gen.SearchPredicateEnum;
import common.error.AustinException;
import common.gendb.GenCtgSepSearchParameter;
import common.gendb.GenCtgSepSearchParameterTable;
import common.screen.Search;

/**
 * The search parameters of the attribute search of a catalog, kept in the session basket: a named
 * set of conditions (Search.Condition) that is stored (tctg_sep_search_parameter) and read again by
 * its name to fill the search form.
 */
public class SearchParametersBean implements Serializable
{
    private static final SearchPredicateEnum[] PREDICATES = {SearchPredicateEnum.EQUALS_ENUM, SearchPredicateEnum.NOT_EQUALS_ENUM,
        SearchPredicateEnum.LESS_THAN_ENUM, SearchPredicateEnum.LESS_OR_EQUAL_ENUM, SearchPredicateEnum.GREATER_THAN_ENUM,
        SearchPredicateEnum.GREATER_OR_EQUAL_ENUM, SearchPredicateEnum.CONTAINS_ENUM, SearchPredicateEnum.STARTS_WITH_ENUM,
        SearchPredicateEnum.ENDS_WITH_ENUM, SearchPredicateEnum.LIKE_ENUM};

    private String name = "";
    private int catalogId = -1;
    private List conditions = new ArrayList();

    /** Ties the bean to the catalog chosen now; another catalog than before empties it. */
    public void setFor(SearchBean search, CatalogBean catalog)
    {
        int id = (catalog == null || catalog.getBean() == null) ? -1 : catalog.getBean().getId();
        if (id != catalogId)
        {
            catalogId = id;
            name = "";
            conditions = new ArrayList();
        }
    }

    public int getCatalogId()
    {
        return catalogId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = (name == null) ? "" : name;
    }

    /** The conditions (Search.Condition), by attribute. */
    public List getConditions()
    {
        return conditions;
    }

    public void setConditions(List conditions)
    {
        this.conditions = (conditions == null) ? new ArrayList() : new ArrayList(conditions);
    }

    /** The condition on the attribute (spec node id), or null. */
    public Search.Condition getCondition(int nodeId)
    {
        for (int i = 0; i < conditions.size(); i++)
        {
            Search.Condition c = (Search.Condition) conditions.get(i);
            if (c.getNodeId() == nodeId)
            {
                return c;
            }
        }
        return null;
    }

    public int getNumberOfSearchParameters()
    {
        return conditions.size();
    }

    /** Reads the conditions of the set of the bean's name of its catalog (none where there is no such set). */
    public void fromDb(AustinContext ctx) throws AustinException
    {
        conditions = new ArrayList();
        try
        {
            GenCtgSepSearchParameter[] rows = GenCtgSepSearchParameterTable.getByName(ctx, ctx.getCompanyId(), catalogId, name);
            for (int i = 0; i < rows.length; i++)
            {
                conditions.add(new Search.Condition(rows[i].getNodeId(), null, "Y".equals(rows[i].getNegate()),
                    predicate(rows[i].getPredicate()), rows[i].getValue()));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Stores the conditions as the set of the bean's name of its catalog, in place of a set of that name. */
    public void toDB(AustinContext ctx) throws AustinException
    {
        try
        {
            GenCtgSepSearchParameterTable.delete(ctx, ctx.getCompanyId(), catalogId, name);
            for (int i = 0; i < conditions.size(); i++)
            {
                Search.Condition c = (Search.Condition) conditions.get(i);
                GenCtgSepSearchParameterTable.insert(ctx, new GenCtgSepSearchParameter(ctx.getCompanyId(), catalogId, name,
                    c.getNodeId(), c.isNegated() ? "Y" : "N", c.getPredicate().db, c.getValue()));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private static SearchPredicateEnum predicate(String db)
    {
        for (int i = 0; i < PREDICATES.length; i++)
        {
            if (PREDICATES[i].db.equals(db))
            {
                return PREDICATES[i];
            }
        }
        return SearchPredicateEnum.EQUALS_ENUM;
    }
}
