/*
 * Checks that PostList, shown in Home, lists only the signed-in account's posts, newest first,
 * with title, page and credits in each row. It also checks that tapping a row replaces the frame
 * with a PostFragment for that post's id.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostListTest extends LikerTest {
    @Test
    public void listsOwnPostsNewestFirstAndATapOpensThePost() throws Exception {
        // A post saved under a second account comes first, so the count of 2 below shows that
        // other accounts' posts are left out.
        signIn("2", "Bob");
        savePost("2", "others", 1, 0);
        signIn("1", "Ann");
        savePost("1", "older", 3, 0);
        ParseObject newer = savePost("1", "newer", 4, 0);
        final PostList list = new PostList();
        Home home = show(list);
        waitFor(() -> list.getListAdapter() != null);

        ListView listView = list.getListView();
        assertEquals(2, listView.getAdapter().getCount());
        // getView with a null convertView builds the first row fresh, so its texts show what the
        // adapter binds for position 0.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Post newer", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("A page", ((TextView) row.findViewById(R.id.itemPage)).getText().toString());
        assertEquals("Credits: 4", ((TextView) row.findViewById(R.id.itemCredits)).getText().toString());
        assertEquals("Post older", ((PostItem) listView.getAdapter().getItem(1)).getTitle());

        // Position 0 is the newest post, so the new frame's "id" argument must be that post's
        // object id.
        listView.performItemClick(row, 0, 0);
        assertEquals(newer.getObjectId(), frame(home).getArguments().getString("id"));
        assertEquals(PostFragment.class, frame(home).getClass());
    }
}
