// The workflow editor's graph: the table big_table, a grid where a click on a cell places the
// selected object (a step of the toolbar, a line piece or a transition of the user's) or does the
// selected action (insert, delete or move a row or column, show a step's links). The page saves
// the table's HTML, drawn without its grid (action_view_final_res).

// The object a click in the graph places or the action it does: {kind: "step" | "piece" | "block"
// | "action", ...}, and the element it was chosen from; the page selects first_selected_object.
var wfl_selected = null;
var wfl_selected_elt = null;
var first_selected_object = null;

// The style of a cell of the graph, with or without its grid.
var WFL_CELL_STYLE = "min-width:20px;height:24px;text-align:center;vertical-align:middle;padding:0px;";

// Makes the table a grid of rows by cols empty cells.
function make_grid(table, rows, cols)
{
    while (table.rows.length > 0)
    {
        table.deleteRow(0);
    }
    for (var r = 0; r < rows; r++)
    {
        var row = table.insertRow(-1);
        for (var c = 0; c < cols; c++)
        {
            new_cell(row, -1);
        }
    }
}

// A new empty cell of the row at index (-1: at the end).
function new_cell(row, index)
{
    var td = row.insertCell(index);
    td.style.cssText = WFL_CELL_STYLE + "border:1px dotted #a0a0a0;width:20px";
    return td;
}

// Makes the graph a grid of rows by cols empty cells.
function build_big_table(rows, cols)
{
    make_grid(document.getElementById("big_table"), rows, cols);
    action_view_final_res_reset();
}

// Selects the object of the element (a toolbar step, a piece or a transition of the user's).
function select_object(elt)
{
    if (wfl_selected_elt != null)
    {
        wfl_selected_elt.style.backgroundColor = "";
    }
    wfl_selected_elt = elt;
    wfl_selected = (elt == null) ? null : elt.wflObject;
    if (elt != null)
    {
        elt.style.backgroundColor = "#a0c0e0";
    }
}

// Selects the action of the toolbar's cell (its id: ins_col, ins_row, del_col, del_row, move_row_up,
// move_row_down, move_col_left, move_col_right, view_linked).
function select_action(td)
{
    td.wflObject = {kind: "action", action: td.id};
    select_object(td);
}

// Does the selected object's work at the cell of the graph.
function wfl_cell_click(td)
{
    if (wfl_selected == null)
    {
        return;
    }
    var table = document.getElementById("big_table");
    var r = td.parentNode.rowIndex;
    var c = td.cellIndex;
    if (wfl_selected.kind == "step")
    {
        var old = step_in_table(wfl_selected.step.name);
        if (old != null)
        {
            old.parentNode.removeChild(old);
        }
        td.innerHTML = step_html(wfl_selected.step);
        select_object(null);
        place_steps_in_toolbar(true);
    }
    else if (wfl_selected.kind == "piece")
    {
        td.innerHTML = (cell_piece(td) == wfl_selected.piece) ? "" : piece_html(wfl_selected.piece);
        place_steps_in_toolbar(true);
    }
    else if (wfl_selected.kind == "block")
    {
        var block = wfl_selected.block;
        for (var i = 0; i < block.length && r + i < table.rows.length; i++)
        {
            for (var j = 0; j < block[i].length && c + j < table.rows[r + i].cells.length; j++)
            {
                if (block[i][j] != "")
                {
                    table.rows[r + i].cells[c + j].innerHTML = piece_html(block[i][j]);
                }
            }
        }
        place_steps_in_toolbar(true);
    }
    else
    {
        wfl_do_action(table, wfl_selected.action, r, c, td);
    }
}

// Does the action at row r, column c of the graph.
function wfl_do_action(table, action, r, c, td)
{
    var rows = table.rows;
    var i;
    if (action == "ins_row")
    {
        var row = table.insertRow(r);
        for (i = 0; i < rows[r + 1].cells.length; i++)
        {
            new_cell(row, -1);
        }
    }
    else if (action == "ins_col")
    {
        for (i = 0; i < rows.length; i++)
        {
            new_cell(rows[i], Math.min(c, rows[i].cells.length));
        }
    }
    else if (action == "del_row" && rows.length > 1)
    {
        table.deleteRow(r);
    }
    else if (action == "del_col" && rows[0].cells.length > 1)
    {
        for (i = 0; i < rows.length; i++)
        {
            if (c < rows[i].cells.length)
            {
                rows[i].deleteCell(c);
            }
        }
    }
    else if (action == "move_row_up" && r > 0)
    {
        rows[r].parentNode.insertBefore(rows[r], rows[r - 1]);
    }
    else if (action == "move_row_down" && r < rows.length - 1)
    {
        rows[r].parentNode.insertBefore(rows[r + 1], rows[r]);
    }
    else if (action == "move_col_left" && c > 0)
    {
        for (i = 0; i < rows.length; i++)
        {
            rows[i].insertBefore(rows[i].cells[c], rows[i].cells[c - 1]);
        }
    }
    else if (action == "move_col_right")
    {
        for (i = 0; i < rows.length; i++)
        {
            if (c + 1 < rows[i].cells.length)
            {
                rows[i].insertBefore(rows[i].cells[c + 1], rows[i].cells[c]);
            }
        }
    }
    else if (action == "view_linked")
    {
        var steps = td.getElementsByTagName("div");
        if (steps.length > 0 && steps[0].getAttribute("stepname") != null)
        {
            show_step_links(steps[0].getAttribute("stepname"));
        }
    }
    action_view_final_res_reset();
    place_steps_in_toolbar(true);
}

// Shows the graph as it is saved: without its grid and the marks of a step's links, and with its
// cells no longer clicked.
function action_view_final_res()
{
    var steps = steps_in_table();
    for (var s = 0; s < steps.length; s++)
    {
        steps[s].style.backgroundColor = "#ffffe0";
    }
    var tds = document.getElementById("big_table").getElementsByTagName("td");
    for (var i = 0; i < tds.length; i++)
    {
        if (tds[i].parentNode.parentNode.parentNode.id == "big_table")
        {
            tds[i].style.border = "none";
            tds[i].onclick = null;
        }
    }
}

// Shows the graph's grid again, each cell doing the selected object's work when clicked.
function action_view_final_res_reset()
{
    var table = document.getElementById("big_table");
    for (var r = 0; r < table.rows.length; r++)
    {
        for (var c = 0; c < table.rows[r].cells.length; c++)
        {
            var td = table.rows[r].cells[c];
            td.style.border = "1px dotted #a0a0a0";
            td.onclick = function () { wfl_cell_click(this); };
        }
    }
}
