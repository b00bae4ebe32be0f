package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;

/**
 * Swipes through GlobalState's picture deck, one PictureFragment a photo, opened at the "index"
 * extra, or at the deck's entry for "filepath" when the index points elsewhere. The visible
 * fragment makes its photo the current one.
 */
public class PhotoPagerActivity extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        PictureData[] found = GlobalState.getPictureDeck();
        final PictureData[] deck = found == null ? new PictureData[0] : found;

        int start = getIntent().getIntExtra("index", 0);
        String filepath = getIntent().getStringExtra("filepath");
        if (filepath != null && (start >= deck.length || !filepath.equals(deck[start].path))) {
            for (int i = 0; i < deck.length; i++) {
                if (filepath.equals(deck[i].path)) start = i;
            }
        }

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return PictureFragment.newInstance(deck[position]);
            }

            @Override
            public int getCount() {
                return deck.length;
            }
        });
        pager.setCurrentItem(start);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Photo Pager");
    }
}
