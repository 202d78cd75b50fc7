// The toolbar buttons of the pages (class coolButton): no page has any, so nothing is needed here.
