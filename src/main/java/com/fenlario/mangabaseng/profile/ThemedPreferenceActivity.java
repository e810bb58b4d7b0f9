/*
 * Gives a PreferenceActivity an AppCompat action bar and views by sending content-view, menu,
 * title and lifecycle calls to an AppCompatDelegate. ensureDelegate creates the delegate on first
 * use, and every override goes through it, so the order of calls does not matter. Subclasses call
 * setContentView and getSupportActionBar as they would on an AppCompat activity.
 */
package com.fenlario.mangabaseng.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ThemedPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    private AppCompatDelegate ensureDelegate() {
        if (this.delegate == null) {
            // Created lazily with a null callback. The same delegate is returned on every later
            // call.
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }

    public ActionBar getSupportActionBar() {
        return this.ensureDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.ensureDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.ensureDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        this.ensureDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.ensureDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat requires the view factory and the delegate's onCreate to run before
        // super.onCreate, so inflated views get their AppCompat versions.
        this.ensureDelegate().installViewFactory();
        this.ensureDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is destroyed after the activity's own teardown.
        this.ensureDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.ensureDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.ensureDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.ensureDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Forwards the title to the delegate so the AppCompat action bar shows it.
        this.ensureDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout goes through the delegate, which inflates it inside its own decor that holds
        // the action bar.
        this.ensureDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        this.ensureDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.ensureDelegate().setContentView(view, params);
    }
}
