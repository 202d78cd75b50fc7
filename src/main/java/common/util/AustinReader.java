package common.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/** A buffered reader over a stream in the program's character set. */
public class AustinReader extends BufferedReader
{
    public AustinReader(InputStream in)
    {
        super(new InputStreamReader(in, Charset.forName(Const.CHARSET_VALUE)));
    }
}
