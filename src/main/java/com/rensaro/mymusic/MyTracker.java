/*
 * Application subclass that installs multidex before the app's classes are loaded, starts
 * OneSignal notifications on create and fetches ad configuration from a remote endpoint.
 * setStartAdListener stores a listener and starts the fetch at once. FatchStartApps posts the
 * package name, parses the JSON reply into AdDataStart entries appended to the static
 * arrAdDataStart list, and copies the first entry's AdMob ids into AudioEdit_Const. The listener
 * gets onStartAdLoaded after a full parse, and onStartAdError on a non-1 success code, a JSON
 * error, a failed request or any retry.
 */
package com.rensaro.mymusic;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTracker extends Application {
    /**
     * Static and never cleared in this class, so each fetch appends to it; calling
     * setStartAdListener twice adds the same entries again.
     */
    public static ArrayList<AdDataStart> arrAdDataStart = new ArrayList<>();
    AsyncHttpClient client_start = new AsyncHttpClient();
    private StartAdListener startAdListener;
    /**
     * Success code from the last reply; it is set and read only inside the response handler.
     */
    private int success;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from notification setup is swallowed, so app start-up continues without
        // notifications.
        try {
            OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
        } catch (Exception e) {

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, so classes in secondary dex files can be loaded by the time
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returns at once; the result arrives later through the handler's callbacks, which forward it
     * to startAdListener.
     */
    public void FatchStartApps() {
        RequestParams advparams = new RequestParams();
        // The request sends only the app's package name.
        advparams.put("packagename", getApplicationContext().getPackageName());
        client_start.post("https://adservice.example/prank_adservice/getalladsnew.php", advparams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("Response : ", response.toString());
                try {
                    // Parses the reply's text into a fresh JSONObject; if "success" is missing,
                    // getInt throws JSONException and control goes to the catch, which reports an
                    // error.
                    JSONObject jobj = new JSONObject(String.valueOf(response));
                    success = jobj.getInt("success");
                    // When success is not 1, the listener gets onStartAdError.
                    if (success == 1) {
                        // Every listed key must exist in every element; a missing key throws
                        // partway through the loop, so the entries already added stay in the list
                        // and the listener gets an error instead of a load.
                        JSONArray jarr = jobj.getJSONArray("data");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jdata = jarr.getJSONObject(i);
                            String app_name = jdata.getString("app_name");
                            String package_name = jdata.getString("package_name");
                            String app_icon = jdata.getString("app_icon");
                            String privacy_policy = jdata.getString("privacypolicy");
                            String more_app = jdata.getString("moreapps");
                            String admob_inter = jdata.getString("admob_inter");
                            String admob_banner = jdata.getString("admob_banner");
                            String admob_native = jdata.getString("admob_native");
                            String admob_appid = jdata.getString("admob_appid");

                            AdDataStart add = new AdDataStart();
                            add.setApp_name(app_name);
                            add.setPackage_name(package_name);
                            add.setApp_icon(app_icon);
                            add.setPrivacy_policy(privacy_policy);
                            add.setMore_app(more_app);
                            // Only element 0 supplies the AdMob unit and app ids, and
                            // ADMOB_FETCH_IDS is set to true only here, once those ids have been
                            // copied from the reply.
                            if (i == 0) {
                                AudioEdit_Const.ADMOB_INTER_AD = admob_inter;
                                AudioEdit_Const.ADMOB_BANNER_AD = admob_banner;
                                AudioEdit_Const.ADMOB_NATIVE_AD = admob_native;
                                AudioEdit_Const.ADMOB_APP_ID = admob_appid;
                                AudioEdit_Const.ADMOB_FETCH_IDS = true;
                            }
                            arrAdDataStart.add(add);
                        }
                        // The null checks let the fetch finish without a listener; the results are
                        // then only in arrAdDataStart and AudioEdit_Const.
                        if (startAdListener != null) {
                            startAdListener.onStartAdLoaded();
                        }
                    } else if (startAdListener != null) {
                        startAdListener.onStartAdError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (startAdListener != null) {
                        startAdListener.onStartAdError();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("Response : ", res);
                if (startAdListener != null) {
                    startAdListener.onStartAdError();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // Each retry also reports an error, so a listener can get onStartAdError more than
                // once, or before a later success callback for the same request.
                super.onRetry(retryNo);
                if (startAdListener != null) {
                    startAdListener.onStartAdError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (startAdListener != null) {
                    startAdListener.onStartAdError();
                }
            }
        });
    }

    /**
     * Setting the listener is what triggers the fetch, so a listener set here is always in place
     * before any callback for that request can arrive.
     */
    public void setStartAdListener(StartAdListener listener) {
        this.startAdListener = listener;
        FatchStartApps();
    }

    public interface StartAdListener {
        void onStartAdLoaded();

        void onStartAdError();
    }

    /**
     * Holds one ad entry: name, package and icon default to empty strings, while the privacy
     * policy and more-apps fields stay null until set.
     */
    public static class AdDataStart {
        String app_name = "";
        String package_name = "";
        String app_icon = "";
        String privacy_policy;
        String more_app;

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public String getPrivacy_policy() {
            return privacy_policy;
        }

        public void setPrivacy_policy(String privacy_policy) {
            this.privacy_policy = privacy_policy;
        }

        public String getMore_app() {
            return more_app;
        }

        public void setMore_app(String more_app) {
            this.more_app = more_app;
        }
    }
}
