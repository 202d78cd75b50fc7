/*
 * Posts a form body to file_echo.jsp and checks that it is written as exactly one file in a
 * file_echo folder under the supplier base directory.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.util.Const;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class FileEchoTest
{
    @Test
    void postedBodyIsSavedAsATimeStampedFileUnderTheSupplierBase() throws Exception
    {
        // supplier_base_dir is read under the program's folder, so point it at a temp folder relative to it
        Path base = Files.createTempDirectory("echo-base");
        System.setProperty("supplier_base_dir", Path.of(Const.TOP).relativize(base).toString() + "/");

        HttpResponse<String> answer;
        try
        {
            answer = new Browser().post("/utils/file_echo.jsp", "order", "42 boxes");
        }
        finally
        {
            // Cleared in finally so later tests do not pick up the temp folder, even if the post
            // throws.
            System.clearProperty("supplier_base_dir");
        }
        assertEquals(200, answer.statusCode());

        File[] saved = base.resolve("file_echo").toFile().listFiles();
        assertEquals(1, saved.length);
        // The name must be "post", an optional minus and digits, then two three-character word
        // fields and two digits, separated by underscores.
        assertTrue(saved[0].getName().matches("post-?\\d+_\\w{3}_\\w{3}_\\d\\d_.*"), saved[0].getName());
        // The body is stored URL-encoded as sent, with the space as '+', plus a trailing newline.
        assertEquals("order=42+boxes\n", Files.readString(saved[0].toPath()));
    }
}
