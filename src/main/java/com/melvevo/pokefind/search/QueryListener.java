/*
 * Callback interface for search input: text changes, submission and clearing each arrive through
 * their own method.
 */
package com.melvevo.pokefind.search;

public interface QueryListener {

    public void onQueryChanged(String newText);

    public void onSubmit();

    public void onClear();
}
