/*
 * Drives ScanResultActivity under Robolectric with a '#'-separated scan string in the
 * "return_value" extra, then checks what it shows, asks for and starts. Each test launches through
 * open or openWithStorage, which differ only in whether both storage permissions are granted
 * first; the three permission tests launch without the grant and find the storage question already
 * showing. Tests that press next reach the registration web service through TestSupport. They poll
 * with TestSupport.waitUntil for the dialog or started activity that follows, while the
 * permission, network and empty-VIN cases are checked straight after the call.
 */
package com.fennonex.mytruckregister.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.util.List;

/** Storage permission, showing scanned data, verifying the device, reporting wrong data, sharing a photo. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    /**
     * Two entries, so each grant-results array passed to onRequestPermissionsResult below also has
     * two, one per permission in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the gallery test's
     * photo file does not outlive that test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitStandIn();
    }

    @After
    public void restoreRoute() {
        TestSupport.restoreRoute();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so a
     * dialog shown at launch already exists when this returns. showsScannedFields shows that parts
     * one to four of the scan string land in the VIN, model, device ID and CCID fields.
     */
    private static ScanResultActivity open(String fields) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class).putExtra("return_value", fields);
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    /**
     * Granting on the application before launch means the activity starts with both storage
     * permissions already held.
     */
    private static ScanResultActivity openWithStorage(String fields) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return open(fields);
    }

    /**
     * The reply to next comes asynchronously, so the expected dialog text is polled for rather
     * than read right after the click.
     */
    private static void clickNextAndWaitFor(ScanResultActivity result, String text) throws InterruptedException {
        result.findViewById(R.id.next_btn).performClick();
        TestSupport.waitUntil(() -> TestSupport.dialogText().contains(text));
    }

    @Test
    public void showsScannedFields() {
        ScanResultActivity result = openWithStorage("VIN100#FM-460#DEV100#CCID100#" + TestSupport.SERVER_IP + "#8080#link#ext");
        assertEquals("VIN100", ((EditText) result.findViewById(R.id.vin__edit_txt)).getText().toString());
        assertEquals("DEV100", ((EditText) result.findViewById(R.id.deviceid_edit_txt)).getText().toString());
        assertEquals("FM-460", ((EditText) result.findViewById(R.id.model_edit_txt)).getText().toString());
        assertEquals("CCID100", ((EditText) result.findViewById(R.id.ccid_no_edit_txt)).getText().toString());
    }

    @Test
    public void storageDialogYesThenGrantedShowsSuccess() {
        // Launched without the grant, the activity asks about storage at once, before any click.
        ScanResultActivity result = open(TestSupport.fields("VIN101", "DEV101", TestSupport.SERVER_IP));
        assertTrue(TestSupport.dialogText().contains(result.getString(R.string.ocrtool_need_store_txt)));
        // The positive button requests the permissions with request code 2; Robolectric only
        // records the request, so the test delivers the answer itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
        assertEquals(2, shadowOf(result).getLastRequestedPermission().requestCode);

        // Granting on the shadow first keeps the system's permission state in line with the
        // granted results passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        result.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(result.getString(R.string.permission_success), ShadowToast.getTextOfLatestToast());
        assertTrue(!result.isFinishing());
    }

    @Test
    public void storageRefusedClosesScreen() {
        ScanResultActivity result = open(TestSupport.fields("VIN102", "DEV102", TestSupport.SERVER_IP));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_btn).performClick();
        // Denied results give the failure toast and finish the activity, the same end as answering
        // no in the dialog.
        result.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(result.getString(R.string.permission_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
    }

    @Test
    public void storageDialogNoClosesScreen() {
        ScanResultActivity result = open(TestSupport.fields("VIN103", "DEV103", TestSupport.SERVER_IP));
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.alert_negative_btn).performClick();
        assertTrue(!question.isShowing() && result.isFinishing());
    }

    @Test
    public void newDeviceOpensRegistrationWithItsData() throws Exception {
        // A unique VIN stops registrations left on the server by earlier runs from turning this
        // into the duplicate case.
        String vin = TestSupport.unique("VIN");
        ScanResultActivity result = openWithStorage(TestSupport.fields(vin, "DEV104", TestSupport.SERVER_IP));
        // The list is taken before the click and checked only after it, so it must hold the
        // requests the click made.
        List<URI> asked = TestSupport.route(0);
        result.findViewById(R.id.next_btn).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestSupport.waitUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        assertTrue(String.valueOf(asked), asked.contains(URI.create("https://www.fleetregister.example/FleetAppWebService/Service1.asmx")));
        // A new device goes on to RegisterCompanyInformationActvity with every scanned part; model
        // FM-460, CCID 8960012345678901234 and port 8080 come from the string TestSupport.fields
        // builds.
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(RegisterCompanyInformationActvity.class.getName(), next.getComponent().getClassName());
        assertEquals(vin, next.getStringExtra("vin_str"));
        assertEquals("DEV104", next.getStringExtra("deviceid_str"));
        assertEquals("FM-460", next.getStringExtra("model_str"));
        assertEquals("8960012345678901234", next.getStringExtra("ccid_no_str"));
        assertEquals("8080", next.getStringExtra("port_str"));
        assertEquals(TestSupport.SERVER_IP, next.getStringExtra("serverip_str"));
    }

    @Test
    public void registeredVinShowsDuplicationAndHereDialsSupport() throws Exception {
        String vin = TestSupport.unique("VIN");
        // The VIN is registered first, then scanned with a fresh device ID, so only the VIN
        // clashes.
        assertEquals("0", TestSupport.registerTruck(TestSupport.unique("WXA"), vin, TestSupport.unique("DEV"), "0123000111"));
        ScanResultActivity result = openWithStorage(TestSupport.fields(vin, TestSupport.unique("DEV"), TestSupport.SERVER_IP));
        clickNextAndWaitFor(result, "VIN number duplication.");
        // The right-hand message dials support with ACTION_DIAL, which only fills in the number
        // and places no call.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textView_three_right_message).performClick();
        Intent dial = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60100000000", dial.getDataString());
    }

    @Test
    public void registeredDeviceShowsDuplication() throws Exception {
        String device = TestSupport.unique("DEV");
        // Here the device ID is the registered part and the VIN is fresh; the dialog words this
        // clash as a registration number duplication.
        TestSupport.registerTruck(TestSupport.unique("WXB"), TestSupport.unique("VIN"), device, "0123000222");
        ScanResultActivity result = openWithStorage(TestSupport.fields(TestSupport.unique("VIN"), device, TestSupport.SERVER_IP));
        clickNextAndWaitFor(result, "Registration number duplication.");
    }

    @Test
    public void unknownServerIpShowsWrongIp() throws Exception {
        // The rest of the scan is valid and the VIN unique, so an IP other than
        // TestSupport.SERVER_IP is the only reason left for the dialog.
        ScanResultActivity result = openWithStorage(TestSupport.fields(TestSupport.unique("VIN"), "DEV105", "198.51.100.7"));
        clickNextAndWaitFor(result, "Server IP address is wrong.");
    }

    @Test
    public void networkDownShowsNetworkDialog() {
        ScanResultActivity result = openWithStorage(TestSupport.fields("VIN106", "DEV106", TestSupport.SERVER_IP));
        // With no active network the dialog is already there straight after the click, with no
        // wait, unlike the server replies.
        shadowOf((ConnectivityManager) result.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        result.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.dialogText().contains(result.getString(R.string.check_the_network_txt)));
    }

    @Test
    public void emptiedVinIsInvalid() {
        ScanResultActivity result = openWithStorage(TestSupport.fields("VIN107", "DEV107", TestSupport.SERVER_IP));
        ((EditText) result.findViewById(R.id.vin__edit_txt)).setText("");
        result.findViewById(R.id.next_btn).performClick();
        assertTrue(TestSupport.dialogText().contains(result.getString(R.string.check_qr_code_invalid_txt)));
        assertTrue(shadowOf(result).peekNextStartedActivity() == null);
    }

    @Test
    public void editHereOpensSupportChatWithVinAndModel() {
        ScanResultActivity result = openWithStorage(TestSupport.fields("VIN108", "DEV108", TestSupport.SERVER_IP));
        result.findViewById(R.id.edit_btn).performClick();
        assertTrue(TestSupport.dialogText().contains("Incorrect information ?"));
        // The chat link carries the VIN and model as shown, after a fixed support number path.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textView_three_right_message).performClick();
        String link = shadowOf(result).getNextStartedActivity().getDataString();
        assertTrue(link, link.startsWith("https://wapp.my/60100000000/") && link.contains("VIN:VIN108") && link.contains("Model:FM-460"));
    }

    @Test
    public void galleryPickIsSharedThroughChooser() throws Exception {
        ScanResultActivity result = openWithStorage(TestSupport.fields("VIN109", "DEV109", TestSupport.SERVER_IP));
        // openGallery is called directly and starts a pick for a result; receiveResult then plays
        // the picked data back into the activity.
        result.openGallery();
        ShadowActivity.IntentForResult pick = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = folder.newFile("truck.jpg");
        shadowOf(result).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.galleryUri(photo)));
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Only the path ending is checked, so the shared URI may differ from the picked one as
        // long as it names truck.jpg.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(stream), stream.getPath().endsWith("truck.jpg"));
    }
}
