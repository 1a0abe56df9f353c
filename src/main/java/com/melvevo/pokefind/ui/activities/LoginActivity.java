/*
 * Registers the entered name and email through UserRegistrationTask and waits for its callback
 * with the new id. When an id comes back, the user is saved in AppPreferences and the screen
 * closes. A null id hides the progress bar and shows the generic error through NoInternetDialog.
 */
package com.melvevo.pokefind.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.User;
import com.melvevo.pokefind.network.UserRegistrationTask;
import com.melvevo.pokefind.search.MessageListener;
import com.melvevo.pokefind.search.ToggleListener;
import com.melvevo.pokefind.ui.details.NoInternetDialog;
import com.melvevo.pokefind.utils.AppPreferences;

/**
 * Signs the user in for trading: registers the name and email with the backend and saves the user
 * under the id the backend answers.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText nameInput;
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        nameInput = (EditText) findViewById(R.id.nameInput);
        emailInput = (EditText) findViewById(R.id.emailInput);
        findViewById(R.id.signInBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Trimmed, so surrounding spaces are not sent or saved; the same trimmed values are used
        // both for the request and for the saved User.
        final String name = nameInput.getText().toString().trim();
        final String email = emailInput.getText().toString().trim();
        // Stays visible until the callback runs, on both its success and its error path.
        findViewById(R.id.mainProgressBar).setVisibility(View.VISIBLE);
        new UserRegistrationTask(new MessageListener() {
            @Override
            public void onMessage(String id) {
                findViewById(R.id.mainProgressBar).setVisibility(View.GONE);
                // A null id is how this listener treats a failed registration.
                if (id != null) {
                    AppPreferences.getInstance().saveUser(new User(id, name, email));
                    // Closes only after the user is saved, so the screen that opened this one can
                    // read it once it resumes.
                    finish();
                } else {
                    showMessage(getString(R.string.error));
                }
            }
        }, name, email, "").execute();
    }

    private void showMessage(String message) {
        // Both callbacks are empty, so closing or toggling the dialog only dismisses it and never
        // retries.
        NoInternetDialog.showWithListener(this, message, new ToggleListener() {
            @Override
            public void onCancel() { }

            @Override
            public void onEnabledChanged(boolean enabled) { }
        });
    }
}
