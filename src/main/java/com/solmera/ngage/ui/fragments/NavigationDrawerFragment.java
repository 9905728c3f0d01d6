/*
 * Runs the side navigation drawer: a ListView of metric entries whose labels come from parsed
 * category info or, when that is empty, from Constants. The host activity must implement
 * NavigationDrawerCallbacks, which onAttach checks, and must call setUp with its DrawerLayout
 * before the drawer is used or a preference changes. Tapping a row highlights it, records its
 * position, closes the drawer and reports the position to the activity. The position survives
 * recreation through the saved-instance bundle, and any shared-preference change rebuilds the
 * whole menu.
 */
package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly;
     * onDestroyView unregisters this same instance.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * This and mFragmentContainerView stay null until setUp; isDrawerOpen and selectItem test for
     * that.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Index of the selected row, read by MenuListAdapter for highlighting and saved across
     * recreation; the first row is selected by default.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private String[] METRIC_LABELS;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment restores the position saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // No drawer exists yet, so nothing closes here, but the already-attached activity is told
        // of the restored or default position on every creation.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    /**
     * Builds one NavMenuItem per label, pairing label i with icon URL i and using that URL for
     * both the normal and the selected icon. Non-empty category info wins, and then its
     * "ImageUrls" array must be at least as long as "Labels"; otherwise the Constants label and
     * icon arrays are used.
     */
    protected List<NavMenuItem> createMenuItemList() {

        List<NavMenuItem> menuItemList = new ArrayList<NavMenuItem>();

        HashMap<String, String[]> categoryInfo = Helper.parseCategoryInfo(getContext());
        String[] metricLabels = new String[0];
        String[] metricIconUrls = new String[0];
        if (!categoryInfo.isEmpty()) {
            metricLabels = categoryInfo.get("Labels");
            metricIconUrls = categoryInfo.get("ImageUrls");
        } else {
            Set<String> metricLabelsSet = Helper.pref(getContext()).getStringSet("METRIC_LABELS",
                    new LinkedHashSet<String>(Arrays.asList(Constants.METRIC_LABELS)));
            Set<String> metricIconUrlsSet = Helper.pref(getContext()).getStringSet("METRIC_IMAGE_URLS",
                    new LinkedHashSet<String>(Arrays.asList(Constants.METRIC_ICONS)));
            metricLabels = Constants.METRIC_LABELS;
            metricIconUrls = Constants.METRIC_ICONS;
        }

        for (int i = 0; i < metricLabels.length; ++i) {
            menuItemList.add(new NavMenuItem(metricLabels[i], metricIconUrls[i], metricIconUrls[i]));
        }

        return menuItemList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root is the ListView itself, so it is returned directly as the fragment's
        // view.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // The watched-key array is empty; every preference change, whatever its key, rebuilds the
        // menu through updateViewNavigationDrawer.
        changeListener = new PreferenceChangeListener(this, mDrawerListView, new String[0]);
        Helper.pref(getActivity().getBaseContext()).registerOnSharedPreferenceChangeListener(changeListener);

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getChildCount covers only rows on screen, so only those lose their highlight;
                // rows drawn later take their color from MenuListAdapter.getView.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setBackgroundResource(R.color.actionbar_background);
                }

                view.setBackgroundResource(R.color.ngage_teal);
                selectItem(position);
            }
        });

        List<NavMenuItem> menuItemsList = createMenuItemList();
        // The support action bar's themed context styles the rows, so that bar must exist when the
        // view is created.
        mDrawerListView.setAdapter(new MenuListAdapter(this, getActionBar().getThemedContext(),
                R.layout.menu_item, menuItemsList));
        return mDrawerListView;
    }


    /**
     * False until setUp has supplied the DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, String[] METRIC_LABELS) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        this.METRIC_LABELS = METRIC_LABELS;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        actionBar = getActionBar();
        // The actionBar field set just above is also used by the toggle callbacks to swap the
        // hamburger and back-arrow icons.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_hamburger);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer icon to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description */
                R.string.navigation_drawer_close  /* "close drawer" description */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_hamburger);
                Log.v(NavigationDrawerFragment.class.getSimpleName(), "closed");

                // The drawer can finish closing after this fragment is detached, when getActivity
                // would return null, so the menu refresh is skipped then.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                Log.v(NavigationDrawerFragment.class.getSimpleName(), "opened");

                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        // syncState matches the indicator to the drawer's current open or closed state; the posted
        // runnable repeats it after the layout has restored its state.
        mDrawerToggle.syncState();

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Without this listener registration the toggle's open and close callbacks above never
        // fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Records the position, closes the drawer only if setUp has run and notifies the activity only
     * while attached.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails during attach, so a host lacking NavigationDrawerCallbacks is caught at once
            // rather than on the first tap.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a later selectItem does not call into the detached activity.
        mCallbacks = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (changeListener != null) {
            // Unregisters from the same preferences onCreateView registered with, so the old
            // ListView is no longer rebuilt after its view is gone.
            Helper.pref(getActivity().getBaseContext()).unregisterOnSharedPreferenceChangeListener(changeListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button, opening or closing the drawer; only other
        // items go further.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_nGage) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Set in setUp and read by the toggle callbacks, which can only run after setUp.
     */
    private ActionBar actionBar;

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
        actionBar.setSubtitle("");
    }

    /**
     * One drawer entry; createMenuItemList fills both icon URLs with the same value, and the
     * adapter draws only the label.
     */
    public static class NavMenuItem {
        protected String label;
        protected String iconUrl;
        protected String selectedIconUrl;

        protected NavMenuItem(String label, String iconUrl, String selectedIconUrl) {
            this.label = label;
            this.iconUrl = iconUrl;
            this.selectedIconUrl = selectedIconUrl;
        }
    }

    /**
     * Draws drawer rows from models and highlights the row at the fragment's selected position,
     * reading that private field through its fragment reference.
     */
    public static class MenuListAdapter extends ArrayAdapter<NavMenuItem> {

        protected NavigationDrawerFragment fragment;
        protected Context context;
        protected int resourceId;
        protected List<NavMenuItem> models;

        public MenuListAdapter(NavigationDrawerFragment fragment, Context context, int resourceId,
                               List<NavMenuItem> models) {
            super(context, resourceId, models);
            this.fragment = fragment;
            this.resourceId = resourceId;
            this.context = context;
            this.models = models;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call, so the highlight below only ever has to be
            // added, never cleared from a reused row.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(resourceId, parent, false);

            TextView labelTextView = (TextView) itemView.findViewById(R.id.label_TextView);
            ImageView iconImageView = (ImageView) itemView.findViewById(R.id.icon_ImageView);

            labelTextView.setText(models.get(position).label);

            // highlight the currently selected entry
            if(fragment.mCurrentSelectedPosition == position) {
                itemView.setBackgroundColor(Color.parseColor("#18bc9c"));
            }

            return itemView;
        }

    }

    /**
     * Forwards every preference change, with the ListView and key, to the fragment's
     * updateViewNavigationDrawer.
     */
    protected static class PreferenceChangeListener implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        protected View view;
        protected NavigationDrawerFragment fragment;
        protected String[] watched;

        protected PreferenceChangeListener(NavigationDrawerFragment fragment, View view, String[] watched) {
            this.fragment = fragment;
            this.view = view;
            this.watched = watched;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            fragment.updateViewNavigationDrawer(view, sharedPreferences, key);
            isWatched(key);
        }

        /**
         * Linear scan for an exact match; with the empty array passed from onCreateView it returns
         * false.
         */
        protected boolean isWatched(String preferenceName) {
            for (String w : watched)
                if (w.equals(preferenceName)) return true;
            return false;
        }
    }

    /**
     * Rebuilds the menu from the current category info, installs a fresh adapter and re-checks the
     * saved position so the selection stays visible. The view, preferences and key arguments are
     * not used. Requires setUp to have supplied mDrawerLayout.
     */
    public void updateViewNavigationDrawer(View view, SharedPreferences sharedPreferences, String key) {
        ((MenuListAdapter) mDrawerListView.getAdapter()).notifyDataSetChanged();
        mDrawerLayout.invalidate();
        List<NavMenuItem> menuItemsList = createMenuItemList();
        mDrawerListView.setAdapter(new MenuListAdapter(this, getActionBar().getThemedContext(),
                R.layout.menu_item, menuItemsList));
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
    }

    /**
     * Requires the host to be an AppCompatActivity; getSupportActionBar returns null when its
     * theme has no action bar.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }


}
