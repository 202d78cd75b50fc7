// The helpers of the module scripts (catalog explorer, attribute picker) and of the explorer's
// server frame, which loads no other script that has them: coding values for URLs, HTML and
// script strings, the fields of forms, and the time of the last request. Their scripts show no
// texts of their own.

// The value coded for a URL's query (UTF-8).
function encode_utf8(s)
{
    return encodeURIComponent(s == null ? "" : "" + s);
}

// The value as HTML text.
function escapeForHtml(s)
{
    return (s == null ? "" : "" + s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;")
        .replace(/"/g, "&quot;").replace(/'/g, "&#39;");
}

// The value for a quoted script string.
function escapeForJS(s)
{
    return (s == null ? "" : "" + s).replace(/\\/g, "\\\\").replace(/'/g, "\\'").replace(/"/g, "\\\"")
        .replace(/\n/g, "\\n").replace(/\r/g, "\\r");
}

// The value for a script string inside an HTML attribute: every character but letters and
// digits written as \uXXXX.
function unicodeEscapeFormatString(s)
{
    var res = "";
    s = (s == null ? "" : "" + s);
    for (var i = 0; i < s.length; i++)
    {
        var c = s.charAt(i);
        if (/[A-Za-z0-9]/.test(c))
        {
            res += c;
        }
        else
        {
            res += "\\u" + ("0000" + s.charCodeAt(i).toString(16)).slice(-4);
        }
    }
    return res;
}

// The field of the name in the form of the name (null when there is none).
function getFormField(formName, fieldName)
{
    var form = document.forms[formName];
    return form ? form.elements[fieldName] : null;
}

// Notes the time of the last request to the server in the top window (as tools.js does, for the
// frames that do not load it).
function setLastPostTime()
{
    top.lastPostTime = new Date().valueOf();
}
