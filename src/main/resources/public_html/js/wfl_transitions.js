// The transitions of the workflow editor: the library of line pieces (default_transitions_table),
// each one cell of the graph, and the user's own transitions, drawn in the small table
// (small_table) from pieces, flipped, saved into the row user_def_transitions_row and placed in
// the graph as one block.

// The line pieces, and the piece each becomes when flipped left to right or top to bottom.
var wfl_pieces = ["\u2500", "\u2502", "\u250C", "\u2510", "\u2514", "\u2518", "\u251C", "\u2524", "\u252C", "\u2534", "\u253C",
                  "\u2192", "\u2190", "\u2191", "\u2193"];
var wfl_flip_h = {"\u250C": "\u2510", "\u2510": "\u250C", "\u2514": "\u2518", "\u2518": "\u2514", "\u251C": "\u2524", "\u2524": "\u251C",
                  "\u2192": "\u2190", "\u2190": "\u2192"};
var wfl_flip_v = {"\u250C": "\u2514", "\u2514": "\u250C", "\u2510": "\u2518", "\u2518": "\u2510", "\u252C": "\u2534", "\u2534": "\u252C",
                  "\u2191": "\u2193", "\u2193": "\u2191"};

// The user's transitions: each a block, rows of pieces ("" for an empty cell).
var wfl_user_transitions = [];

// The HTML of a piece in a cell.
function piece_html(piece)
{
    return (piece == "") ? "" : "<span class='wfl_piece' style='font-size:20px;line-height:20px'>" + piece + "</span>";
}

// The piece a cell shows ("" for none).
function cell_piece(td)
{
    var spans = td.getElementsByTagName("span");
    return (spans.length > 0 && spans[0].className == "wfl_piece") ? spans[0].innerHTML : "";
}

// Fills the library with the pieces, each selected by a click; the first is the object selected first.
function build_transitions()
{
    var table = document.getElementById("default_transitions_table");
    var row = table.insertRow(-1);
    for (var i = 0; i < wfl_pieces.length; i++)
    {
        var td = row.insertCell(-1);
        td.innerHTML = piece_html(wfl_pieces[i]);
        td.style.cursor = "pointer";
        td.style.padding = "0px 3px";
        td.wflObject = {kind: "piece", piece: wfl_pieces[i]};
        td.onclick = function () { select_object(this); };
        if (i == 0)
        {
            first_selected_object = td;
        }
    }
}

// Makes the small table, rows by cols cells, where a click puts the selected piece (or takes it away).
function build_small_table(rows, cols)
{
    var table = document.getElementById("small_table");
    make_grid(table, rows, cols);
    for (var r = 0; r < table.rows.length; r++)
    {
        for (var c = 0; c < table.rows[r].cells.length; c++)
        {
            table.rows[r].cells[c].onclick = function ()
            {
                if (wfl_selected != null && wfl_selected.kind == "piece")
                {
                    this.innerHTML = (cell_piece(this) == wfl_selected.piece) ? "" : piece_html(wfl_selected.piece);
                }
            };
        }
    }
}

// The small table's drawing as a block, cut to the cells used (null when it is empty).
function small_table_block()
{
    var table = document.getElementById("small_table");
    var top = -1, bottom = -1, left = 1000, right = -1;
    for (var r = 0; r < table.rows.length; r++)
    {
        for (var c = 0; c < table.rows[r].cells.length; c++)
        {
            if (cell_piece(table.rows[r].cells[c]) != "")
            {
                top = (top == -1) ? r : top;
                bottom = r;
                left = Math.min(left, c);
                right = Math.max(right, c);
            }
        }
    }
    if (top == -1)
    {
        return null;
    }
    var block = [];
    for (var i = top; i <= bottom; i++)
    {
        var line = [];
        for (var j = left; j <= right; j++)
        {
            line.push(cell_piece(table.rows[i].cells[j]));
        }
        block.push(line);
    }
    return block;
}

// Draws the block in the small table from its top left corner.
function draw_small_table(block)
{
    var table = document.getElementById("small_table");
    for (var r = 0; r < table.rows.length; r++)
    {
        for (var c = 0; c < table.rows[r].cells.length; c++)
        {
            table.rows[r].cells[c].innerHTML = piece_html((r < block.length && c < block[r].length) ? block[r][c] : "");
        }
    }
}

// Redraws the row of the user's transitions, each a small table selected by a click.
function draw_user_transitions()
{
    var row = document.getElementById("user_def_transitions_row");
    while (row.cells.length > 0)
    {
        row.deleteCell(0);
    }
    for (var i = 0; i < wfl_user_transitions.length; i++)
    {
        var block = wfl_user_transitions[i];
        var s = "<table cellspacing=0 cellpadding=0 style='border:1px solid #000000'>";
        for (var r = 0; r < block.length; r++)
        {
            s += "<tr>";
            for (var c = 0; c < block[r].length; c++)
            {
                s += "<td style='width:20px;height:20px;text-align:center'>" + piece_html(block[r][c]) + "</td>";
            }
            s += "</tr>";
        }
        var td = row.insertCell(-1);
        td.innerHTML = s + "</table>";
        td.style.cursor = "pointer";
        td.wflObject = {kind: "block", block: block, index: i};
        td.onclick = function () { select_object(this); };
    }
}

// The selected transition of the user's (null, after telling the user, when none is selected).
function selected_user_transition()
{
    if (wfl_selected == null || wfl_selected.kind != "block")
    {
        alert(WFL_GUI.SELECT_USER_TRANSITION_JS);
        return null;
    }
    return wfl_selected;
}

// Draws the selected transition of the user's in the small table, to be changed.
function action_edit_transition()
{
    var t = selected_user_transition();
    if (t != null)
    {
        draw_small_table(t.block);
    }
}

// Keeps the small table's drawing as a transition of the user's.
function action_save_transition()
{
    var block = small_table_block();
    if (block == null)
    {
        alert(WFL_GUI.DRAW_TRANSITION_FIRST_JS);
        return;
    }
    wfl_user_transitions.push(block);
    draw_user_transitions();
}

// Flips the small table's drawing left to right.
function action_flip_horizontal()
{
    var block = small_table_block();
    for (var r = 0; block != null && r < block.length; r++)
    {
        block[r].reverse();
        for (var c = 0; c < block[r].length; c++)
        {
            block[r][c] = wfl_flip_h[block[r][c]] || block[r][c];
        }
    }
    if (block != null)
    {
        draw_small_table(block);
    }
}

// Flips the small table's drawing top to bottom.
function action_flip_vertical()
{
    var block = small_table_block();
    if (block == null)
    {
        return;
    }
    block.reverse();
    for (var r = 0; r < block.length; r++)
    {
        for (var c = 0; c < block[r].length; c++)
        {
            block[r][c] = wfl_flip_v[block[r][c]] || block[r][c];
        }
    }
    draw_small_table(block);
}

// Deletes the selected transition of the user's.
function action_delete_transition()
{
    var t = selected_user_transition();
    if (t != null)
    {
        wfl_user_transitions.splice(t.index, 1);
        draw_user_transitions();
        select_object(first_selected_object);
    }
}
