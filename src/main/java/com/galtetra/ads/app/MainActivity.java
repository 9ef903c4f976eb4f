/*
 * Hosts a web page in a WebView, with a popup back/forward/refresh menu, a banner ad and a
 * repeating full-screen interstitial ad. When it is started with a notification URL in its extras,
 * it instead passes that URL to Utilities.openURLInBrowser and finishes without building the
 * screen. onCreate chooses between these two paths. On the screen path it routes every tap through
 * onClick, starts banner and interstitial loading, and requests a GCM registration token while a
 * stored flag is unset. The interstitial cycle runs through loadGoogleInterstitialAds, its
 * listener and interstitialRunnable on interstitialHandler, and onDestroy removes the pending
 * callback.
 */
package com.galtetra.ads.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener
{
    private final String TAG = "MainActivity";
    private final boolean IS_DEBUGGING_ENABLE = false;

    /**
     * A value of "0" turns interstitials off in loadGoogleInterstitialAds; any other value is
     * passed to the ad as its unit ID.
     */
    private final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    protected static final String APP_DIRECTORY_NAME = "MaxViralMarketing";

    protected static final String BLOB_IMAGE_FILE_NAME = "BlobImage.png";
    protected static final String BLOB_HTML_FILE_NAME = "BlobHtml.html";
    protected static final int ApiID = 1;
    protected static final String ApiKey = "YOUR_API_KEY";
    protected static final String ApiSecret = "YOUR_API_SECRET";
    protected static final String NOTIFICATION_CLICK_URL_TAG = "action_value";
    /**
     * Extras key read in onCreate; a non-empty value stored under it sends the activity down the
     * notification path instead of building the screen.
     */
    protected static final String NOTIFICATION_CLICK_URL_BUNDLE_TAG = "NotificationClickURL";

    protected static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    protected static final String NOTIFICATION_TITLE_TAG = "title";
    protected static final String NOTIFICATION_DESCRIPTION_TAG = "description";
    protected static final String HTML_CONTENT_TYPE = "text/html";
    protected static final String IMAGE_CONTENT_TYPE = "image/";

    protected static final String PREFRENCE_FILE_NAME = "Preferences";
    /**
     * Preference key of the flag that onCreate checks; the token request runs only while this flag
     * is false or absent.
     */
    protected static final String SN_IS_GCM_REG_ID_SENT_TO_SERVER = "IsGcmRegIDSentToServer";

    /**
     * Query parameter name that onCreate appends to the start page URL, with the device ID from
     * Utilities as its value.
     */
    protected static final String DEVICE_ID_PARAMETER = "devid";
    /**
     * Name of an internal-storage file that onDestroy removes with deleteFile.
     */
    protected static final String INTERSTIAL_AD_IMAGE = "InterstitialAd.png";

    byte[] is;
    LinearLayout mainView;
    ImageView shareIcon, infoIcon, menuIcon, menuIconClose;
    WebView webView;
    ProgressBar progressBar;
    AdView adView;
    private InterstitialAd interstitial;
    View popupView;
    PopupWindow popupWindow;
    TextView back, forward, refresh;

    protected static final int LOLLIPOP_API_LEVEL = 21;

    /**
     * Created during construction on the UI thread, so its posts run there; it holds the pending
     * interstitialRunnable between ad shows.
     */
    Handler interstitialHandler = new Handler();
    /**
     * Delay in milliseconds between a shown interstitial and the next load: 600000 ms is 10
     * minutes.
     */
    private final int INTERSTITIAL_AD_RELOAD_TIME = 600000;

    private final int BACK_ID = 1;
    private final int FORWARD_ID = 2;
    private final int REFRESH_ID = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // super.onCreate and setContentView must run before the findViewById calls below can
            // resolve views; any exception here is only logged.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            boolean startMainScreen = true;

            // getExtras returns null when the intent carries no extras, as on a plain launcher
            // start, so the screen path is taken.
            Bundle gcmData = getIntent().getExtras();
            if (gcmData != null)
            {
                String notificationClickURL = gcmData.getString(NOTIFICATION_CLICK_URL_BUNDLE_TAG);
                if (!TextUtils.isEmpty(notificationClickURL))
                {
                    // Clearing the flag skips all view setup, so on this path every view field
                    // stays null, and later methods check for that.
                    startMainScreen = false;
                    handleNotificationAction(notificationClickURL);
                }
            }

            if (startMainScreen)
            {
                mainView = findViewById(R.id.mainView);
                shareIcon = findViewById(R.id.shareIcon);
                infoIcon = findViewById(R.id.infoIcon);
                menuIcon = findViewById(R.id.menuIcon);
                menuIconClose = findViewById(R.id.menuIconClose);
                webView = findViewById(R.id.webView);
                progressBar = findViewById(R.id.loading);
                adView = findViewById(R.id.adView);
                shareIcon.setOnClickListener(this);
                infoIcon.setOnClickListener(this);
                menuIcon.setOnClickListener(this);
                menuIconClose.setOnClickListener(this);
                // The popup layout is inflated once here with no parent, and every popup that
                // onClick opens reuses it.
                popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_popup, null);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                // The device ID is appended as the value of the devid query parameter of the start
                // page.
                webView.loadUrl("https://www.markethub.example/?" + DEVICE_ID_PARAMETER + "=" + Utilities.getUniqueDeviceID(this));
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // Loading each navigated URL in the same WebView and returning true keeps
                        // links inside the app instead of passing them to another app.
                        view.loadUrl(url);
                        return true;
                    }
                });
                webView.setWebChromeClient(new WebChromeClient()
                {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress)
                    {
                        super.onProgressChanged(view, newProgress);
                        // At 100 the page has finished: the bar hides and the popup's back/forward
                        // items are updated to the new history; below that, e.g. 40, the bar shows
                        // that value.
                        if (newProgress >= 100)
                        {
                            progressBar.setVisibility(View.GONE);
                            enableDisableBackForwardMenus();
                        }
                        else
                        {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(newProgress);
                        }
                    }
                });

                // Both ad paths start only on the screen path, because they need adView and this
                // activity's window.
                loadGoogleBannerAds();
                startInterstitialAdLoadingProcess();

                SharedPreferences pref = getSharedPreferences(PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);
                // Defaults to false, so on a first launch the token request always runs; the flag
                // is not written here.
                boolean isGcmRegIDSentToServer = pref.getBoolean(SN_IS_GCM_REG_ID_SENT_TO_SERVER, false); // getting Boolean
                if (!isGcmRegIDSentToServer)
                {
                    Utilities.getGCMRegistrationToken(this);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onCreate(): " + e.toString());
        }
    }

    private void handleNotificationAction(String notificationURL)
    {
        try
        {
            // The URL opens outside this activity, and finish then closes it; if opening throws,
            // the exception is logged and finish is not reached.
            Utilities.openURLInBrowser(notificationURL, this);
            finish();
        }
        catch (Exception e)
        {
            Log.e(TAG, "handleNotificationAction(): " + e.toString());
        }
    }

    private void loadGoogleBannerAds()
    {
        try
        {
            // A default request with no extra options; the view becomes visible straight after the
            // load call, before any ad has arrived.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            Log.e(TAG, "loadGoogleBannerAds(): " + e.toString());
        }
    }

    private void showInformationPopup()
    {
        Intent infoScreen = new Intent(this, InformationPopup.class);
        startActivity(infoScreen);
    }

    private void share()
    {
        // Shared as plain text with a fixed subject; createChooser shows the app picker under the
        // share_title string.
        String shareBody = " http://www.markethub.example : Essential Advertising Resources For Busy Marketers";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketHub");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getText(R.string.share_title).toString()));
    }

    /**
     * Treats 90 and 270 degree rotations as landscape, and any other rotation, or an error while
     * reading the display, as portrait. Rotation is measured from the device's natural
     * orientation.
     */
    private boolean isLandscapeMode()
    {
        boolean orientationStatus = false;
        try
        {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            int orientation = display.getRotation();

            switch (orientation)
            {
                case Surface.ROTATION_90:
                    orientationStatus = true;
                    break;
                case Surface.ROTATION_270:
                    orientationStatus = true;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "isLandscapeMode(): " + e.toString());
        }
        return orientationStatus;
    }

    private void loadGoogleInterstitialAds()
    {
        try
        {
            // With a unit ID of "0" no InterstitialAd is created and the field keeps its previous
            // value.
            if (!INTERSTITIAL_AD_UNIT_ID.equals("0"))
            {
                // Each cycle builds a new InterstitialAd and replaces the one held in the field.
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        super.onAdLoaded();
                        // The ad is shown as soon as it loads, unless the activity is gone. The next
                        // load is scheduled only after a successful show, so one failed load ends the
                        // repeating cycle.
                        if (interstitial != null && interstitial.isLoaded() && !isDestroyed())
                        {
                            interstitial.show();
                            interstitialHandler.postDelayed(interstitialRunnable, INTERSTITIAL_AD_RELOAD_TIME);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        super.onAdFailedToLoad(errorCode);
                        // Only the error code is logged, at debug level.
                        Log.d(TAG, "errorCode: " + errorCode);
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "loadGoogleInterstitialAds(): " + e.toString());
        }
    }

    /**
     * The background thread's only step is to post loadGoogleInterstitialAds back to the UI
     * thread. The first interstitial load therefore runs there, after onCreate has returned.
     */
    private void startInterstitialAdLoadingProcess()
    {
        try
        {
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    loadGoogleInterstitialAds();
                                }
                                catch (Exception e)
                                {
                                    Log.e(TAG, "startInterstitialAdLoadingProcess() runOnUiThread: " + e.toString());
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "startInterstitialAdLoadingProcess(): " + e.toString());
                    }
                }
            });
            t.start();
        }
        catch (Exception e)
        {
            Log.e(TAG, "startInterstitialAdLoadingProcess(): " + e.toString());
        }
    }

    /**
     * Posted by onAdLoaded after each show and removed in onDestroy; each run starts a fresh load,
     * which shows and reschedules only if it succeeds.
     */
    private Runnable interstitialRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loadGoogleInterstitialAds();
        }
    };

    @Override
    public void onClick(View v)
    {
        try
        {
            // Dispatches by view ID; the back, forward and refresh items live in popupView but use
            // this same listener.
            int viewID = v.getId();
            if (viewID == R.id.shareIcon)
            {
                share();
            }
            else if (viewID == R.id.infoIcon)
            {
                showInformationPopup();
            }
            else if (viewID == R.id.menuIcon)
            {
                boolean showPopup = true;
                // Tapping the menu icon while the popup is showing closes it instead of opening a
                // second one.
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                    showPopup = false;
                }

                if (showPopup)
                {
                    // The items are looked up once and kept in fields, because popupView itself is
                    // reused.
                    if (back == null)
                    {
                        back = popupView.findViewById(R.id.back);
                    }
                    if (forward == null)
                    {
                        forward = popupView.findViewById(R.id.forward);
                    }
                    if (refresh == null)
                    {
                        refresh = popupView.findViewById(R.id.refresh);
                    }

                    back.setOnClickListener(this);
                    forward.setOnClickListener(this);
                    refresh.setOnClickListener(this);
                    // Sets the items from WebView history before showing them, e.g. back is
                    // disabled on the first page loaded.
                    enableDisableBackForwardMenus();

                    int location[] = new int[2];
                    menuIcon.getLocationOnScreen(location);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // topOffset is the screen height not covered by mainView; e.g. a 1920-pixel
                    // screen with an 1850-pixel mainView gives 70.
                    int topOffset = dm.heightPixels - mainView.getMeasuredHeight();

                    // The width is 150 dp converted to pixels; the height wraps the menu content.
                    popupWindow = new PopupWindow(popupView, convertToPx(150), WindowManager.LayoutParams.WRAP_CONTENT);
                    // A non-null background lets setOutsideTouchable close the popup when the user
                    // touches outside it.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setOutsideTouchable(true);
                    // Offsets are measured from the anchor's bottom-left, so the icon's screen
                    // position is shifted up by topOffset plus 10 pixels; e.g. location (980, 90)
                    // with topOffset 70 gives offsets (980, 10).
                    popupWindow.showAsDropDown(menuIcon, location[0], location[1] - (topOffset + 10));

                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            // On every dismissal the icons swap back after one second. The sleep
                            // runs on its own thread so the UI thread keeps running, and the swap
                            // is posted back with runOnUiThread because views may only be changed
                            // there.
                            Thread t = new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        Thread.sleep(1000);
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                try
                                                {
                                                    menuIconClose.setVisibility(View.GONE);
                                                    menuIcon.setVisibility(View.VISIBLE);
                                                }
                                                catch (Exception e)
                                                {
                                                    Log.e(TAG, "onClick(): " + e.toString());
                                                }
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e(TAG, "onClick(): " + e.toString());
                                    }
                                }
                            });
                            t.start();
                        }
                    });
                }

                // This also runs when the tap closed the popup instead of opening it; the dismiss
                // listener then swaps the icons back one second later.
                menuIconClose.setVisibility(View.VISIBLE);
                menuIcon.setVisibility(View.GONE);
            }
            else if (viewID == R.id.menuIconClose)
            {
                // Swaps the icons at once; the dismiss listener sets the same state again one
                // second later.
                dismissPopupWindow();
                menuIconClose.setVisibility(View.GONE);
                menuIcon.setVisibility(View.VISIBLE);
            }
            else if (viewID == R.id.back)
            {
                // After going back, the items are updated here and again when the new page reaches
                // 100 in onProgressChanged.
                webView.goBack();
                dismissPopupWindow();

                enableDisableBackForwardMenus();
            }
            else if (viewID == R.id.forward)
            {
                webView.goForward();
                dismissPopupWindow();
                enableDisableBackForwardMenus();
            }
            else if (viewID == R.id.refresh)
            {
                // A reload leaves history unchanged, so the item states are not updated here.
                webView.reload();
                dismissPopupWindow();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onClick(): " + e.toString());
        }
    }

    private void dismissPopupWindow()
    {
        try
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "dismissPopupWindow(): " + e.toString());
        }
    }

    @Override protected void onDestroy()
    {
        try
        {
            super.onDestroy();
            // deleteFile returns false without throwing when the file does not exist.
            deleteFile(INTERSTIAL_AD_IMAGE);
            dismissPopupWindow();
            // Removing the pending run stops a later interstitial load from starting on a
            // destroyed activity; a load already under way is still checked with isDestroyed in
            // onAdLoaded.
            interstitialHandler.removeCallbacks(interstitialRunnable);
            // Both views are null when the activity was opened from a notification.
            if (adView != null)
            {
                adView.destroy();
            }
            if (webView != null)
            {
                webView.destroy();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onDestroy(): " + e.toString());
        }
    }

    /**
     * Copies WebView history into the popup items. Items not yet looked up, before the first menu
     * open, are skipped, and a null webView on the notification path skips everything.
     */
    private void enableDisableBackForwardMenus()
    {
        try
        {
            if (webView != null)
            {
                if (back != null)
                {
                    if (webView.canGoBack())
                    {
                        back.setEnabled(true);
                    }
                    else
                    {
                        back.setEnabled(false);
                    }
                }
                if (forward != null)
                {
                    if (webView.canGoForward())
                    {
                        forward.setEnabled(true);
                    }
                    else
                    {
                        forward.setEnabled(false);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "enableDisableBackForwardMenus(): " + e.toString());
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; e.g. 150 dp at density 2.75 gives
     * 412.5 + 0.5 = 413.
     */
    public int convertToPx(int dp)
    {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
