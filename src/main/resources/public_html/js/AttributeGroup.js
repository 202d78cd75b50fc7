// An attribute collection on its page: the specs in the collection and the attributes in it of
// the spec chosen, each with a check box to remove it, as the attribute group server page lists
// them (a page at a time). As the attribute picker's listener it adds the picker's selection.

function AttributeGroup(id)
{
    this.grpId = id;
    this.id = "attrgroup_" + id;
    AttributeGroup[this.id] = this;
    this.jsRef = "AttributeGroup['" + this.id + "']";
    this.specId = -1;
    this.specStart = 0;
    this.nodeStart = 0;
    this.specNames = new Object();
    this.specPager = new ResultPager(this.jsRef + ".showSpecs", AttributeGroup.MAX_RESULTS);
    this.nodePager = new ResultPager(this.jsRef + ".showNodes", AttributeGroup.MAX_RESULTS);
}

AttributeGroup.MAX_RESULTS = 20;
AttributeGroup.SERVER = "/cynetra/attributeGroupServer.jsp";

AttributeGroup.prototype.toString = function ()
{
    var r = this.jsRef;
    var id = this.id;
    return "<div id='" + id + "'><div id='" + id + "_status'></div>"
        + "<b>" + ATTRIBUTEGROUP.SPECS_IN_COLLECTION_JS + "</b><div id='" + id + "_specList'></div>"
        + "<div id='" + id + "_specPager'></div>"
        + "<input type=button value='" + ATTRIBUTEGROUP.REMOVE_SELECTED_SPECS_JS + "' onclick=\"" + r + ".removeSpecs();\">"
        + "<div id='" + id + "_nodes' style='display:none'><br><b>" + ATTRIBUTEGROUP.ATTRIBUTES_IN_COLLECTION_FOR_SPEC_JS
        + " <span id='" + id + "_specName'></span></b><form name='" + id + "_nodes'><div id='" + id + "_nodeList'></div></form>"
        + "<div id='" + id + "_nodePager'></div>"
        + "<input type=button value='" + ATTRIBUTEGROUP.REMOVE_SELECTED_ATTRIBUTES_JS + "' onclick=\"" + r + ".removeNodes();\">&nbsp;"
        + "<input type=button value='" + ATTRIBUTEGROUP.REMOVE_ALL_JS + "' onclick=\"" + r + ".removeAll();\"></div></div>";
};

// Lists the specs of the collection.
AttributeGroup.prototype.init = function ()
{
    this.showSpecs(0);
};

// Asks the server (doit, with the form values more) and shows the lists it answers.
AttributeGroup.prototype.ask = function (doit, more, status)
{
    var group = this;
    document.getElementById(this.id + "_status").innerHTML = (status == null) ? "" : status;
    AttributePicker.post(AttributeGroup.SERVER, ["doit", doit, "attr_group_id", "" + this.grpId, "spec_id", "" + this.specId,
        "spec_start", "" + this.specStart, "spec_max_res", "" + AttributeGroup.MAX_RESULTS, "node_start", "" + this.nodeStart,
        "node_max_res", "" + AttributeGroup.MAX_RESULTS].concat(more), function (root)
        {
            group.show(root);
        });
};

