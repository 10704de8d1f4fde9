/*
 * Lists the Post rows created by the signed-in user, newest first, and opens a PostFragment for
 * the tapped one. The query runs in the background; its callback turns each row into a PostItem in
 * items and sets a PostItemAdapter over that list, so list positions match items indexes.
 */
package solvevel.liker;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class PostList extends ListFragment{
	private ListView listView;
	private TextView waiting;
	private ArrayList<PostItem> items;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Home)getActivity()).setCurr(this);
		if(((Home) getActivity()).netCheck()){
			listView = (ListView) getActivity().findViewById(R.id.listview);
	        items = new ArrayList<PostItem>();

	        getResources();
	       
	        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
			// Matched against the current user's FacebookId, the same value EarnFragment sends as
			// a post's author.
			query.whereEqualTo("createdBy", ParseUser.getCurrentUser().getString("FacebookId"));
			query.orderByDescending("createdAt");
			query.findInBackground(new FindCallback<ParseObject>() {
			        public void done(List<ParseObject> list, ParseException e) {
			            if (e != null) {
			                Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
			                return;
			            }
			            // Rows are appended in query order, so the newest post is at index 0.
			            for(ParseObject p : list){
		            		items.add(new PostItem(p.getString("title"),p.getString("pageName"),p.getInt("credits"),p.getObjectId()));
		            	}
			            setListAdapter(new PostItemAdapter(getActivity(), items));
			        }
			});
		}else{
			Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
		}	
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    // Done here because the list view exists once the view is created; null removes the lines
	    // between rows.
	    getListView().setDivider(null);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {      
	    // The position indexes items directly because the adapter was built from that list in the
	    // same order.
	    PostItem item = items.get(position);
	    Bundle args = new Bundle();
        // Passes the objectId that PostFragment reads back as its "id" argument.
        args.putString("id", item.getId());
        PostFragment fragment = new PostFragment();
        fragment.setArguments(args);
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame,fragment);
		fragmentTransaction.commit();
	}
}
