package org.project.trunks.data;

/**
 * Button shown beside a field (BUTTON_ACTION child of a field definition): the action it sends,
 * its label and its image.
 */
public class ButtonAction extends DataObject
{
  private String action;
  private String label;
  private String imageUrl;

  /**
   * The values are kept as given. None is checked or defaulted.
   */
  public ButtonAction(String id, String action, String label, String imageUrl)
  {
    super(id);
    this.action = action;
    this.label = label;
    this.imageUrl = imageUrl;
  }

  public String getAction()
  {
    return action;
  }

  public String getLabel()
  {
    return label;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }
}
