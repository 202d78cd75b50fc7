// The texts of the select list scripts (perSelectListPlay.js); the spec pages that load it show none of them.
