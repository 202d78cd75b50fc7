// The texts of the entry node widget (entrynodewidget.js): the pages show none of them.
