/*
 * Adds a toolbar with a collapsible SearchView whose suggestions come from a list supplied by
 * subclasses, filtered by prefix as the user types, and forwards search events to a QueryListener.
 * setupToolbar must run before the options menu is created, because it builds the cursor adapter
 * that onCreateOptionsMenu attaches. Typing re-filters suggestions into a fresh MatrixCursor.
 * Submitting, clicking a suggestion or pressing the keyboard search action sends onQueryChanged;
 * collapsing sends onSubmit, and the close button sends onClear. The keyboard helpers find the
 * search text field by id and do nothing when it is absent.
 */
package com.melvevo.pokefind.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.search.QueryListener;
import com.melvevo.pokefind.ui.StatusBarHelper;
import com.melvevo.pokefind.utils.AppLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BaseSearchActivity extends AppCompatActivity {

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private Toolbar toolbar;
    /**
     * Created in setupToolbar with no cursor; filterSuggestions swaps a new cursor into it on
     * every text change.
     */
    private SimpleCursorAdapter suggestionAdapter;
    /**
     * Full suggestion list; only the subset matching the typed prefix is shown.
     */
    private ArrayList<String> suggestions;
    protected QueryListener searchListener;

    /**
     * Case-insensitive prefix match: with suggestions ["Pikachu", "Pidgey", "Eevee"] and query
     * "pi", the cursor gets rows (0, "Pikachu") and (1, "Pidgey"). An empty query matches every
     * item, and with no suggestions set the adapter keeps its previous cursor.
     */
    private void filterSuggestions(String query) {

        if (suggestions != null && suggestions.size() > 0) {
            ArrayList<String> finalCursor = new ArrayList<>();
            for (String item : suggestions) {
                if (item.toLowerCase().startsWith(query.toLowerCase())) { //check what the item starting with
                    finalCursor.add(item);
                }
            }
            // CursorAdapter requires an "_id" column, so the row index serves as the id.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "query"});
            for (int i = 0; i < finalCursor.size(); i++) {
                cursor.addRow(new Object[]{i, finalCursor.get(i)});
            }
            // changeCursor closes the old cursor, so each keystroke replaces it instead of piling
            // cursors up.
            suggestionAdapter.changeCursor(cursor);
        }
    }

    /**
     * Only the reference is stored; the new list takes effect on the next text change.
     */
    protected void setSuggestions(ArrayList<String> items) {

        suggestions = items;
    }

    protected void setupToolbar() {
        // Maps the "query" column onto text1 of the built-in single-line list item.
        String[] columns = {"query"};
        int[] views = {android.R.id.text1};
        suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                columns, views, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null; the resulting exception is printed instead of
        // ending the activity.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Depends on setupToolbar having built suggestionAdapter; without it the SearchView gets a
     * null adapter and a suggestion click would fail on getCursor.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // The collapse is reported as a submit, and the keyboard hidden, only when a
                // listener is set.
                if (searchListener != null) {

                    searchListener.onSubmit();
                    hideKeyboard();
                }
                // Because false is returned, the collapse is suppressed: the listener still
                // receives onSubmit but the search view stays expanded.
                return false; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });

        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true marks the selection as handled, so SearchView does not rewrite
                // the query text while the user moves through suggestions.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = suggestionAdapter.getCursor();
                // If the position no longer exists in the current cursor, nothing is sent.
                if (cursor.moveToPosition(position)) {
                    // Column 1 is "query", following the MatrixCursor layout built in
                    // filterSuggestions.
                    String suggestion = cursor.getString(1);
                    searchView.clearFocus(); // close virtual keyboard

                    AppLog.logDebug("Clicked: " + suggestion);

                    if (searchListener != null) {
                        searchListener.onQueryChanged(suggestion);
                    } else {
                        AppLog.logDebug("No listener");
                    }
                }
                // Returning true stops SearchView's default suggestion handling.
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                searchView.clearFocus();
                AppLog.logDebug("Text submited: " + query);

                if (searchListener != null) {

                    searchListener.onQueryChanged(query);
                }
                // Returning true keeps SearchView from running its default submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                AppLog.logDebug("Text changed: " + newText);

                filterSuggestions(newText);

                // Returning false leaves SearchView's own text-change handling in place after
                // filtering.
                return false;
            }
        });
        // search_close_btn is the support SearchView's internal close button id.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (searchListener != null) {
                    searchListener.onClear();
                }
            }
        });
        // Links the search view to this activity's searchable configuration from the
        // SearchManager.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // This is the same action view as searchView, fetched from the menu a second time.
        SearchView mSearchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();

        mSearchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));


        AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
        // Reflection writes TextView's private cursor drawable field; if the field is absent, the
        // exception is printed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor); //This sets a custom cursor drawable on the search text
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Field f = SearchView.class.getDeclaredField("mSearchHintIcon");
            f.setAccessible(true);
            Drawable icon = (Drawable) f.get(searchView);
            // Zero bounds make the hint icon draw nothing, hiding it while keeping the hint text.
            icon.setBounds(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        View searchPlateView = searchView.findViewById(R.id.search_plate);
        searchPlateView.setBackgroundColor(getResources().getColor(R.color.lightgray5));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Requires onCreateOptionsMenu to have run; searchMenuItem and searchView are null before
     * that.
     */
    protected void expandSearch() {
        searchMenuItem.expandActionView();
        searchView.requestFocus();

        showKeyboard();
    }

    protected void showKeyboard() {

        // Looked up in the activity's view tree, so this is null until the search view is
        // inflated; in that case nothing happens.
        final EditText searchText = (EditText) findViewById(R.id.search_src_text);
        if (searchText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, as hideKeyboard
            // does.
            imm.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME search action is consumed; other actions return false to keep
                    // their default behavior. The query is trimmed, so "  pika " is sent as
                    // "pika".
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        if (searchListener != null) {

                            searchListener.onQueryChanged(searchText.getText().toString().trim());
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    protected void hideKeyboard() {
        EditText searchText = (EditText) findViewById(R.id.search_src_text);
        if (searchText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard unconditionally for the field's window.
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    protected void clearSearchText() {
        EditText searchText = (EditText) findViewById(R.id.search_src_text);
        if (searchText != null) {
            searchText.setText("");
        }
    }

    /**
     * Requires setupToolbar and onCreateOptionsMenu to have run, since both toolbar and searchView
     * are dereferenced.
     */
    protected void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);

        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.lightgray4));

        searchView.setBackgroundColor(getResources().getColor(R.color.lightgray5));
    }

    protected void hideToolbar() {

        toolbar.setVisibility(View.GONE);
        // The status bar switches back to the primary color, undoing the lightgray4 set in
        // showToolbar.
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }
}
