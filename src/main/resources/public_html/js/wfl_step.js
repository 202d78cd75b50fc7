// The steps of a workflow in its drawn graph (the table big_table): the steps the page defines
// (define_step), the ones the graph shows, and the toolbar row (available_steps_row) of the steps
// not yet placed in it.

// The steps of the workflow: each its name, type, and transitions (exit value, next step).
var wfl_steps = new Array();

// Defines a step of the workflow; transitions is a list of [exit value, next step name].
function define_step(name, type, transitions)
{
    wfl_steps.push({name: name, type: type, transitions: transitions});
}

// The step of the name (null when the workflow has none).
function find_step(name)
{
    for (var i = 0; i < wfl_steps.length; i++)
    {
        if (wfl_steps[i].name == name)
        {
            return wfl_steps[i];
        }
    }
    return null;
}

// The HTML of a step placed in the graph.
function step_html(step)
{
    return "<div class='wfl_step' stepname='" + escapeForWfl(step.name) + "' title='" + escapeForWfl(step.type)
        + "' style='border:1px solid #000000;background-color:#ffffe0;padding:2px 6px;white-space:nowrap'>" + escapeForWfl(step.name) + "</div>";
}

// The value as HTML text.
function escapeForWfl(s)
{
    return ("" + s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/'/g, "&#39;").replace(/"/g, "&quot;");
}

// The elements of the steps the graph shows.
function steps_in_table()
{
    var res = [];
    var table = document.getElementById("big_table");
    var divs = table ? table.getElementsByTagName("div") : [];
    for (var i = 0; i < divs.length; i++)
    {
        if (divs[i].getAttribute("stepname") != null)
        {
            res.push(divs[i]);
        }
    }
    return res;
}

// The element of the step of the name in the graph (null when it is not placed).
function step_in_table(name)
{
    var steps = steps_in_table();
    for (var i = 0; i < steps.length; i++)
    {
        if (steps[i].getAttribute("stepname") == name)
        {
            return steps[i];
        }
    }
    return null;
}

// Takes out of the graph the steps that the workflow no longer has.
function validate_steps_in_table()
{
    var steps = steps_in_table();
    for (var i = 0; i < steps.length; i++)
    {
        if (find_step(steps[i].getAttribute("stepname")) == null)
        {
            steps[i].parentNode.removeChild(steps[i]);
        }
    }
}

// Lists in the toolbar the steps not placed in the graph; when editable, a click on one selects
// it to be placed.
function place_steps_in_toolbar(editable)
{
    var row = document.getElementById("available_steps_row");
    if (row == null)
    {
        return;
    }
    while (row.cells.length > 0)
    {
        row.deleteCell(0);
    }
    for (var i = 0; i < wfl_steps.length; i++)
    {
        if (step_in_table(wfl_steps[i].name) == null)
        {
            var td = row.insertCell(-1);
            td.innerHTML = step_html(wfl_steps[i]);
            td.wflObject = {kind: "step", step: wfl_steps[i]};
            if (editable)
            {
                td.style.cursor = "pointer";
                td.onclick = function () { select_object(this); };
            }
        }
    }
}

// Shows the transitions out of the step of the name and into it, and marks the linked steps in the graph.
function show_step_links(name)
{
    var step = find_step(name);
    if (step == null)
    {
        return;
    }
    var steps = steps_in_table();
    for (var i = 0; i < steps.length; i++)
    {
        steps[i].style.backgroundColor = "#ffffe0";
    }
    var out = "";
    var into = "";
    for (var j = 0; j < step.transitions.length; j++)
    {
        out += "\n  " + step.transitions[j][0] + " -> " + step.transitions[j][1];
        var next = step_in_table(step.transitions[j][1]);
        if (next != null)
        {
            next.style.backgroundColor = "#c0ffc0";
        }
    }
    for (var k = 0; k < wfl_steps.length; k++)
    {
        for (var t = 0; t < wfl_steps[k].transitions.length; t++)
        {
            if (wfl_steps[k].transitions[t][1] == name)
            {
                into += "\n  " + wfl_steps[k].name + " (" + wfl_steps[k].transitions[t][0] + ")";
                var prev = step_in_table(wfl_steps[k].name);
                if (prev != null)
                {
                    prev.style.backgroundColor = "#c0e0ff";
                }
            }
        }
    }
    alert(name + "\n" + WFL_STEP.TYPE_JS + ": " + step.type + "\n" + WFL_STEP.TRANSITIONS_OUT_JS + ":" + (out == "" ? " " + WFL_STEP.NO_ENTRIES_JS : out)
        + "\n" + WFL_STEP.TRANSITIONS_IN_JS + ":" + (into == "" ? " " + WFL_STEP.NO_ENTRIES_JS : into));
}
