package com.dordatec.android.timecardbuddyfree.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.dordatec.android.timecardbuddyfree.data.Autofill;
import com.dordatec.android.timecardbuddyfree.data.SerializableImage;
import com.dordatec.android.timecardbuddyfree.data.ValueSource;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Represents a timecard in SQLite 
 *
 */
public class ManagedTimecard {

	// the id of this timecard
	long id;
	
	static String TIMECARDS_T = "timecards";
	static String TIMECARDS_V = "timecard_info_view";
	static String TIMECARD_FIELDS_T = "timecard_fields";
	static String AUTOFILL_FIELDS_T = "autofill_fields";
	static String SIGNATURES_T = "signatures";
	static String TEMPLATES_T = "templates";	

	// the SQLiteDatabase the timecard is retrieved from 
	SQLiteDatabase mDatabase;
	
	// caches field values to avoid hitting the db
	HashMap<String, String> cache = new HashMap<String, String>();
	
	// the confirmed timecards flag
	boolean mConfirm = false;
	
	// use in lieu of querying the db
	boolean autofillCached = false;
	
	// the cached autofill
	Autofill autofillCache = null;
	
	/**
	 * Creates a timecard from an SQLiteDatabase and the timecard's id (rowID) 
	 * 
	 * @param db the SQLiteDatabase
	 * @param id the timecard id (rowID)
	 */
	public ManagedTimecard(SQLiteDatabase db, long id){
		this.mDatabase = db;
		this.id = id;
	}
	
	// the presumably unique rowId
	@Override
	public int hashCode() {
		// Hashing on id alone matches equals, so two instances for the same row are equal even
		// though their caches differ.
		return (new Long(this.id)).hashCode();
	}

	/**
	 * Determines whether this timecard is identical to another object
	 * 
	 * @param o the object to compare
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ManagedTimecard) {
			ManagedTimecard timecard = (ManagedTimecard) o;
			return this.id == timecard.id;
		}else{
			return false;
		}
	}

	/**
	 * Gets the template type of this timecard
	 * 
	 * @return the TemplateType
	 */
	public TemplateType getType() {
		long tid = 0;
		
		Cursor c = mDatabase.query(true, TIMECARDS_T, new String[]{"template_id"}, "id=?", new String[] {Long.toString(id)}, null, null, null, "1");
		
		if (c.moveToFirst()) {
			tid = c.getInt(c.getColumnIndex("template_id"));
		}else{
			c.close();
			return null;
		}
		c.close();
		
		// The stored template id is narrowed to int before lookup. Null is returned when the
		// timecard row is missing.
		return TemplateType.typeForIndex((int)tid);
	}
	
	/**
	 * Sets the template type
	 * 
	 * @param newType the new TemplateType
	 */
	public void setType(TemplateType newType) {
		long tid = newType.getIndex();
		
		ContentValues cv = new ContentValues();
		cv.put("template_id", tid);
		
		mDatabase.update(TIMECARDS_T, cv, "id=?", new String[] {Long.toString(id)});
		
	}

	void storeValueForTimecardElement(String key, String value) {
		long rowID = -1;
		
		// The cache is updated before the database write.
		cache.put(key, value);

		// One row is kept per timecard and field name. An existing row is updated instead of
		// adding a duplicate.
		Cursor c = mDatabase.query(true, TIMECARD_FIELDS_T, new String[]{"id"}, "timecard_id=? AND timecard_field_name=?", new String[]{Long.toString(id), key}, null, null, null, "1");

		if(c.moveToFirst()){
			rowID = c.getLong(c.getColumnIndex("id"));
		}
		c.close();

		ContentValues cv = new ContentValues();
		cv.put("timecard_id", id);
		cv.put("timecard_field_name", key);
		cv.put("timecard_field_value", value);
		
		if (rowID>=0) {
			mDatabase.update(TIMECARD_FIELDS_T, cv, "id=?", new String[]{Long.toString(rowID)});			
		}else{
			mDatabase.insert(TIMECARD_FIELDS_T, null, cv);
		}
	}

