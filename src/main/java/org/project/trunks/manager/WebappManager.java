package org.project.trunks.manager;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

/**
 * Holds the message broadcast to every connected user, and checks the administration key
 * (WEBAPP_MANAGER.KEY of the application properties) that guards the administration page.
 */
public class WebappManager
{
  /**
   * Created eagerly, once per class loader, and shared by every caller.
   */
  private static WebappManager instance = new WebappManager();

  private String message;

  private WebappManager()
  {
  }

  public static WebappManager getInstance()
  {
    return instance;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  /**
   * Refuses a null password, and any password when no key is configured.
   */
  public boolean validKey(String pwd)
  {
    // The key is read on every call and never cached here.
    String key = StringUtilities.getNString(ApplicationProperties.getProperty("WEBAPP_MANAGER.KEY"));
    // The password must match the key exactly, with case.
    return pwd != null && !key.equals("") && key.equals(pwd);
  }
}
