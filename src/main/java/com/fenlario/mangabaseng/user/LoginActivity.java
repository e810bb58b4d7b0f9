/*
 * Login screen: the login button checks both fields locally, then sends the username, password and
 * the device's Firebase token to the "login" endpoint through ApiRequest while a progress dialog
 * shows. A positive "available" flag makes UserSession subscribe to the returned topics and mark
 * the session available before MainActivity opens; any other reply shows an error dialog. Two
 * links hand off to RegisterActivity and ResetLoginActivity. Other code, including UserSession
 * with an application context, opens this screen through start.
 */
package com.fenlario.mangabaseng.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlario.mangabaseng.MainActivity;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.ApiRequest;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * NEW_TASK lets a non-activity context such as the application context start this screen, and
     * CLEAR_TASK empties the back stack so Back cannot return to screens that needed a login.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void showError(int message){
        AppUtils.createDialogBuilder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Created once and reused for every login attempt; onDestroy dismisses it.
        progressDialog = AppUtils.createProgressDialog(this, false);

        final EditText usernameField = ((EditText) findViewById(R.id.username_field));
        final EditText passwordField = ((EditText) findViewById(R.id.password_field));
        Button loginButton = ((Button) findViewById(R.id.login_button));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username is trimmed. Whitespace-only input counts as empty, and the password
                // is sent as typed, as registration keeps it.
                String username = usernameField.getText().toString().trim();
                String password = passwordField.getText().toString();

                // Both checks run on trimmed text, so "  " in either field shows the empty-fields
                // error and no request is made.
                if(username.isEmpty() || password.trim().isEmpty()){
                    showError(R.string.login_fields_empty_error);
                }else {
                    progressDialog.show();
                    // getToken can return null before Firebase has issued a token; the empty
                    // string keeps the "token" parameter present in every request.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if(token == null) token = "";
                    new ApiRequest(LoginActivity.this, "login") {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();

                            // A missing flag counts as false, so a reply without it is treated as
                            // a failed login.
                            if(response.optBoolean("available", false)){
                                // subscribeTopics marks the session available even when the array
                                // is null or empty, and later ensureLoggedIn checks read that
                                // flag.
                                UserSession.getInstance(LoginActivity.this).subscribeTopics(response.optJSONArray("subscriptions"));
                                MainActivity.launch(LoginActivity.this, true);
                            }else{
                                showError(R.string.login_incorrect_error);
                            }
                        }
                    }.addParam("username", username)
                            .addParam("password", password)
                            .addParam("token", token)
                            .execute();
                }
            }
        });

        ((TextView) findViewById(R.id.register_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.start(LoginActivity.this);
            }
        });

        ((TextView) findViewById(R.id.forgot_login_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetLoginActivity.start(LoginActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