	/**
	 * Gets the autofill id used by this timecard
	 * 
	 * @return the autofill id
	 */
	public long getAutofillID() {
		Cursor c = mDatabase.query(true, TIMECARDS_T, new String[]{"autofill_id"}, "id=?", new String[]{Long.toString(id)}, null, null, null, "1");
		
		// -1 stands for both a missing timecard row and an unset autofill.
		if (c.moveToFirst()) {
			if (c.isNull( c.getColumnIndex("autofill_id") ) ) {
				c.close();
				return -1;
			}

			long aid = c.getLong(c.getColumnIndex("autofill_id"));
			
			c.close();
			return aid;
		}else{
			c.close();
			return -1;
		}
	}
	
	// internal week_ending value
	private Calendar getStoredWeekEnding() {
		Cursor c = mDatabase.query(true, TIMECARDS_T, new String[]{"week_ending"}, "id=?", new String[]{Long.toString(id)}, null, null, null, "1");
		
		if (c.moveToFirst()) {
			long ms = c.getLong(c.getColumnIndex("week_ending"));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ms);

			c.close();

			return cal;
		}else{
			c.close();
			return null;
		}
	}
	

	private void storeWeekEnding(Calendar cal) {
		ContentValues cv = new ContentValues();
		if (cal == null) {
			cv.putNull("week_ending");
		}else{
			cv.put("week_ending", cal.getTimeInMillis());
		}
		mDatabase.update(TIMECARDS_T, cv, "id=?", new String[]{Long.toString(id)});
		// Any change to stored data clears the confirmed flag.
		setConfirm(false);
	}

	private void deleteTimecardElement(String key) {
		// Caching null instead of removing the key marks the field as known-absent. Storing an
		// empty string therefore reads back as null, the same as a field never set.
		cache.put(key, null);
		mDatabase.delete(TIMECARD_FIELDS_T, "timecard_id=? AND timecard_field_name=?", new String[]{Long.toString(id), key});
		setConfirm(false);
	}

	/**
	 * Sets the signature, and the signature date. The signature is
	 * stored together with the employee name of this timecard.
	 * 
	 * @param sigIndex the signature slot
	 * @param image the signature
	 */
	public void setSignature(int sigIndex, Bitmap image) {
		// Slots above 2 are silently ignored. The slot number is part of the column name.
		if (sigIndex > 2) return;
		long rowID = -1;
		
		String key = "signature" + sigIndex;
		String employeeName = getEmployeeName();
		
		Cursor c;
		
		// try to select the old signature based on employee name 
		if (employeeName != null) {
			c = mDatabase.query(true, SIGNATURES_T, new String[]{"id"}, "timecard_id=? AND employee_name=?", new String[]{Long.toString(id), employeeName}, null, null, null, "1");
		}else{
			// IS NULL is needed because "=" never matches NULL in SQL.
			c = mDatabase.query(true, SIGNATURES_T, new String[]{"id"}, "timecard_id=? AND employee_name IS NULL", new String[]{Long.toString(this.id)}, null, null, null, "1");
		}

		// now insert/update 
		if(c.moveToFirst()){
			rowID = c.getLong(c.getColumnIndex("id"));
		}
		c.close();

		SerializableImage si = new SerializableImage();
		si.setImage(image);

		ContentValues cv = new ContentValues();
		cv.put("employee_name", getEmployeeName() );
		cv.put("timecard_id", id);
		// The creation time is refreshed on every update, not only on insert.
		cv.put("created", Calendar.getInstance().getTimeInMillis());
		// Only this slot's column is written, so an update keeps the other slots in the same row.
		cv.put(key, si.getByteArray() );
		if (rowID>=0) {
			mDatabase.update(SIGNATURES_T, cv, "id=?", new String[]{Long.toString(rowID)});			
		}else{
			mDatabase.insert(SIGNATURES_T, null, cv);
		}
		
		si.recycle();
		
		// Goes through storeValueForField, so the date is cached and the confirm flag is cleared.
		storeValueForField(key+"_date", MonthDayYear.today().getDateString());

		setConfirm(false);
	}	
	
	/**
	 * Deletes the signatures of this timecard stored for the employee name
	 * 
	 * @param employeeName the employee name the signatures belong to
	 */
	public void deleteSignatures(String employeeName) {	
		if (employeeName != null) {
			mDatabase.delete(SIGNATURES_T, "timecard_id=? AND employee_name=?", new String[] {Long.toString(id), employeeName });
		}else{
			mDatabase.delete(SIGNATURES_T, "timecard_id=? AND employee_name IS NULL", new String[] {Long.toString(id)});
		}
		setConfirm(false);
	}
	
	/**
	 * Gets a signature at sigIndex
	 * 
	 * @param sigIndex the signature slot required
	 * @return the signature bitmap
	 */
	public Bitmap getSignature(int sigIndex) {
		if (sigIndex > 2) return null;
		String key = "signature" + sigIndex;

		// try to get the correct sig based on employee name
		Cursor c;
		if (getEmployeeName() != null) {
			c = mDatabase.query(true, SIGNATURES_T, new String[]{key}, "timecard_id=? AND employee_name=?", new String[]{Long.toString(id), getEmployeeName()}, null, null, null, "1");
		}else{
			c = mDatabase.query(true, SIGNATURES_T, new String[]{key}, "timecard_id=? AND employee_name IS NULL", new String[]{Long.toString(this.id)}, null, null, null, "1");
		}
		
		if (c.moveToFirst()) {
			SerializableImage si = new SerializableImage();
			si.setByteArray( c.getBlob(c.getColumnIndex(key)) );
			c.close();
			
			return si.getImage();
		}else{		
			c.close();
			return null;			
		}
	}

	/**
	 * Gets the employee name
	 * 
	 * @return the employee name 
	 */
	public String getEmployeeName() {
		Cursor c = mDatabase.query(true, TIMECARDS_V, new String[]{"employee_name"}, "timecard_id=?", new String[]{Long.toString(id)}, null, null, null, "1");
		
		if (c.moveToFirst()) {
			String result = null;
			if (!c.isNull( c.getColumnIndex("employee_name") ) ) {
				result = c.getString (c.getColumnIndex("employee_name") );
			}
			
			c.close();
			return result;
		}else{		
			c.close();
			return null;			
		}
	}

	/**
	 * Gets the production name
	 * 
	 * @return the production name 
	 */
	public String getProductionString() {
		Cursor c = mDatabase.query(true, TIMECARDS_V, new String[]{"production_name"}, "timecard_id=?", new String[]{Long.toString(id)}, null, null, null, "1");
		
		String result = null;
		
		if (c.moveToFirst()) {
			if (!c.isNull( c.getColumnIndex("production_name") ) ) {
				result = c.getString (c.getColumnIndex("production_name") );
			}
		}
		c.close();
		
		return result;
	}

	/**
	 * Gets the stored value for the field name
	 * 
	 * @param key the field name
	 * @return the value for that field name
	 */
	public String getStoredValueForField(String key) {
		// containsKey is used rather than a null check because a cached null means the field is
		// known to be absent, so the query is skipped.
		if (cache.containsKey(key)) {
			return cache.get(key);
		}

		// week_ending is read from the timecards table, not timecard_fields, and is never cached
		// here.
		if (key.equals("week_ending")) {
			return Long.toString( getStoredWeekEnding().getTimeInMillis() ) ;
		}else{

			String result = null;

			Cursor c = mDatabase.query(true, TIMECARD_FIELDS_T, new String[]{"timecard_field_value"}, "timecard_id=? AND timecard_field_name=?", new String[]{Long.toString(id), key}, null, null, null, "1");
			if (c.moveToFirst()) {
				result = c.getString(c.getColumnIndex("timecard_field_value"));
			}
			c.close();

			cache.put(key, result);
			return result;

		}
	}
	
	/**
	 * Copies the fields of the given autofill into the autofill assigned
	 * to this timecard, clearing its previous contents.
	 * 
	 * @param autofill the autofill to use
	 */
	public void setAutofill(Autofill autofill) {
		if (autofill != null && autofill.equals( getAutofill() )) {
			// obviously the same
			return;
		}
		
		// Forces getAutofill to query again instead of returning the cached instance.
		autofillCached = false;
		
		// This is the id of the source autofill whose fields are copied below, not the one
		// currently assigned.
		long oldAutofillID = autofill == null ? -1 : (((ManagedAutofill)autofill).getId());
		
		// clear the fields of our autofill; a card without one takes the autofill of its own id, as a
		// new card has
		if (this.getAutofill() == null) {
			ContentValues own = new ContentValues();
			own.put("autofill_id", id);
			mDatabase.update(TIMECARDS_T, own, "id=?", new String[]{Long.toString(id)});
		}
		this.getAutofill().clear();
		
		if(autofill==null) {
			return;
		}else{
			// otherwise copy into us
			ContentValues cv = new ContentValues();
			
			// get the fields of the old autofill
			Cursor c = mDatabase.query(AUTOFILL_FIELDS_T, new String[] {"autofill_field_name", "autofill_field_value"}, "autofill_id=?",new String[] {Long.toString(oldAutofillID) },null, null, null);

			// cv is reused, but all three keys are overwritten on every pass, so no value leaks
			// from the previous row.
			while(c.moveToNext()){
				cv.put("autofill_id", this.getAutofillID() );
				cv.put("autofill_field_name", c.getString( c.getColumnIndex("autofill_field_name") ) );
				cv.put("autofill_field_value", c.getString( c.getColumnIndex("autofill_field_value") ) );
				mDatabase.insert(AUTOFILL_FIELDS_T, null, cv);
			}
			c.close();
			
			return;
		}
	}
	
	/**
	 * Gets the autofill assigned to this timecard
	 * 
	 * @return the ManagedAutofill assigned
	 */
	public Autofill getAutofill() {
		if (autofillCached) {
			return autofillCache;
		}
		
		Cursor c = mDatabase.query(TIMECARDS_T, new String[]{"autofill_id"}, "id=?", new String[]{Long.toString(this.id)}, null, null, null);

		// A null autofill_id is not cached and is queried again on every call. A missing timecard
		// row is cached as null.
		if (c.moveToFirst()) {
			if (c.isNull(c.getColumnIndex("autofill_id")) ) {
				c.close();
				return null;
			}			
			long afid = c.getLong(c.getColumnIndex("autofill_id"));

			autofillCache = new ManagedAutofill(mDatabase, afid);
			autofillCached = true;
			c.close();
			return autofillCache;
		}else{
			// the timecard is gone
			c.close();
			autofillCached = true;
			autofillCache = null;
			return null;
		}
	}

	/**
	 * Gets the best value for the field, but does not return a ValueSource
	 * 
	 * @param fieldName the field name required
	 * @return the value for fieldName
	 */
	public String getCombinationValueForField(String fieldName){
		// Precedence is timecard value, then autofill, then daily default (day fields with
		// defaults enabled only). getDominantSource must keep the same order.
		if(hasTimecardValue(fieldName)) {
			return getStoredValueForField(fieldName);
		}else if(hasAutoFillValue(fieldName)) {
			return getAutofill().getStoredValueForField(fieldName);
		}else if(isDefaultsEnabled(fieldName) && hasDefaultValue(fieldName)) {
			return getDefaultValueForField(fieldName);
		}else{
			return null;
		}
	}
	
	/**
	 * Gets the best value source for the field
	 * 
	 * @param fieldName the field name required
	 * @return the best ValueSource for this field
	 */
	public ValueSource getDominantSource(String fieldName) {
		if(hasTimecardValue(fieldName)) {
			return ValueSource.SOURCE_TIMECARD;
		}else if(hasAutoFillValue(fieldName)) {
			return ValueSource.SOURCE_AUTOFILL;
		}else if(isDefaultsEnabled(fieldName) && hasDefaultValue(fieldName)) {
			return ValueSource.SOURCE_DEFAULT;
		}else{
			// With no value anywhere the timecard is reported as the source, so edits go to the
			// timecard.
			return ValueSource.SOURCE_TIMECARD;
		}
	}
	
	/**
	 * Sets the week end date for the timecard. This method will generate
	 * the date values for each day of the week and store them.
	 * 
	 * @param cal the Calendar representing the new week end date
	 */
	public void setWeekEnding(Calendar cal) {		
		storeWeekEnding(cal);
		// handleWeekEnding walks the passed Calendar back one day per pass, so the caller's object
		// ends up seven days earlier. storeWeekEnding must run first so the original date is what
		// gets stored.
		handleWeekEnding(cal);
	}

	/**
	 * Stores a value for the field
	 */
	public void storeValueForField(String key, String value) { 
		// update the cache
		cache.put(key, value);
		
		// Null and empty values delete the row rather than storing an empty string, so
		// hasTimecardValue is false afterwards and autofill or defaults show through again.
		if(value==null || value.isEmpty()){
			deleteTimecardElement(key);
		}else{		
			
			// set to new value
			storeValueForTimecardElement(key, value);
		}
		
		setConfirm(false);
	}

	/**
	 * Called when a new signature was created using this timecard
	 * as a template. Deletes the signatures stored for this
	 * timecard's employee name.
	 */
	public void signaturesUsed() {
		deleteSignatures(getEmployeeName());
	}
	
	/**
	 * Gets the week end date
	 * 
	 * @return the week end date
	 */
	public Calendar getWeekEnding() {
		return getStoredWeekEnding();
	}

	/**
	 * Determines whether this timecard has an autofill data for the field
	 * 
	 * @param fieldName the field name
	 * @return @true if the timecard has autofill data
	 */
	public boolean hasAutoFillValue(String fieldName) {
		if (getAutofill()==null) {
			return false;
		}
		
		if(getAutofill().getStoredValueForField(fieldName) != null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Determines whether this timecard has a value 
	 * explicitly assigned for a field
	 * 
	 * @param fieldName the field name
	 * @return @true if the timecard has a value for the field
	 */
	public boolean hasTimecardValue(String fieldName) {
		if(getStoredValueForField(fieldName) != null){
			return true;
		}
		
		return false;
	}

	/**
	 * Determines whether defaults are available for the target field
	 * 
	 * @param fieldName the field name
	 * @return @true if defaults are supported for this field
	 */
	public boolean hasDefaultValue(String fieldName) {
		
		// Defaults are looked up with the production name and the week-ending time, so changing
		// either can change the result.
		return DailyDefaultsProvider.sharedInstance(mDatabase, getProductionString(), getWeekEnding().getTimeInMillis()).getValue(fieldName)!=null;
	}

	/**
	 * Determines if defaults are enabled for a particular day
	 * 
	 * @param dayIndex the day index
	 */
	public boolean isDefaultsEnabled(int dayIndex) {

		String result = getStoredValueForField("day"+dayIndex+"defaults_enabled");
		
		// A day with no stored flag counts as enabled, and any stored value other than "false"
		// counts as enabled.
		if (result == null) {
			return true;
		}else{
			return!result.equals("false");
		}
		
	}

	/**
	 * Sets whether defaults are enabled for a particular day. Note that the
	 * default state is enabled. 
	 * 
	 * @param dayIndex the day index
	 * @param enabled whether defaults are enabled
	 */
	public void setDefaultsEnabled(int dayIndex, boolean enabled) {
		
		storeValueForField("day" + dayIndex + "defaults_enabled", enabled?"true":"false");
		
	}

	/**
	 * Determines if defaults are enabled for the day associated
	 * with the target field. If the field isn't a day field,
	 * false is returned
	 * 
	 * @param fieldName the field name
	 * @return @true if defaults are enabled for this day field
	 */
	public boolean isDefaultsEnabled(String fieldName) {
		
		if (!fieldName.startsWith("day")) {
			// field isn't a day field
			return false;
		}
		
		int dayIndex;
		try {
			// Only the single character after "day" is parsed. For example, "day3_in" gives 3,
			// "days" gives false and a bare "day" throws and is caught as false.
			dayIndex = Integer.parseInt(fieldName.substring(3, 4));
		} catch (Exception e) {
			return false;
		}
		
		return isDefaultsEnabled(dayIndex);
	}

	/**
	 * Returns the default value for the target field
	 * 
	 * @param fieldName the field name
	 * @return the default value
	 */
	public String getDefaultValueForField(String fieldName) {
		return DailyDefaultsProvider.sharedInstance(mDatabase, getProductionString(), getWeekEnding().getTimeInMillis()).getValue(fieldName);	
	}

	/**
	 * Sets a default value for a field
	 * 
	 * @param fieldName field name
	 * @param value the default value
	 */
	public void setDefaultValueForField(String fieldName, String value) {
		DailyDefaultsProvider.sharedInstance(mDatabase, getProductionString(), getWeekEnding().getTimeInMillis()).setValue(fieldName, value);
	}

	/**
	 * Gets the last four digits, in order of appearance, of the
	 * social security field
	 * 
	 * @return the last four  string
	 */
	public String getLastFourString() {
		String value = getCombinationValueForField("social_security");
		
		if (value == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		int num = 0;
		
		// Digits are collected from the end and inserted at the front, so their order is kept. For
		// example, "123-45-6789" gives "6789", "12-3" gives "123" and no digits gives "".
		for (int i = value.length()-1; i >= 0; i--) {
		    char c = value.charAt(i);
		    
		    if (Character.isDigit(c)) {
		    	// is a digit
		    	sb.insert(0, c);
		    	num++;
		    	
			    if (num == 4) {
			    	break;
			    }
		    }
		}
		
		return sb.toString();
	}

	/**
	 * Gets the day of the week of a calendar object
	 * 
	 * @param cal the calendar
	 * @return the corresponding day of the week
	 */
	public int getDayOfWeek(Calendar cal) {
		Calendar weCal = getWeekEnding();
		
		// based on contiguous assumption
		for (int i = 7; i > 0; i--) {
			if (weCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
				return i;
			}
			
			weCal.add(Calendar.DAY_OF_YEAR, -1);						
		}
		
		return -9;
	}
	
	/**
	 * Gets the day of the week of day index using the 
	 * week end date as a starting point
	 * 
	 * @param index the date index
	 */
	public int getDayOfWeekForIndex(int index) {
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. For example, a Friday week end gives
		// difference 1, so index 1 maps to 7 (Saturday) and index 7 maps to 6 (Friday).
		int difference = 7 - getWeekEnding().get(Calendar.DAY_OF_WEEK);
		
		if (index > difference) {
			return index - difference;
		}else{
			return index - difference + 7;
		}
	}
	
	/**
	 * Gets the Calendar object for the date's index using
	 * the week end date as a starting point
	 * 
	 * @param index the weekday index
	 */
	public Calendar getCalendarForIndex(int index){
		Calendar result = Calendar.getInstance();
		long milliseconds = getWeekEnding().getTimeInMillis();
		
		// Index 7 is the week-ending instant and index 1 is six days earlier. Fixed 24-hour steps
		// mean a daylight-saving change shifts the time of day by an hour.
		milliseconds -= (7-index)*1000L*60L*60L*24L;
		
		result.setTimeInMillis(milliseconds);
		
		return result;
	}
	
	/**
	 * Sets the confirmed timecard flag for this timecard
	 * 
	 * @param confirm the new flag
	 */
	public void setConfirm(boolean confirm) {
		// The flag lives only in this instance and is not stored in the database.
		this.mConfirm = confirm;
	}	
	
	/**
	 * Gets the confirmed timecard flag for this timecard
	 * 
	 * @return @true if the timecard is confirmed
	 */
	public boolean getConfirm() {
		return mConfirm;
	}

	/**
	 * Determines if the timecard is enabled
	 * 
	 * @return @true if it is enabled
	 */
	public boolean isEnabled() {
		// A missing timecard_enabled value counts as enabled.
		return !"false".equals( getStoredValueForField("timecard_enabled") );
	}

	/**
	 * Sets the enabled value for the timecard
	 * 
	 * @param enabled @true if the timecard is enabled
	 */
	public void setEnabled(boolean enabled) {
		storeValueForField( "timecard_enabled", enabled?"true":"false" );
	}

	/**
	 * Creates a deep duplicate of this timecard. Signatures are not copied!
	 * @return a new ManagedTimecard instance
	 *
	 */
	public ManagedTimecard copyTimecard() {
		long source_tid;
		long source_afid;
		long source_we;
		
		Cursor c = mDatabase.query(TIMECARDS_T, new String[]{"template_id, autofill_id, week_ending"}, "id=?",new String[] {Long.toString( this.id )},null, null, null, "1");

		long newID = -1;

		// pick a random id above 1000
		while(newID <= 1000 || newID == Long.MAX_VALUE){
			newID = new Random().nextLong();
		}
		
		if (c.moveToFirst()) {
			source_tid = c.getLong(c.getColumnIndex("template_id"));
			source_afid = c.getLong(c.getColumnIndex("autofill_id"));
			source_we = c.getLong(c.getColumnIndex("week_ending"));
		}else{
			c.close();
			return null;
		}
		c.close();

		// The timecard row and its field rows are inserted as one transaction. The autofill copy
		// below runs after it commits.
		mDatabase.beginTransaction();
		
		ContentValues cv = new ContentValues();

		// make the copy
		cv.put("id", newID );
		cv.put("template_id", source_tid);
		// The copy's autofill_id is set to the copy's own id, and setAutofill below fills it from
		// the source autofill.
		cv.put("autofill_id", newID );
		cv.put("week_ending", source_we );
		mDatabase.insert(TIMECARDS_T, null, cv);

		// get all the field data for copying
		ContentValues cv2 = new ContentValues();
		c = mDatabase.query(TIMECARD_FIELDS_T, new String[] {"timecard_field_name", "timecard_field_value"}, "timecard_id=?",new String[] {Long.toString(id) },null, null, null);

		while(c.moveToNext()){
			// copy this field to the new timecard
			cv2.put("timecard_id", newID );
			cv2.put("timecard_field_name", c.getString( c.getColumnIndex("timecard_field_name") ) );
			cv2.put("timecard_field_value", c.getString( c.getColumnIndex("timecard_field_value") ) );

			mDatabase.insert(TIMECARD_FIELDS_T, null, cv2);
		}
		c.close();

		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();

		ManagedTimecard result = new ManagedTimecard( mDatabase, newID );
		// The new instance starts with an empty cache and an unconfirmed flag. Signatures are not
		// copied.
		result.setAutofill(new ManagedAutofill( mDatabase, source_afid ));
		return result;
	}

	/**
	 * Sets the date dependent values for each day of the week
	 * @param weekEnd the calendar holding the week end date
	 */
	private void handleWeekEnding(Calendar weekEnd) {
		// Locale.US fixes the "M/d" output regardless of the device locale. The same string goes
		// to both the _date and _month_day keys.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d", Locale.US);

		// walk back from the week end date, one day per iteration
		for(int i = 0; i < 7; i++){				
			// Calendar numbers days from SUNDAY=1 to SATURDAY=7, which fills the weekday-named
			// fields.
			int dayOfWeek = weekEnd.get(Calendar.DAY_OF_WEEK);
			String dateString = sdf.format(weekEnd.getTime());

			// Pass 0 is the week-ending day (day7) and pass 6 is day1. For example, a week ending
			// 3/9 stores day7_date "3/9" and day1_date "3/3".
			if(i == 6){
				storeValueForField("day1_date", dateString);
			}

			if(i == 5){
				storeValueForField("day2_date", dateString);
			}

			if(i == 4){
				storeValueForField("day3_date", dateString);
			}

			if(i == 3){
				storeValueForField("day4_date", dateString);
			}

			if(i == 2){
				storeValueForField("day5_date", dateString);
			}

			if(i == 1){
				storeValueForField("day6_date", dateString);
			}

			if(i == 0){
				storeValueForField("day7_date", dateString);
			}

			if(i == 6){
				storeValueForField("day1_month_day", dateString);
			}

			if(i == 5){
				storeValueForField("day2_month_day", dateString);
			}

			if(i == 4){
				storeValueForField("day3_month_day", dateString);
			}

			if(i == 3){
				storeValueForField("day4_month_day", dateString);
			}

			if(i == 2){
				storeValueForField("day5_month_day", dateString);
			}

			if(i == 1){
				storeValueForField("day6_month_day", dateString);
			}

			if(i == 0){
				storeValueForField("day7_month_day", dateString);
			}
			
			if(dayOfWeek == Calendar.SUNDAY){
				storeValueForField("sunday_date", dateString);
			}

			if(dayOfWeek == Calendar.MONDAY){
				storeValueForField("monday_date", dateString);
			}

			if(dayOfWeek == Calendar.TUESDAY){
				storeValueForField("tuesday_date", dateString);
			}

			if(dayOfWeek == Calendar.WEDNESDAY){
				storeValueForField("wednesday_date", dateString);
			}

			if(dayOfWeek == Calendar.THURSDAY){
				storeValueForField("thursday_date", dateString);
			}

			if(dayOfWeek == Calendar.FRIDAY){
				storeValueForField("friday_date", dateString);
			}

			if(dayOfWeek == Calendar.SATURDAY){
				storeValueForField("saturday_date", dateString);
			}
			
			if(dayOfWeek == Calendar.SUNDAY){
				storeValueForField("sunday_month_day", dateString);
			}

			if(dayOfWeek == Calendar.MONDAY){
				storeValueForField("monday_month_day", dateString);
			}

			if(dayOfWeek == Calendar.TUESDAY){
				storeValueForField("tuesday_month_day", dateString);
			}

			if(dayOfWeek == Calendar.WEDNESDAY){
				storeValueForField("wednesday_month_day", dateString);
			}

			if(dayOfWeek == Calendar.THURSDAY){
				storeValueForField("thursday_month_day", dateString);
			}

			if(dayOfWeek == Calendar.FRIDAY){
				storeValueForField("friday_month_day", dateString);
			}

			if(dayOfWeek == Calendar.SATURDAY){
				storeValueForField("saturday_month_day", dateString);
			}
			
			weekEnd.add(Calendar.DAY_OF_YEAR, -1);
		}
		
		// Posted only after all 28 fields are stored, so observers see a complete week.
		ObserverCenter.sharedInstance().postNotification("week_ending_changed", null);
	}

	public long getId() {
		return id;
	}

	/**
	 * Gets the group order
	 * 
	 * @return groupOrder
	 */
	public long getGroupOrder() {
		Cursor c = mDatabase.query(TIMECARDS_T, new String[]{"group_order"}, "id=?", new String[] {Long.toString(id)}, null, null, null, "1");
		
		if (c.moveToFirst()) {
			long groupOrder = c.getLong(c.getColumnIndex("group_order"));
			
			c.close();
			
			return groupOrder;
		}else{
			c.close();
			
			// 0 is returned when the timecard row is missing.
			return 0;
		}
	}

	/**
	 * Returns a set of the field names for this timecard
	 * and its autofill
	 * 
	 * @return the Set of field names
	 */
	public Set<String> getFields() {
		// A set is used, so a name present in both the timecard and autofill fields appears once.
		Set<String> result = new HashSet<String>();
		
		// get the timecard fields
		Cursor c = mDatabase.query(TIMECARD_FIELDS_T, new String[] {"timecard_field_name"}, "timecard_id=?",new String[] {Long.toString( this.id ) },null, null, null);

		// collect the field names
		while(c.moveToNext()){
			result.add(c.getString(0));
		}
		c.close();
		
		// now the autofill
		c = mDatabase.query(AUTOFILL_FIELDS_T, new String[] {"autofill_field_name"}, "autofill_id=?",new String[] {Long.toString( this.getAutofillID() ) },null, null, null);

		// collect the field names
		while(c.moveToNext()){
			result.add(c.getString(0));
		}
		c.close();
		
		return result;
	}

	/**
	 * Clears timecard field value caches
	 */
	public void clearCache() {
		// Only field values are dropped. The autofill cache and confirm flag are untouched.
		cache.clear();
	}
}
