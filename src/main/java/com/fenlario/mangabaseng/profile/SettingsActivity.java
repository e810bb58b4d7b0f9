/*
 * Settings screen for the signed-in user. onCreate shows a progress bar and fetches the privacy
 * flags from "privates". When they arrive, the preference XML is inflated, the two privacy
 * switches are set from the server, and the listeners for the privacy switches, zip switch and
 * other actions are attached. Each privacy switch asks for confirmation in a dialog and then posts
 * "change_private". The switch is reverted if the user cancels, or if the server does not confirm
 * the field as true. The zip switch writes only to the local UserSession.
 */
package com.fenlario.mangabaseng.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.fenlario.mangabaseng.BillingActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.user.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends ThemedPreferenceActivity {
    /**
     * Row 0 is favorites and row 1 downloads. Columns 0 and 1 are the title and message for
     * turning privacy on; columns 2 and 3 are for turning it off. bindPrivacyToggle picks the row
     * with its index argument.
     */
    private int[][] privacyStrings = {
            {
                    R.string.turn_on_private_favorites,
                    R.string.pref_favorites_summary,
                    R.string.turn_off_private_favorites,
                    R.string.pref_favorites_summary_off
            },
            {
                    R.string.turn_on_private_downloads,
                    R.string.pref_downloads_summary,
                    R.string.turn_off_private_downloads,
                    R.string.pref_downloads_summary_off
            }
    };

    private ProgressBar progressBar;
    private SwitchPreference favoritesSwitch;
    private SwitchPreference downloadsSwitch;
    private SwitchPreference zipSwitch;

    private ProgressDialog loadingDialog;
    private com.fenlario.mangabaseng.user.UserSession userSession;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * The click has already flipped the switch when this listener runs, so isChecked is the new
     * value. Turning favorites on (checked true) gives title [0][0] and message [0][1]; turning it
     * off gives [0][2] and [0][3].
     */
    private void bindPrivacyToggle(final SwitchPreference toggle, final int index, final String key) {
        toggle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String message = getString(
                        !toggle.isChecked()
                                ? privacyStrings[index][3]
                                : privacyStrings[index][1]
                );
                String title = getString(
                        !toggle.isChecked()
                                ? privacyStrings[index][2]
                                : privacyStrings[index][0]
                );

                new AlertDialog.Builder(SettingsActivity.this, R.style.Theme_CustomDialog)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // do loading
                                loadingDialog.show();
                                new ApiRequest(SettingsActivity.this, "change_private") {
                                    @Override
                                    public void onResponse(JSONObject json) {
                                        // The new state is kept only when the response has the
                                        // field set to true. Any other answer, including a missing
                                        // field, flips the switch back. The request sends "1" or
                                        // "0" from the switch's current, already flipped, state.
                                        if (!json.optBoolean(key, false)) {
                                            // do toggle back
                                            toggle.setChecked(!toggle.isChecked());
                                        }

                                        //end loading
                                        loadingDialog.dismiss();
                                    }
                                }.addParam("field", key)
                                        .addParam("value", toggle.isChecked() ? "1" : "0")
                                        .execute();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel undoes the flip the click already made, so the switch
                                // shows the unchanged server value.
                                toggle.setChecked(!toggle.isChecked());
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or a tap outside undoes the flip as cancel does.
                                toggle.setChecked(!toggle.isChecked());
                            }
                        }).show();
                return false;
            }
        });
    }


    private void bindPreferenceActions() {
        // Preferences are found by keys taken from string resources. They exist only after
        // addPreferencesFromResource, which is why this runs inside the privates response.
        findPreference(getString(R.string.action_logout)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(SettingsActivity.this, R.style.Theme_CustomDialog)
                        .setMessage(R.string.confirm_logout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs only after the confirm dialog's OK; cancel just closes the
                        // dialog.
                        com.fenlario.mangabaseng.user.UserSession.getInstance(SettingsActivity.this).logout();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
                return false;
            }
        });

        findPreference(getString(R.string.edit_profile)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EditProfileActivity.start(SettingsActivity.this);
                return false;
            }
        });

        findPreference(getString(R.string.change_password)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ChangePasswordActivity.start(SettingsActivity.this);
                return false;
            }
        });

        findPreference(getString(R.string.purchase)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                BillingActivity.start(SettingsActivity.this);
                return false;
            }
        });
    }

    private void loadPrivacySettings() {
        new ApiRequest(this, "privates") {
            @Override
            public void onResponse(JSONObject json) {
                // If either privacy key is missing, getBoolean throws and the rest of this block
                // is skipped. That includes all listener binding and bindPreferenceActions.
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The preference list is added only now, so until the response arrives the
                    // screen shows just the progress bar.
                    addPreferencesFromResource(R.xml.settings);

                    favoritesSwitch = (SwitchPreference) findPreference(SettingsActivity.this.getString(R.string.pref_favorites));
                    downloadsSwitch = (SwitchPreference) findPreference(SettingsActivity.this.getString(R.string.pref_downloads));
                    zipSwitch = (SwitchPreference) findPreference(SettingsActivity.this.getString(R.string.pref_zip));

                    // can be null
                    if (json != null) {
                        // Both switches start from the server values. With a null response they
                        // keep the defaults from the XML.
                        favoritesSwitch.setChecked(json.getBoolean("private_favorites"));
                        downloadsSwitch.setChecked(json.getBoolean("private_downloads"));
                    }

                    // bind click action
                    bindPrivacyToggle(favoritesSwitch, 0, "private_favorites");
                    bindPrivacyToggle(downloadsSwitch, 1, "private_downloads");
                    // The zip switch reflects the local session and is not read from the server.
                    // It is on only when zip is 1.
                    zipSwitch.setChecked(userSession.zip == 1);
                    zipSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The new checked state is written straight to the session, with no
                            // server call and no confirmation.
                            userSession.setZip(((SwitchPreference) preference).isChecked());
                            return false;
                        }
                    });

                    bindPreferenceActions();
                } catch (JSONException ignored) {
                }
            }
        }.execute();
    }

    private void setupActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.setupActionBar();
        this.loadingDialog = AppUtils.createProgressDialog(this, false);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        this.userSession = UserSession.getInstance(this);
        // progressBar and userSession are set before the request starts, because the response
        // handler uses both.
        loadPrivacySettings();
    }

    /**
     * Back button click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen; other items go to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
