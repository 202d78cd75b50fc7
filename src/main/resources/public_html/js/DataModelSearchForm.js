// The search form of the data model (the attribute picker's): what to find (attributes or whole
// specs), the spec type (all the types offered, or one), the spec name and the attribute name
// ('*' any text); it gives the search as the XML of a dynamic attribute selection.

// The form whose elements' ids start with name; its search button (or Enter) runs the script
// onsearch. It has no form element of its own, as a page may show it inside its own form.
function DataModelSearchForm(name, onsearch)
{
    this.name = name;
    this.onsearch = onsearch;
    this.specTypes = [];
}

DataModelSearchForm.prototype.toString = function ()
{
    var n = this.name;
    var enter = " onkeydown=\"if (event.keyCode == 13) { " + this.onsearch + "; return false; }\"";
    return "<table cellpadding=2 cellspacing=0>"
        + "<tr><td colspan=2><input type=radio name='" + n + "_what' id='" + n + "_attr' checked>" + ATTRIBUTEPICKER.SELECT_ATTRIBUTE_JS
        + "&nbsp;<input type=radio name='" + n + "_what' id='" + n + "_spec'>" + ATTRIBUTEPICKER.SELECT_SPEC_JS + "</td></tr>"
        + "<tr><td>" + DATAMODELSEARCHFORM.SPEC_TYPE_JS + "</td><td id='" + n + "_types'>" + ATTRIBUTEPICKER.LOADING_JS + "</td></tr>"
        + "<tr><td>" + DATAMODELSEARCHFORM.SPEC_NAME_JS + "</td><td><input type=text id='" + n + "_specName' value='*'" + enter + "></td></tr>"
        + "<tr><td>" + DATAMODELSEARCHFORM.ATTRIBUTE_NAME_JS + "</td><td><input type=text id='" + n + "_nodeName' value='*'" + enter + ">"
        + "&nbsp;<input type=button value='" + DATAMODELSEARCHFORM.SEARCH_JS + "' onclick=\"" + this.onsearch + ";\"></td></tr></table>";
};

// Offers the spec types: each a value and its name.
DataModelSearchForm.prototype.setSpecTypes = function (types)
{
    this.specTypes = types;
    var s = "<select id='" + this.name + "_type'><option value=''>" + ATTRIBUTEPICKER.ALL_JS + "</option>";
    for (var i = 0; i < types.length; i++)
    {
        s += "<option value='" + escapeForHtml(types[i][0]) + "'>" + escapeForHtml(types[i][1]) + "</option>";
    }
    document.getElementById(this.name + "_types").innerHTML = s + "</select>";
};

// True when the form looks for whole specs.
DataModelSearchForm.prototype.isSpecOnly = function ()
{
    return document.getElementById(this.name + "_spec").checked;
};

// The search as the XML of a dynamic attribute selection.
DataModelSearchForm.prototype.getXml = function ()
{
    var n = this.name;
    var specOnly = this.isSpecOnly();
    var select = document.getElementById(n + "_type");
    var type = select ? getSelectedValue(select).value : "";
    var xml = "<attributeSelection type='dynamic' specOnly='" + specOnly + "'>";
    for (var i = 0; i < this.specTypes.length; i++)
    {
        if (type == "" || type == this.specTypes[i][0])
        {
            xml += "<specType>" + escapeForHtml(this.specTypes[i][0]) + "</specType>";
        }
    }
    xml += "<specName>" + escapeForHtml(trimSpaces(document.getElementById(n + "_specName").value)) + "</specName>";
    if (!specOnly)
    {
        xml += "<nodeName>" + escapeForHtml(trimSpaces(document.getElementById(n + "_nodeName").value)) + "</nodeName>";
    }
    return xml + "</attributeSelection>";
};
