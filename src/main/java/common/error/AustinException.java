package common.error;

/** An error of the program that a page reports to the user. */
public class AustinException extends Exception
{
    public AustinException(String msg)
    {
        super(msg);
    }

    public AustinException(Object msg)
    {
        super(String.valueOf(msg));
    }

    public AustinException(Throwable cause)
    {
        super(cause);
    }

    public AustinException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
