/*
 * Edit screen for one Post row, opened with its objectId in the "id" argument. onActivityCreated
 * binds the views, starts a background user count that may unlock sharing, wires the buttons and
 * then calls updateView, which loads the row synchronously and fills the form. The credits box is
 * capped at the user's local credits plus currentCredits, the amount already on this post. Save
 * writes title and credits back and passes the difference to the host activity. enabled and shareB
 * are shared between enableButtons and the count callback, so share is enabled only when both
 * allow it. Back, delete and share replace the frame with another fragment.
 */
package solvevel.liker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;

public class PostFragment extends Fragment{
	private TextView waiting;
	private TextView page;
	private TextView likes;
	private EditText title;
	private EditText credits;
	private Button plus;
	private Button minus;
	private Button save;
	private Button delete;
	private Button back;
	private Button share;
	private RelativeLayout visibleView;
	private String id;
	/**
	 * Credits on this post as last loaded or saved; it is added to getLocaleCredits() to form the
	 * cap and is the baseline save subtracts from.
	 */
	private int currentCredits;
	/**
	 * Filled from the row's "link" field by updateView and exposed only through the accessors.
	 */
	private String link;
	/**
	 * Becomes true once the user count reaches the threshold; until then enableButtons leaves
	 * share alone.
	 */
	private boolean shareB;
	/**
	 * Last state passed to enableButtons, read by the count callback.
	 */
	private boolean enabled;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.post_fragment,container, false);
		return v;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		((Home)getActivity()).setCurr(this);
		super.onActivityCreated(savedInstanceState);
		if(((Home) getActivity()).netCheck()){
			// Reset so this instance keeps share locked until its own count callback unlocks it.
			shareB=false;
			
			title = (EditText) getActivity().findViewById(R.id.title);
			page = (TextView) getActivity().findViewById(R.id.username);
			likes = (TextView) getActivity().findViewById(R.id.likes);
			credits = (EditText) getActivity().findViewById(R.id.creditsEditText);
			waiting = (TextView) getActivity().findViewById(R.id.waiting);
		 	plus = (Button) getActivity().findViewById(R.id.creditsPlusButton);
		 	minus = (Button) getActivity().findViewById(R.id.creditsMinusButton);
		 	save = (Button) getActivity().findViewById(R.id.save);
		 	delete = (Button) getActivity().findViewById(R.id.delete);
		 	back = (Button) getActivity().findViewById(R.id.back);
		 	visibleView = (RelativeLayout) getActivity().findViewById(R.id.visibleView);
		 	share = (Button) getActivity().findViewById(R.id.share);
		 	// Requires arguments carrying "id"; PostList supplies the row's objectId.
		 	id = getArguments().getString("id");
		 	
		 	// The count is asynchronous, so its callback may run before or after updateView's
		 	// enableButtons(true); the shared flags enable share correctly in either order.
		 	getUsers();
		 	
		 	plus.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					credits.clearFocus();
					title.clearFocus();
					((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(credits.getWindowToken(),0);
					((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(title.getWindowToken(),0);
					// An empty box is treated as 0 so parseInt does not throw.
					if(credits.getText().length() == 0)
						credits.setText("0");
					// Adds one only while below the cap: with 5 local and 10 current credits the
					// cap is 15, so 14 becomes 15 and 15 stays 15.
					if(((Home)getActivity()).getLocaleCredits()+currentCredits > Integer.parseInt(credits.getText().toString())){
						credits.setText(Integer.toString(Integer.parseInt(credits.getText().toString())+1));
					}
				}
			});
		 	
		 	minus.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					credits.clearFocus();
					title.clearFocus();
					((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(credits.getWindowToken(),0);
					((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(title.getWindowToken(),0);
					if(credits.getText().length() == 0)
						credits.setText("0");
					// Never goes below 0; the else branch also rewrites negative entries to "0".
					if(Integer.parseInt(credits.getText().toString())>0){
						credits.setText(Integer.toString(Integer.parseInt(credits.getText().toString())-1));
					}else{
						credits.setText("0");
					}
				}
			});
		 	
		 	save.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(((Home) getActivity()).netCheck()){
						credits.clearFocus();
						title.clearFocus();
						((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(credits.getWindowToken(),0);
						((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(title.getWindowToken(),0);
						if(credits.getText().length() == 0)
							credits.setText("0");
						// A typed value above the cap is clamped to the cap before saving: with a
						// cap of 15, "40" is saved as 15.
						if(Integer.parseInt(credits.getText().toString()) > ((Home)getActivity()).getLocaleCredits()+currentCredits){
							credits.setText(Integer.toString(((Home)getActivity()).getLocaleCredits()+currentCredits));
						}
						
						updateObject();
					}else{
						Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
					}
				}
			});
		 	
		 	delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(((Home) getActivity()).netCheck()){
						credits.clearFocus();
						title.clearFocus();
						((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(credits.getWindowToken(),0);
						((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(title.getWindowToken(),0);
						deleteObject();
					}else{
						Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
					}
				}
			});
		 	
		 	back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					credits.clearFocus();
					title.clearFocus();
					((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(credits.getWindowToken(),0);
					((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(title.getWindowToken(),0);
					goToPostList();
				}
			});
		 	
		 	credits.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		        @Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (hasFocus) {
		            	((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

		            }else {
		            	((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		            }
		        }
		    });
		 	
		 	// Clearing and then requesting focus makes onFocusChange run again, so the keyboard
		 	// shows even if the field already had focus.
		 	credits.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	credits.requestLayout();
		        	credits.clearFocus();
		        	credits.requestFocus(); 
		        }
		    });
		 	
		 	title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		        @Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (hasFocus) {
		            	((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

		            }else {
		            	((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		            }
		        }
		    });
		 	
		 	title.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	title.requestLayout();
		        	title.clearFocus();
		        	title.requestFocus(); 
		        }
		    });
		 	
		 	share.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	goToShareFragment();
		        }
		    });
		 	
		 	updateView();
		}else{
			Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * getFirst is synchronous, so the form is filled before onActivityCreated returns. On a
	 * ParseException the message is shown and enableButtons is never reached.
	 */
	private void updateView(){
    	ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.whereEqualTo("objectId", id);
		ParseObject object = null;
		try {
			object = query.getFirst();
		} catch (ParseException e) {
			e.printStackTrace();
			waiting.setText("Post not available");
			return;
		}
		title.setText(object.getString("title"));
		page.setText(object.getString("pageName"));
		credits.setText(Integer.toString(object.getInt("credits")));
		likes.setText(Integer.toString(object.getInt("likes")));
		// Becomes the baseline for the next save and part of the plus and save cap.
		currentCredits=object.getInt("credits");
		setLink(object.getString("link"));
		
		// Also enables share if the count callback has already set shareB.
		enableButtons(true);
		waiting.setVisibility(View.INVISIBLE);
		visibleView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fetches the row in the background, then saves it synchronously inside the callback. Only
	 * after a successful save does the user's balance change, by old minus new: from 10 to 4
	 * passes +6, from 10 to 12 passes -2. currentCredits is then updated, so saving again
	 * unchanged passes 0. Buttons are re-enabled on every path, including a failed fetch.
	 */
	private void updateObject(){
		enableButtons(false);
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.getInBackground(id, new GetCallback<ParseObject>() {
		  public void done(ParseObject post, ParseException e) {
            if (e == null) {
                post.put("title", title.getText().toString());
                post.put("credits", Integer.parseInt(credits.getText().toString()));
    			try {
    				post.save();
    				((Home)getActivity()).setUserCredits(-Integer.parseInt(credits.getText().toString())+currentCredits);
    				((Home)getActivity()).setCreditsText();
    				currentCredits=Integer.parseInt(credits.getText().toString());
    			} catch (ParseException e1) {
    				e1.printStackTrace();
    				Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
    			}
            }
            enableButtons(true);
		  }
		});
	}
	
	/**
	 * Calls "shareClients" with no parameters; on success it refetches the current user. The
	 * activity's credit calls run in that fetch callback whether or not the fetch failed.
	 */
	private void shareContent(int n){
		HashMap<String, Object> params = new HashMap<String, Object>();
		ParseCloud.callFunctionInBackground("shareClients", params, new FunctionCallback<Integer>() {
			public void done(Integer object, ParseException e) {
				if (e == null) {
					ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
						public void done(ParseObject user, ParseException fetchError) {
							((Home)getActivity()).getCredits();
							((Home)getActivity()).setCreditsText();
						}
					});
				}
			}
		});
	}
	
	/**
	 * The lookup is synchronous and the delete runs in the background. The screen returns to the
	 * list on every path, after a toast if the lookup failed.
	 */
	private void deleteObject(){
		enableButtons(false);
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
		query.whereEqualTo("objectId", id);
		ParseObject object = null;
		try {
			object = query.getFirst();
			object.deleteInBackground();
		} catch (ParseException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
		}
		goToPostList();
	}
	
	private void goToPostList(){
    	// Disabled so no other button can act while the fragment is being replaced.
    	enableButtons(false);
    	Fragment fragment = new PostList();
    	FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
    	fragmentTransaction.replace(R.id.frame, fragment);
    	fragmentTransaction.commit();
    }
	
	private void goToShareFragment(){
		Bundle args = new Bundle();
        // The share screen receives the same objectId this screen was opened with.
        args.putString("id", id);
        Fragment fragment = new ShareFragment();
        fragment.setArguments(args);
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame,fragment);
		fragmentTransaction.commit();
	}
    
	/**
	 * Records the state in enabled for the count callback; share follows it only after sharing is
	 * unlocked.
	 */
	private void enableButtons(boolean b){
		enabled=b;
		plus.setEnabled(b);
    	minus.setEnabled(b);
    	save.setEnabled(b);
    	delete.setEnabled(b);
    	back.setEnabled(b);
    	
    	if(shareB){
    		share.setEnabled(b);
    	}
    	
	}
	
	/**
	 * Counts every _User row in the background; on error sharing stays locked.
	 */
	public void getUsers(){
		ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
		query.countInBackground(new CountCallback() {
		  public void done(int count, ParseException e) {
		    if (e == null) {
		    	// sharing unlocks once there are at least 1000 users
		    	if(count>=1000){
		    		shareB=true;
		    		// While buttons are disabled for a save or delete, share is not enabled here;
		    		// the next enableButtons(true) enables it.
		    		if(enabled){
		    			share.setEnabled(true);
		    		}
		    	}
		    }
		  }
		});
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
}
