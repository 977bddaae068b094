/*
 * Screen with two swipeable tabs, one for recording and one for saved recordings, and with the
 * locale, background and menu of MyAppCompatActivity. onCreate makes sure the SoundRecorder folder
 * exists in internal storage, gives the ViewPager its adapter, and then binds the tab strip to the
 * pager.
 */
package com.mivelix.user.gbd;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.io.File;

public class RecorderActivity extends MyAppCompatActivity {

    private static final String LOG_TAG = "MainActivity";
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    public class MyAdapter extends FragmentPagerAdapter {

        /**
         * Built when the adapter is created, using the outer activity's strings; its length, 2, is
         * also the page count.
         */
        private String[] titles = {getString(R.string.tab_title_record), getString(R.string.tab_title_saved_recordings)};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int pos) {
            // Position 0 is the recorder and 1 the saved files; getCount limits positions to these
            // two, so the null return is never reached.
            switch (pos) {
                case 0:
                    return RecordFragment.newInstance(pos);
                case 1:
                    return FileViewerFragment.newInstance(pos);
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        // mkdir creates only this one folder, whose parent is the app's files directory.
        File mFolder = new File(getFilesDir() + "/SoundRecorder/");
        if (!mFolder.exists()) {
            mFolder.mkdir();
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MyAdapter(getSupportFragmentManager()));

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // setViewPager needs the pager to already have its adapter, which also supplies the tab
        // titles, so this must follow setAdapter.
        tabs.setViewPager(pager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Passing results to super lets the fragment that asked for a permission receive the
        // answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
