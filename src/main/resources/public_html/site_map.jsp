<html><head><meta http-equiv="refresh" content="0; url=/site_map_default.jsp"></head><body></body></html>
