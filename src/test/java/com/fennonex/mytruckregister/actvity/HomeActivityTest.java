package com.fennonex.mytruckregister.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;


/** Exit, keeping portrait, the update prompt, and Scan QR. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Package id used as the key when publishing store versions. It is also the id in the store
     * page URI asserted below.
     */
    private static final String APP_ID = "com.fennonex.mytruckregister";

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitStandIn();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered here so getDefaultSensor in heldSidewaysLocksPortrait finds an accelerometer
        // to feed events to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void restoreStore() throws Exception {
        TestSupport.publishVersion(APP_ID + "=1.4.5.2");
    }

    private static HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits for the store version check that onCreate started, then runs its onPostExecute. */
    private static void finishUpdateCheck(HomeActivity home) throws Exception {
        // The task that onCreate started is kept in the private Authority_asy field, read here by
        // reflection.
        Field task = HomeActivity.class.getDeclaredField("Authority_asy");
        task.setAccessible(true);
        ((AsyncTask) task.get(home)).get(30, TimeUnit.SECONDS);
        // The condition is already true, so this call is used only for its side effect of letting
        // the main thread run the posted onPostExecute.
        TestSupport.waitUntil(() -> true);
    }

    @Test
    public void scanQrOpensScanner() {
        HomeActivity home = openHome();
        home.findViewById(R.id.scan_qr_btn).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitClosesEveryTrackedScreenAndOpensLogin() {
        HomeActivity home = openHome();
        // A second screen built before exit, so the test proves exit also finishes screens other
        // than Home.
        Activity scanner = Robolectric.buildActivity(ScanActivity.class).setup().get();
        home.findViewById(R.id.exit_btn).performClick();
        assertTrue(home.isFinishing() && scanner.isFinishing());
        Intent login = shadowOf(home).getNextStartedActivity();
        // Login is opened by ACTION_VIEW on a URI rather than by naming an activity class.
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        assertEquals("exampleapp://app-login", login.getDataString());
    }

    @Test
    public void backKeyClosesHomeAndOpensLogin() {
        HomeActivity home = openHome();
        // onKeyDown must return true to consume the back key. It then finishes Home and opens
        // login, the same as the exit button.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(home.isFinishing());
        assertEquals("exampleapp://app-login", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void heldSidewaysLocksPortrait() {
        HomeActivity home = openHome();
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        // upright: angle 0 leaves the orientation alone
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0f, 9.8f, 0f}).build());
        // Idles the main looper so any orientation change posted by the listener is applied before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, home.getRequestedOrientation());
        // gravity along -x: the device is turned by 90 degrees
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{-9.8f, 0f, 0f}).build());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With 9.8 on the x axis the device is sideways. The requested orientation becomes
        // PORTRAIT, so the screen stays upright instead of turning to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
    }

    @Test
    public void screensListenForOrientationOnlyWhileStarted() {
        // Every screen type gets the same return_value extra, so ScanResultActivity has scanned
        // fields to build from. A fresh copy with the class set is made for each type.
        Intent scanned = new Intent().putExtra("return_value", TestSupport.fields("VIN110", "DEV110", TestSupport.SERVER_IP));
        for (Class<? extends Activity> type : Arrays.asList(HomeActivity.class, ScanResultActivity.class, SimpleCaptureActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(scanned).setClass(RuntimeEnvironment.getApplication(), type)).setup();
            ShadowSensorManager sensors = shadowOf((SensorManager) screen.get().getSystemService(Context.SENSOR_SERVICE));
            // The starting count may include listeners registered by other code. The test only
            // checks that stopping removes exactly one and restarting adds it back.
            int started = sensors.getListeners().size();
            screen.pause().stop();
            assertEquals(type.getName(), started - 1, sensors.getListeners().size());
            screen.restart().resume();
            assertEquals(type.getName(), started, sensors.getListeners().size());
        }
    }

    @Test
    public void newerStoreVersionPromptsUpdate() throws Exception {
        TestSupport.publishVersion(APP_ID + "=1.4.5.10");
        HomeActivity home = openHome();
        finishUpdateCheck(home);
        // update_software_dialog is a package-visible field; its dialog member is the Dialog
        // actually shown.
        android.app.Dialog prompt = home.update_software_dialog.dialog;
        assertTrue(prompt.isShowing());

        // OK dismisses the prompt, sets the field to null and opens this app's store page by its
        // package id.
        prompt.findViewById(R.id.ok_btn).performClick();
        assertFalse(prompt.isShowing());
        assertNull(home.update_software_dialog);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.fennonex.mytruckregister", store.getDataString());

        // A second Home instance shows the prompt again. This time cancel dismisses it and also
        // clears the field, with no store assertion.
        HomeActivity second = openHome();
        finishUpdateCheck(second);
        prompt = second.update_software_dialog.dialog;
        prompt.findViewById(R.id.cancel_btn).performClick();
        assertFalse(prompt.isShowing());
        assertNull(second.update_software_dialog);
    }

    @Test
    public void sameStoreVersionShowsNoPrompt() throws Exception {
        HomeActivity home = openHome();
        finishUpdateCheck(home);
        // Equal versions leave update_software true in the fleetmanagamen preferences and create
        // no dialog.
        assertTrue(home.getSharedPreferences("fleetmanagamen", Context.MODE_PRIVATE).getBoolean("update_software", false));
        assertNull(home.update_software_dialog);
    }

    @Test
    public void unreachableStorePageShowsNoPrompt() throws Exception {
        // only another app is on record: this app's page is not found
        TestSupport.publishVersion("com.fennonex.fleetmanagamen=9.9");
        HomeActivity home = openHome();
        finishUpdateCheck(home);
        assertNull(home.update_software_dialog);
        assertFalse(home.isFinishing());
    }
}
