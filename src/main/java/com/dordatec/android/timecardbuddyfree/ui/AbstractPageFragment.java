/*
 * Shows one page of timecard cells and edits them through cell dialogs, either for the current
 * timecard or, in default mode, for the current group's defaults. A click on a CellButton does one
 * of three things: it toggles a check field, flips the cell's autofill flag in autofill mode, or
 * opens a CellDialog whose result comes back through onActivityResult to updateField. updateField
 * writes the value, reports it to the shared ChangeController, redraws that cell through
 * mCellHandler and posts ObserverCenter notifications. fillCells redraws every cell from the
 * database; it runs on resume and whenever a registered notification arrives. The defaults field
 * is loaded by fillCells, so onResume must run before any cell is clicked or updated.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardDisplay;
import com.dordatec.android.timecardbuddyfree.data.ValueSource;
import com.dordatec.android.timecardbuddyfree.data.calculatedFields.HintCalculator;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.CellDialog;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.CellDialogFactory;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AbstractPageFragment extends Fragment  implements Observer {

	protected CellHandler mCellHandler = new CellHandler();
	protected boolean autofillMode = false;
	boolean defaultMode = false;
	Defaults defaults;
	ChangeController changeController = Shared.instance.changeController;

    AppDatabase appDatabase = AppDatabase.sharedInstance();

	public AbstractPageFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// These five registrations are removed under the same names in onDetach, so the page only
		// gets notifications while it is attached.
		ObserverCenter.sharedInstance().addObserver("week_ending_changed", this);
		ObserverCenter.sharedInstance().addObserver("autofill_mode_changed", this);
		ObserverCenter.sharedInstance().addObserver("autofill_changed", this);
		ObserverCenter.sharedInstance().addObserver("refresh_screen", this);
		ObserverCenter.sharedInstance().addObserver("drive_update", this);

		if(defaultMode)
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Defaults");
	}


	@Override
	public void onDetach() {
		super.onDetach();

		ObserverCenter.sharedInstance().removeObserver("week_ending_changed", this);
		ObserverCenter.sharedInstance().removeObserver("autofill_mode_changed", this);
		ObserverCenter.sharedInstance().removeObserver("autofill_changed", this);
		ObserverCenter.sharedInstance().removeObserver("refresh_screen", this);
		ObserverCenter.sharedInstance().removeObserver("drive_update", this);

	}

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);
        // Reads the starting autofill flag from the host, so the host activity must be a
        // MainActivity.
        setAutofillMode(((MainActivity)getActivity()).autofillMode);
    }

    /**
     * One listener is built lazily and shared by all cell buttons; it casts the clicked view to
     * CellButton, so it must only be attached to CellButtons.
     */
    View.OnClickListener cachedCellClickedListener = null;
	
    /** Called when a cell is clicked.
     * Starts dialog to get value for cell. */
	protected View.OnClickListener getCellClickedListener()
	{
        if(cachedCellClickedListener != null)
            return cachedCellClickedListener;

        cachedCellClickedListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CellButton b = (CellButton)v;
                String id = b.getFieldID();
                String title = b.getFieldTitle();
                String fieldType = b.getFieldType();
                //get current value
                if(defaultMode)
                {
                    // In default mode the first timecard of the current group feeds the hint
                    // calculator, while the value itself comes from defaults.
                    Timecard timecard = appDatabase.getCurrentGroup().get(0);
                    String value = defaults.valueForField(id);
                    FragmentManager fragmentManager = getFragmentManager();
                    HintCalculator calculator = new HintCalculator(timecard);
                    calculator.defaultMode = true;
                    String hint = calculator.getHint(id);
                    // Check fields skip the dialog and toggle instead: a null value becomes "X",
                    // and any other value is cleared to null.
                    if(fieldType.equals("check"))
                    {
                        if(value == null)
                            updateField(id, "X");
                        else
                            updateField(id, null);
                    }
                    else
                    {
                        //show the dialog
                        CellDialogFactory factory = new CellDialogFactory();
                        CellDialog dialog = factory.dialogForCellType(fieldType, title, value, id, hint);
                        // Request code 0 is the only one onActivityResult accepts, so the dialog's
                        // result reaches updateField.
                        dialog.setTargetFragment(AbstractPageFragment.this, 0);
                        dialog.show(fragmentManager, "DIALOG");
                    }
                }
                else
                {
                    // In autofill mode a click on an enabled cell flips that field's autofill flag
                    // and pushes the value Defaults combines for the timecard, with no dialog. The
                    // else-if below runs whenever autofill mode is off; with autofill on and the
                    // cell's autofill disabled, neither condition holds, so the click does
                    // nothing.
                    if(autofillMode && !b.isAutofillDisabled())
                    {

                        Timecard timecard = appDatabase.getCurrentTimecard();
                        timecard.setAutofilled(id, !timecard.isAutoFilled(id));
                        updateField(id, defaults.comboValueForField(timecard, id));
                    }
                    else if(!autofillMode || !b.isAutofillDisabled())
                    {
                        Timecard timecard = appDatabase.getCurrentTimecard();
                        String value = timecard.getStoredValueForField(id);
                        FragmentManager fragmentManager = getFragmentManager();

                        if(fieldType.equals("check"))
                        {
                            if(value == null)
                                updateField(id, "X");
                            else
                                updateField(id, null);
                        }
                        else
                        {
                            //show the dialog
                            String hint = HintCalculator.getHint(appDatabase.getCurrentTimecard(), id);


                            CellDialogFactory factory = new CellDialogFactory();
                            CellDialog dialog = factory.dialogForCellType(fieldType, title, value, id, hint);
                            dialog.setTargetFragment(AbstractPageFragment.this, 0);
                            dialog.show(fragmentManager, "DIALOG");
                        }
                    }
                }
            }
        };

		return cachedCellClickedListener;
	}


	/** Handles dialog results from CellDialogFactory */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		//if fail or user canceled, return; the daily notes' SAVE comes back canceled with its text
		if(resultCode != Activity.RESULT_OK && (data == null || !data.hasExtra("value")))
		{
			return;
		}
		
		//if normal result, get values and update field
		if (requestCode == 0) 
		{
			// The dialog's result Intent carries the field id and the new value; results with any
			// request code other than 0 are ignored.
			String extrasID = data.getStringExtra("id");
			String extrasValue = data.getStringExtra("value");

			updateField(extrasID, extrasValue);
		}
	}
	
	public void onResume()
	{
		super.onResume();
		fillCells();
	}
	
	/**
	 * Writes the value to defaults in default mode and to the current timecard otherwise. In
	 * autofill mode the timecard is not written here, because the click handler has already
	 * flipped its autofill flag; only the change is reported. The cell is then redrawn with its
	 * autofill flag and dominant source.
	 */
	protected void updateField(String field, String value)
	{
		//set field value

		if(defaultMode)
		{
			defaults.setValueForField(field, value);
            changeController.defaultsUpdated(defaults, field, value, true);
		}
		else
        {
            if(!autofillMode)
            {
                Timecard timecard = appDatabase.getCurrentTimecard();
                timecard.storeValueForField(field, value);
                changeController.timecardUpdated(timecard, field, value, true);

                if(field.equals("production_name"))
                {
                    appDatabase.setCurrentTimecard(timecard);
                }
            }
            else
            {
                Timecard timecard = appDatabase.getCurrentTimecard();
                changeController.timecardUpdated(timecard, field, value, true);
            }
        }

		if(defaultMode)
		{

            Timecard firstCard = appDatabase.getCurrentGroup().get(0);

			// Matches the default branch of fillCells: default-mode cells are never marked
			// autofilled and always take the default source.
			mCellHandler.setAutofill(field, false);
			mCellHandler.setDominantSource(field, ValueSource.SOURCE_DEFAULT);
			mCellHandler.updateCell(field, defaults.valueForField(field));

			ObserverCenter.sharedInstance().postNotification("daily_changed", null);
		}
		else
		{
			mCellHandler.setAutofill(field, appDatabase.getCurrentTimecard().isAutoFilled(field));
			mCellHandler.setDominantSource(field, defaults.sourceForField(appDatabase.getCurrentTimecard(), field));
			// Outside default mode the cell shows TimecardDisplay's combination of timecard and
			// defaults, not the raw stored value.
			mCellHandler.updateCell(field, TimecardDisplay.getComboForField(appDatabase.getCurrentTimecard(), defaults, field));
			ObserverCenter.sharedInstance().postNotification("basics_changed", null);
			ObserverCenter.sharedInstance().postNotification("daily_changed", appDatabase.getCurrentTimecard());
		}

		//if the week ending changed, update all screens
		if(field.equals("week_ending"))
		{
			// This page also observes week_ending_changed, so posting it triggers fillCells here
			// as well as in every other registered observer.
			ObserverCenter.sharedInstance().postNotification("week_ending_changed", null);
		}

		// defaults_changed is posted after every update, in all three modes.
		ObserverCenter.sharedInstance().postNotification("defaults_changed", null);
	}

	
	/** Fills cell buttons for current field type with values from database */
	protected void fillCells() 
	{
        // Defaults are reloaded on the calling thread before the redraw is queued. runOnUiThread
        // runs the redraw at once when already on the UI thread and posts it otherwise.
        defaults = appDatabase.getCurrentDefaults();

		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				List<String> keys = mCellHandler.getIDs();
	
				// Default mode needs a non-empty current group; otherwise the timecard branch is
				// tried, and with no current timecard either the cells are left as they are.
				if (defaultMode && appDatabase.getCurrentGroup() != null
						&& !appDatabase.getCurrentGroup().isEmpty())
				{
					//showing defaults for the loaded group
					for (String k : keys) {
						// Null ids are skipped, and null values are shown as empty strings so that
						// stale text is replaced.
						if (k == null)
							continue;
						String value = defaults.valueForField(k);
						//update cell value
						if(value != null)
							mCellHandler.updateCell(k, value);
						else
							mCellHandler.updateCell(k, "");
						
						//default mode can never have autofill values
						mCellHandler.setAutofill(k, false);
						mCellHandler.setDominantSource(k, ValueSource.SOURCE_DEFAULT);
					}				
				} 
				else if (appDatabase.getCurrentTimecard() != null)
				{
					Timecard timecard = appDatabase.getCurrentTimecard();
					for (String k : keys) 
					{
						if (k == null)
							continue;
	
						if (!autofillMode) 
						{
                            String value = TimecardDisplay.getComboForField(timecard, defaults, k);
							if(value != null)
								mCellHandler.updateCell(k, value);
							else
								mCellHandler.updateCell(k, "");
							mCellHandler.setAutofill(k, timecard.isAutoFilled(k));								
							mCellHandler.setDominantSource(k, defaults.sourceForField(timecard, k));
						} 
						else 
						{
                            String value = TimecardDisplay.getComboForField( timecard, defaults, k);
							if(value != null)
								mCellHandler.updateCell(k, value);
							else
								mCellHandler.updateCell(k, "");
							mCellHandler.setAutofill(k, timecard.isAutoFilled(k));
							mCellHandler.setDominantSource(k, defaults.sourceForField(timecard, k));
						}
					} 
					
				}
			}
		});	
	}


	public void pageWillAppear() {
	}

	/**
	 * Called from onViewCreated with MainActivity's flag and from the autofill_mode_changed
	 * notification. The cell handler is updated even before the view exists, in which case the
	 * background is left unchanged.
	 */
	public void setAutofillMode(boolean autofill)
	{
		autofillMode = autofill;
		mCellHandler.setAutofillMode(autofill);

		setBackgroundColor(autofill);
	}
	
	void setBackgroundColor(boolean autofill)
	{
		if(autofill)
		{
			if(getView() != null)
				getView().setBackgroundColor(getResources().getColor(R.color.material_primary_accent));
		}
		else
		{
			if(getView() != null)
				getView().setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// ObserverCenter delivers its own Observable subclass, which carries the notification name
		// that selects the action.
		ObserverCenter.Observable myObservable = (ObserverCenter.Observable)observable;
	
		String notification = myObservable.getNotification();
		
		if(notification.equals("autofill_mode_changed"))
		{
			// For autofill_mode_changed the data is the AbstractTabbedFragment that posted it, and
			// its flag becomes this page's mode.
			setAutofillMode(((AbstractTabbedFragment)data).getAutofillMode());
		}
		else if(notification.equals("autofill_changed"))
		{
			// The other four registered notifications all redraw every cell from the database.
			fillCells();
		}
		else if(notification.equals("refresh_screen"))
		{
			fillCells();
		}
		else if(notification.equals("drive_update"))
		{
			fillCells();
		}
		else if(notification.equals("week_ending_changed"))
		{
			fillCells();
		}
		
	}
}
