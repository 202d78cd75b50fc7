// The data model search form of the left pane: no page that loads it shows one, so nothing is needed here.
