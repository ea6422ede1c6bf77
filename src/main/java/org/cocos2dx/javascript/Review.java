/*
 * Asks Google Play for an in-app review and, when that request fails, opens the app's Play Store
 * page instead. init stores the activity context, creates the ReviewManager and requests a
 * ReviewInfo ahead of time; show launches the cached one or requests a new one first. Each launch
 * clears the cache, so every show after the first needs a new request. All launch work runs on the
 * activity's UI thread, and the stored context must be an AppActivity.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Review {
    public static ReviewManager manager;
    public static ReviewInfo reviewInfo;
    /**
     * Created lazily by getInstance; init must be called on it before show, since manager and
     * mContext are set only there.
     */
    public static Review _instance = null;
    private Context mContext = null;

    private static void _launchReviewFlow(ReviewInfo reviewInfo) {
        AppActivity activity = (AppActivity) Review.getInstance().mContext;
        // A ReviewInfo serves one launch, so the next show requests a fresh one.
        Review.reviewInfo = null;
        activity.runOnUiThread(() -> {
            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task -> {
                Log.d("REVIEW", task.isSuccessful() ? "Launch Success" : "Launch Error " + task.getException().getMessage());
            });
        });
    }

    private static void _launchPlaystoreDetail() {
        AppActivity activity = (AppActivity) Review.getInstance().mContext;
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The listing URL is built from the running package name; setPackage limits the intent
            // to the Play Store app.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + Cocos2dxActivity.getContext().getPackageName()));
            intent.setPackage("com.android.vending");

            // The store opens as its own task and is not kept in history once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
        });
    }

    public static Review getInstance(){
        if (_instance == null){
            _instance = new Review();
        }
        return _instance;
    }

    /**
     * Unlike init, a failed request here falls back to the store page.
     */
    public static void show() {
        if (reviewInfo == null) {
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    // A successful task with no result ends quietly, with no launch and no
                    // fallback.
                    if (reviewInfo == null) {
                        return;
                    }
                    _launchReviewFlow(reviewInfo);
                } else {
                    Log.d("REVIEW", "Request Error " + task.getException().getMessage());
                    _launchPlaystoreDetail();
                }
            });
        } else {
            _launchReviewFlow(reviewInfo);
        }
    }

    void init(Context context) {
        mContext = context;

        manager = ReviewManagerFactory.create(context);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                Log.d("REVIEW", "Request Error " + task.getException().getMessage());
            }
        });
    }
}
