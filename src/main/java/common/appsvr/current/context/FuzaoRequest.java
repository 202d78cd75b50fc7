package common.appsvr.current.context;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import common.util.Const;

/** The request as the pages read it: parameters are decoded in the program's character set. */
public class FuzaoRequest extends HttpServletRequestWrapper
{
    public FuzaoRequest(HttpServletRequest request)
    {
        super(request);
        if (request.getCharacterEncoding() == null)
        {
            try
            {
                request.setCharacterEncoding(Const.CHARSET_VALUE);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
