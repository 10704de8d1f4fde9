/*
 * Signs the user in with the Facebook login button and turns the Facebook token into a Parse
 * session. The button's result arrives through onActivityResult, which hands it to the callback
 * manager so the registered callback can fire; on success the token goes to logIn. A returning
 * user then goes to Home. A brand-new user is first filled in from the Graph /me request and saved
 * with zeroed counters before SlideActivity opens. Every failure shows a toast and leaves this
 * screen open for another try.
 */
package solvevel.liker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import bolts.Continuation;
import bolts.Task;

public class LoginActivity extends Activity {
    /**
     * Created in onCreate before the button registers with it; it routes the Facebook activity
     * result to that callback.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                logIn(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, "Sign-in cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(LoginActivity.this, "Sign-in failed, try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this the login button's result is never delivered, and none of the callback
        // methods run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Logs in to Parse with the Facebook identity; a new user is completed from the Graph, others go Home.
    private void logIn(AccessToken token) {
        // Formats the expiry as a UTC timestamp with milliseconds. The time zone is set because
        // the format would otherwise use the device's zone while still labelling the value Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> authData = new HashMap<String, String>();
        authData.put("id", token.getUserId());
        authData.put("access_token", token.getToken());
        authData.put("expiration_date", format.format(token.getExpires()));
        // The continuation runs on the UI thread so it can show toasts and start activities.
        ParseUser.logInWithInBackground("facebook", authData).continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                if (task.isFaulted()) {
                    Toast.makeText(LoginActivity.this, "Sign-in failed, try again", Toast.LENGTH_LONG).show();
                } else if (task.getResult().isNew()) {
                    saveNewUser(task.getResult());
                } else {
                    open(Home.class);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void saveNewUser(final ParseUser user) {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject me = response.getJSONObject();
                        // A missing JSON body means the Graph request failed, so nothing more is
                        // written to the user.
                        if (me == null) {
                            Toast.makeText(LoginActivity.this, "Sign-in failed, try again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // optString returns an empty string for a missing field instead of
                        // throwing.
                        user.put("FacebookId", me.optString("id"));
                        user.put("name", me.optString("name"));
                        user.put("country", Locale.getDefault().getCountry());
                        // The user starts with no credits, and with nothing recorded to like or to
                        // share.
                        user.put("credits", 0);
                        user.put("creditsToLike", 0);
                        user.put("creditsToShare", 0);
                        // Every user may read and write this one: user counts, credits given by others' likes.
                        ParseACL acl = new ParseACL();
                        acl.setPublicReadAccess(true);
                        acl.setPublicWriteAccess(true);
                        user.setACL(acl);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // A new user sees SlideActivity first, while a returning one
                                    // goes straight to Home from logIn.
                                    open(SlideActivity.class);
                                } else {
                                    Toast.makeText(LoginActivity.this, "Sign-in failed, try again", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the /me response to the two fields read above.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void open(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // finish removes the login screen, so Back from the opened screen does not return to it.
        // CLEAR_TOP drops any activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
