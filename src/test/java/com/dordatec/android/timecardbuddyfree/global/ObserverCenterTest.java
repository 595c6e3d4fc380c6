/*
 * Checks ObserverCenter's per-name observer lists with observers that log their name, the posted
 * notification name and the argument into calls. The test covers a duplicate registration,
 * removal, posting a name nobody observes, and an observer that removes itself while being called.
 */
package com.dordatec.android.timecardbuddyfree.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** Screens refresh through notifications: each registered screen once per post, none after it leaves. */
public class ObserverCenterTest {

	ObserverCenter center = new ObserverCenter();
	List<String> calls = new ArrayList<>();

	Observer observer(String name) {
		// The cast holds because ObserverCenter hands each observer its own Observable subclass,
		// which carries the notification name.
		return (observable, arg) -> calls.add(name + " " + ((ObserverCenter.Observable) observable).getNotification() + " " + arg);
	}

	@Test
	public void observerRegisteredTwiceIsCalledOnceAndNotAfterRemoval() {
		Observer editor = observer("editor");
		Observer drawer = observer("drawer");
		center.addObserver("daily_changed", editor);
		center.addObserver("daily_changed", editor);
		center.addObserver("basics_changed", drawer);

		center.postNotification("daily_changed", "card");
		assertEquals("[editor daily_changed card]", calls.toString());

		calls.clear();
		center.removeObserver("daily_changed", editor);
		center.postNotification("daily_changed", "card");
		// Posting a name with no observers calls no one and does not throw.
		center.postNotification("nobody_listens", null);
		assertEquals("[]", calls.toString());

		// An observer that leaves while being called does not stop the others.
		Observer once = new Observer() {
			public void update(Observable observable, Object arg) {
				calls.add("once");
				center.removeObserver("basics_changed", this);
			}
		};
		center.addObserver("basics_changed", once);
		center.postNotification("basics_changed", null);
		center.postNotification("basics_changed", null);
		// The first post calls drawer, then once, in registration order; once removes itself, so
		// the second post reaches only drawer.
		assertEquals("[drawer basics_changed null, once, drawer basics_changed null]", calls.toString());
		center.removeObserver("basics_changed", drawer);
	}
}
