/*
 * Turns search conditions into the text of a dynamic selection rule and, for aggregate searches,
 * into a selection that filters a catalog in memory. buildSelectQuery checks each Condition and
 * joins their toRule strings with "and". buildAggregateSelectQuery expands each
 * AggregateSearchParameters into an "or" group over its node ids, but the items it returns come
 * from AggregateSelection.getItemSet, which tests values with meets instead of running that rule.
 * Both builders overwrite translatedRule, the only state a Search keeps, which getTranslatedRule
 * then reports.
 */
package common.screen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.ccd.content.common.EntireCatalogSelection;
import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.common.ItemSet;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.gendb.GenCtgSelSelectionTable;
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
        /**
         * Defaults to false; it is set only through setNumeric after construction, since the
         * constructor does not take it.
         */
        private boolean numeric;

        public Condition(int nodeId, String path, boolean negate, SearchPredicateEnum predicate, String value)
        {
            this.nodeId = nodeId;
            this.path = path;
            this.negate = negate;
            // A null predicate becomes equality and a null value becomes "", so toRule never meets
            // a null.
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
            // Single quotes are doubled so the value stays inside the quoted literal: path "Name",
            // CONTAINS and O'Neil give "[Name] like '%O''Neil%'".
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
                // For LIKE the user's * wildcard becomes the rule's %, so "ab*" gives like 'ab%'.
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
            // Negation swaps the operator for its opposite: like becomes not like, = and != swap,
            // < becomes >=, <= becomes >, > becomes <=, and the final branch turns >= into <.
            if (negate)
            {
                op = "like".equals(op) ? "not like" : "=".equals(op) ? "!=" : "!=".equals(op) ? "=" : "<".equals(op) ? ">="
                    : "<=".equals(op) ? ">" : ">".equals(op) ? "<=" : "<";
            }
            return "[" + path + "] " + op + " '" + v + "'";
        }
    }

    /**
     * Starts empty, so getTranslatedRule returns "" until a build succeeds.
     */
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
            // A condition without a path cannot be written as "[path] op 'value'", so the whole
            // build fails here.
            if (c.getPath() == null || c.getPath().length() == 0)
            {
                throw new AustinException("No attribute to search for the condition on node " + c.getNodeId());
            }
            if (c.isNumeric())
            {
                // The value is parsed only to reject a non-number; the rule still holds the
                // original text, untrimmed.
                new java.math.BigDecimal(c.getValue().trim());
            }
            // Conditions are joined with " and ", so an item must meet every checked condition; an
            // empty list gives an empty rule.
            if (rule.length() > 0)
            {
                rule.append(" and ");
            }
            rule.append(c.toRule());
        }
        // The rule is stored only after every condition has passed, so an exception leaves the
        // previous rule in place.
        translatedRule = rule.toString();
    }

    /**
     * The catalog's current items that meet every aggregate condition: an item meets one where one
     * of the condition's attributes (node ids) holds a value meeting its predicate and value
     * (compared as numbers for a number condition). The rule of the search names the conditions.
     */
    public ItemDataSource buildAggregateSelectQuery(AustinContext ctx, ICatalog catalog, List parameters) throws AustinException
    {
        StringBuffer rule = new StringBuffer();
        for (int i = 0; i < parameters.size(); i++)
        {
            AggregateSearchParameters p = (AggregateSearchParameters) parameters.get(i);
            int[] ids = p.getNodeIdsToIncludeInSearch();
            // Each parameter becomes one parenthesised group: ids {3, 7} with equals "x" give
            // "([p3] = 'x' or [p7] = 'x')", and a second parameter adds " and (...)". A parameter
            // without node ids gives "()".
            rule.append(i == 0 ? "" : " and ").append("(");
            for (int j = 0; j < ids.length; j++)
            {
                // Where the catalog has no spec, or the spec has no such node, the node id itself
                // stands in the brackets as the path.
                INode node = (catalog.getSpec() == null) ? null : catalog.getSpec().getINode(ids[j]);
                Condition c = new Condition(ids[j], (node == null) ? Integer.toString(ids[j]) : node.getPath(), false, p.getPredicate(),
                    p.getValue());
                rule.append(j == 0 ? "" : " or ").append(c.toRule());
            }
            rule.append(")");
        }
        translatedRule = rule.toString();
        // No items are read here; the AggregateSelection filters the catalog each time its item
        // set is requested.
        return new ItemDataSource(ctx, new AggregateSelection(ctx, catalog, parameters));
    }

    /** Whether a value meets a predicate and a wanted value (as numbers where numeric). */
    static boolean meets(String value, SearchPredicateEnum predicate, String wanted, boolean numeric)
    {
        // An item with no value for the attribute never meets a condition, not even not-equals.
        if (value == null)
        {
            return false;
        }
        // Number conditions, and every ordering predicate even on text, take the comparison path
        // below.
        if (numeric || predicate == SearchPredicateEnum.LESS_THAN_ENUM || predicate == SearchPredicateEnum.LESS_OR_EQUAL_ENUM
            || predicate == SearchPredicateEnum.GREATER_THAN_ENUM || predicate == SearchPredicateEnum.GREATER_OR_EQUAL_ENUM)
        {
            int cmp;
            try
            {
                // BigDecimal.compareTo ignores scale, so "2.0" equals "2"; both sides are trimmed
                // first.
                cmp = new java.math.BigDecimal(value.trim()).compareTo(new java.math.BigDecimal(wanted.trim()));
            }
            catch (NumberFormatException e)
            {
                // A number condition whose values do not both parse fails; otherwise the strings
                // are compared as text, so "abc" is less than "abd".
                if (numeric)
                {
                    return false;
                }
                cmp = value.compareTo(wanted);
            }
            if (predicate == SearchPredicateEnum.NOT_EQUALS_ENUM)
            {
                return cmp != 0;
            }
            // Any other predicate on this path, including contains or like on a number condition,
            // comes down to equality (cmp == 0).
            return (predicate == SearchPredicateEnum.LESS_THAN_ENUM) ? cmp < 0 : (predicate == SearchPredicateEnum.LESS_OR_EQUAL_ENUM) ? cmp <= 0
                : (predicate == SearchPredicateEnum.GREATER_THAN_ENUM) ? cmp > 0 : (predicate == SearchPredicateEnum.GREATER_OR_EQUAL_ENUM)
                    ? cmp >= 0 : cmp == 0;
        }
        if (predicate == SearchPredicateEnum.CONTAINS_ENUM)
        {
            return value.indexOf(wanted) >= 0;
        }
        if (predicate == SearchPredicateEnum.STARTS_WITH_ENUM)
        {
            return value.startsWith(wanted);
        }
        if (predicate == SearchPredicateEnum.ENDS_WITH_ENUM)
        {
            return value.endsWith(wanted);
        }
        if (predicate == SearchPredicateEnum.LIKE_ENUM)
        {
            // The whole pattern is quoted, then each * or % leaves the quoting as .*, so "ab*"
            // becomes \Qab\E.*\Q\E and matches "abc" but not "xabc"; the match is against the
            // entire value.
            return value.matches(java.util.regex.Pattern.quote(wanted).replace("*", "\\E.*\\Q").replace("%", "\\E.*\\Q"));
        }
        if (predicate == SearchPredicateEnum.NOT_EQUALS_ENUM)
        {
            return !value.equals(wanted);
        }
        // Equals, and any predicate not handled above, compares exactly and case-sensitively.
        return value.equals(wanted);
    }

    /** The items of a catalog that meet aggregate conditions; never stored. */
    private static class AggregateSelection implements ISelection
    {
        /**
         * The context is transient, so it is not serialised and is null after deserialisation.
         */
        private final transient AustinContext ctx;
        private final ICatalog catalog;
        private final List parameters;

        AggregateSelection(AustinContext ctx, ICatalog catalog, List parameters)
        {
            this.ctx = ctx;
            this.catalog = catalog;
            this.parameters = parameters;
        }

        public int getId()
        {
            // The id is the default constant of the selection table, and the setters below ignore
            // their argument.
            return GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE;
        }

        public String getType()
        {
            return common.enum_.gen.SelectionTypeEnum.DYNAMICSELECTION_ENUM.db;
        }

        public void setId(int id)
        {
        }

        public String getName()
        {
            return catalog.getName();
        }

        public void setName(String name)
        {
        }

        public ICatalog getCatalog()
        {
            return catalog;
        }

        public int getObjectGroupId()
        {
            return catalog.getObjectGroupId();
        }

        public void setObjectGroupId(int objectGroupId)
        {
        }

        public ITrigoObjectSet getItemSet(boolean latest) throws AustinException
        {
            ArrayList items = new ArrayList();
            // Every current item of the catalog is read and tested in memory on each call.
            Iterator all = new EntireCatalogSelection(ctx, catalog).getItemSet(latest).getIterator();
            while (all.hasNext())
            {
                IItem item = (IItem) all.next();
                boolean meetsAll = true;
                // The loop stops at the first condition the item fails; with no parameters every
                // item is kept.
                for (int i = 0; i < parameters.size() && meetsAll; i++)
                {
                    AggregateSearchParameters p = (AggregateSearchParameters) parameters.get(i);
                    // Number and integer types are compared as numbers; any other type falls back
                    // to text unless its predicate orders.
                    boolean numeric = p.getType() == BasicTypeEnum.NUMBER_ENUM || p.getType() == BasicTypeEnum.INTEGER_ENUM;
                    int[] ids = p.getNodeIdsToIncludeInSearch();
                    boolean any = false;
                    // One matching attribute is enough; a parameter with no node ids never
                    // matches, which drops every item.
                    for (int j = 0; j < ids.length && !any; j++)
                    {
                        any = meets(((Item) item).getAttributeValue(ids[j]), p.getPredicate(), p.getValue(), numeric);
                    }
                    meetsAll = any;
                }
                if (meetsAll)
                {
                    items.add(item);
                }
            }
            // The matches keep the catalog's order and are returned with the same latest flag used
            // to read them.
            return new ItemSet(ctx, catalog, items, latest);
        }

        public void delete(boolean force)
        {
        }
    }

    /** The rule the last search built. */
    public String getTranslatedRule()
    {
        return translatedRule;
    }
}
