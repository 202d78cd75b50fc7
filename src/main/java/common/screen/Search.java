package common.screen;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import common.context.AustinContext;
import common.enum_.gen.SearchPredicateEnum;
import common.error.AustinException;

/**
 * A search of a container's entries by their attributes: builds from the checked conditions the
 * rule of a dynamic selection ("[path] op 'value'" conditions joined by "and"), which the pages
 * then run as a selection of the catalog.
 */
public class Search implements Serializable
{
    /** One checked condition: the attribute (node id and path), negated or not, its predicate and value. */
    public static class Condition implements Serializable
    {
        private final int nodeId;
        private final String path;
        private final boolean negate;
        private final SearchPredicateEnum predicate;
        private final String value;
        private boolean numeric;

        public Condition(int nodeId, String path, boolean negate, SearchPredicateEnum predicate, String value)
        {
            this.nodeId = nodeId;
            this.path = path;
            this.negate = negate;
            this.predicate = (predicate == null) ? SearchPredicateEnum.EQUALS_ENUM : predicate;
            this.value = (value == null) ? "" : value;
        }

        /** Marks the attribute as a number: its value must then be a number. */
        public void setNumeric(boolean numeric)
        {
            this.numeric = numeric;
        }

        public boolean isNumeric()
        {
            return numeric;
        }

        public int getNodeId()
        {
            return nodeId;
        }

        public String getPath()
        {
            return path;
        }

        public boolean isNegated()
        {
            return negate;
        }

        public SearchPredicateEnum getPredicate()
        {
            return predicate;
        }

        public String getValue()
        {
            return value;
        }

        /** The condition in the rule's syntax. */
        String toRule()
        {
            String v = value.replace("'", "''");
            String op;
            if (predicate == SearchPredicateEnum.CONTAINS_ENUM)
            {
                op = "like";
                v = "%" + v + "%";
            }
            else if (predicate == SearchPredicateEnum.STARTS_WITH_ENUM)
            {
                op = "like";
                v = v + "%";
            }
            else if (predicate == SearchPredicateEnum.ENDS_WITH_ENUM)
            {
                op = "like";
                v = "%" + v;
            }
            else if (predicate == SearchPredicateEnum.LIKE_ENUM)
            {
                op = "like";
                v = v.replace('*', '%');
            }
            else if (predicate == SearchPredicateEnum.NOT_EQUALS_ENUM)
            {
                op = "!=";
            }
            else if (predicate == SearchPredicateEnum.LESS_THAN_ENUM)
            {
                op = "<";
            }
            else if (predicate == SearchPredicateEnum.LESS_OR_EQUAL_ENUM)
            {
                op = "<=";
            }
            else if (predicate == SearchPredicateEnum.GREATER_THAN_ENUM)
            {
                op = ">";
            }
            else if (predicate == SearchPredicateEnum.GREATER_OR_EQUAL_ENUM)
            {
                op = ">=";
            }
            else
            {
                op = "=";
            }
            if (negate)
            {
                op = "like".equals(op) ? "not like" : "=".equals(op) ? "!=" : "!=".equals(op) ? "=" : "<".equals(op) ? ">="
                    : "<=".equals(op) ? ">" : ">".equals(op) ? "<=" : "<";
            }
            return "[" + path + "] " + op + " '" + v + "'";
        }
    }

    private String translatedRule = "";

    /**
     * Builds the rule from the checked conditions (Condition). A number condition whose value is no
     * number throws NumberFormatException, as the pages expect; a condition without an attribute
     * path throws AustinException.
     */
    public void buildSelectQuery(AustinContext ctx, List conditions) throws AustinException
    {
        StringBuffer rule = new StringBuffer();
        for (Iterator it = conditions.iterator(); it.hasNext();)
        {
            Condition c = (Condition) it.next();
            if (c.getPath() == null || c.getPath().length() == 0)
            {
                throw new AustinException("No attribute to search for the condition on node " + c.getNodeId());
            }
            if (c.isNumeric())
            {
                new java.math.BigDecimal(c.getValue().trim());
            }
            if (rule.length() > 0)
            {
                rule.append(" and ");
            }
            rule.append(c.toRule());
        }
        translatedRule = rule.toString();
    }

    /** The rule the last search built. */
    public String getTranslatedRule()
    {
        return translatedRule;
    }
}
