package hr.taltalix.common;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Skladište instanci, ne zbog singlentona iz DDD-a, nego zbog spremanja jednom
 * stvorenih objekata u neku mapu gdje se po potrebi mogu čitati.
 */
public final class InstanceRepository
{
  /**
   * Keyed by exact runtime class, so a second put of the same class replaces the earlier instance.
   */
  private static Map<Class, Object> instanceRepository = new HashMap<>();
  private static LinkedList<Class> locks = new LinkedList<>();

  private InstanceRepository()
  {
  }

  /**
   * Only the exact class is checked against locks, so a subclass of a locked class is still
   * stored.
   */
  public static <T> void put(T instance) throws IllegalStateException
  {
    for (Class c : locks)
    {
      if (c.equals(instance.getClass()))
      {
        throw new IllegalStateException("Class locked.");
      }
    }
    instanceRepository.put(instance.getClass(), instance);
  }

  public static <T> T get(Class<T> classy)
  {
    // iteriramo i sve instance provjeravamo na isti tip (a ne samo na instanceof)
    // zato jer bi bez te provjere u repositorij mogle biti stavljene subklase
    // usluga a potom bi se dohvaćala klasa nadređena (a to nam ne treba!)
    for (Map.Entry<Class, Object> entry : instanceRepository.entrySet())
    {
      if (entry.getKey().equals(classy))
      {
        return (T) entry.getValue();
      }
    }

    return null;
  }

  public static <T> void lock(Class<T> classy)
  {
    locks.add(classy);
  }

  public static <T> void unlock(Class<T> classy)
  {
    // Removes one occurrence, so a class locked twice needs two unlocks.
    locks.remove(classy);
  }
}
