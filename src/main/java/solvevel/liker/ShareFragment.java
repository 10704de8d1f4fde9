/*
 * Lets the user choose how many credits to spend sharing one Post and sends that choice to a Parse
 * cloud function. onActivityCreated binds the views through the host Home activity and wires the
 * buttons. Saving fetches the Post by the id passed in the arguments, sends its link and the
 * chosen count to "shareClients", subtracts the returned amount from the user's credits and swaps
 * back to PostFragment for the same id. The four buttons stay disabled while the two background
 * calls run, and are re-enabled if either call fails.
 */
package solvevel.liker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;

public class ShareFragment extends Fragment {
    private Button minus;
    private Button plus;
    private Button save;
    private Button back;
    private TextView message;
    private TextView wait;
    private EditText credits;
    /**
     * Object id of the Post being shared, read from the "id" argument and handed back to
     * PostFragment so that it reopens the same post.
     */
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v=inflater.inflate(R.layout.share_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((Home)getActivity()).setCurr(this);
        super.onActivityCreated(savedInstanceState);
        // Without a connection no views are bound and no listeners are set, so the screen only
        // shows the toast.
        if(((Home)getActivity()).netCheck()) {
            // Refreshes the cached current user so the plus button's checks read up-to-date
            // creditsToLike, creditsToShare and credits values; the fetch is not awaited, so early
            // clicks may still see the older values.
            ParseUser.getCurrentUser().fetchInBackground();
            save = (Button) getActivity().findViewById(R.id.save);
            minus = (Button) getActivity().findViewById(R.id.creditsToShareMinusButton);
            plus = (Button) getActivity().findViewById(R.id.creditsToSharePlusButton);
            back = (Button) getActivity().findViewById(R.id.back);
            message = (TextView) getActivity().findViewById(R.id.textView7);
            wait = (TextView) getActivity().findViewById(R.id.waiting);
            credits = (EditText) getActivity().findViewById(R.id.creditsToShareEditText);

            // getArguments must carry "id"; goToPostFragment passes the same key back.
            id = this.getArguments().getString("id");

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field becomes 0 so the parse below has a number; minus never goes
                    // below 0, e.g. 1 becomes 0 and 0 stays 0.
                    if (credits.getText().length() == 0)
                        credits.setText("0");
                    if (Integer.parseInt(credits.getText().toString()) > 0) {
                        credits.setText(String.valueOf(Integer.parseInt(credits.getText().toString()) - 1));
                    }
                }
            });

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (credits.getText().length() == 0)
                        credits.setText("0");
                    // creditsToLike must be at least twice creditsToShare plus the amount, e.g.
                    // creditsToLike 10 with creditsToShare 2 allows going from 3 to 4 (10 >= 2*5) but
                    // not from 4 to 5 (10 < 2*6), and the user must also hold credits above 0.
                    if (ParseUser.getCurrentUser().getInt("creditsToLike")
                            >= 2 * (ParseUser.getCurrentUser().getInt("creditsToShare") + Integer.parseInt(credits.getText().toString()))
                            && ParseUser.getCurrentUser().getInt("credits") > 0) {
                        credits.setText(String.valueOf(Integer.parseInt(credits.getText().toString()) + 1));
                    }
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field is submitted as 0, which becomes the num sent to the cloud
                    // function.
                    if (credits.getText().length() == 0)
                        credits.setText("0");
                    shareContent();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToPostFragment();
                }
            });
            enableButtons(true);
        }
        else{
            Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();
        }
    }

    private void shareContent() {
        // Disabled first so repeated taps can't start a second share while the query and cloud
        // call are pending; each failure branch below re-enables them.
        enableButtons(false);
        ParseQuery <ParseObject> query= ParseQuery.getQuery("Post");
        query.getInBackground(id, new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject post, ParseException e) {
                if (e == null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The count is read from the field when the Post arrives, not at the moment
                    // save was tapped.
                    params.put("num", Integer.parseInt(credits.getText().toString()));
                    params.put("link",post.getString("link"));
                    ParseCloud.callFunctionInBackground("shareClients", params, new FunctionCallback<Integer>() {
                        @Override
                        public void done(Integer ans, ParseException e) {
                            // The cloud function returns the number of credits used, which is
                            // passed negated to setUserCredits (4 becomes -4) before the shown
                            // total is refreshed and the screen closes.
                            if (e == null) {
                                ((Home) getActivity()).setUserCredits(-ans);
                                ((Home) getActivity()).setCreditsText();
                                goToPostFragment();
                            } else {
                                Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
                                enableButtons(true);
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
                    enableButtons(true);
                }
            }
        });
    }

    /**
     * Toggles all four buttons together; it relies on the views already being bound in
     * onActivityCreated.
     */
    private void enableButtons(boolean b){
        plus.setEnabled(b);
        minus.setEnabled(b);
        save.setEnabled(b);
        back.setEnabled(b);
    }

    private void goToPostFragment(){
        Bundle args = new Bundle();
        args.putString("id",id);
        Fragment fragment = new PostFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces whatever the frame container holds, which removes this fragment; no back stack
        // entry is added, so Back does not return here.
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }
}
