// Stand-in for the SurveyMonkey SDK (not served here): no survey is ever shown.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.util.Log;

public class SurveyMonkey {
    public void onStart(Activity activity, String appName, int requestCode, String surveyHash) {
        Log.d("SurveyMonkey", "no survey shown for " + appName);
    }
}
