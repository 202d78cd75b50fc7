// The texts of the select list search (selectSearch.js): the pages show none of them.
