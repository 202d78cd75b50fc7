// Stand-in for the application server's JSP runtime exception that the pages' generated init
// methods declare; no served jar has it under this package.
package org.apache.jasper.runtime;

public class JspException extends javax.servlet.jsp.JspException
{
    public JspException()
    {
    }

    public JspException(String msg)
    {
        super(msg);
    }
}
