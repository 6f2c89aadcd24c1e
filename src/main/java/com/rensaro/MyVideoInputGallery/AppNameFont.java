/*
 * A TextView that shows its text in the font fonts/app.ttf from the app's assets, applied by init
 * from each constructor.
 */
package com.rensaro.MyVideoInputGallery;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AppNameFont extends AppCompatTextView {
    public AppNameFont(Context context) {
        super(context);
        init();
    }
    public AppNameFont(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public AppNameFont(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        // In the layout editor preview isInEditMode is true, so the default typeface is kept
        // there.
        if (!isInEditMode()) {
            // A new Typeface is loaded from the assets for each view instance.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/app.ttf");
            setTypeface(tf);
        }
    }
}
