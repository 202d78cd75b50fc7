package common.util;

import java.io.File;
import java.io.PrintWriter;

/** Constants shared by the program. */
public class Const
{
    /** The character set of every page. */
    public static final String CHARSET_VALUE = "UTF-8";

    public static final String[] JAVA_LANG_STRING_EMPTY_ARRAY = new String[0];

    public static final PrintWriter SYSTEM_ERR_PW = new PrintWriter(System.err, true);

    /** The folder the program runs in, ending with the separator. */
    public static final String TOP = new File(Configuration.getValue("top_dir", ".")).getAbsolutePath() + File.separator;
}
