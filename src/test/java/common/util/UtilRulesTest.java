package common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Rules of the utilities that pages rest on, where a wrong answer breaks a page. */
class UtilRulesTest
{
    private static List<String> tokens(AustinTokenizer t)
    {
        List<String> list = new ArrayList<String>();
        while (t.hasMoreTokens())
        {
            list.add(t.nextToken());
        }
        return list;
    }

    /** Names and ids posted side by side must stay in step: an empty name keeps its place. */
    @Test
    void tokenizerKeepsEmptyTokensSoParallelListsStayAligned()
    {
        assertEquals(Arrays.asList("Anna", "", "Carl"), tokens(new AustinTokenizer("Anna**Carl", '*')));
        assertEquals(Arrays.asList("user_5", "role_7"), tokens(new AustinTokenizer("user_5*role_7*", '*')));
        assertFalse(new AustinTokenizer("", ',').hasMoreTokens());
        assertFalse(new AustinTokenizer(null, ',').hasMoreTokens());
        AustinTokenizer userAndCompany = new AustinTokenizer("bob/acme", "/");
        assertEquals(2, userAndCompany.countTokens());
        assertEquals("bob", userAndCompany.nextToken());
        assertEquals(1, userAndCompany.countTokens());
        assertEquals(Arrays.asList("2|14", "3|9"), DelimitedStringTools.delimStringToStringArrayList("2|14@3|9", "@"));
    }

    /** Posted id lists skip what is not a number; "in" lists stay within the database's limit of 1000. */
    @Test
    void delimitedListsSkipJunkAndSplitLongInLists()
    {
        MultiTypeList ids = DelimitedStringTools.delimStringToIntArrayList("|12||x|40", "|");
        assertEquals("[12, 40]", ids.toString());
        assertEquals("12|40", DelimitedStringTools.arrayListToDelim(ids, "|"));

        List<Integer> many = new ArrayList<Integer>();
        for (int i = 1; i <= 1001; i++)
        {
            many.add(i);
        }
        String sql = DelimitedStringTools.fixInStatementMaxExpression("spa_spec_id in", many, false);
        assertEquals("(spa_spec_id in (", sql.substring(0, 17));
        assertEquals(") or spa_spec_id in (1001))", sql.substring(sql.indexOf("1000") + 4));
        assertEquals("(n in ('a''b'))", DelimitedStringTools.fixInStatementMaxExpression("n in", Arrays.asList("a'b"), true));
        assertEquals("(n in (null))", DelimitedStringTools.fixInStatementMaxExpression("n in", new ArrayList<Object>(), true));
    }

    /** A double's binary tail must not reach the page (new BigDecimal(0.2) is 0.2000000000000000111...). */
    @Test
    void numbersAndSeparatedValuesReadAsThePagesExpect()
    {
        assertEquals("0.2", NumberUtils.formatNumber(new BigDecimal(0.2), null, Locale.US));
        assertEquals("0,5", NumberUtils.formatNumber(new BigDecimal(0.5), null, Locale.GERMANY));

        Separator first = new Separator("-1|12|40", '|');
        Separator more = new Separator(first.sAfter, '|');
        assertEquals(Arrays.asList("-1", "12", "40"), Arrays.asList(first.sBefore, more.sBefore, more.sAfter));
        assertEquals("", new Separator("-", '|').sAfter);
    }
}
