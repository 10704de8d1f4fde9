/*
 * Home screen: once the network check passes and a Parse user is cached, it greets the user by
 * name and shows how many user accounts exist. An extra message appears when there are at most
 * 100. Without a cached user it hands over to LoginActivity.
 */
package solvevel.liker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

public class ContentFragment extends Fragment {

    private TextView nameTextView;
    private TextView waiting;
    private TextView hi;
    private TextView users;
    private TextView usersLabel;
    private TextView message;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((Home)getActivity()).setCurr(this);
        // setCurr runs before the network check, so Home records this fragment even when the rest
        // of setup is skipped.
        if (((Home)getActivity()).netCheck()) {

            // Views are looked up on the whole activity rather than on this fragment's own view.
            nameTextView = (TextView) getActivity().findViewById(R.id.nameTextView);

            ParseUser currentUser = ParseUser.getCurrentUser();
            waiting = (TextView) getActivity().findViewById(R.id.waiting);
            hi = (TextView) getActivity().findViewById(R.id.hiTextView);
            users = (TextView) getActivity().findViewById(R.id.users);
            usersLabel = (TextView) getActivity().findViewById(R.id.textView6);
            message = (TextView) getActivity().findViewById(R.id.textView);
            if (currentUser != null) {
                nameTextView.setText(currentUser.getString("name"));
                waiting.setVisibility(View.INVISIBLE);
                hi.setVisibility(View.VISIBLE);
                nameTextView.setVisibility(View.VISIBLE);
                getUsers();
            } else
                startLoginActivity();
        } else
            Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();

    }

    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Counts every row of the _User class in the background; on error nothing is shown. Example: a
     * count of 100 makes the message visible, while 101 leaves it as the layout set it.
     */
    public void getUsers() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    users.setText(String.valueOf(count));
                    users.setVisibility(View.VISIBLE);
                    usersLabel.setVisibility(View.VISIBLE);
                    if(count <= 100) {
                        message.setVisibility(View.VISIBLE);
                    }


                }
            }
        });
    }
}
