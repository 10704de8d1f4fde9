/*
 * Shows the current user's credits in three figures. Available credits are read from the user
 * record, engaged credits are summed from every Post the user created, and their total is shown
 * too. updateView fills the numbers from one background query. reset moves all engaged credits
 * back by zeroing each post's credits, adding them to the user, saving both and then calling
 * updateView again. Posts are tied to the user by matching createdBy with the user's FacebookId
 * field.
 */
package solvevel.liker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class CreditsFragment extends Fragment {

   private TextView totalCredits;
   private TextView availableCredits;
   private TextView engagedCredits;
   private TextView totalCreditsText;
   private TextView availableCreditsText;
   private TextView engagedCreditsText;
    private TextView waiting;
    private TextView creditsToLike;
    private TextView creditsToShare;
    private TextView creditsToLikeText;
    private TextView creditsToShareText;
    /**
     * Made visible by updateView's callback, disabled while a reset runs and re-enabled when
     * reset's query returns.
     */
    Button reset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.credits_layout, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Home)getActivity()).setCurr(this);
        if (((Home)getActivity()).netCheck()) {
            totalCredits = (TextView) getActivity().findViewById(R.id.totalCreditsNumber);
            availableCredits = (TextView) getActivity().findViewById(R.id.availableCreditsNumber);
            engagedCredits = (TextView) getActivity().findViewById(R.id.engagedCreditsNumber);
            totalCreditsText = (TextView) getActivity().findViewById(R.id.totalCredits);
            availableCreditsText = (TextView) getActivity().findViewById(R.id.availableCredits);
            engagedCreditsText = (TextView) getActivity().findViewById(R.id.engagedCredits);
            waiting = (TextView) getActivity().findViewById(R.id.waiting);
            reset = (Button) getActivity().findViewById(R.id.resetCredits);
            creditsToLike = (TextView) getActivity().findViewById(R.id.creditsToLikeNumber);
            creditsToShare = (TextView) getActivity().findViewById(R.id.creditsToShareNumber);
            creditsToLikeText = (TextView) getActivity().findViewById(R.id.creditsToLike);
            creditsToShareText = (TextView) getActivity().findViewById(R.id.creditsToShare);
            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((Home)getActivity()).netCheck()) {
                        // Disabled before reset() runs, so a second tap cannot start another reset
                        // while one is in progress.
                        reset.setEnabled(false);
                        reset();
                    }
                    else
                        Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();

                }
            });

            updateView();
        } else
            Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();

    }

    /**
     * Example: user credits 10 and two posts holding 3 and 5 show available 10, engaged 8 and
     * total 18.
     */
    private void updateView() {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
        query.whereEqualTo("createdBy", currentUser.getString("FacebookId"));
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> posts, ParseException e) {
                if (e != null) {
                    // On error the waiting text stays and no number is revealed.
                    Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();
                    return;
                }
                int totalCreditsNumber, totalAvailableNumber, engagedCreditsNumber;

                // Read from the cached current user; this method does not refetch it.
                totalAvailableNumber = currentUser.getInt("credits");

                engagedCreditsNumber = 0;

                if (posts.size() > 0) {
                    for (ParseObject p : posts)
                        engagedCreditsNumber += p.getInt("credits");
                }



                totalCreditsNumber = totalAvailableNumber + engagedCreditsNumber;


                availableCredits.setText(Integer.toString(totalAvailableNumber));
                engagedCredits.setText(Integer.toString(engagedCreditsNumber));
                totalCredits.setText(Integer.toString(totalCreditsNumber));

                waiting.setVisibility(View.INVISIBLE);
                availableCredits.setVisibility(View.VISIBLE);
                availableCreditsText.setVisibility(View.VISIBLE);
                engagedCredits.setVisibility(View.VISIBLE);
                engagedCreditsText.setVisibility(View.VISIBLE);
                totalCredits.setVisibility(View.VISIBLE);
                totalCreditsText.setVisibility(View.VISIBLE);
                reset.setVisibility(View.VISIBLE);
                creditsToLike.setVisibility(View.VISIBLE);
                creditsToShareText.setVisibility(View.VISIBLE);
                creditsToShare.setVisibility(View.VISIBLE);
                creditsToLikeText.setVisibility(View.VISIBLE);
            }
        });

        // These two lines run right away, before the query above returns, and read straight from
        // the cached user.
        creditsToLike.setText(Integer.toString(ParseUser.getCurrentUser().getInt("creditsToLike")));
        creditsToShare.setText(Integer.toString(ParseUser.getCurrentUser().getInt("creditsToShare")));
    }

    /**
     * For each of the user's posts, moves its credits onto the user. With user credits 10 and
     * posts holding 3 and 5, the posts end at 0 and the user at 18, so the total shown stays 18.
     */
    private void reset() {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
        query.whereEqualTo("createdBy", currentUser.getString("FacebookId"));
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> posts, ParseException e) {
                if(e == null && posts.size() > 0) {
                    for(ParseObject p: posts) {
                        int credits = p.getInt("credits");
                        p.increment("credits", (-1) * credits);
                        // The user is saved once per post. Every save callback sets Home's user
                        // credits to 0 and refreshes its text, whatever the save's outcome.
                        ParseUser.getCurrentUser().increment("credits", credits);
                        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                ((Home)getActivity()).setUserCredits(0);
                                ((Home)getActivity()).setCreditsText();
                            }
                        });
                    }
                    // All posts are saved in one batch. Its callback ignores the exception, so
                    // updateView runs whether or not the batch failed.
                    ParseObject.saveAllInBackground(posts, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            updateView();
                        }
                    });
                }
                // Re-enabled as soon as the query returns, before the saves above finish; on error
                // or with no posts, nothing else happens.
                reset.setEnabled(true);
            }
        });

    }
}
