/*
 * Builds one slide of an image pager. newInstance stores the image resource and the page number in
 * the arguments bundle, and onCreateView reads them back to fill the slide's image and number. A
 * fragment made with the plain constructor has no arguments, so getArguments would return null in
 * onCreateView.
 */
package solvevel.liker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ScreenSlidePageFragment extends Fragment {

    public static ScreenSlidePageFragment newInstance(int image, int position) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("image", image);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.slide_page, container, false);
        ((ImageView) v.findViewById(R.id.image)).setImageResource(getArguments().getInt("image"));
        ((TextView) v.findViewById(R.id.position)).setText(String.valueOf(getArguments().getInt("position")));
        return v;
    }
}
