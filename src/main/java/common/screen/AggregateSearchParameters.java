package common.screen;

import java.io.Serializable;

import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.SearchPredicateEnum;

/**
 * One condition of an aggregate search: a value of a type (string or number) with a predicate,
 * tested on the chosen attributes (spec node ids) of the entries; an entry meets it when one of
 * those attributes of the type meets it.
 */
public class AggregateSearchParameters implements Serializable
{
    private final SearchPredicateEnum predicate;
    private final String key;
    private final BasicTypeEnum type;
    private final String value;
    private int[] nodeIds = new int[0];

    /** key: a name for the condition (may be null). */
    public AggregateSearchParameters(SearchPredicateEnum predicate, String key, BasicTypeEnum type, String value)
    {
        this.predicate = predicate;
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public SearchPredicateEnum getPredicate()
    {
        return predicate;
    }

    public String getKey()
    {
        return key;
    }

    public BasicTypeEnum getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    /** The attributes (spec node ids) the value is looked for in. */
    public void setNodeIdsToIncludeInSearch(int[] nodeIds)
    {
        this.nodeIds = (nodeIds == null) ? new int[0] : nodeIds;
    }

    public int[] getNodeIdsToIncludeInSearch()
    {
        return nodeIds;
    }
}
