package common.interpreter.engine;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * A compiled script (JavaScript, run by Rhino). run puts the entries of its map as top-level
 * variables (out, in, err, ...) and runs the script. A "JSP-like" script is text with <% %> blocks:
 * it runs as a script that writes the text around its blocks to out, and a <%= expr %> block
 * writes the value of its expression.
 */
public class Script
{
    /** The input of a script, whose name is a JavaScript keyword, and the name the script reaches it by. */
    private static final String IN = "in";
    private static final String IN_ALIAS = "$in";

    private final org.mozilla.javascript.Script compiled;

    private Script(org.mozilla.javascript.Script compiled)
    {
        this.compiled = compiled;
    }

    public static Script getScript(AustinContext ctx, Reader in) throws AustinException
    {
        return getScript(ctx, in, false, new ArrayList());
    }

    public static Script getScript(AustinContext ctx, Reader in, boolean jspLike) throws AustinException
    {
        return getScript(ctx, in, jspLike, new ArrayList());
    }

    /**
     * Compiles the script's text. On syntax errors adds a ScriptError per error to errors, the last
     * one for the whole compilation, and throws an AustinException with the message of that last
     * one.
     */
    public static Script getScript(AustinContext ctx, Reader in, boolean jspLike, List errors) throws AustinException
    {
        String text = read(in);
        if (jspLike)
        {
            text = fromJspLike(text);
        }
        text = bindIn(text);
        Context cx = enter();
        try
        {
            cx.setErrorReporter(new Reporter(errors));
            return new Script(cx.compileString(text, "script", 1, null));
        }
        catch (EvaluatorException e)
        {
            throw new AustinException(e.details());
        }
        finally
        {
            Context.exit();
        }
    }

    /** Runs the script with the map's entries as top-level variables. */
    public void run(AustinContext ctx, Map context) throws AustinException
    {
        run(ctx, "script", context);
    }

    /** Runs the script; the name says in errors which script failed. */
    public Object run(AustinContext ctx, String name, Map context) throws AustinException
    {
        Context cx = enter();
        try
        {
            ScriptableObject scope = cx.initStandardObjects();
            if (context != null)
            {
                for (Iterator it = context.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    ScriptableObject.putProperty(scope, String.valueOf(entry.getKey()), Context.javaToJS(entry.getValue(), scope));
                }
                if (context.containsKey(IN))
                {
                    ScriptableObject.putProperty(scope, IN_ALIAS, Context.javaToJS(context.get(IN), scope));
                }
            }
            Object result = compiled.exec(cx, scope);
            return Context.jsToJava(result, Object.class);
        }
        catch (RhinoException e)
        {
            throw new AustinException(name + ", line " + e.lineNumber() + ": " + e.details(), e);
        }
        catch (RuntimeException e)
        {
            throw new AustinException(name + ": " + e, e);
        }
        finally
        {
            Context.exit();
        }
    }

    private static Context enter()
    {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    private static String read(Reader in) throws AustinException
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try
        {
            for (int n = in.read(buf); n >= 0; n = in.read(buf))
            {
                sb.append(buf, 0, n);
            }
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot read the script", e);
        }
        return sb.toString();
    }

    /**
     * The script of a JSP-like text: the text around the blocks becomes out.print calls, one per
     * line so that the lines of the script keep their numbers.
     */
    static String fromJspLike(String text)
    {
        StringBuilder js = new StringBuilder();
        int pos = 0;
        while (pos < text.length())
        {
            int start = text.indexOf("<%", pos);
            if (start < 0)
            {
                start = text.length();
            }
            printText(js, text.substring(pos, start));
            if (start >= text.length())
            {
                break;
            }
            int end = text.indexOf("%>", start + 2);
            if (end < 0)
            {
                end = text.length();
            }
            String block = text.substring(start + 2, end);
            if (block.startsWith("="))
            {
                js.append("out.print(String(").append(block.substring(1)).append("));");
            }
            else
            {
                js.append(block);
                String last = block.substring(block.lastIndexOf('\n') + 1).trim();
                if (last.indexOf("//") >= 0)
                {
                    // a comment would hide the text written after the block
                    js.append('\n');
                }
                else if (last.length() > 0 && !last.endsWith(";") && !last.endsWith("{") && !last.endsWith("}"))
                {
                    js.append(';');
                }
            }
            pos = end + 2;
        }
        return js.toString();
    }

    /**
     * The variable "in" is a JavaScript keyword: a use of it as an object ("in.readLine()") outside
     * strings and comments is turned into its alias, which run binds to the same value.
     */
    static String bindIn(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        int n = text.length();
        while (i < n)
        {
            char c = text.charAt(i);
            if (c == '"' || c == '\'' || c == '`')
            {
                int j = i + 1;
                while (j < n && text.charAt(j) != c && text.charAt(j) != '\n')
                {
                    j += (text.charAt(j) == '\\') ? 2 : 1;
                }
                j = Math.min(j + 1, n);
                sb.append(text, i, j);
                i = j;
            }
            else if (text.startsWith("//", i))
            {
                int j = text.indexOf('\n', i);
                j = (j < 0) ? n : j;
                sb.append(text, i, j);
                i = j;
            }
            else if (text.startsWith("/*", i))
            {
                int j = text.indexOf("*/", i + 2);
                j = (j < 0) ? n : j + 2;
                sb.append(text, i, j);
                i = j;
            }
            else if (text.startsWith(IN, i) && (i == 0 || (!isNamePart(text.charAt(i - 1)) && text.charAt(i - 1) != '.'))
                && (i + 2 >= n || !isNamePart(text.charAt(i + 2))) && nextIsDot(text, i + 2))
            {
                sb.append(IN_ALIAS);
                i += 2;
            }
            else
            {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isNamePart(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private static boolean nextIsDot(String text, int from)
    {
        int j = from;
        while (j < text.length() && (text.charAt(j) == ' ' || text.charAt(j) == '\t'))
        {
            j++;
        }
        return j < text.length() && text.charAt(j) == '.' && (j + 1 >= text.length() || !Character.isDigit(text.charAt(j + 1)));
    }

    private static void printText(StringBuilder js, String text)
    {
        int from = 0;
        while (from < text.length())
        {
            int nl = text.indexOf('\n', from);
            String line = (nl < 0) ? text.substring(from) : text.substring(from, nl + 1);
            js.append("out.print(\"").append(escape(line)).append("\");");
            if (nl >= 0)
            {
                js.append('\n');
            }
            from = (nl < 0) ? text.length() : nl + 1;
        }
    }

    private static String escape(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Collects the compiler's errors as ScriptErrors. */
    private static class Reporter implements ErrorReporter
    {
        private final List errors;

        Reporter(List errors)
        {
            this.errors = errors;
        }

        public void warning(String message, String sourceName, int line, String lineSource, int lineOffset)
        {
        }

        public void error(String message, String sourceName, int line, String lineSource, int lineOffset)
        {
            errors.add(new ScriptError(line, message));
        }

        public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset)
        {
            errors.add(new ScriptError(line, message));
            return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
        }
    }
}
