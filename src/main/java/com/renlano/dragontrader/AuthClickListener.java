/*
 * Runs the billing wrapper's auth actions for the home screen's subscriber record when the view is
 * tapped. The call goes to the default AsyncTask executor so the main thread never waits on it,
 * and any exception it throws is caught and ends the job.
 */
package com.renlano.dragontrader;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.BillingHelper;

class AuthClickListener implements View.OnClickListener {
    final HomeScreenActivity activity;

    AuthClickListener(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingHelper.doAuthActions(activity.subscriberDetails);
                } catch (Exception e) {
                }
            }
        });
    }
}
