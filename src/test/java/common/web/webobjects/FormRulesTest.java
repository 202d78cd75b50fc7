/*
 * Builds a four-control search form over a faked POST request and checks that validation returns
 * each broken rule's message in control order. It also checks that a conditional rule applies only
 * while its radio choice is posted. posted() answers the request's method and parameter lookups
 * from a map. check() builds fresh controls on every call, so no state carries over between the
 * two cases.
 */
package common.web.webobjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import common.enum_.gen.BasicTypeEnum;
import common.web.webobjects.controls.DateInputCtrl;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.RadioInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.ConditionalValidator;
import common.web.webobjects.validators.RequiredValidator;
import common.web.webobjects.validators.TypeValidator;
import org.junit.jupiter.api.Test;

class FormRulesTest
{
    /** A posted request of the given parameters. */
    private static HttpServletRequest posted(Map<String, String[]> params)
    {
        return (HttpServletRequest) Proxy.newProxyInstance(FormRulesTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getMethod": return "POST";
                    // getParameter gives the first posted value, or null when the name is absent;
                    // getParameterValues gives the whole array.
                    case "getParameter": return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
                    case "getParameterValues": return params.get(args[0]);
                    default: return null;
                }
            });
    }

    private static List<String> check(Map<String, String[]> params)
    {
        TextInputCtrl name = new TextInputCtrl(null, "grp_name", "");
        name.addValidator(new RequiredValidator(name, "Enter a name"));
        TextInputCtrl number = new TextInputCtrl(null, "number_search_string", "", 40);
        RadioInputCtrl numberChecked = new RadioInputCtrl(null, "include", "number_checked", false);
        // The number type rule is wrapped so that it runs only when the include radio posts
        // number_checked.
        number.addValidator(new ConditionalValidator(numberChecked, new TypeValidator(number, BasicTypeEnum.NUMBER_ENUM, "Must be a number")));
        // The posted maps give this control's value under srch_from_date, and the expected message
        // asks for an MM-dd-yyyy date in the past.
        DateInputCtrl date = new DateInputCtrl(null, "srch_from", null, 1, InputCtrl.DATES_PAST);
        date.setDateFieldValidator(true);
        Form form = new Form(null, posted(params), "srch_form", new InputCtrl[] {name, number, numberChecked, date});
        // The client-side script must also carry the conditional rule's message, not only the
        // server-side check.
        assertTrue(form.getJSValidationCode().contains("Must be a number"));
        return form.validate();
    }

    @Test
    void postedValuesBreakingTheRulesAreRefusedWithTheirMessages()
    {
        // A name of only spaces fails the required rule, 12a fails the number rule because
        // number_checked is posted, and a date in 2999 is not in the past.
        assertEquals(Arrays.asList("Enter a name", "Must be a number", "'srch_from' must be a date MM-dd-yyyy in the past"),
            check(Map.of("grp_name", new String[] {"  "}, "number_search_string", new String[] {"12a"},
                "include", new String[] {"number_checked"}, "srch_from_date", new String[] {"12-31-2999"})));
        // the number rule holds only while its radio button is chosen
        assertEquals(Arrays.asList(), check(Map.of("grp_name", new String[] {"Parts"}, "number_search_string", new String[] {"12a"},
            "include", new String[] {"string_checked"}, "srch_from_date", new String[] {"01-02-2020"})));
    }
}
