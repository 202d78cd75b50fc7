// Script tools of the application window and its modules.

// Requests to the server from a script.
var XmlHttp = new Object();

// A new request; it also answers to Open, the name the callers use for open.
XmlHttp.create = function ()
{
    var request = new XMLHttpRequest();
    request.Open = request.open;
    return request;
};
