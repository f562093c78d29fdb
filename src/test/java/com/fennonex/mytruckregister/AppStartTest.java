/*
 * Starts the app under Robolectric and checks that the application object registered itself as
 * MyApplication's instance. It then resolves the single launcher activity through the package
 * manager, builds it through setup(), and checks that it is HomeActivity showing Scan QR and Exit.
 * First it waits up to 90 seconds for a local service on port 443 to accept connections.
 */
package com.fennonex.mytruckregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.fennonex.mytruckregister.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Opening the app, and the README's start command: the launcher activity named by the manifest opens in
 * Robolectric after MyApplication, and what the home screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        TestSupport.awaitStandIn();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(MyApplication.getInstance() == application);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        List<ResolveInfo> launchers = application.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is expected; with more, the pick below would be arbitrary.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start and resume, so the view tree exists before its text is
        // read.
        Activity home = Robolectric.buildActivity(launcher, main).setup().get();

        List<String> shown = TestSupport.shownText(home.getWindow().getDecorView());
        System.out.println(launcher.getSimpleName() + " shows: " + shown);
        assertEquals("HomeActivity", launcher.getSimpleName());
        // shownText collects only visible text views, so hidden buttons would fail this check.
        assertTrue(shown.contains("Scan QR") && shown.contains("Exit"));
    }
}
