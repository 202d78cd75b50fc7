// The texts of the workflow editor's scripts (wfl_gui.js, wfl_transitions.js).
var WFL_GUI = {
    SELECT_USER_TRANSITION_JS: "Select one of your transitions first.",
    DRAW_TRANSITION_FIRST_JS: "Draw the transition in the small table first."
};
