// Select list helpers of the pages that move options between lists.

// Moves the chosen options of one list to the end of the other (create_inheritance_rule, queue_msg_type_detail).
function moveSelection(from, to)
{
    for (var i = 0; i < from.options.length; i++)
    {
        if (from.options[i].selected)
        {
            to.appendChild(from.options[i]);
            i--;
        }
    }
}

// Moves the chosen option of the list one place "up" or "down".
function moveOver(list, dir)
{
    var i = list.selectedIndex;
    var j = (dir == "up") ? i - 1 : i + 1;
    if (i < 0 || j < 0 || j >= list.options.length)
    {
        return;
    }
    list.insertBefore(list.options[Math.max(i, j)], list.options[Math.min(i, j)]);
}
