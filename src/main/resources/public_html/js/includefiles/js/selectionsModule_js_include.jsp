// The texts of the selections module's script (selectionsModule.jsp).
var SELECTIONSMODULE = {
    SELECTIONS_JS: "Selections",
    LOADING_JS: "Loading...",
    REFRESH_JS: "Refresh"
};
