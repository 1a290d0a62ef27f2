/*
 * Walks the guide images from the server config one tap at a time, using index as the shared
 * position that onCreate starts and every tap advances. When the list runs out, it records that
 * the guide was seen, opens the home screen and closes itself.
 */
package com.ixnevex.appfactory.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixnevex.appfactory.R;
import com.ixnevex.assembly.views.NetImageView;
import com.ixnevex.reslib.enums.AppFactoryGlobalConfig;
import com.ixnevex.reslib.enums.NativeDataSaveKey;
import com.ixnevex.reslib.shared.AppSharePreference;
import com.ixnevex.reslib.util.HomePageEntrance;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.List;

/**
 * Shows the config's guide images one at a time; a tap shows the next. After the last one the
 * guide counts as seen and the home screen opens.
 */
public class GuideActivity extends Activity {
    private List<String> images;
    private int index;
    private NetImageView guideImage;

    /** True when both JSON arrays hold the same guide images. */
    public static boolean compareGuideImage(String oldGuideImage, String newGuideImage) {
        try {
            // Both texts are parsed and written out again, so spacing does not matter but order
            // does: "[\"a\", \"b\"]" equals "[\"a\",\"b\"]", while "[\"b\",\"a\"]" does not.
            return new JSONArray(oldGuideImage).toString().equals(new JSONArray(newGuideImage).toString());
        } catch (JSONException | NullPointerException e) {
            // Text that does not parse as a JSON array gives false instead of throwing.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        images = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getGuide_img();
        guideImage = findViewById(R.id.guide_image);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        // Starting at -1 lets the first showNext() land on image 0.
        index = -1;
        showNext();
    }

    private void showNext() {
        index++;
        // With an empty list, the first call goes straight on to the home screen.
        if (index < images.size()) {
            guideImage.load(images.get(index));
            return;
        }
        // The seen flag is saved before the home screen starts.
        AppSharePreference.saveData(NativeDataSaveKey.GuideImageLooked,
                Collections.singletonMap(NativeDataSaveKey.GuideImageLooked, true), this);
        startActivity(HomePageEntrance.getHomeActivity(this));
        // Finishing removes the guide, so Back from the home screen does not return to it.
        finish();
    }
}
