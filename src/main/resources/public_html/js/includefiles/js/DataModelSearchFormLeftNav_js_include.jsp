// The texts of the left pane's data model search form: the pages show none.
