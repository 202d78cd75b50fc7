// The texts of the data model search form's script (DataModelSearchForm.js).
var DATAMODELSEARCHFORM = {
    SPEC_TYPE_JS: "Spec type",
    SPEC_NAME_JS: "Spec name",
    ATTRIBUTE_NAME_JS: "Attribute name",
    SEARCH_JS: "Search"
};
