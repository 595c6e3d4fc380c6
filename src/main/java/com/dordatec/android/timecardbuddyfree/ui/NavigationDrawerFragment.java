/*
 * Runs the side drawer listing timecard groups, with one group expanded so its cards appear as
 * rows under its header. The expanded group and highlighted card come from the database's current
 * timecard; tapping a header or card changes that timecard, posts an ObserverCenter notification
 * and closes the drawer. Swipes delete rows or reorder cards through one shared
 * DrawerSwipeController. Notifications registered in onAttach and removed in onDetach trigger
 * redraws. The host must call setUp before the drawer toggle and open-state checks work; add-card
 * dialogs report back through onActivityResult, which also refreshes the home-screen widget.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.CardGroupOrganizer;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.helpers.TDBGroupOrganizer;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.AutofillDialogFragment;
import com.dordatec.android.timecardbuddyfree.ui.celldialogs.TemplateTypeDialogFragment;
import com.dordatec.android.timecardbuddyfree.utility.Utility;
import com.dordatec.android.timecardbuddyfree.widget.TCBuddyWidget;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements Observer {

  private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

  private NavigationDrawerCallbacks mCallbacks;

  /**
   * Helper component that ties the action bar to the navigation drawer.
   */
  private ActionBarDrawerToggle mDrawerToggle;

  /**
   * Assigned in setUp, or looked up by id the first time update runs if setUp has not yet run;
   * null until then, so isDrawerOpen reports false.
   */
  private DrawerLayout mDrawerLayout;
  private RecyclerView mDrawerListView;
  /**
   * The drawer's own view, found by the id given to setUp; every open, close and isDrawerOpen call
   * is made against it.
   */
  private View mFragmentContainerView;

  /**
   * Written to and read back from the saved instance state so it survives recreation of the
   * fragment.
   */
  private int mCurrentSelectedPosition = 0;
  private boolean mFromSavedInstanceState;
  /**
   * When non-null while the drawer is open, onCreateOptionsMenu inflates the card_long_pressed
   * menu instead of the global one; it is cleared on drawer close and after every selection or
   * deletion.
   */
  private Timecard timecardLongPressed = null;

  private static final String STATE_SELECTED_POSITION =
      "selected_navigation_drawer_position";

  /**
   * Set from the process-wide Shared instance at construction, so that instance must exist before
   * this fragment is built.
   */
  ChangeController changeController = null;
  CardsAdapter adapter;
  ViewGroup contain;

  /**
   * Maps group indexes to groups and back; created in onCreate, which must run before onCreateView
   * because updateUI reads it.
   */
  CardGroupOrganizer groupOrganizer;
  AppDatabase appDatabase;
  /**
   * True after a group header is chosen, false after a card is chosen or a timecard_changed notice
   * arrives; card rows are highlighted only while it is false.
   */
  boolean groupMode = true;
  /**
   * Index of the expanded group, or -1 when none is expanded; the adapter's row layout is built
   * around it.
   */
  int selectedGroup = -1;
  /**
   * Index within the expanded group of the highlighted card, or -1 when none is highlighted.
   */
  int selectedCardIndex = -1;

  public NavigationDrawerFragment() {
    changeController = Shared.instance.changeController;
    appDatabase = AppDatabase.sharedInstance();
  }

  /**
   * True only when there is no current group (null or empty) and no current timecard, that is,
   * nothing to show yet.
   */
  boolean shouldOpenDrawerOnStart() {
    return (appDatabase.getCurrentGroup() == null || appDatabase.getCurrentGroup().isEmpty()) && appDatabase.getCurrentTimecard() == null;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PreferenceManager.getDefaultSharedPreferences(getActivity());

    // A saved state means recreation, so the last selected position is restored instead of
    // starting at 0.
    if (savedInstanceState != null) {
      mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
      mFromSavedInstanceState = true;
    }

    groupOrganizer = new TDBGroupOrganizer();

    // Gives selectedGroup a value before the first updateUI; updateUI re-derives it from the same
    // current timecard.
    Timecard card = appDatabase.getCurrentTimecard();
    selectedGroup = groupOrganizer.groupIndexForTimecard(card);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Indicate that this fragment would like to influence the set of actions in the action bar.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    final ViewGroup contain = (ViewGroup) inflater.inflate(
        R.layout.fragment_navigation_drawer, container, false);
    mDrawerListView = (RecyclerView) contain.findViewById(R.id.timecard_recycler_view);

    // Obtained before the ItemTouchHelper is built so the touch helper, the draw decoration and
    // the row click handlers all share this one controller.
    final DrawerSwipeController controller = getSwipeController();
    ItemTouchHelper helper = new ItemTouchHelper(controller);
    helper.attachToRecyclerView(mDrawerListView);
    // From the first touch on, so that a swipe on a row is the list's and not the drawer's.
    controller.listenTo(mDrawerListView);

    // ItemDecoration.onDraw runs before the rows are drawn, so this hands the controller the
    // list's canvas on every frame to paint beneath the rows.
    mDrawerListView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        controller.onDraw(c);
      }
    });

    // The layout manager has to be set before updateUI attaches the adapter and the list lays out
    // its rows.
    mDrawerListView.setLayoutManager(new LinearLayoutManager(getActivity()));

    // First call creates the adapter and attaches it; it needs mDrawerListView and groupOrganizer,
    // both set by now.
    updateUI();

    final Button adButton = (Button) contain.findViewById(R.id.remove_ads_button);
    // Posted so the listener and label are set once the button is attached, reading the purchase
    // state at that moment: unpurchased starts the ad-free purchase, purchased opens the support
    // dialog and relabels the button.
    adButton.post(new Runnable() {
      @Override
      public void run() {
        adButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (!AdFreeIAP.sharedInstance().isPurchased())
              AdFreeIAP.sharedInstance().purchaseAdFree(getActivity());
            else
              new SupportAlertDialog(getActivity()).show();
          }
        });
        if (AdFreeIAP.sharedInstance().isPurchased())
          adButton.setText("Support");
      }
    });

    return contain;
  }

  DrawerSwipeController swipeController;

  /**
   * Built lazily and cached, so the touch helper and every row's click handler see the same open
   * or closed state.
   */
  DrawerSwipeController getSwipeController()
  {
    if (swipeController == null)
      swipeController = new DrawerSwipeController(new DrawerSwipeController.SwipeControllerActions() {
        @Override
        public void onRightClicked(int position) {
          // The row's item decides the delete: a card row is deleted at once, a group header opens
          // a confirmation dialog first.
          Object item = adapter.itemAtPosition(position);
          if (item instanceof Timecard)
            deleteTimecard((Timecard) item);
          else
            deleteTimecardGroup((TimecardGroup) item);
        }

        @Override
        public void onLeftClicked(int position) {

        }

        // Reorders cards inside the expanded group only, saves the new order through the
        // organizer, then reports each card in the group as updated to the change controller.
        @Override
        public void itemMoved(int from, int to) {

          TimecardGroup group = groupOrganizer.groupForGroupIndex(selectedGroup);
          Utility.move(group, from, to);
          groupOrganizer.reorderGroup(group);
          for (Timecard c : group) {
            changeController.timecardUpdated(c, null, null, true);
          }
        }
      });
    return swipeController;
  }

  public boolean isDrawerOpen() {
    return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
  }

  /**
   * Must be called by the host activity after this fragment is attached; the activity has to be an
   * AppCompatActivity with a support action bar, because getActionBar casts to it.
   */
  public void setUp(int fragmentId, DrawerLayout drawerLayout) {
    mFragmentContainerView = getActivity().findViewById(fragmentId);
    mDrawerLayout = drawerLayout;

    // set a custom shadow that overlays the main content when the drawer opens
    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    // ActionBarDrawerToggle ties together the the proper interactions
    // between the navigation drawer and the action bar app icon.
    mDrawerToggle = new ActionBarDrawerToggle(
        getActivity(),
        mDrawerLayout,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close
    ) {
      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Cleared before the isAdded check so a reopened drawer shows the global menu, not the
        // long-press one.
        timecardLongPressed = null;
        // Drawer callbacks can arrive after the fragment is detached, when getActivity would give
        // null.
        if (!isAdded()) {
          return;
        }
        // Re-running menu creation lets onCreateOptionsMenu pick the menu that matches the closed
        // drawer, which adds no items.
        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!isAdded()) {
          return;
        }

        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }
    };

    // On a first run with no timecards the drawer opens right away with a hint pointing at the add
    // button.
    if (shouldOpenDrawerOnStart()) {
      mDrawerLayout.openDrawer(mFragmentContainerView);
      Toast.makeText(getActivity(), "Press '+' Button", Toast.LENGTH_LONG).show();
    }

    // Defer code dependent on restoration of previous instance state.
    mDrawerLayout.post(new Runnable() {
      @Override
      public void run() {
        mDrawerToggle.syncState();
      }
    });

    // From here the toggle receives the drawer's open and close events, which drive the two
    // overrides above.
    mDrawerLayout.setDrawerListener(mDrawerToggle);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Six notification names are observed while attached; onDetach removes the same six, and the
    // two lists must stay in step or a detached fragment would keep getting updates.
    ObserverCenter.sharedInstance().addObserver("drive_update", this);
    ObserverCenter.sharedInstance().addObserver("timecard_deleted", this);
    ObserverCenter.sharedInstance().addObserver("basics_changed", this);
    ObserverCenter.sharedInstance().addObserver("autofill_changed", this);
    ObserverCenter.sharedInstance().addObserver("timecard_changed", this);
    ObserverCenter.sharedInstance().addObserver("ad_free", this);
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    ObserverCenter.sharedInstance().removeObserver("drive_update", this);
    ObserverCenter.sharedInstance().removeObserver("timecard_deleted", this);
    ObserverCenter.sharedInstance().removeObserver("basics_changed", this);
    ObserverCenter.sharedInstance().removeObserver("autofill_changed", this);
    ObserverCenter.sharedInstance().removeObserver("timecard_changed", this);
    ObserverCenter.sharedInstance().removeObserver("ad_free", this);
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the selected position is saved; groups and card selection are re-derived from the
    // database on recreation.
    outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Forward the new configuration the drawer toggle component.
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  /**
   * Three outcomes: the long-press menu when a card is long-pressed and the drawer is open, the
   * global menu with the add button when only the drawer is open, and no items of its own when the
   * drawer is closed.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // If the drawer is open, show the global app actions in the action bar. See also
    // showGlobalContextActionBar, which controls the top-left area of the action bar.
    if (mDrawerLayout != null && isDrawerOpen() && timecardLongPressed != null) {
      inflater.inflate(R.menu.card_long_pressed, menu);
      showGlobalContextActionBar();
    } else if (mDrawerLayout != null && isDrawerOpen()) {
      inflater.inflate(R.menu.global, menu);

      // The add item gets an ImageView as its action view; an action view takes the item's clicks,
      // so the image carries its own listener that opens the add popup anchored to it.
      final MenuItem item = menu.findItem(R.id.action_addcard);
      final ImageView addImage = new ImageView(getContext());
      addImage.setImageResource(R.drawable.ic_action_new);
      addImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      item.setActionView(addImage);

      addImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openAddPopup(addImage, R.menu.add_popup_menu);
        }
      });

      showGlobalContextActionBar();
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  void openAddPopup(View view, int menuID)
  {
    // Both dialogs shown here target this fragment with request code 0, so their results arrive in
    // onActivityResult's requestCode 0 branch.
    PopupMenu popup = new PopupMenu(getContext(), view);
    popup.getMenuInflater().inflate(menuID, popup.getMenu());

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.new_blank) {
          // A blank card is offered the current card's type as a default, or null when there is no
          // current card.
          TemplateType type = appDatabase.getCurrentTimecard() != null ? appDatabase.getCurrentTimecard().getType() : null;
          FragmentManager fm = getFragmentManager();
          TemplateTypeDialogFragment dialogFragment = TemplateTypeDialogFragment.newInstance(type);
          dialogFragment.setTargetFragment(NavigationDrawerFragment.this, 0);
          dialogFragment.show(fm, "DIALOG");
        } else if (item.getItemId() == R.id.new_autofilled) {
          // Autofill needs an existing card to copy from, so without a current timecard only a
          // hint is shown.
          if (appDatabase.getCurrentTimecard() != null) {
            TemplateType type = appDatabase.getCurrentTimecard().getType();
            FragmentManager fm = getFragmentManager();
            AutofillDialogFragment dialogFragment = AutofillDialogFragment.newInstance(type);
            dialogFragment.setTargetFragment(NavigationDrawerFragment.this, 0);
            dialogFragment.show(fm, "DIALOG");
          } else
            Toast.makeText(getContext(), "Start with New Blank first", Toast.LENGTH_SHORT).show();
        }
        return false;
      }
    });

    popup.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    System.out.println("OPTION SELECTED");
    // The toggle gets first pick so the home button opens and closes the drawer before any menu
    // item is handled.
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    if (item.getItemId() == R.id.action_addcard) {
      openAddPopup(item.getActionView(), R.menu.add_popup_menu);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  void deleteTimecard(Timecard card)
  {
    // The group index is taken before deletion, since afterwards the card may no longer map to a
    // group.
    int groupIndex = groupOrganizer.groupIndexForTimecard(card);


    selectedCardIndex = -1;
    // The change controller is told before the card is removed from the database.
    changeController.willDeleteTimecard(card, true);
    appDatabase.deleteTimecard(card);
    // Steps back past groups that vanished with the card. Example: three groups, deleting the only
    // card of group 2 leaves two, so the index drops to 1; deleting the only card of group 0 keeps
    // index 0, which now holds the former group 1. With no groups left it reaches -1.
    while (groupOrganizer.groupCount() <= groupIndex)
      groupIndex--;
    TimecardGroup list = groupOrganizer.groupForGroupIndex(groupIndex);

    // If a group remains at that index its first card becomes current; otherwise there is no
    // current timecard and listeners get group_selected with null.
    if (list != null && !list.isEmpty()) {
      selectedGroup = groupIndex;
      appDatabase.setCurrentTimecard(list.get(0));
      timecardLongPressed = null;
      updateUI();
      getActivity().invalidateOptionsMenu();
      ObserverCenter.sharedInstance().postNotification("group_selected", list.get(0));
      selectedCardIndex = -1;
      adapter.notifyDataSetChanged();
      updateWidget();
    } else {
      appDatabase.setCurrentTimecard(null);
      ObserverCenter.sharedInstance().postNotification("group_selected", null);
      timecardLongPressed = null;
      updateUI();
      selectedCardIndex = -1;
      adapter.notifyDataSetChanged();
      getActivity().invalidateOptionsMenu();
      updateWidget();
    }

  }

  void deleteTimecardGroup(final TimecardGroup group)
  {
    // Asks for confirmation, titled with the group's production and week ending and showing the
    // card count, before deleting anything.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(group.getProduction() + " - "
        + group.getWeekEndingString())
        .setMessage("Delete " + group.size() + " Timecards")
        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {

              selectedCardIndex = -1;
              // Each card is announced to the change controller and then deleted, one at a time;
              // afterwards nothing is current and group_selected is posted with null.
              for (Timecard card : group) {
                changeController.willDeleteTimecard(card, true);
                appDatabase.deleteTimecard(card);
              }
              appDatabase.setCurrentTimecard(null);
              ObserverCenter.sharedInstance().postNotification("group_selected", null);
              timecardLongPressed = null;
              updateUI();

              selectedCardIndex = -1;
              adapter.notifyDataSetChanged();
              getActivity().invalidateOptionsMenu();
              updateWidget();
              dialog.dismiss();
          }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // User cancelled the dialog
            dialog.dismiss();
          }
        }).create().show();
  }

  void updateUI() {
    // The adapter is created once, on the first call from onCreateView, and reused afterwards.
    if (adapter == null) {
      adapter = new CardsAdapter();
      mDrawerListView.setAdapter(adapter);
    }

    // The expanded group and the highlighted card are always re-derived from the database's
    // current timecard. indexOfCard gives -1 when the card is not in that group.
    selectedGroup = groupOrganizer.groupIndexForTimecard(appDatabase.getCurrentTimecard());
    selectedCardIndex = indexOfCard(groupOrganizer.groupForGroupIndex(selectedGroup), appDatabase.getCurrentTimecard());

    adapter.notifyDataSetChanged();
  }

  /** Matches by id: a group is read afresh from the database, so its cards are never the same objects. */
  static int indexOfCard(TimecardGroup group, Timecard card) {
    // Linear scan of the group; ids are compared with ==.
    for (int i = 0; i < group.size(); i++)
      if (group.get(i).getId() == card.getId())
        return i;
    return -1;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled dialog changes nothing, so even the widget refresh is skipped.
    if (resultCode != Activity.RESULT_OK)
      return;

    // Request code 0 is the one both add dialogs were given in openAddPopup.
    if (requestCode == 0) {
      TemplateType type = (TemplateType) data.getSerializableExtra("type");
      boolean newGroup = data.getBooleanExtra(TemplateTypeDialogFragment.ARG_NEWGROUP, false);

      // A new group has already been created and made current by the dialog, so the list is
      // redrawn with its selection. Otherwise a blank card of the chosen type is created and
      // selected here.
      if (newGroup) {
        updateUI();
        mDrawerLayout.closeDrawer(mFragmentContainerView);
      }
      else {
        // The new card is created and reported to the change controller before it becomes current,
        // and timecard_changed is posted after so observers read the new current card; selection
        // is then taken from where the card landed.
        Timecard card = appDatabase.newTimecard(type);
        changeController.timecardAdded(card, true);
        appDatabase.setCurrentTimecard(card);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        ObserverCenter.sharedInstance().postNotification("timecard_changed", null);
        selectedGroup = groupOrganizer.groupIndexForTimecard(card);
        selectedCardIndex = indexOfCard(groupOrganizer.groupForGroupIndex(selectedGroup), card);
        updateUI();
      }
    }

    // Runs for every OK result, whatever the request code.
    updateWidget();
  }

  void updateWidget()
  {
    // An explicit broadcast to the widget provider carrying every placed widget's id, so all
    // instances redraw; with none placed the id array is empty.
    Intent intent = new Intent(getContext(),TCBuddyWidget.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    int[] ids = AppWidgetManager.getInstance(getContext())
        .getAppWidgetIds(new ComponentName(getContext(), TCBuddyWidget.class));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    getContext().sendBroadcast(intent);
  }

  private void showGlobalContextActionBar() {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
  }

  private ActionBar getActionBar() {
    return ((AppCompatActivity) getActivity()).getSupportActionBar();
  }

  @Override
  public void update(Observable observable, Object o) {

    // Notifications come from ObserverCenter, so the observable is cast to its type to read the
    // notification name.
    final ObserverCenter.Observable source = (ObserverCenter.Observable) observable;

    // A notice can arrive before setUp has stored the drawer, so it is looked up directly; if the
    // activity has no such view the notice is dropped.
    if (mDrawerLayout == null) {
      mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    }
    if (mDrawerLayout == null)
      return;

    // Posting to the drawer runs the work on the UI thread after pending layout, whatever thread
    // sent the notification.
    mDrawerLayout.post(new Runnable() {
      @Override
      public void run() {
        if (source.getNotification().equals("drive_update")) {
          updateUI();
        } else if (source.getNotification().equals("basics_changed")) {
          updateUI();
        } else if (source.getNotification().equals("autofill_changed") && !mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
          updateUI();
        } else if (source.getNotification().equals("refresh_screen")) {

        } else if (source.getNotification().equals("timecard_changed")) {
          // A changed timecard means a card, not a group, is now selected, so card highlighting is
          // switched on before redrawing.
          groupMode = false;
          updateUI();

        } else if (source.getNotification().equals("ad_free")
            && !AdFreeIAP.sharedInstance().adRequired() ) {
          if (getView() != null) {
            Button adButton = (Button) getView().findViewById(R.id.remove_ads_button);
            if (adButton != null)
              adButton.setText("SUPPORT");
          }
            // The Drive sign-in prompt is shown only while the first_drive flag is unset; the flag
            // is written as soon as the dialog is shown, whatever the answer, so it is asked at
            // most once.
            SharedPreferences prefs = getContext().getSharedPreferences(
                "first_time", Context.MODE_PRIVATE);
            boolean isFirstDrive = prefs.getBoolean("first_drive", false);
            if (!isFirstDrive) {
              new AlertDialog.Builder(getContext())
                  .setMessage("Would you like to sign in to Google Drive to store and synchronize data?")
                  .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      SupportAlertDialog dial = new SupportAlertDialog(getActivity());
                      dialog.dismiss();
                      dial.login();
                    }
                  })
                  .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // User cancelled the dialog
                      dialog.dismiss();
                    }
                  })
                  .show();
              getContext().getSharedPreferences(
                  "first_time", Context.MODE_PRIVATE).edit()
                  .putBoolean("first_drive", true).commit();
            }
        }
      }


    });
  }


  /**
   * Callbacks for navigation drawer item selection.
   */
  public static interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
  }



  /**
   * Rows are group headers in group order, with the expanded group's cards inserted after its
   * header. Example: four groups with group 1 expanded holding three cards gives positions 0 and 1
   * as headers 0 and 1, positions 2 to 4 as cards 0 to 2, then positions 5 and 6 as headers 2 and
   * 3, seven rows in all.
   */
  public class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public CardsAdapter() {
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      // Headers use the platform two-line item layout, cards the app's own layout with a dark
      // background; getItemViewType returns only these two types.
      if (viewType == CardGroupHolder.TYPE) {
        View view = LayoutInflater.from(getActivity())
            .inflate(android.R.layout.simple_list_item_2, parent, false);
        view.setBackgroundResource(R.drawable.timecard_list_item);
        return new CardGroupHolder(view);
      } else if (viewType == CardHolder.TYPE) {
        View view = LayoutInflater.from(getActivity())
            .inflate(R.layout.card_list_item, parent, false);
        view.setBackgroundResource(R.color.material_primary_dark);
        return new CardHolder(view);
      } else {
        return null;
      }
    }

    // The selected group's cards are listed directly below its header row.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      // Example with group 1 expanded holding three cards: position 3 is above 1 and at most 4, so
      // it binds card 3 - 1 - 1 = 1; position 5 is past the cards, so it binds header 5 - 3 = 2.
      if (position > selectedGroup && selectedGroup != -1) {
        if (position <= selectedGroup + groupOrganizer.groupForGroupIndex(selectedGroup).size()) {
          ((CardHolder) holder).bind(selectedGroup, position - selectedGroup - 1);
        } else {
          ((CardGroupHolder) holder).bind(positionToGroupIndex(position));
        }
      } else {
        ((CardGroupHolder) holder).bind(position);
      }
    }

    @Override
    public int getItemCount() {
      // Headers only when nothing is expanded; otherwise one extra row per card of the expanded
      // group.
      if (selectedGroup == -1)
        return groupOrganizer.groupCount();
      else
        return groupOrganizer.groupCount() + groupOrganizer.groupForGroupIndex(selectedGroup).size();
    }

    @Override
    public int getItemViewType(int position) {
      if (isGroup(selectedGroup, position))
        return CardGroupHolder.TYPE;
      else
        return CardHolder.TYPE;
    }

    /**
     * Inverse of positionToGroupIndex. Example: group 1 expanded with three cards puts group 2's
     * header at position 2 + 3 = 5.
     */
    int groupIndexToPosition(int index) {
      if (index <= selectedGroup)
        return index;
      else
        return index + groupOrganizer.groupForGroupIndex(selectedGroup).size();
    }

    int positionToGroupIndex(int position) {
      if (position <= selectedGroup)
        return position;
      else
        return position - groupOrganizer.groupForGroupIndex(selectedGroup).size();
    }

    /**
     * Returns -1 for header rows. Example: group 1 expanded with three cards maps position 4 to
     * card 2 and positions 1 and 5 to -1.
     */
    int positionToTimecardIndexInGroup(int position) {
      if (position <= selectedGroup)
        return -1;
      else if (position > selectedGroup + groupOrganizer.groupForGroupIndex(selectedGroup).size()) {
        return -1;
      }
      else
        return position - selectedGroup - 1;
    }

    /**
     * Used by the swipe delete to learn what a row holds: the group for a header, with positions
     * past the expanded cards shifted back by the card count, or the card for a card row.
     */
    Object itemAtPosition(int position) {
      if (getItemViewType(position) == CardGroupHolder.TYPE) {
        if (position <= selectedGroup)
          return groupOrganizer.groupForGroupIndex(position);
        else
          return groupOrganizer.groupForGroupIndex(position - groupOrganizer.groupForGroupIndex(selectedGroup).size());
      } else {
        return groupOrganizer.groupForGroupIndex(selectedGroup).get(position - selectedGroup - 1);
      }
    }

    public class CardHolder extends RecyclerView.ViewHolder {
      Timecard card;
      TextView name;
      TextView typeText;
      int groupIndex;
      int cardIndex;
      View view;
      /**
       * Must match what getItemViewType returns for card rows; headers use 0.
       */
      static final int TYPE = 1;

      public CardHolder(View view) {
        super(view);
        this.view = view;
      }

      /**
       * The card is looked up again on every bind, so a recycled holder always shows the group's
       * current contents.
       */
      public void bind(int groupIndex, final int cardIndex) {
        this.card = groupOrganizer.groupForGroupIndex(groupIndex).get(cardIndex);
        this.groupIndex = groupIndex;
        this.cardIndex = cardIndex;

        // The two text views are looked up once per holder and then kept for later binds.
        if (name == null)
          name = (TextView) itemView.findViewById(R.id.text1);
        if (typeText == null)
          typeText = (TextView) itemView.findViewById(R.id.text2);

        // A card row is highlighted only if it matches the selected card index and a card, not a
        // group, is the current choice.
        if (selectedCardIndex == cardIndex && !groupMode)
          itemView.setSelected(true);
        else
          itemView.setSelected(false);

        name.setText(card.getEmployeeName());
        typeText.setText(card.getType().toString());

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // While a swipe is open, a tap only closes it instead of selecting the card.
            if (!swipeController.isOpen()) {
              int oldSelectedCardIndex = selectedCardIndex;
              selectedCardIndex = cardIndex;
              System.out.println("CARD SELECTED");
              NavigationDrawerFragment.CardsAdapter.CardHolder.this.view.setSelected(true);
              groupMode = false;
              // Redraws the previously highlighted card's row so it loses its highlight; with no
              // card highlighted before, the old index is -1 and the group's header row is redrawn
              // instead.
              notifyItemChanged(selectedGroup + oldSelectedCardIndex + 1);

              appDatabase.setCurrentTimecard(card);
              mDrawerLayout.closeDrawer(mFragmentContainerView);
              // This fragment also observes timecard_changed, so the post leads to a later
              // updateUI here with card highlighting on.
              ObserverCenter.sharedInstance().postNotification("timecard_changed", null);
              timecardLongPressed = null;
              getActivity().invalidateOptionsMenu();
            } else {
              swipeController.close();
              getActivity().invalidateOptionsMenu();
            }
          }
        });
      }
    }

    public class CardGroupHolder extends RecyclerView.ViewHolder {

      ArrayList<Timecard> cards;
      TextView weekEnding;
      TextView production;
      int groupIndex;
      /**
       * Must match what getItemViewType returns for header rows; cards use 1.
       */
      static final int TYPE = 0;
      View view;
      public CardGroupHolder(View view) {
        super(view);
        this.view = view;

        // The title line is limited to one line, ending in an ellipsis when too long.
        if (production == null) {
          production = (TextView) view.findViewById(android.R.id.text1);
        }
        production.setMaxLines(1);
        production.setEllipsize(TextUtils.TruncateAt.END);
      }

      public void bind(final int groupIndex) {
        this.cards = groupOrganizer.groupForGroupIndex(groupIndex);
        this.groupIndex = groupIndex;
        if (weekEnding == null) {
          weekEnding = (TextView) itemView.findViewById(android.R.id.text2);
        }
        if (production == null) {
          production = (TextView) itemView.findViewById(android.R.id.text1);
        }
        if (groupIndex == selectedGroup)
          view.setSelected(true);
        else
          view.setSelected(false);
        // A header shows its first card's week ending and production, so every group reaching here
        // must hold at least one card.
        weekEnding.setText(cards.get(0).getWeekEnding().getDateString());
        production.setText(cards.get(0).getProductionString());

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (!swipeController.isOpen()) {
              // Choosing a header makes the group's first card current, puts the list in group
              // mode and clears any card highlight.
              groupMode = true;
              appDatabase.setCurrentTimecard(cards.get(0));
              ObserverCenter.sharedInstance().postNotification("group_selected", cards.get(0));
              int oldSelectedGroup = selectedGroup;
              selectedGroup = groupIndex;
              selectedCardIndex = -1;
              mDrawerLayout.closeDrawer(mFragmentContainerView);
              // Both sizes are read after selectedGroup changes, fetching each group by its index,
              // and before the notify calls that depend on them.
              int oldCardsSize = groupOrganizer.groupForGroupIndex(oldSelectedGroup).size();
              int cardsSize = groupOrganizer.groupForGroupIndex(selectedGroup).size();
              System.out.println("GROUP SELECTED: OLD SIZE:" + oldCardsSize + "   NEW SIZE:" + cardsSize);
              NavigationDrawerFragment.CardsAdapter.CardGroupHolder.this.view.setSelected(true);

              // Collapses the old group and expands the new one. Example: group 1 expanded with
              // three cards, tapping group 3 removes positions 2 to 4, then inserts group 3's
              // cards after its header, which is now at position 3.
              adapter.notifyItemChanged(oldSelectedGroup);
              adapter.notifyItemRangeRemoved(oldSelectedGroup + 1, oldCardsSize);
              adapter.notifyItemRangeInserted(selectedGroup + 1, cardsSize);

              timecardLongPressed = null;
              getActivity().invalidateOptionsMenu();
            } else {
              swipeController.close();
              getActivity().invalidateOptionsMenu();
            }
          }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // A long press selects the group like a tap but leaves the drawer open and groupMode
            // unchanged; it is ignored when that group is already selected with no card
            // highlighted.
            if (!swipeController.isOpen()) {
              if (selectedGroup == groupIndex && selectedCardIndex == -1)
                return true;

              appDatabase.setCurrentTimecard(cards.get(0));
              ObserverCenter.sharedInstance().postNotification("group_selected", cards.get(0));
              int oldSelectedGroup = selectedGroup;
              selectedGroup = groupIndex;
              selectedCardIndex = -1;
              int oldCardsSize = groupOrganizer.groupForGroupIndex(oldSelectedGroup).size();
              int cardsSize = groupOrganizer.groupForGroupIndex(selectedGroup).size();
              System.out.println("GROUP SELECTED");
              NavigationDrawerFragment.CardsAdapter.CardGroupHolder.this.view.setSelected(true);

              adapter.notifyItemChanged(oldSelectedGroup);
              adapter.notifyItemRangeRemoved(oldSelectedGroup + 1, oldCardsSize);
              adapter.notifyItemRangeInserted(selectedGroup + 1, cardsSize);

              timecardLongPressed = null;
              // Returning true consumes the long press so the tap listener does not also fire.
              return true;
            } else {
              swipeController.close();
              getActivity().invalidateOptionsMenu();
              return true;
            }
          }
        });
      }
    }

    /**
     * A row is a header if it is at or above the expanded header, if nothing is expanded, or if it
     * lies past the expanded cards. The -1 test comes before the size lookup, so
     * groupForGroupIndex is never called with -1 here.
     */
    public boolean isGroup(int currentGroup, int position) {
      return position <= currentGroup || currentGroup == -1 ||
              position > currentGroup + groupOrganizer.groupForGroupIndex(currentGroup).size();
    }
  }
}
