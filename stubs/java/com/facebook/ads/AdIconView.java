/* Stand-in for the Facebook Audience Network SDK (not served here): loads and shows no ad. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Declared in the fb_ad_unit layout. */
public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
