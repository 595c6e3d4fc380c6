/*
 * Splits a list of timecards into groups whose cards share both week ending and production string,
 * numbering the groups in the order their first card appears. Two lazily built caches, the list of
 * one representative card per group and the index-to-group map, are derived from the current list.
 * reset drops them together; it runs when the list is replaced and on every notification this
 * object gets for the three names it registers with ObserverCenter.
 */
package com.dordatec.android.timecardbuddyfree.data.olddata;

import com.dordatec.android.timecardbuddyfree.data.CardGroupOrganizer;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class CardGroupOrganizerImpl implements Observer, CardGroupOrganizer {

	List<Timecard> timecards;
	/**
	 * Each entry is valid only while the representative list it was indexed from is unchanged,
	 * which is why reset clears both caches.
	 */
	HashMap<Integer, TimecardGroup> cardsForGroupIndexCache;
	ArrayList<Timecard> oneForEachPictureAndWeekEndingCache;

	public CardGroupOrganizerImpl(List<Timecard> timecards) {
		this.timecards = timecards;
		ObserverCenter.sharedInstance().addObserver("basics_changed", this);
		ObserverCenter.sharedInstance().addObserver("autofill_changed", this);
		ObserverCenter.sharedInstance().addObserver("drive_update", this);
	}

	public void updateTimecardList(List<Timecard> timecards) {
		this.timecards = timecards;
		reset();
	}

	@Override
	public int groupCount() {
		return oneForEachPictureAndWeekEnding().size();
	}

	@Override
	public int groupIndexForTimecard(Timecard card) {
		if (card == null) {
			return -1;
		}
		// Linear scan over the representatives, where Objects.equals lets null week endings match;
		// a card matching no pair gets -1.
		for (int i = 0; i < oneForEachPictureAndWeekEnding().size(); i++) {
			if (Objects.equals(oneForEachPictureAndWeekEnding().get(i).getWeekEnding(), card.getWeekEnding())
					&& Objects.equals(oneForEachPictureAndWeekEnding().get(i).getProductionString(),
					card.getProductionString())) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public TimecardGroup groupForGroupIndex(int index) {
		if (timecards.isEmpty()) {
			return null;
		}
		// -1, the not-found index from groupIndexForTimecard, yields an empty group instead of an
		// out-of-range lookup.
		if (index == -1) {
			return new TimecardGroup();
		}
		if (cardsForGroupIndexCache == null) {
			cardsForGroupIndexCache = new HashMap<Integer, TimecardGroup>();
		}
		if (cardsForGroupIndexCache.get(index) != null) {
			return cardsForGroupIndexCache.get(index);
		}
		Timecard matching = oneForEachPictureAndWeekEnding().get(index);
		TimecardGroup group = groupWithPictureAndWeekEnding(
				matching.getProductionString(), matching.getWeekEnding());
		cardsForGroupIndexCache.put(index, group);
		return group;
	}

	@Override
	public void reorderGroup(TimecardGroup group) {
	}
	private ArrayList<Timecard> oneForEachPictureAndWeekEnding() {
		if (oneForEachPictureAndWeekEndingCache != null) {
			return oneForEachPictureAndWeekEndingCache;
		}
		ArrayList<Timecard> result = new ArrayList<Timecard>();
		// Every card without a week ending collapses into one group, represented by the first such
		// card whatever its production string.
		boolean emptyWeekAlreadyAdded = false;
		for (Timecard t : timecards) {
			if (t.getProductionString().equals("")) {
				System.out.println("Empty Picture!!!!!!!!!!!!!!!!!!!!!!!!");
			}
			if (t.getWeekEnding() == null) {
				if (!emptyWeekAlreadyAdded) {
					emptyWeekAlreadyAdded = true;
					result.add(t);
				}
			} else {
				boolean newPair = true;
				// For example, cards A(w1,"X"), B(w1,"Y"), C(w1,"X") give representatives [A, B],
				// so groupCount is 2 and group 0 holds A and C.
				for (Timecard rt : result) {
					if (t.getWeekEnding().equals(rt.getWeekEnding())
							&& t.getProductionString().equals(
							rt.getProductionString())) {
						newPair = false;
					}
				}
				if (newPair) {
					if (t.getProductionString().equals("")) {
						System.out.println("Empty Picture added");
					}
					result.add(t);
				}

			}
		}
		oneForEachPictureAndWeekEndingCache = result;
		return result;
	}

	TimecardGroup groupWithPictureAndWeekEnding(String picture,
			MonthDayYear weekEnding) {
		TimecardGroup result = new TimecardGroup();
		for (Timecard t : timecards) {
			String productionString = t.getProductionString();
			MonthDayYear currentWeekEnding = t.getWeekEnding();
			// Objects.equals treats two nulls as equal, so a card is kept only when both its week
			// ending and its production string equal the requested ones, nulls included.
			if (	(currentWeekEnding == null && weekEnding != null) ||
					(currentWeekEnding != null && weekEnding == null) ||
					(productionString == null && picture != null) ||
					(productionString != null && picture == null) ||
					(Objects.equals(currentWeekEnding, weekEnding) && !Objects.equals(productionString, picture)) ||
					(!Objects.equals(currentWeekEnding, weekEnding) && Objects.equals(productionString, picture))
					) {
				continue;
			}
			if(Objects.equals(currentWeekEnding, weekEnding) && Objects.equals(productionString, picture)){
				System.out.println("ADDING CARD: " + picture);
				result.add(t);
			}
		}
		return result;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification, whatever its data, invalidates both caches; they are rebuilt on the
		// next query.
		reset();
	}

	public void reset() {
		oneForEachPictureAndWeekEndingCache = null;
		cardsForGroupIndexCache = null;
	}

}
