/*
 * Robolectric test that the start screen, once built and given time to settle, hosts
 * IntroMainFragment in its frame layout and labels its two buttons with the create-account and
 * login strings.
 */
package com.sytalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sytalor.app.activities.StartActivity;
import com.sytalor.app.fragments.IntroMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestBase {

    @Test
    public void startShowsIntroWithCreateAccountAndLogin() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Pending work gets time to run before the fragment manager is queried.
        idleFor(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof IntroMainFragment);
        assertEquals(activity.getString(R.string.create_account), text(activity, R.id.create_account_btn));
        assertEquals(activity.getString(R.string.login), text(activity, R.id.login_btn));
    }
}
