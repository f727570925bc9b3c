package org.project.trunks.manager;

/**
 * Gives the objects that a definition names by SPRING_OBJECT. The class that implements it is
 * named by SPRING_RESOURCE_MANAGER in managerFactory and comes with the application that uses it.
 */
public interface ISpringResourceManager
{
  /**
   * Returns the object for a SPRING_OBJECT name. Any failure is thrown as Exception.
   */
  public Object getResource(String name) throws Exception;
}
