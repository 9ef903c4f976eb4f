/*
 * Activity that shows the info_popup layout, whose subscribe image opens a fixed web page through
 * an ACTION_VIEW intent; errors during setup or in the click are logged rather than thrown.
 */
package com.galtetra.ads.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class InformationPopup extends Activity {
	
	private final String TAG = "InformationPopup";
	ImageView subscribe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.info_popup);
			subscribe = findViewById(R.id.subscribe);
			
			subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// startActivity throws if no app can handle the intent; the catch logs it and
					// the popup stays open.
					try {
						Uri uri = Uri.parse("http://www.adpublisher.example");
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(browserIntent);
					} catch (Exception e) {
						Log.e(TAG,"onCreate(): " + e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG,"onCreate(): " + e.getMessage());
		}
	}
}
