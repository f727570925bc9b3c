package org.project.trunks.utilities;

import java.util.UUID;

/**
 * Globally unique identifier, for the #GUID# default value of a key field.
 */
public class GUIDManager
{
  private final UUID uuid;

  private GUIDManager(UUID uuid)
  {
    this.uuid = uuid;
  }

  /**
   * Each call gives a new random (version 4) UUID. toString is the 36-character hyphenated form.
   */
  public static GUIDManager randomUUID()
  {
    return new GUIDManager(UUID.randomUUID());
  }

  public String toString()
  {
    return uuid.toString();
  }
}
