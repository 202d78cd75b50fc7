package common.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/** A print writer to a file, in the program's character set. */
public class AustinWriter extends PrintWriter
{
    public AustinWriter(String fileName) throws FileNotFoundException
    {
        super(new OutputStreamWriter(new FileOutputStream(fileName), Charset.forName(Const.CHARSET_VALUE)));
    }
}
