/*
 * Lets a signed-in user change the password with two fields and a save item in the toolbar.
 * onMenuItemClick checks the fields on the device and then sends the change_password task with the
 * old and new passwords. A progress dialog the user cannot cancel covers the wait, and one alert
 * builder shows whichever outcome results.
 */
package com.fenlario.mangabaseng.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.AppUtils;

import org.json.JSONObject;

/**
 * Changes the signed-in user's password: the current one and a new one of at least 8 characters.
 */
public class ChangePasswordActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {
    private ProgressDialog progressDialog;
    private EditText oldPasswordField;
    private EditText newPasswordField;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ChangePasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.change_password);
        toolbar.setNavigationIcon(R.drawable.ic_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The save item of the edit-profile menu submits, as on the reset login screen.
        toolbar.inflateMenu(R.menu.menu_edit_profile);
        toolbar.setOnMenuItemClickListener(this);

        oldPasswordField = (EditText) findViewById(R.id.old_password);
        newPasswordField = (EditText) findViewById(R.id.new_password);
        // It cannot be cancelled, so save cannot be pressed again while a request runs. Only the
        // answer dismisses it.
        progressDialog = AppUtils.createProgressDialog(this, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Other items are left unhandled, and false tells the toolbar so.
        if (item.getItemId() != R.id.action_save_changes) {
            return false;
        }
        final AlertDialog.Builder dialog = AppUtils.createDialogBuilder(this);
        // Each branch below adds its own message to this builder, and a title only on failure,
        // then shows it.
        dialog.setPositiveButton(android.R.string.ok, null);
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();

        // Empty fields are checked first, so an empty new password gets the empty-fields message
        // rather than the too-short one.
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            dialog.setTitle(R.string.oops).setMessage(R.string.password_fields_empty).show();
        } else if (newPassword.length() > 7) {
            // At least 8 characters, as on registration.
            progressDialog.show();
            new ApiRequest(this, "change_password") {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    // A failed request arrives as an empty object. With a default of false, a
                    // missing flag counts as failure here, while isSuccess would count it as
                    // success.
                    if (response.optBoolean("success", false)) {
                        dialog.setMessage(R.string.password_changed);
                    } else {
                        dialog.setTitle(R.string.oops).setMessage(R.string.password_change_fail);
                    }
                    dialog.show();
                }
            }.addParam("old_password", oldPassword)
                    .addParam("new_password", newPassword)
                    .execute();
        } else {
            // A new password of 1 to 7 characters lands here: "abcdefg" has length 7 and is
            // refused, while "abcdefgh" has 8 and is sent.
            dialog.setTitle(R.string.oops).setMessage(R.string.password_too_short).show();
        }
        return true;
    }
}
