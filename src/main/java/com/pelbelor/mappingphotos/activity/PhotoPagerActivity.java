package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PictureData;

/**
 * Swipes through GlobalState's picture deck, or the map's photos when the deck does not hold
 * "filepath", one PictureFragment a photo, opened at the entry for "filepath", else at the "index"
 * extra. The visible fragment makes its photo the current one.
 */
public class PhotoPagerActivity extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        String filepath = getIntent().getStringExtra("filepath");
        PictureData[] found = GlobalState.getPictureDeck();
        if (filepath != null && indexOf(found, filepath) < 0) found = GlobalState.getPictureData();
        final PictureData[] deck = found == null ? new PictureData[0] : found;

        int at = filepath == null ? -1 : indexOf(deck, filepath);
        int start = at >= 0 ? at : getIntent().getIntExtra("index", 0);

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

    private static int indexOf(PictureData[] deck, String path) {
        for (int i = 0; deck != null && i < deck.length; i++) {
            if (path.equals(deck[i].path)) return i;
        }
        return -1;
    }
}
