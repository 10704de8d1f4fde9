/*
 * Shows a list of PostItem rows. It inflates the post_item layout only when there is no old row to
 * reuse, then writes the item's title, page name and credits into the row.
 */
package solvevel.liker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PostItemAdapter extends ArrayAdapter<PostItem> {

    public PostItemAdapter(Context context, ArrayList<PostItem> items) {
        super(context, R.layout.post_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row still holds another item's text, so all three fields below are written on
        // every call, not only after inflating.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.post_item, parent, false);
        }
        PostItem item = getItem(position);
        ((TextView) v.findViewById(R.id.itemTitle)).setText(item.getTitle());
        ((TextView) v.findViewById(R.id.itemPage)).setText(item.getPageName());
        ((TextView) v.findViewById(R.id.itemCredits)).setText(getContext().getString(R.string.credits) + ": " + item.getCredits());
        return v;
    }
}
