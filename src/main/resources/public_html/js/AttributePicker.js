// The attribute picker: a search (its DataModelSearchForm) of the specs, or of the spec attributes,
// asked of the attribute selection server page, whose results
// (a page at a time) are checked and added: the picker hands the selection, as the XML that the
// server pages take, to its listeners (onSelect(picker, xml)).

function AttributePicker()
{
    this.id = "picker_" + (AttributePicker.count++);
    AttributePicker[this.id] = this;
    this.jsRef = "AttributePicker['" + this.id + "']";
    this.listeners = [];
    this.context = "";
    this.form = new DataModelSearchForm(this.id + "_form", this.jsRef + ".find(0)");
    this.search = null;
    this.pager = new ResultPager(this.jsRef + ".find", AttributePicker.MAX_RESULTS);
}

AttributePicker.count = 0;
AttributePicker.MAX_RESULTS = 20;
AttributePicker.SERVER = "/pelbedex/attributeSelectionServer.jsp";

// Posts the form values (name, value, name, value, ...) to the url and calls back with the XML
// answer's document element.
AttributePicker.post = function (url, values, callback)
{
    var body = "";
    for (var i = 0; i < values.length; i += 2)
    {
        body += (i > 0 ? "&" : "") + values[i] + "=" + encode_utf8(values[i + 1]);
    }
    var request = XmlHttp.create();
    request.open("POST", url, true);
    request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    request.onreadystatechange = function ()
    {
        if (request.readyState == 4 && request.responseXML != null)
        {
            callback(request.responseXML.documentElement);
        }
    };
    request.send(body);
};

// The page the picker works for (ctxName) and its parameters (name, value, ...), which the
// server reads to offer the spec types that fit.
AttributePicker.prototype.setContext = function (name, params)
{
    this.context = ["ctxName", name].concat(params);
};

AttributePicker.prototype.addListener = function (listener)
{
    this.listeners.push(listener);
};

AttributePicker.prototype.toString = function ()
{
    return "<div id='" + this.id + "'>" + this.form + "<div id='" + this.id + "_status'></div><div id='" + this.id + "_results'></div>"
        + "<div id='" + this.id + "_pager'></div><input type=button value='" + ATTRIBUTEPICKER.ADD_SELECTED_JS + "' onclick=\""
        + this.jsRef + ".addSelected();\"></div>";
};

// Asks the server for the spec types to offer.
AttributePicker.prototype.init = function ()
{
    var picker = this;
    AttributePicker.post(AttributePicker.SERVER, ["doit", "INIT"].concat(this.context), function (root)
    {
        var types = root.getElementsByTagName("specTypeEnum");
        var values = [];
        for (var i = 0; i < types.length; i++)
        {
            values.push([types[i].getAttribute("value"), types[i].getAttribute("name")]);
        }
        picker.form.setSpecTypes(values);
    });
};

// Searches (the form's search for start 0, else the last search's page from start) and shows the results.
AttributePicker.prototype.find = function (start)
{
    if (start == 0 || this.search == null)
    {
        this.search = this.form.getXml();
    }
    var picker = this;
    var specOnly = this.search.indexOf("specOnly='true'") > 0;
    document.getElementById(this.id + "_status").innerHTML = ATTRIBUTEPICKER.SEARCHING_JS;
    AttributePicker.post(AttributePicker.SERVER, ["doit", "SEARCH", "searchSelection", this.search, "isSpecOnly", "" + specOnly,
        "browseMaxResults", "" + AttributePicker.MAX_RESULTS, "listMaxResults", "" + AttributePicker.MAX_RESULTS, "start", "" + start],
        function (root)
        {
            picker.showResults(root, specOnly);
        });
};

// Shows the specs (specOnly) or the attributes grouped by spec that the server found, each with a
// check box; the box of a spec of attributes checks all of its attributes.
AttributePicker.prototype.showResults = function (root, specOnly)
{
    var list = root.getElementsByTagName(specOnly ? "specs" : "nodes")[0];
    var count = parseInt(list.getAttribute("count"), 10);
    var s = "";
    if (count > 0)
    {
        s += "<input type=checkbox name=all id='" + this.id + "_all' onclick=\"" + this.jsRef + ".checkAll('', this.checked);\">"
            + ATTRIBUTEPICKER.SELECT_ALL_RESULTS_JS + "<br>";
    }
    var specs = list.getElementsByTagName("spec");
    for (var i = 0; i < specs.length; i++)
    {
        var specId = specs[i].getAttribute("id");
        var name = escapeForHtml(specs[i].getAttribute("name"));
        if (specOnly)
        {
            s += "<input type=checkbox name='spec' value='" + specId + "'>" + name + "<br>";
            continue;
        }
        s += "<input type=checkbox title='" + ATTRIBUTEPICKER.SELECT_ALL_RESULTS_FOR_SPEC_JS + "' onclick=\"" + this.jsRef
            + ".checkAll('node_" + specId + "', this.checked);\"><b>" + name + "</b><br>";
        var nodes = specs[i].getElementsByTagName("node");
        for (var j = 0; j < nodes.length; j++)
        {
            s += "&nbsp;&nbsp;&nbsp;&nbsp;<input type=checkbox name='node_" + specId + "' value='" + nodes[j].getAttribute("id") + "'>"
                + escapeForHtml(nodes[j].textContent) + "<br>";
        }
    }
    document.getElementById(this.id + "_status").innerHTML = (count == 0) ? ATTRIBUTEPICKER.NO_SEARCH_RESULTS_FOUND_JS : "";
    document.getElementById(this.id + "_results").innerHTML = s;
    document.getElementById(this.id + "_pager").innerHTML = this.pager.render(list.getAttribute("start"), list.getAttribute("end"), count);
};

// The check boxes of the results.
AttributePicker.prototype.boxes = function ()
{
    return document.getElementById(this.id + "_results").getElementsByTagName("input");
};

// Checks (or unchecks) the result boxes whose name starts with prefix.
AttributePicker.prototype.checkAll = function (prefix, checked)
{
    var boxes = this.boxes();
    for (var i = 0; i < boxes.length; i++)
    {
        if (boxes[i].name.indexOf(prefix) == 0 && boxes[i].name != "all")
        {
            boxes[i].checked = checked;
        }
    }
};

// Hands the checked results (all the search's results when "select all" is checked) to the
// listeners as an attribute selection.
AttributePicker.prototype.addSelected = function ()
{
    var all = document.getElementById(this.id + "_all");
    var xml = this.search;
    if (all == null || !all.checked)
    {
        var boxes = this.boxes();
        var specs = new Object();
        var order = [];
        for (var i = 0; i < boxes.length; i++)
        {
            var box = boxes[i];
            if (box.checked && box.value != "on")
            {
                var specId = (box.name == "spec") ? box.value : box.name.substring(5);
                if (specs[specId] == null)
                {
                    specs[specId] = "";
                    order.push(specId);
                }
                specs[specId] += (box.name == "spec") ? "" : "<node id='" + box.value + "'/>";
            }
        }
        if (order.length == 0)
        {
            alert(ATTRIBUTEPICKER.PLEASE_SELECT_ATTRIBUTES_JS);
            return;
        }
        xml = "<attributeSelection type='static'>";
        for (var j = 0; j < order.length; j++)
        {
            xml += "<spec id='" + order[j] + "'>" + specs[order[j]] + "</spec>";
        }
        xml += "</attributeSelection>";
    }
    for (var k = 0; k < this.listeners.length; k++)
    {
        this.listeners[k].onSelect(this, xml);
    }
};
