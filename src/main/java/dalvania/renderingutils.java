/*
 * Serves a JSP page servlet whose response is JavaScript source that builds an attribute context
 * menu (inheritance path, inheritance source, reverse inheritance, optional review script, help
 * link) plus a relationship picker helper. Each request first gets a page context and writer, then
 * finds or creates an AustinContext bean in the session under "ctx". That bean supplies the
 * localized labels, image markup and page URLs spliced into fixed script text. Output is written
 * in a strict order because the printed values land inside open JavaScript string literals begun
 * by the preceding write call.
 */
package dalvania;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.menu.Tools;

import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Servlet that runs once per request through _jspService; the static flag below is its only state
 * kept between requests.
 */
public class renderingutils extends HttpJspBase
{
  /**
   * Shared by every instance, so _jspx_init runs at most once per class load rather than once per
   * request.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty initialization hook called once from _jspService under the double-checked flag.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException
  {
  }

  /**
   * Writes the whole script in one pass; any Throwable is turned into a page exception, and the
   * page context is always released in the finally block.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    JspFactory factory = null;
    PageContext pageContext= null;
    JspWriter   out = null;
    
    
    
    
    
    
    renderingutils that = this;
    
    // Holds tag handlers to release on exit; nothing is pushed onto it here, so the release loop
    // in finally finds it empty.
    Stack _jspx_iState = new Stack();
    
    try {
      
      // Double-checked test: the unsynchronized read skips locking once the flag is set, and the
      // second read inside the lock stops two first requests from both running init.
      if (!_jspx_inited)
      {
        synchronized (this)
        {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      // Asks the container's default factory for the page context, which must be released through
      // the same factory in finally.
      factory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType( "text/html;charset=UTF8" );
      // Arguments mean no error page URL, a session is required, an 8192-character buffer, and
      // auto-flush when it fills.
      pageContext = factory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // Non-null because a session was requested above; it is used as the lock for the bean
      // lookup.
      HttpSession    session  = pageContext.getSession();
      out = pageContext.getOut();
      
      
      // Emits a notice block as script line comments, followed by blank lines, ahead of the script
      // proper.
      out.write("// Acme Corp Confidential\n// OCO Source Materials\n// 5724-I68.\n// (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with Acme Corp.\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      
      
      
      // The flag is set to 1 only when the bean had to be created on this request.
      AustinContext context = null;
      int __jsp_taghandler_1 = 0;
      // Locking the session stops two concurrent requests in one session from each creating and
      // storing a separate context.
      synchronized (session)
      {
        // Scope 3 is PageContext.SESSION_SCOPE, so the bean persists across requests of the same
        // session.
        if (((context = (AustinContext) pageContext.getAttribute("ctx", 3)) == null)) {
          __jsp_taghandler_1 = 1;
          try {
            // Instantiated by class name through the page's own class loader.
            context = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext" );
          }
          catch (ClassNotFoundException exc) {
            // A missing class becomes InstantiationException, while any other failure is wrapped
            // in a ServletException naming the bean class.
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          // Stores the new bean in session scope so later requests skip creation.
          pageContext.setAttribute("ctx", context, 3);
        }
      }
      
      // showMenu always adds three entries, then a separator and RunScriptMenuItem only when bURL
      // is truthy, then a separator, help, and a final separator. With bURL set that is 8 entries,
      // without it 6. Each item is disabled when its own to flag is falsy.
      out.write("\n\nfunction AttrOptions()\n{\n}\n\nAttrOptions.showMenu =\nfunction(enID, enContID, enEntID, enEntVer, enInhID, enInhContID, bCat, bContainer, topWidget, exitWidget, uRL, helpSpell, helpURL, toPath, toSrc, toRev, toHelp, toSpell, bURL)\n{\n    var m = [];\n    m.push(new InheritancePathMenuItem(enContID, uRL, toPath, getFrame(\"rightframe\")));\n    m.push(new InheritanceMenuItem(enEntVer, enInhID, enInhContID, topWidget, exitWidget, bContainer, toSrc, getFrame(\"rightframe\")));\n    m.push(new ReverseInheritanceMenuItem(enID, enContID, enEntID, bCat, toRev, getFrame(\"rightframe\")));\n    if (bURL)\n    {\n        m.push(new MenuSeparator());\n        m.push(new RunScriptMenuItem(bURL, getFrame(\"rightframe\")));\n    }\n    m.push(new MenuSeparator());\n    m.push(new HelpLinkMenuItem(helpSpell, helpURL, toHelp, getFrame(\"rightframe\")));\n    m.push(new MenuSeparator());\n    showMenu(m);\n};\n\n\nfunction InheritancePathMenuItem(enContID, uRL, toPath, frame)\n{\n    this.enContID = enContID;\n    this.uRL = uRL\n    this.toPath = toPath;\n    this.frame = frame;\n    this.disabled = !toPath;\n}\n\nInheritancePathMenuItem.prototype = new MenuItem(\"");
      // Image markup and the localized label are joined with a non-breaking space to form the menu
      // item text inside the open double-quoted literal.
      out.print(context.getImageString(ResourceList.RENDER_IMAGE_DETAILS_POPUP,"absmiddle",0).toString());
      out.write("\" + \"&nbsp;\" + \"");
      out.print(context.getMessage(ResourceList.RENDER_INFO_DISPLAY_INHERIT_PATHS).toString());
      out.write("\",\n                                                    function() {\n                                                        var enContID = this.enContID;\n                                                        var uRL = this.uRL;\n                                                        var base = \"");
      // The page URL becomes the base of the popup address, opened at 430 by 300 with offsets 50,
      // 50.
      out.print(Tools.getURL(context, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_PATHS));
      out.write("\";\n                                                        openTrigoPopupWin(base + \"?catalog_id=\"+enContID+\"&values=\"+uRL, 430, 300, 50, 50);\n                                                    });\n\nfunction InheritanceMenuItem(enEntVer, enInhID, enInhContID, topWidget, exitWidget, bContainer, toSrc, frame)\n{\n    this.topWidget = topWidget;\n    this.enInhID = enInhID;\n    this.enEntVer = enEntVer;\n    this.enInhContID = enInhContID;\n    this.exitWidget = exitWidget;\n    this.bContainer = bContainer;\n    this.toSrc = toSrc;\n    this.frame = frame;\n    this.disabled = !toSrc;\n}\n\nInheritanceMenuItem.prototype = new MenuItem(\"");
      out.print(context.getImageString(ResourceList.RENDER_IMAGE_DETAIL_INHERITANCE_CAT,"absmiddle",0).toString());
      out.write("\"+ \"&nbsp;\" + \"");
      out.print(context.getMessage(ResourceList.RENDER_INFO_SOURCE_OF_INHERITANCE).toString());
      // When the item is run, bContainer chooses the target. True opens the item data entry page
      // with doit=modify_item_in_data_entry, and false opens the category page with
      // doit=view_category, both at 768 by 1024.
      out.write("\",\n                                                    function() {\n                                                        topWidget = this.topWidget;\n                                                        enInhID = this.enInhID;\n                                                        enEntVer = this.enEntVer;\n                                                        enInhContID = this.enInhContID;\n                                                        exitWidget= this.exitWidget;\n                                                        bContainer = this.bContainer;\n                                                        var base = \"\";\n                                                        if (bContainer)\n                                                        {\n                                                            base = \"");
      out.print(Tools.getURL(context, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      out.write("\";\n                                                            openTrigoPopupWin(base + \"?name=popup_item_\" + topWidget\n                                                                              + \"&bStandAlone=true\"\n                                                                              + \"&doit=modify_item_in_data_entry\"\n                                                                              + \"&item_id=\" + enInhID\n                                                                              + \"&version_id=\" + enEntVer\n                                                                              + \"&catalog_id=\" + enInhContID\n                                                                              + \"&\" + exitWidget + \"=true\", 768, 1024, 0, 0);\n                                                        }\n                                                        else\n                                                        {\n                                                            base = \"");
      // Category branch: the inherited ID goes out as category_id and the container ID as ctr_id,
      // where the item branch uses item_id and catalog_id.
      out.print(Tools.getURL(context, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
      out.write("\";\n                                                            openTrigoPopupWin(base + \"?name=popup_category_\" + topWidget\n                                                                              + \"&bStandAlone=true\"\n                                                                              + \"&doit=view_category\"\n                                                                              + \"&category_id=\" + enInhID\n                                                                              + \"&version_id=\" + enEntVer\n                                                                              + \"&ctr_id=\" + enInhContID\n                                                                              + \"&\" + exitWidget + \"=true\", 768, 1024, 0, 0);\n                                                        }\n                                                    });\n\nfunction ReverseInheritanceMenuItem(enID, enContID, enEntID, bCat, toRev, frame)\n{\n    this.enContID = enContID;\n    this.enID = enID;\n    this.bCat = bCat;\n    this.enEntID = enEntID;\n    this.toRev = toRev;\n    this.frame = frame;\n    this.disabled = !toRev;\n}\n\nReverseInheritanceMenuItem.prototype = new MenuItem(\"");
      out.print(context.getImageString(ResourceList.RENDER_IMAGE_INHERITANCE_DETAILS,"absmiddle",0).toString());
      out.write("\" + \"&nbsp;\" + \"");
      out.print(context.getMessage(ResourceList.RENDER_INFO_INHERITING_DATA).toString());
      out.write("\",\n                                                    function() {\n                                                        var enContID = this.enContID;\n                                                        enID = this.enID;\n                                                        bCat = this.bCat;\n                                                        enEntID = this.enEntID;\n                                                        base = \"");
      // Base page for the reverse inheritance popup. bCat maps to entry_type, so true sends cat
      // and false sends itm.
      out.print(Tools.getURL(context, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_ENTRIES));
      out.write("\"\n                                                        openTrigoPopupWin(base + \"?container_id=\" + enContID\n                                                                          + \"&node_id=\" + enID\n                                                                          + \"&entry_type=\" + (bCat ? \"cat\" : \"itm\")\n                                                                          + \"&entry_id=\" + enEntID, 430, 300, 50, 50);\n                                                    });\n\nfunction HelpLinkMenuItem(helpSpell, helpURL, toHelp, frame)\n{\n    this.helpURL = helpURL;\n    this.helpSpell = helpSpell;\n    this.toHelp = toHelp;\n    this.frame = frame;\n    this.disabled = !toHelp;\n}\n\nHelpLinkMenuItem.prototype = new MenuItem(\"");
      out.print(context.getImageString(ResourceList.RENDER_IMAGE_HELP_LINK,"absmiddle",0).toString());
      out.write("\" + \"&nbsp;\" + \"");
      out.print(context.getMessage(ResourceList.RENDER_INFO_HELP_ON_ATTRIBUTE).toString());
      // The help item looks up popup_help_text_url by name and calls it with the URL and text,
      // each forced to a string by concatenation with an empty string.
      out.write("\",\n                                          function() {\n                                              var helpURL = this.helpURL;\n                                              var helpSpell = this.helpSpell;\n                                              getFunctionByName(\"popup_help_text_url\")(\"\"+helpURL+\"\", \"\"+helpSpell+\"\"); return false;\n                                          });\n\n\n\n\nfunction RunScriptMenuItem(bURL, frame)\n{\n    this.frame = frame;\n    this.disabled = !bURL;\n    this.text = \"");
      out.print(context.getImageString(ResourceList.RENDER_IMAGE_DOC_REVIEW,"absmiddle",0).toString());
      out.write("\" + \"&nbsp;\" + \"");
      out.print(context.getMessage(ResourceList.RENDER_INFO_DOC_REVIEW).toString());
      // RunScriptMenuItem sets its own text in the constructor instead of through the prototype
      // label, and invoke points the right frame at a fixed custom page path with a script name.
      out.write("\";\n}\n\nRunScriptMenuItem.prototype = new MenuItem(\"\",\n                                            function () {\n                                                this.invoke();\n                                            });\n\nRunScriptMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"/utils/custom_page.jsp?script_name=PDF Review\";\n    };\n\n\n// used from relationship browsing (see RelationshipWidget);\nfunction relEdit(id, eleId)\n{\n    var doc = document;\n\n    // the input field for the item key\n    var ele = doc.getElementById(eleId);\n\n    // define callback interface\n    var interface = new Object();\n    interface.onItemSelected = function (pk) {\n        ele.value = pk;\n    };\n\n    // get ctg name from catalog drop down\n    var selCtg = doc.getElementById(id);\n    var ctgName = selCtg.options[selCtg.selectedIndex].text;\n\n    var features = \"help:No; resizable: Yes; status: No;dialogHeight:350px;dialogWidth:300px;\";\n    \n    var url = '");
      // relEdit appends the selected catalog's name, encoded by encode_utf8, to this
      // browse-and-select page; the chosen key is written back into the input with ID eleId
      // through onItemSelected.
      out.print(Tools.getURL(context, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP));
      out.write("?ctgName=' + encode_utf8(ctgName);\n    \n    openTrigoPopupWin(url, 400, 350, null, null, features, null, null, null, true, interface, true);\n}\n");
    }
    catch (Throwable t) {
      // Discards any partly written script so the error output is not mixed with it; skipped when
      // nothing was buffered or the writer was never obtained.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // If the failure came before the page context existed, the Throwable is swallowed here.
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
      // Releases any tag handlers still on the stack in last-in, first-out order.
      while (!_jspx_iState.empty())
        ((Tag)_jspx_iState.pop()).release();
        // Returns the page context to the factory that issued it; skipped if obtaining the factory
        // failed.
        if (factory != null) factory.releasePageContext(pageContext);
      }
    }
  }
