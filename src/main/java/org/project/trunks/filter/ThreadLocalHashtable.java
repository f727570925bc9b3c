package org.project.trunks.filter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * <p> 
 * Classe Thread Local contenant tous les objets impliqués dans les requêtes courantes.
 * </p>
 */

public class ThreadLocalHashtable implements Map
{
  /**
   * Holds one Hashtable per thread; the shared instance below only forwards to the current
   * thread's table.
   */
  private static ThreadLocal initHolder = new ThreadLocal();
  private static ThreadLocalHashtable instance = null;

  /**
   * getInstance
   *
   * @return ThreadLocalHashtable
   */
  public static synchronized ThreadLocalHashtable getInstance()
  {
    if (instance == null)
      instance = new ThreadLocalHashtable();

    if (initHolder.get() == null)
    {
      initHolder.set(new Hashtable());
    }

    return instance;
  }

  /**
   * put
   *
   * @param key
   * @param objet
   *
   * @return Object
   */
  public Object put(String key, Object objet)
  {
    // The cast selects the Object overload so both keys land in the same table.
    return this.put((Object)key, objet);
  }

  /**
   * put
   *
   * @param key
   * @param objet
   *
   * @return Object
   */
  public Object put(Object key, Object objet)
  {
    // Hashtable rejects null keys and values with a NullPointerException.
    return ((Hashtable)initHolder.get()).put(key, objet);
  }

  /**
   * get
   *
   * @param key
   *
   * @return Object
   */
  public Object get(String key)
  {
    Object o = ((Hashtable)initHolder.get()).get(key);

    return o;
  }

  /**
   * clear
   */
  public void clear()
  {
    ((Hashtable)initHolder.get()).clear();
  }

  /**
   * containsKey
   *
   * @param key
   *
   * @return boolean
   */
  public boolean containsKey(Object key)
  {
    return ((Hashtable)initHolder.get()).containsKey(key);
  }

  /**
   * containsValue
   *
   * @param value
   *
   * @return boolean
   */
  public boolean containsValue(Object value)
  {
    return ((Hashtable)initHolder.get()).containsValue(value);
  }

  /**
   * entrySet
   *
   * @return Set
   */
  public Set entrySet()
  {
    return ((Hashtable)initHolder.get()).entrySet();
  }

  /**
   * get
   *
   * @param key
   *
   * @return Object
   */
  public Object get(Object key)
  {
    return ((Hashtable)initHolder.get()).get(key);
  }

  /**
   * isEmpty
   *
   * @return boolean
   */
  public boolean isEmpty()
  {
    return ((Hashtable)initHolder.get()).isEmpty();
  }

  /**
   * keySet
   *
   * @return Set
   */
  public Set keySet()
  {
    return ((Hashtable)initHolder.get()).keySet();
  }

  /**
   * putAll
   *
   * @param map
   */
  public void putAll(Map map)
  {
    ((Hashtable)initHolder.get()).putAll(map);
  }

  /**
   * remove
   *
   * @param key
   *
   * @return Object
   */
  public Object remove(Object key)
  {
    return ((Hashtable)initHolder.get()).remove(key);
  }

  /**
   * size
   *
   * @return int
   */
  public int size()
  {
    return ((Hashtable)initHolder.get()).size();
  }

  /**
   * values
   *
   * @return Collection
   */
  public Collection values()
  {
    return ((Hashtable)initHolder.get()).values();
  }

  /**
   * clone
   *
   * @return Object
   *
   * @exception CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException
  {
    // Cloning is refused: a copy would still share the same per-thread storage.
    CloneNotSupportedException cnse = new CloneNotSupportedException();
    throw cnse;
  }
}
