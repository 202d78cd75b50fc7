// The texts of the workflow editor's toolbar (wfl_dockbar.js): the editor shows none of them.
