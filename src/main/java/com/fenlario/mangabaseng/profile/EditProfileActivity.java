/*
 * Loads the signed-in user's profile into six text fields, lets the user edit them and posts them
 * back, then hands the new username and status to the caller. onCreate finds the views by fieldIds
 * and calls loadDetails. Its response fills the fields in the index order that fieldIds, the
 * values array and User.fields share, and then sets loaded. Only after that does the save menu
 * item reach saveChanges, which reads the trimmed text by the same index and sends each value
 * under the User.fields name at that index. One progress dialog is shown while each request runs.
 */
package com.fenlario.mangabaseng.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.data.User;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.AppUtils;

import org.json.JSONObject;

/**
 * Edits the signed-in user's User.fields. A successful save returns RESULT_OK with the new
 * "username" and "status" extras (ProfileFragment shows them) and closes the screen.
 */
public class EditProfileActivity extends AppCompatActivity {
    /** The views of User.fields, in the same order. */
    private static final int[] fieldIds = {R.id.edit_username, R.id.edit_email, R.id.edit_status,
            R.id.edit_sex, R.id.edit_country, R.id.edit_timezone};

    /**
     * Filled in onCreate before loadDetails runs. Index i holds the view of fieldIds[i], so later
     * code reads and writes fields by that index.
     */
    private final EditText[] fieldViews = new EditText[fieldIds.length];
    private ProgressDialog progressDialog;
    /** Saving waits for the details, so fields that never loaded are not sent empty. */
    private boolean loaded;

    /**
     * Request code 1: the fragment's onActivityResult takes the new username and status.
     */
    public static void start(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), EditProfileActivity.class), 1);
    }

    public static void start(Context context) {
        // No result is asked for here, so after a successful save the screen only closes and the
        // new values are not handed back.
        context.startActivity(new Intent(context, EditProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.edit_profile);

        for (int i = 0; i < fieldIds.length; i++) {
            fieldViews[i] = (EditText) findViewById(fieldIds[i]);
        }
        progressDialog = AppUtils.createProgressDialog(this, false);
        // Runs once per creation, so the fields are filled from the server before editing is
        // useful.
        loadDetails();
    }

    /**
     * An empty profile_id asks for one's own details.
     */
    private void loadDetails() {
        progressDialog.show();
        new ApiRequest(this, "profile_details") {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                User user = new User(response.optJSONObject("details"));
                // An absent "details" object also ends here, as User is built from whatever
                // optJSONObject returned.
                if (user.isEmpty()) {
                    // Closing the dialog closes the screen: there is nothing to edit.
                    AppUtils.createDialogBuilder(EditProfileActivity.this)
                            .setTitle(R.string.oops)
                            .setMessage(R.string.profile_load_fail)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                    return;
                }
                // Listed in the order of fieldIds, so values[i] goes to fieldViews[i]; for
                // example, index 2 is the status field.
                String[] values = {user.username, user.email, user.status, user.sex, user.country, user.timezone};
                for (int i = 0; i < values.length; i++) {
                    fieldViews[i].setText(values[i]);
                }
                // Set only after every field is filled. An empty or failed load leaves it false,
                // so save taps are ignored.
                loaded = true;
            }
        }.addParam("profile_id", "").execute();
    }

    private void saveChanges() {
        final String[] values = new String[User.fields.length];
        for (int i = 0; i < values.length; i++) {
            // Trimmed, so "  Alice " is both sent and returned as "Alice".
            values[i] = fieldViews[i].getText().toString().trim();
        }
        progressDialog.show();
        ApiRequest request = new ApiRequest(this, "edit_profile") {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                if (response.optBoolean("success", false)) {
                    // Index 0 is the username and index 2 is the status, following the shared
                    // field order.
                    setResult(RESULT_OK, new Intent()
                            .putExtra("username", values[0])
                            .putExtra("status", values[2]));
                    finish();
                } else {
                    AppUtils.createDialogBuilder(EditProfileActivity.this)
                            .setTitle(R.string.oops)
                            .setMessage(R.string.profile_save_fail)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        };
        for (int i = 0; i < values.length; i++) {
            // Each value goes under the User.fields name at the same index, so that array's order
            // must match fieldIds.
            request.addParam(User.fields[i], values[i]);
        }
        request.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until loading finishes, a save tap does nothing. Both branches still fall through to the
        // super call.
        if (item.getItemId() == R.id.action_save_changes && loaded) {
            saveChanges();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
