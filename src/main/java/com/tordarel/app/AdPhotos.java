/*
 * Shows a portrait-only, horizontally swiped gallery with a title and a close button. onCreate
 * reads the title and start page from the launching Intent's extras and points the static
 * galleryList at the shared Utils.selectedProductImages list. It then builds the pager, jumps to
 * the requested page and builds its dot indicator.
 */
package com.tordarel.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

public class AdPhotos extends AppCompatActivity {

    Context ctx = this;

    ImageView dismissButt;
    TextView adTitletxt;

    /**
     * Public and static, so it outlives this screen and other classes can read it. onCreate
     * assigns it the Utils.selectedProductImages reference itself rather than a copy, so both
     * names see the same list.
     */
    public static List<String> galleryList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_photos);

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        adTitletxt = findViewById(R.id.aphAdTitletxt);
        dismissButt = findViewById(R.id.adphDismissButt);

        Utils.getTintedBackground(dismissButt, ctx, R.color.colorWhite);


        // The Intent must carry extras: with none, b is null and the next read throws. A missing
        // "index" key reads as 0, which opens the first page.
        Bundle b = getIntent().getExtras();

        int position = b.getInt("index");

        String adTitle = b.getString("productName");

        adTitletxt.setText(adTitle);

        galleryList = Utils.selectedProductImages;


        // Page index into the shared image list; for example, 2 opens the third image. It is
        // applied before the indicator is built.
        initializePagerView(position);

        dismissButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //initialize your UI
    void initializePagerView(int position) {


        UltraViewPager ultraViewPager = findViewById(R.id.ultra_viewpager);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);

        //initialize UltraPagerAdapter，and add child view to UltraViewPager
        PagerAdapter adapter = new UltraPagerAdapter(false, ctx);
        ultraViewPager.setAdapter(adapter);


        //initialize built-in indicator
        ultraViewPager.initIndicator();
        //set style of indicators


        ultraViewPager.setCurrentItem(position);

        // The radius is 3dp converted to pixels for this screen's density; at a density of 2.0
        // this gives 6.0, which the cast turns into 6.
        ultraViewPager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.WHITE)
                .setNormalColor(Color.GRAY)
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics()));
        //set the alignment
        ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        //construct built-in indicator, and add it to  UltraViewPager
        ultraViewPager.getIndicator().build();

    }

    public class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float pos) {
            view.setTranslationX(view.getWidth() * -pos);
            if (pos <= -1.0f || pos >= 1.0f) {
                view.setAlpha(0.0f);
            } else if (pos == 0.0f) {
                view.setAlpha(1.0f);
            } else {
                // position is in (-1,1)
                view.setAlpha(1.0f - Math.abs(pos));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Utils.getTintedBackground(dismissButt, ctx, android.R.color.black);

        Log.i("<><><><>", "ON DESTROY");
    }

}
