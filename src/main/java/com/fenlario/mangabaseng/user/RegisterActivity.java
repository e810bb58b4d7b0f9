/*
 * Registration screen: three parallel arrays, indexed 0 for username, 1 for email and 2 for
 * password, hold each field's validity, check icon and last value. setupField attaches a text
 * watcher that validates the field on every edit, by asking the server for username and email and
 * by a length rule for the password, and updateCheck records the outcome and tints the icon. The
 * register button submits only when all three flags are true, sending the recorded values plus the
 * Firebase token to "register"; success marks the session available and opens MainActivity.
 */
package com.fenlario.mangabaseng.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.ApiRequest;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * All false at start, so the button refuses to submit until each field has passed a check at
     * least once.
     */
    private boolean[] fieldValid = new boolean[]{false, false, false};
    private ImageView[] checkIcons = new ImageView[3];
    private String[] values = new String[3];
    /**
     * Only indices 0 and 1 get a request object, because the password field is checked locally and
     * never touches this array.
     */
    private ApiRequest[] checkers = new ApiRequest[2];

    public static void start(Context context){
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * index ties the field to its slot in every array; a null checkPath selects the local length
     * check instead of a server lookup.
     */
    private void setupField(int valueField, int checkButton, final String key, final String checkPath, final int index){
        EditText field = ((EditText) findViewById(valueField));
        checkIcons[index] = ((ImageView) findViewById(checkButton));

        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if(checkPath == null){
                    // More than 7 characters passes: "abcdefg" (7) is marked invalid, "abcdefgh"
                    // (8) valid.
                    updateCheck(index, editable.length() > 7, editable.toString());
                }else{

                    // One ApiRequest per field is created lazily and reused; a request still in
                    // flight is cancelled first, so rapid typing leaves only the latest check
                    // running.
                    if(checkers[index] == null) {
                        checkers[index] = new ApiRequest(RegisterActivity.this, checkPath) {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The stored value is read from the Editable when the response
                                // arrives and paired with the server's "available" verdict; a
                                // missing flag counts as unavailable.
                                updateCheck(index, response.optBoolean("available", false), editable.toString());
                            }
                        };
                    }else if(checkers[index].isRunning()){
                        checkers[index].cancel();
                    }

                    checkers[index].addParam(key, editable.toString()).execute();
                }
            }
        });
    }

    /**
     * Validity and value are stored together, so submitRegistration sends the text that was last
     * judged.
     */
    private void updateCheck(int index, boolean available, String value){
        fieldValid[index] = available;
        values[index] = value;

        // Empty text keeps a neutral white icon whatever the verdict; otherwise green means
        // available and red means not.
        int color = android.R.color.white;

        if(value.length() > 0){
            color = available ? R.color.successGreen : R.color.failRed;
        }

        checkIcons[index].setColorFilter(ContextCompat.getColor(this, color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        progressDialog = AppUtils.createProgressDialog(this, false);

        setupField(R.id.username_field, R.id.uCheck, "username", "check_username", 0);

        setupField(R.id.email_field, R.id.eCheck, "email", "check_email", 1);

        setupField(R.id.password_field, R.id.pCheck, "password", null, 2);

        setupRegisterButton();
    }

    private void setupRegisterButton(){
        final Button submitButton = ((Button) findViewById(R.id.register_button));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs all three flags; a valid username and email with a 5-character password
                // still gets the fields error.
                if(fieldValid[0] && fieldValid[1] && fieldValid[2]){
                    progressDialog.show();
                    submitRegistration();
                }else{
                    AppUtils.createDialogBuilder(RegisterActivity.this)
                            .setMessage(R.string.register_fields_error)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        });
    }

    private void submitRegistration(){
        // The builder is prepared before the request, so the response callback only sets the
        // message and shows it.
        final AlertDialog.Builder dialog = AppUtils.createDialogBuilder(this);
        dialog.setPositiveButton(android.R.string.ok, null);

        String token = FirebaseInstanceId.getInstance().getToken();
        // A null token becomes an empty string so the parameter is always sent.
        if(token == null) token = "";

        new ApiRequest(this, "register") {
            @Override
            public void onResponse(JSONObject response) {
                RegisterActivity.this.progressDialog.dismiss();

                boolean registered = response.optBoolean("registered", false);

                dialog.setMessage(registered ? R.string.register_succes : R.string.register_error)
                .show();

                // The result dialog is shown first, then the session is marked available before
                // MainActivity opens, the same end state a successful login reaches.
                if(registered) {
                    UserSession.getInstance(RegisterActivity.this).markAvailable();
                    MainActivity.launch(RegisterActivity.this, true);
                }
            }
        }.addParam("username", values[0])
                .addParam("email", values[1])
                .addParam("password", values[2])
                .addParam("token", token)
                .execute();

    }
}
