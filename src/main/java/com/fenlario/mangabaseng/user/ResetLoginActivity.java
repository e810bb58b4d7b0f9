/*
 * Password-reset screen with a toolbar, an up arrow and one text field. The save action from the
 * reused edit-profile menu sends the entered text to the "reset" endpoint and reports the outcome
 * in a dialog. An empty field gets an error dialog without any request, and the up arrow just
 * finishes the activity.
 */
package com.fenlario.mangabaseng.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.ApiRequest;

import org.json.JSONObject;

public class ResetLoginActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private TextView loginField;

    public static void start(Context context){
        context.startActivity(new Intent(context, ResetLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected turns into
            // finish.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loginField = ((TextView) findViewById(R.id.login));

        progressDialog = AppUtils.createProgressDialog(this, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The menu is shared with the profile editor, so its save-changes item acts as the submit
        // button here.
        if(id == R.id.action_save_changes){
            final AlertDialog.Builder dialog = AppUtils.createDialogBuilder(this);
            dialog.setPositiveButton(android.R.string.ok, null);


            // Only a zero-length field is rejected; whitespace counts as content and is sent
            // untrimmed.
            if(loginField.getText().length() > 0) {
                progressDialog.show();

                // The field's text goes out under the "username" key, and the progress dialog
                // stays up until this callback runs.
                new ApiRequest(this, "reset") {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        // A missing "reset" flag counts as failure, which also adds a title to the
                        // dialog.
                        boolean success = response.optBoolean("reset", false);

                        if(success){
                            dialog.setMessage(R.string.reset_login_success);
                        }else{
                            dialog.setTitle(R.string.oops)
                                    .setMessage(R.string.reset_login_fail);
                        }

                        dialog.show();
                    }
                }.addParam("username", loginField.getText().toString())
                        .execute();
            }else{
                dialog.setMessage(R.string.empty_reset_login)
                        .setTitle(R.string.oops);
                dialog.show();
            }

        }else if (id == android.R.id.home){
            finish();

        }


        // Every branch falls through to the superclass result, so the item is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }
}
