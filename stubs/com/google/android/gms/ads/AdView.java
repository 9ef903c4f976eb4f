// Stand-in for the ads SDK's banner AdView (the real SDK is not served here): it fetches nothing and,
// once a request is loaded, shows a plain placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#FFD54F"));
		setTextColor(Color.BLACK);
	}

	public void loadAd(AdRequest adRequest) {
		setText("Ad banner");
	}

	public void destroy() {
		setText(null);
	}
}
