/*
 * A plain FrameLayout with no behavior of its own, used as the view a BannerViewLoader attaches
 * to.
 */
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }
}
