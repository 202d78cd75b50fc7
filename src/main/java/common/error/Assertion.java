package common.error;

/** Checks of what the code takes for granted: a failed one is a fault of the program. */
public class Assertion
{
    /** Fails where the condition is false. */
    public static void failIfNot(boolean condition)
    {
        if (!condition)
        {
            throw new IllegalStateException("assertion failed");
        }
    }

    /** Fails: a switch met a value it has no case for. */
    public static void fellThroughSwitch(int value)
    {
        throw new IllegalStateException("no case for the value " + value);
    }
}
