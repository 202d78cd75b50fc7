// The texts of the left pane's scripts: the pages use none.
