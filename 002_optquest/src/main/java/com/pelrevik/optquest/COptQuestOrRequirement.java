package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * This class combines contained product requirements though a logical OR operation.
 * The constructor is the only method in this class intended for developer use.
 * It is public only so that it can be safely down-cast from COptQuestRequirement,
 * which would also be necessary should the order of evaluation of contained requirements
 * required manipulation. Otherwise, the order of evaluation is from first added to last.
 * <p/>
 * This compound requirement evaluates both COptQuestRequirement and COptQuestOrRequirement derived objects.
 * When it evaluates TRUE, any contained logical operations cease.
 */
public class COptQuestOrRequirement extends COptQuestRequirement{

    /**
     * Create an instance with an optional identifier (which has no specific meaning to the optimizer)
     *
     * @param name User supplied identifier
     */
    public COptQuestOrRequirement(String name)
    {
        super();
        m_Name = name;
    }

    /**
     * Create an instance with no identifier
     */
    public COptQuestOrRequirement()
    {
        super();
    }

    /**
     * Attach an identifier (which has no specific meaning to the optimizer) to the requirement.
     *
     * @param name Any string that has a specific meaning to the developer, but no meaning to OptQuest
     */
    public void SetName(String name)
    {
        m_Name = name;
    }

    /**
     * @return The attached identifier if any
     */
    public String GetName()
    {
        return m_Name;
    }

    /**
     * Adds an additional COptQuestRequirement object to this compound requirement.
     * The order of evaluation is from first to last.
     * This approach works well with requirement constant replacement, if a specific order of evaluation is desired.
     * <p/>
     * <b>No</b> object cloning is performed.
     *
     * @param requirement The subordinate specified requirement
     */
    public void AddRequirement(COptQuestRequirement requirement)
    {
        m_rRequirements.add(requirement);
    }

    /**
     * @return The number of attached contained requirement
     */
    public int GetNumberOfRequirements()
    {
        return m_rRequirements.size();
    }

    /**
     * @param index The index of the attached requirement to be returned
     * @return The requirement attached at the given index
     */
    public COptQuestRequirement GetRequirementAt(int index)
    {
        return (m_rRequirements.get(index));
    }

    ArrayList<COptQuestRequirement> getRequirements()
    {
        // This returns the live list, so changes made through it change this requirement.
        return m_rRequirements;
    }

    String toXml() throws COptQuestException
    {
        StringBuffer b = new StringBuffer();

        b.append("<OrRequirement>\n");
        // The type tag written is COptOrRequirement, not the class name.
        b.append("<Type>COptOrRequirement</Type>\n");

        // Name
        if (m_Name.length() > 0)
        {
            b.append("<Name>").append(XmlUtil.escape(m_Name)).append("</Name>\n");
        }

        for (int i = 0, nn = GetNumberOfRequirements(); i < nn; i++)
        {
            b.append(GetRequirementAt(i).getXml());
        }

        // Unlike the other elements, the closing tag has no trailing newline.
        b.append("</OrRequirement>");


        return b.toString();

    }

    boolean isSatisfied(Evaluation eval) throws COptQuestException
    {
        // The logical OR checks requirements in the order they were added and returns at the first
        // true one. An empty list is never satisfied.
        for (int i = 0; i < m_rRequirements.size(); i++)
        {
            if (((COptQuestRequirement) m_rRequirements.get(i)).isSatisfied(eval))
            {
                return true;
            }
        }
        return false;
    }

    private ArrayList<COptQuestRequirement> m_rRequirements = new ArrayList();
    private String m_Name = "";
}
