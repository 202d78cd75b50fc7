// Script tools that every page loads.

// True in Internet Explorer (4 and later), whose document has "all".
var IE4 = (document.all) ? true : false;

// True where the browser can run the pages' scripts, which find the page's elements by id; the
// login page shows its form only then.
var bLoginAllowed = (document.getElementById) ? true : false;

// Called when the page has loaded (the body's onload). A page whose body does not scroll
// (scroll="no") has its content in the div contentDiv, which scrolls instead.
function doInitialStuff()
{
    var content = document.getElementById("contentDiv");
    if (content != null)
    {
        content.style.overflow = "auto";
    }
}

// Notes the time of the page's last request to the server, in the top window, which all frames
// share: the session times out counted from there.
function setLastPostTime()
{
    top.lastPostTime = new Date().valueOf();
}

// The time of the last request to the server, in milliseconds, as setLastPostTime noted it.
function getLastPostTime()
{
    return top.lastPostTime;
}

// Opens url in a new window h high and w wide, y from the top and x from the left of the screen;
// returns the window.
function openTrigoPopupWin(url, h, w, y, x)
{
    return window.open(url, "", "height=" + h + ",width=" + w + ",top=" + y + ",left=" + x + ",resizable");
}

// The message msg with each {i} replaced by args[i].
function formatMessage(msg, args)
{
    for (var i = 0; i < args.length; i++)
    {
        msg = msg.split("{" + i + "}").join(args[i]);
    }
    return msg;
}

// The frame of the application window named name, at any depth below the top window (null when
// there is none).
function getFrame(name)
{
    function find(w)
    {
        for (var i = 0; i < w.frames.length; i++)
        {
            var f = (w.frames[i].name == name) ? w.frames[i] : find(w.frames[i]);
            if (f != null)
            {
                return f;
            }
        }
        return null;
    }
    return find(top);
}

// The selected option of a drop-down (its value and text), or an empty option where none is selected.
function getSelectedValue(select)
{
    if (select && select.selectedIndex >= 0)
    {
        return select.options[select.selectedIndex];
    }
    return {value: "", text: ""};
}

// True if at least one of the check boxes (one box, a list of boxes, or none) is checked; else shows the message.
function checkAtLeastOneCheckBoxIsCheckedOrPopError(boxes, message)
{
    if (boxes)
    {
        if (boxes.length === undefined)
        {
            boxes = [boxes];
        }
        for (var i = 0; i < boxes.length; i++)
        {
            if (boxes[i].checked)
            {
                return true;
            }
        }
    }
    alert(message);
    return false;
}

// The error line of a form field that must be filled in: "- label" and a line break when the field
// is empty or blank, or when its value holds one of the characters of excluded (named as
// excludedShown where given); "" for a good value. Pages add up the lines of their fields.
function checkInvalidString(field, label, excluded, excludedShown)
{
    var value = (field == null || field.value == null) ? "" : String(field.value);
    if (value.replace(/^\s+|\s+$/g, "") == "")
    {
        return "- " + label + "\n";
    }
    if (excluded)
    {
        for (var i = 0; i < value.length; i++)
        {
            if (excluded.indexOf(value.charAt(i)) >= 0)
            {
                return "- " + label + ": " + (excludedShown ? excludedShown : excluded) + "\n";
            }
        }
    }
    return "";
}

// Tells the user what is wrong with the form's values (the lines of checkInvalidString).
function showFormError(s)
{
    alert(s);
}

// Tells the user of a wrong choice.
function showError(s)
{
    alert(s);
}

// The number of fields of a group (one field has no length of its own).
function getLength(fields)
{
    if (fields == null)
        return 0;
    return (fields.length == null || fields.type == 'select-one' || fields.type == 'select-multiple') ? 1 : fields.length;
}

// The i-th field of a group of length fields.
function getObject(fields, length, i)
{
    return (length == 1 && fields.length == null) ? fields : fields[i];
}

// The checked radio button of a group, or null.
function get_selected_radio(radios)
{
    var length = getLength(radios);
    for (var i = 0; i < length; i++)
    {
        var r = getObject(radios, length, i);
        if (r.checked)
            return r;
    }
    return null;
}

// Codes a value put into the back link's text ('%', '|' and '^', as BackLink does).
function encodeForBackLink(s)
{
    return String(s).replace(/%/g, '%25').replace(/\|/g, '%7C').replace(/\^/g, '%5E');
}

// The value without its leading and trailing blanks.
function trimSpaces(s)
{
    return (s == null) ? "" : String(s).replace(/^\s+|\s+$/g, "");
}

// The error line of a form field that must be filled in ("" when it is).
function checkText(field, label)
{
    return checkInvalidString(field, label);
}

// The text of values separated by "|" with the value added, unless it is there already.
function addToDelimited(list, value)
{
    value = "" + value;
    if (list == null || list == "")
    {
        return value;
    }
    var values = list.split("|");
    for (var i = 0; i < values.length; i++)
    {
        if (values[i] == value)
        {
            return list;
        }
    }
    return list + "|" + value;
}

