/*
 * Dispatches named notifications to observers registered per name through one shared, synchronized
 * instance. Observers are held by weak reference, so registration alone does not keep them alive,
 * and collected ones are skipped when posting. Each post hands every live observer a new
 * Observable carrying the name, plus the posted object.
 */
package com.dordatec.android.timecardbuddyfree.global;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

public class ObserverCenter {
	// Shared instance of this class.
	private static ObserverCenter ourInstance = new ObserverCenter();
    public static ObserverCenter sharedInstance() { return ourInstance; }

	// NOTE: Once you add a notification (ie, register an observer), make sure you release (ie, unregister) that observer. Otherwise, you risk a memory leak.
	HashMap<String, ArrayList<WeakReference<Observer>>> observables = new HashMap<String, ArrayList<WeakReference<Observer>>>();

	/**
	 * Registering the same observer again for a name removes its old entry and appends a new one,
	 * so it is called once, now last.
	 */
	public synchronized void addObserver(String notification, Observer observer)
	{
		ArrayList<WeakReference<Observer>> ls = observables.get(notification);
		if (ls == null)
		{
			ls = new ArrayList<WeakReference<Observer>>();
			observables.put(notification, ls);
		}
		
		//Iterate over a copy
		WeakReference<Observer> existing = null;
		for (WeakReference<Observer> ur : new ArrayList<WeakReference<Observer>>(ls))
			if (ur.get() == observer) existing = ur;
		
		if (existing != null)
			ls.remove(existing);
		
		ls.add(new WeakReference<Observer>(observer));
	}
		
	/**
	 * Unknown names and observers not found under the name leave the registry unchanged; identity,
	 * not equals, decides the match.
	 */
	public synchronized void removeObserver(String notification, Observer observer)
	{
		ArrayList<WeakReference<Observer>> ls = observables.get(notification);
		
		if (ls == null) return;
		
		//Iterate over a copy
		WeakReference<Observer> existing = null;
		for (WeakReference<Observer> ur : new ArrayList<WeakReference<Observer>>(ls))
			if (ur.get() == observer) existing = ur;
		
		if (existing != null)
			ls.remove(existing);
	}
	
	/**
	 * Observers run synchronously on the posting thread while the lock is held; since Java locks
	 * are reentrant, an observer may add or remove observers from update, and the copy keeps that
	 * from disturbing this loop.
	 */
	public synchronized void postNotification(String notification, Object notificationObj)
	{
		System.out.println(notification+" called");
		
		ArrayList<WeakReference<Observer>> ls = observables.get(notification);
		
		if (ls == null) return;
		
		//Iterate over a copy
		for (WeakReference<Observer> ur : new ArrayList<WeakReference<Observer>>(ls)){
			if (ur != null && ur.get() != null)
			{
				Observer observer = ur.get();
				
				Observable observable = new Observable(notification);
				observer.update(observable, notificationObj);
			}
		}
	}
	
	public class Observable extends java.util.Observable
	{
		@Override
		protected void setChanged() 
		{
			super.setChanged();
		}
	
		private final String notification;
		public Observable(String notification)
		{
			this.notification = notification;
		}
		
		public String getNotification() { return notification; }
	}
}
