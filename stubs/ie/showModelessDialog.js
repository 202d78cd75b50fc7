/*
 * Stands in for Internet Explorer's window.showModelessDialog, which other browsers lack. The
 * explorer shows its progress box (/utils/delete.jsp) with it: this opens the URL in a small window
 * of the size asked for, hands it the arguments as its dialogArguments, and returns the window, so
 * that the caller's close() closes it.
 */
if (!window.showModelessDialog)
{
    window.showModelessDialog = function (url, args, features)
    {
        var width = /dialogWidth:(\d+)/.exec(features || ""), height = /dialogHeight:(\d+)/.exec(features || "");
        var dialog = window.open(url, "", "width=" + (width ? width[1] : 350) + ",height=" + (height ? height[1] : 170));
        if (dialog)
        {
            dialog.dialogArguments = args;
        }
        return dialog;
    };
}
