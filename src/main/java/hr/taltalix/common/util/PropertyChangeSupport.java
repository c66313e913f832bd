package hr.taltalix.common.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Java Bean PropertyChange event support class
 */
public class PropertyChangeSupport
{
	/**
	 * Named listeners are kept in lists, so duplicates count. Unnamed listeners are kept in a set,
	 * so duplicates collapse.
	 */
	private Map namedPropertyListeners = new HashMap();
	private Set unnamedPropertyListeners = new HashSet();

	/**
	 * Listens on property change on any named property.
	 * If you want to be notified only on some property's change,
	 * use (String) listener adding it!
	 *
	 * @param l listener to add
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener l)
	{
		addPropertyChangeListener(null, l);
	}

	/**
	 * Adds listener for propertyName property.
	 * If propertyName == null, than listens as in other method.
	 *
	 * To send notifications, use: <tt>firePropertyChange</tt> method!
	 */
	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
	{
		if (null == propertyName)
		{
			// Adding the same unnamed listener twice still notifies it only once.
			unnamedPropertyListeners.add(l);
			return;
		}

		if (!namedPropertyListeners.keySet().contains(propertyName))
			namedPropertyListeners.put(propertyName, new LinkedList());

		List lista = (List) namedPropertyListeners.get(propertyName);
		lista.add(l);
	}

	/**
	 * The listener is removed from the unnamed set and from every name's list, but only its first
	 * occurrence in each list.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener l)
	{
		unnamedPropertyListeners.remove(l);
		for (Object listaZaIme : namedPropertyListeners.values())
			((List) listaZaIme).remove(l);
	}

	/**
	 * Listeners are copied before notifying, so a callback may add or remove listeners without
	 * affecting this round. Named listeners are called before unnamed ones. The event is fired
	 * even when oldValue equals newValue.
	 */
	public void firePropertyChange(Object source, String propertyName, Object oldValue, Object newValue)
	{

		// lista za notifikaciju
		List lista = new LinkedList();

		synchronized (this)
		{
			// dodaj pridone na to ime
			List listaZaIme = (List) namedPropertyListeners.get(propertyName);
			if (null != listaZaIme)
				lista.addAll(listaZaIme);

			// dodaj unnamed-ove
			if (null != unnamedPropertyListeners)
				lista.addAll(unnamedPropertyListeners);
		}

		// kreiraj event
		PropertyChangeEvent evt = new PropertyChangeEvent(source, propertyName, oldValue, newValue);

		// javi
		for (Object aLista : lista)
		{
			PropertyChangeListener propertyChangeListener = (PropertyChangeListener) aLista;
			propertyChangeListener.propertyChange(evt);
		}
	}

	/**
	 * Returns an array of all the property change
	 * listeners added without name (for all properties).
	 */
	public PropertyChangeListener[] getPropertyChangeListeners()
	{
		return (PropertyChangeListener[]) unnamedPropertyListeners.toArray(new PropertyChangeListener[0]);
	}

	/**
	 * Returns an array of all the listeners which have been associated
	 * with the named property.
	 *
	 * @param propertyName The name of the property to lookup.
	 * @return all the listeners.
	 */
	public PropertyChangeListener[] getNamedPropertyChangeListeners(String propertyName)
	{
		List propertyListenerList = (List) namedPropertyListeners.get(propertyName);
		if (propertyListenerList == null)
		{
			return new PropertyChangeListener[]{};
		}

		// A new array is returned, so changing it does not affect the registered listeners.
		return (PropertyChangeListener[]) propertyListenerList.toArray(new PropertyChangeListener[propertyListenerList.size()]);
	}

}
