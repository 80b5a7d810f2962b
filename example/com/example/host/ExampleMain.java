/*
 * Runs the example on Robolectric: main runs Host through JUnit, prints each failure's stack trace
 * and exits with 0 on success and 1 otherwise. Host.run builds ExampleActivity through its
 * lifecycle, lets the SDK work and closes the rewarded ad. It then drives the account user centre:
 * it opens it, registers an email and binds a third-party login by answering the login screen
 * itself.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenix.sdk.account.AASdk;
import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.activity.UserManagerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the example host: Robolectric stands in for the Android device, and ExampleActivity is
 * the app that loads the SDK. Run it with example/run.
 */
public class ExampleMain {

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            idle();
            waitForServer();
            // Uses the unit id loadAds gave the rewarded video, then idles so main-thread work the
            // close posts runs before the account steps.
            com.applovin.mediation.ads.MaxRewardedAd.getInstance("5555666677778888", activity).close();
            idle();
            // The player opens the user centre and registers an email for the guest.
            AASdk.accountLogin(activity);
            // Robolectric records started activities instead of launching them, so the intent
            // accountLogin started is fetched here and the user centre is built from it.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            UserManagerActivity center = Robolectric.buildActivity(UserManagerActivity.class, intent).setup().get();
            center.findViewById(R.id.aas_tab_regist).performClick();
            ((EditText) center.findViewById(R.id.aas_editor_email)).setText("player" + System.currentTimeMillis() + "@mail.example");
            ((EditText) center.findViewById(R.id.aas_editor_pwd)).setText("secret9");
            center.findViewById(R.id.sub_submit_btn).performClick();
            waitForServer();
            ExampleActivity.print("user center shows account: " + ((TextView) center.findViewById(R.id.aas_tv_user_id)).getText());
            // Then binds Facebook: the Facebook login screen answers for user 1234.
            ShadowActivity shadowCenter = shadowOf(center);
            com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate facebook = com.fenbenix.sdk.account.third.ThirdSdkFactory.newThirdSdkLoginDeleage(3);
            facebook.bind(center, new com.fenbenix.sdk.account.third.ThirdSdkLoginCallback() {
                public void onLoginStart() { }
                public void onLoginSuccess(com.fenbenix.sdk.account.data.user.LoginUser user) { ExampleActivity.print("facebook bound to " + user.ggid); }
                public void onLoginFailed(int reason) { ExampleActivity.print("facebook bind failed: " + reason); }
            });
            // The request code comes from the activity that bind started for result; the faked
            // reply carries RESULT_OK and a user_id made from the current time.
            facebook.onActivityResult(shadowCenter.getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("user_id", String.valueOf(System.currentTimeMillis())));
            waitForServer();
            center.finish();
            Robolectric.buildActivity(UserManagerActivity.class).setup().destroy();
        }

        /** The SDK's network and database threads run on their own; give them a few seconds. */
        private static void waitForServer() {
            // Each of 40 rounds advances the main looper's clock by 100 ms, running posts due by
            // then, and sleeps 100 ms of real time so the SDK's own threads progress, about four
            // seconds in all; an interrupt ends the wait early.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private static void idle() {
            // Runs only main-looper tasks already due, without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println("[example] failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