// Shows the spec list and the attribute list of the answer.
AttributeGroup.prototype.show = function (root)
{
    document.getElementById(this.id + "_status").innerHTML = "";
    var selected = root.getElementsByTagName("selected");
    if (selected.length > 0 && selected[0].getElementsByTagName("spec")[0].getAttribute("id") != "-1")
    {
        this.specId = selected[0].getElementsByTagName("spec")[0].getAttribute("id");
    }
    var specList = root.getElementsByTagName("specList")[0];
    if (specList != null)
    {
        this.specStart = parseInt(specList.getAttribute("start"), 10);
        var specs = specList.getElementsByTagName("spec");
        var s = "";
        var shown = false;
        for (var i = 0; i < specs.length; i++)
        {
            var id = specs[i].getAttribute("id");
            shown = shown || (id == this.specId);
            s += "<input type=checkbox value='" + id + "'><a href='' title='" + ATTRIBUTEGROUP.VIEW_ATTRIBUTES_IN_SPEC_JS
                + "' onclick=\"" + this.jsRef + ".chooseSpec(" + id + "); return false;\">" + escapeForHtml(specs[i].textContent) + "</a>"
                + (specs[i].getAttribute("dynamic") == "true" ? " (" + ATTRIBUTEPICKER.ALL_JS + ")" : "") + "<br>";
            this.specNames[id] = specs[i].textContent;
        }
        document.getElementById(this.id + "_specList").innerHTML = s;
        document.getElementById(this.id + "_specPager").innerHTML = this.specPager.render(specList.getAttribute("start"),
            specList.getAttribute("end"), specList.getAttribute("count"));
        if (!shown)
        {
            this.specId = -1;
        }
    }
    var nodeList = root.getElementsByTagName("nodeList")[0];
    if (this.specId == -1)
    {
        document.getElementById(this.id + "_nodes").style.display = "none";
    }
    else if (nodeList != null)
    {
        document.getElementById(this.id + "_nodes").style.display = "block";
        document.getElementById(this.id + "_specName").innerHTML = escapeForHtml(this.specNames[this.specId]);
        this.nodeStart = parseInt(nodeList.getAttribute("start"), 10);
        var nodes = nodeList.getElementsByTagName("node");
        var n = "";
        for (var j = 0; j < nodes.length; j++)
        {
            n += "<input type=checkbox value='" + nodes[j].getAttribute("id") + "'>" + escapeForHtml(nodes[j].textContent) + "<br>";
        }
        document.getElementById(this.id + "_nodeList").innerHTML = n;
        document.getElementById(this.id + "_nodePager").innerHTML = this.nodePager.render(nodeList.getAttribute("start"),
            nodeList.getAttribute("end"), nodeList.getAttribute("count"));
    }
};

// Shows the page of specs from start.
AttributeGroup.prototype.showSpecs = function (start)
{
    this.specStart = start;
    this.ask("SPEC_LIST", []);
};

// Shows the attributes in the collection of the spec.
AttributeGroup.prototype.chooseSpec = function (specId)
{
    this.specId = specId;
    this.showNodes(0);
};

// Shows the page of the chosen spec's attributes from start.
AttributeGroup.prototype.showNodes = function (start)
{
    this.nodeStart = start;
    this.ask("GET_ATTRS_FOR_SPEC", []);
};

// The values of the checked boxes of the list of the element id.
AttributeGroup.prototype.checked = function (eltId)
{
    var values = [];
    var boxes = document.getElementById(eltId).getElementsByTagName("input");
    for (var i = 0; i < boxes.length; i++)
    {
        if (boxes[i].checked)
        {
            values.push(boxes[i].value);
        }
    }
    return values;
};

// Adds the attribute picker's selection to the collection.
AttributeGroup.prototype.onSelect = function (picker, xml)
{
    this.nodeStart = 0;
    this.ask("ADD", ["attribute_selection", xml], ATTRIBUTEGROUP.ADDING_ATTRIBUTES_TO_COLLECTION_JS);
};

// Takes the specs (whole, with the attributes of their nodes) out of the collection.
AttributeGroup.prototype.remove = function (specIds, nodeIds)
{
    var xml = "<attributeSelection type='static'>";
    for (var i = 0; i < specIds.length; i++)
    {
        xml += "<spec id='" + specIds[i] + "'>";
        for (var j = 0; nodeIds != null && j < nodeIds.length; j++)
        {
            xml += "<node id='" + nodeIds[j] + "'/>";
        }
        xml += "</spec>";
    }
    xml += "</attributeSelection>";
    this.ask("DEL", ["attribute_selection", xml], ATTRIBUTEGROUP.DELETING_ATTRIBUTES_FROM_COLLECTION_JS);
};

// Takes the checked specs out.
AttributeGroup.prototype.removeSpecs = function ()
{
    var specIds = this.checked(this.id + "_specList");
    if (specIds.length > 0)
    {
        this.remove(specIds, null);
    }
};

// Takes the checked attributes of the chosen spec out.
AttributeGroup.prototype.removeNodes = function ()
{
    var nodeIds = this.checked(this.id + "_nodeList");
    if (nodeIds.length > 0)
    {
        this.remove([this.specId], nodeIds);
    }
};

// Takes the chosen spec out, with all its attributes.
AttributeGroup.prototype.removeAll = function ()
{
    this.remove([this.specId], null);
};
