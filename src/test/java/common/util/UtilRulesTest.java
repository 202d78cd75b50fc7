/*
 * Pins down, with fixed inputs and exact expected outputs, how the tokenizing, delimited-list,
 * number-formatting, separator and multipart-upload helpers behave. Most tests build their inputs
 * directly. The upload test needs a request, which upload() fakes with a dynamic proxy over a
 * byte-backed input stream, so no servlet container is involved. Both uploads write into one
 * temporary folder, which is what lets the test see the second save get a different name.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.Test;

/** Rules of the utilities that pages rest on, where a wrong answer breaks a page. */
class UtilRulesTest
{
    /**
     * Drains the tokenizer into a list in order, so one assertion can compare every token, empty
     * ones included.
     */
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
        // Two adjacent delimiters give an empty token between them instead of being collapsed, so
        // the third value keeps index 2.
        assertEquals(Arrays.asList("Anna", "", "Carl"), tokens(new AustinTokenizer("Anna**Carl", '*')));
        // A trailing delimiter adds no empty last token: two values give exactly two tokens.
        assertEquals(Arrays.asList("user_5", "role_7"), tokens(new AustinTokenizer("user_5*role_7*", '*')));
        assertFalse(new AustinTokenizer("", ',').hasMoreTokens());
        // Null input acts like an empty string and yields no tokens.
        assertFalse(new AustinTokenizer(null, ',').hasMoreTokens());
        AustinTokenizer userAndCompany = new AustinTokenizer("bob/acme", "/");
        // countTokens reports what is left, so it drops from 2 to 1 after one nextToken.
        assertEquals(2, userAndCompany.countTokens());
        assertEquals("bob", userAndCompany.nextToken());
        assertEquals(1, userAndCompany.countTokens());
        assertEquals(Arrays.asList("2|14", "3|9"), DelimitedStringTools.delimStringToStringArrayList("2|14@3|9", "@"));
    }

    /** Posted id lists skip what is not a number; "in" lists stay within the database's limit of 1000. */
    @Test
    void delimitedListsSkipJunkAndSplitLongInLists()
    {
        // Empty segments and the non-numeric x are dropped, leaving only 12 and 40 in their posted
        // order.
        MultiTypeList ids = DelimitedStringTools.delimStringToIntArrayList("|12||x|40", "|");
        assertEquals("[12, 40]", ids.toString());
        assertEquals("12|40", DelimitedStringTools.arrayListToDelim(ids, "|"));

        List<Integer> many = new ArrayList<Integer>();
        // 1001 values, one past the limit, so the builder has to open a second in clause.
        for (int i = 1; i <= 1001; i++)
        {
            many.add(i);
        }
        String sql = DelimitedStringTools.fixInStatementMaxExpression("spa_spec_id in", many, false);
        assertEquals("(spa_spec_id in (", sql.substring(0, 17));
        // The first 1000 values fill one clause and the 1001st lands in a second clause joined by
        // or, with the whole expression wrapped in outer parentheses.
        assertEquals(") or spa_spec_id in (1001))", sql.substring(sql.indexOf("1000") + 4));
        // With quoting on, each string is wrapped in single quotes and an embedded quote is
        // doubled.
        assertEquals("(n in ('a''b'))", DelimitedStringTools.fixInStatementMaxExpression("n in", Arrays.asList("a'b"), true));
        // An empty list still yields valid SQL: an in list holding only null.
        assertEquals("(n in (null))", DelimitedStringTools.fixInStatementMaxExpression("n in", new ArrayList<Object>(), true));
    }

    /** A double's binary tail must not reach the page (new BigDecimal(0.2) is 0.2000000000000000111...). */
    @Test
    void numbersAndSeparatedValuesReadAsThePagesExpect()
    {
        // The expected text also fixes the decimal mark by locale: a point for the US and a comma
        // for Germany.
        assertEquals("0.2", NumberUtils.formatNumber(new BigDecimal(0.2), null, Locale.US));
        assertEquals("0,5", NumberUtils.formatNumber(new BigDecimal(0.5), null, Locale.GERMANY));

        // Separator splits at the first separator only, so sBefore is -1 and sAfter is 12|40; a
        // second Separator then splits that into 12 and 40.
        Separator first = new Separator("-1|12|40", '|');
        Separator more = new Separator(first.sAfter, '|');
        assertEquals(Arrays.asList("-1", "12", "40"), Arrays.asList(first.sBefore, more.sBefore, more.sAfter));
        // With no separator in the input, sAfter is an empty string.
        assertEquals("", new Separator("-", '|').sAfter);
    }

    /** An upload posted as a browser does (Windows path in the file name), twice into the same folder. */
    private static HttpServletRequest upload(String body)
    {
        ByteArrayInputStream bytes = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        // Serves the body one byte at a time; isFinished turns true once the backing bytes are
        // used up.
        ServletInputStream in = new ServletInputStream()
        {
            public int read()
            {
                return bytes.read();
            }

            public boolean isFinished()
            {
                return bytes.available() == 0;
            }

            public boolean isReady()
            {
                return true;
            }

            public void setReadListener(ReadListener listener)
            {
            }
        };
        // Only the two calls the parser needs are answered; every other request method returns
        // null.
        return (HttpServletRequest) Proxy.newProxyInstance(UtilRulesTest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName())
            {
                case "getInputStream" -> in;
                case "getContentType" -> "multipart/form-data; boundary=XyZ";
                default -> null;
            });
    }

    /** Uploads must not overwrite each other, and the fields of the form must read as parameters. */
    @Test
    void multipartFormsGiveTheirFieldsAndSaveFilesUnderUniqueNames() throws Exception
    {
        // One text field, then one file part whose name carries a Windows path, ended by the
        // closing boundary with its trailing dashes.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"doit\"\r\n\r\nupload\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"localFile\"; filename=\"C:\\pics\\logo.gif\"\r\n"
            + "Content-Type: image/gif\r\n\r\nGIF89a\r\n--XyZ--\r\n";
        Path dir = Files.createTempDirectory("upload");
        // Each request gets its own stream, since parsing consumes the body it reads.
        MultipartRequest first = new MultipartRequest(upload(body), null, dir.toString(), true);
        MultipartRequest second = new MultipartRequest(upload(body), null, dir.toString(), true);

        assertEquals("upload", first.getParameter("doit"));
        assertEquals("localFile", first.getFileNames().nextElement());
        // The display name keeps only the last path segment, so the Windows folder part is gone.
        assertEquals("logo.gif", second.getDisplayFileName("localFile"));
        assertEquals("image/gif", second.getContentType("localFile"));
        // Both saves land in one folder under the prefixes 1_ and 2_, so the second file does not
        // overwrite the first.
        assertEquals(Arrays.asList("1_logo.gif", "2_logo.gif"), Arrays.asList(first.getFilesystemName("localFile"),
            second.getFilesystemName("localFile")));
        File saved = second.getFile("localFile");
        assertEquals("GIF89a", Files.readString(saved.toPath()));
        assertEquals(2, dir.toFile().list().length);
    }
}
