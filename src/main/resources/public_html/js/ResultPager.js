// The pager of a list shown a page at a time: "first-last / count" between links to the page
// before and the page after, which call the script expression call with the new start.

function ResultPager(call, size)
{
    this.call = call;
    this.size = size;
}

// The pager of the rows start (from 0) to end (excluded) of count.
ResultPager.prototype.render = function (start, end, count)
{
    start = parseInt(start, 10);
    end = parseInt(end, 10);
    count = parseInt(count, 10);
    if (count <= this.size)
    {
        return "";
    }
    var s = (start > 0) ? "<a href='' onclick=\"" + this.call + "(" + Math.max(0, start - this.size) + "); return false;\">&laquo;</a> " : "";
    s += (start + 1) + "-" + end + " / " + count;
    s += (end < count) ? " <a href='' onclick=\"" + this.call + "(" + end + "); return false;\">&raquo;</a>" : "";
    return s;
};
