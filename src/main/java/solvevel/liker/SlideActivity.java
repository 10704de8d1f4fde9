/*
 * Shows a five-page tutorial in a ViewPager with a zoom-out page transition, plus a button that
 * opens Home. Back steps to the previous page instead of leaving, and does nothing on the first
 * page.
 */
package solvevel.liker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import solvevel.liker.transformers.ZoomOutPageTransformer;

public class SlideActivity extends FragmentActivity {
    private Button button;
    MyFragmentPagerAdapter pagerAdapter = null;
    ViewPager pager = null;


    @Override
    protected void onCreate (Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        pager = (ViewPager)findViewById(R.id.pager);
        button = (Button)findViewById(R.id.button);

        pager.setPageTransformer(true, new ZoomOutPageTransformer());

        MyFragmentPagerAdapter p = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // Pages are added in display order, each with its image and its 1-based page number.
        p.addFragment(ScreenSlidePageFragment.newInstance(R.mipmap.tutorial1, 1));
        p.addFragment(ScreenSlidePageFragment.newInstance(R.mipmap.tutorial2, 2));
        p.addFragment(ScreenSlidePageFragment.newInstance(R.mipmap.tutorial3, 3));
        p.addFragment(ScreenSlidePageFragment.newInstance(R.mipmap.tutorial4, 4));
        p.addFragment(ScreenSlidePageFragment.newInstance(R.mipmap.tutorial5, 5));


        pager.setAdapter(p);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back cannot close this activity; on page 0 it is
        // simply ignored.
        if(pager.getCurrentItem() != 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
    public void goHome(){
        // Home is started without finishing this activity, so the tutorial stays in the task
        // beneath it.
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
    }
}
