package administration;

import java.io.Writer;

/** The writer behind the script sandbox's "out": what the script prints is collected into the page's buffer. */
class AdmScriptSandboxClosure extends Writer
{
    private final adm_script_sandbox owner;
    private final StringBuffer buffer;

    AdmScriptSandboxClosure(adm_script_sandbox owner, StringBuffer buffer)
    {
        this.owner = owner;
        this.buffer = buffer;
    }

    public void write(char[] cbuf, int off, int len)
    {
        buffer.append(cbuf, off, len);
    }

    public void flush()
    {
    }

    public void close()
    {
    }
}
