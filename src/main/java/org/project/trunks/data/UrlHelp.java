package org.project.trunks.data;

/**
 * Help link of a field (URL_HELP child of a field definition): how it shows (TYPE, ICON by default),
 * the URL, a message and a tooltip.
 */
public class UrlHelp
{
  private String type;
  private String url;
  private String message;
  private String tooltip;

  /**
   * Every property starts null. The setters store values as given.
   */
  public UrlHelp()
  {
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getTooltip()
  {
    return tooltip;
  }

  public void setTooltip(String tooltip)
  {
    this.tooltip = tooltip;
  }
}