// The text of values separated by "|" without the value.
function deleteFromDelimited(list, value)
{
    if (list == null || list == "")
    {
        return "";
    }
    var values = list.split("|");
    var kept = new Array();
    for (var i = 0; i < values.length; i++)
    {
        if (values[i] != "" + value)
        {
            kept.push(values[i]);
        }
    }
    return kept.join("|");
}

// True when the field holds nothing but spaces.
function isBlank(field)
{
    return field == null || field.value == null || field.value.replace(/\s/g, "") == "";
}

// The message (with a line break) when none of the check boxes is checked, else "".
function required_checkbox_validator(boxes, message)
{
    var length = getLength(boxes);
    for (var i = 0; i < length; i++)
    {
        if (getObject(boxes, length, i).checked)
        {
            return "";
        }
    }
    return message + "\n";
}

// The error line of a date field of the form (the field <name>_date of a DateInputCtrl, typed as
// MM-dd-yyyy with an optional HH:mm): "- label" and a line break when it holds no such date; ""
// when it does or is empty.
function checkDate(form, name, unused, label)
{
    var field = form[name + "_date"];
    var value = trimSpaces(field == null ? "" : field.value);
    var m = /^(\d{1,2})-(\d{1,2})-(\d{4})( (\d{1,2}):(\d{2}))?$/.exec(value);
    if (value == "" || (m && m[1] >= 1 && m[1] <= 12 && m[2] >= 1 && m[2] <= new Date(m[3], m[1], 0).getDate()
        && (!m[4] || (m[5] < 24 && m[6] < 60))))
    {
        return "";
    }
    return "- " + label + "\n";
}

// Whether an option of the list is selected.
function anyOptionsSelected(select)
{
    for (var i = 0; i < select.options.length; i++)
    {
        if (select.options[i].selected)
            return true;
    }
    return false;
}

// Whether the value is an element of the array.
function existsInArray(array, value)
{
    for (var i = 0; i < array.length; i++)
    {
        if (array[i] == value)
            return true;
    }
    return false;
}

// Whether one of the check boxes (one box, a list of boxes, or none) is checked.
function isAtLeastOneCheckBoxChecked(boxes)
{
    var length = getLength(boxes);
    for (var i = 0; i < length; i++)
    {
        if (getObject(boxes, length, i).checked)
            return true;
    }
    return false;
}

// Puts the cursor in the first field of the form that is not hidden (none when there is no form).
function gotoFirstNonHiddenElement(form)
{
    for (var i = 0; form && i < form.elements.length; i++)
    {
        var e = form.elements[i];
        if (e.type != "hidden" && !e.disabled && e.offsetParent != null && e.focus)
        {
            e.focus();
            return;
        }
    }
}

// Fills the drop-down "to" with the one choice that values holds for the value picked in "from",
// written "text#value"; empty when it holds none.
function changeDropDownValues(from, to, values)
{
    var choice = values[getSelectedValue(from).value];
    to.options.length = 0;
    if (choice != null)
    {
        var i = choice.lastIndexOf("#");
        to.options[0] = new Option(choice.substring(0, i), choice.substring(i + 1));
    }
}

// The error line of a form field that must be filled in with only the characters of allowed (named
// as allowedShown): "- label" and a line break when it is blank, "- label: allowedShown" when it
// holds another character; "" for a good value.
function checkRegularString(field, label, allowed, allowedShown)
{
    var value = trimSpaces(field == null ? "" : field.value);
    if (value == "")
    {
        return "- " + label + "\n";
    }
    for (var i = 0; i < value.length; i++)
    {
        if (allowed.indexOf(value.charAt(i)) < 0)
        {
            return "- " + label + ": " + allowedShown + "\n";
        }
    }
    return "";
}

// Copies the chosen options of the list "from" to the end of the list "to", but for those whose
// value "to" holds already; with hasHeading, the first option of "from" is a heading, never copied.
function copyOptionHorizUnique(from, to, hasHeading)
{
    for (var i = hasHeading ? 1 : 0; i < from.options.length; i++)
    {
        var o = from.options[i];
        var found = false;
        for (var j = 0; j < to.options.length; j++)
        {
            found = found || to.options[j].value == o.value;
        }
        if (o.selected && !found)
        {
            to.options[to.options.length] = new Option(o.text, o.value);
        }
    }
}

// Removes the chosen options of the list but its first, the list's heading.
function removeMultipleSelectedOption(list)
{
    for (var i = list.options.length - 1; i > 0; i--)
    {
        if (list.options[i].selected)
        {
            list.remove(i);
        }
    }
}

// Moves the chosen options of the list "from" to the end of the list "to"; the first option of
// each list is its heading and stays.
function addDistribution(from, to)
{
    for (var i = 1; i < from.options.length; i++)
    {
        if (from.options[i].selected)
        {
            to.appendChild(from.options[i]);
            to.options[to.options.length - 1].selected = false;
            i--;
        }
    }
}
