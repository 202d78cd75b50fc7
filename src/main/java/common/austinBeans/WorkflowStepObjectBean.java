package common.austinBeans;

import java.io.Serializable;

/**
 * The workflow step of a collaboration area that a feed puts its entries into (kept in the session
 * basket), or none.
 */
public class WorkflowStepObjectBean implements Serializable
{
    private Step bean;

    /** The chosen step, or null. */
    public Step getBean()
    {
        return bean;
    }

    public void setBean(Step bean)
    {
        this.bean = bean;
    }

    /** A step of a collaboration area, named by the area's id and the step's name. */
    public static class Step implements Serializable
    {
        private final int colAreaId;
        private final String stepName;

        public Step(int colAreaId, String stepName)
        {
            this.colAreaId = colAreaId;
            this.stepName = stepName;
        }

        public String getStepName()
        {
            return stepName;
        }

        /** "area id/step name", as a feed stores it. */
        public String getIdPath()
        {
            return colAreaId + "/" + stepName;
        }
    }
}
