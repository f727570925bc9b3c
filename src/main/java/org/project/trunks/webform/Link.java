package org.project.trunks.webform;

import org.project.trunks.data.DataObject;

/**
 * A &lt;LINK ID LABEL TYPE&gt; entry of a link detail: the list or form list (TYPE LIST or
 * FORM_LIST) that the page offers to open beside the relation.
 */
public class Link extends DataObject
{
    protected String label;
    protected String type;

    /**
     * The id goes to DataObject; label and type are stored as given, null included.
     */
    public Link(String id, String label, String type)
    {
        super(id);
        this.label = label;
        this.type = type;
    }

    public String getLabel()
    {
        return label;
    }

    public String getType()
    {
        return type;
    }
}
