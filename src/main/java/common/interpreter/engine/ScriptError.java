package common.interpreter.engine;

/** An error found while compiling a script: the line it is on and the message. */
public class ScriptError
{
    private final int line;
    private final String message;

    public ScriptError(int line, String message)
    {
        this.line = line;
        this.message = message;
    }

    public int getLine()
    {
        return line;
    }

    public String getMessage()
    {
        return message;
    }

    public String toString()
    {
        return (line > 0) ? "Line " + line + ": " + message : message;
    }
}
