/*
 * Holds one post's title, page name, credit count and id for PostItemAdapter to show. The fields
 * are set only in the constructor and have no setters, so an item does not change after creation.
 */
package solvevel.liker;

public class PostItem {
    private String title;
    private String pageName;
    private int credits;
    private String id;

    public PostItem(String title, String pageName, int credits, String id) {
        this.title = title;
        this.pageName = pageName;
        this.credits = credits;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getPageName() {
        return pageName;
    }

    public int getCredits() {
        return credits;
    }

    public String getId() {
        return id;
    }
}
