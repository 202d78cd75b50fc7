package common.selectBeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.austinBeans.StringBean;
import common.context.AustinContext;
import java.lang.reflect.Proxy;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.Test;

/** The step rules the selection pages read: which step is current once pages hide and show steps. */
class SelectBeanManagerTest
{
    private final AustinContext ctx = new AustinContext();
    private final ISelectBean[] steps = new ISelectBean[4];

    private SelectBeanManager post(Map<String, String> form)
    {
        for (int i = 0; i < steps.length; i++)
        {
            steps[i] = new SelectStringBean(ctx, new StringBean("step " + i), "|", "Step " + i);
        }
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> "getParameter".equals(method.getName()) ? form.get(args[0]) : null);
        return new SelectBeanManager(ctx, request, 0, "Title", "", false, steps);
    }

    /** As on the locales page: the object step (2) is hidden once the type says there is no object. */
    @Test
    void hidingTheNextStepMakesTheFollowingOneCurrentWithTheSameSequence()
    {
        SelectBeanManager m = post(Map.of("sbm_step", "1", "sbm_doit", "select", "sbm_value", "x"));
        assertEquals(3, m.getSequence());
        m.hideBean(2);
        assertEquals(3, m.getSequence());
        assertFalse(m.isBeanSelected(steps[2]) || m.isBeanSelected(steps[3]) || m.isComplete());

        m = post(Map.of("sbm_step", "3", "sbm_doit", "select", "sbm_value", "en_US"));
        m.hideBean(2);
        assertTrue(m.isBeanSelected(steps[3]) && m.isComplete());
        assertEquals(5, m.getSequence());
    }

    /** As on the feed page: steps hidden on every request and shown again later are still asked for. */
    @Test
    void aStepShownAgainBecomesCurrentAndARefusedValueStaysOnItsStep()
    {
        SelectBeanManager m = post(Map.of("sbm_step", "1", "sbm_doit", "select", "sbm_value", "x"));
        m.hideBean(2);
        m.hideBean(3);
        assertTrue(m.isComplete());
        m.showBean(2);
        assertFalse(m.isComplete());
        assertFalse(m.isBeanSelected(steps[2]));
        assertEquals(3, m.getSequence());

        m = post(Map.of("sbm_step", "1", "sbm_doit", "select", "sbm_value", "a|b"));
        assertEquals(2, m.getSequence());
        assertFalse(m.isBeanSelected(steps[1]));
        m = post(Map.of("sbm_step", "2", "sbm_doit", "goto"));
        assertEquals(3, m.getSequence());
        m.setSequence(2);
        assertFalse(m.isBeanSelected(steps[1]));
        assertTrue(m.isBeanSelected(steps[0]));
    }

    /**
     * As on the spec map page: a sequence its own form posts counts the steps the page shows once it
     * has hidden and shown them; as on the search page: a sequence past the shown steps, set after
     * hiding one, is the number of all the steps + 1.
     */
    @Test
    void aPostedSequenceCountsTheStepsShownWhenReadAndOnePastThemIsAllTheStepsPlusOne()
    {
        SelectBeanManager m = post(Map.of("sequence", "2"));
        m.hideBean(1);
        m.hideBean(2);
        m.hideBean(3);
        assertTrue(m.isComplete());
        m.showBean(2);
        m.showBean(3);
        assertEquals(2, m.getSequence());
        assertTrue(m.isBeanSelected(steps[0]) && !m.isBeanSelected(steps[2]));

        m = post(Map.of("sequence", "5"));
        m.hideBean(1);
        m.hideBean(2);
        m.showBean(2);
        assertTrue(m.isComplete() && m.isBeanSelected(steps[2]) && m.getSequence() >= 5);

        m = post(Map.of());
        m.hideBean(3);
        m.setSequence(5);
        assertTrue(m.isCurrentSequence(5) && m.isComplete());
        assertEquals(5, m.getSequence());
    }
}
