/*
 * Exercises the company-registration form opened from a scan result. It covers the state list
 * fetched from the service, lookup by company registration number, full submission with duplicate
 * detection, local field rules, the terms page and checkbox, the length warning, and state kept
 * across recreation. A lookup switches the form between an editable layout and a read-only layout
 * with masked values. open builds the activity with the extras ScanResultActivity sends and waits
 * until the spinner selects index 0, the sign the state list has arrived. Helpers reach the
 * EditText inside each RequiredRelativeLayout, and lookUp waits until exactly one of enable_layout
 * and disable_layout is visible. restoreRoute undoes any TestSupport.route call after each test.
 */
package com.fennonex.mytruckregister.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.TestSupport;
import com.fennonex.mytruckregister.view.RequiredRelativeLayout;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** State list, company lookup, registering, terms page, terms checkbox, length warning, keeping the form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCompanyInformationActvityTest {

    /**
     * Both fields are replaced on every open and after recreate, so helpers always read the
     * current activity through form.
     */
    private ActivityController<RegisterCompanyInformationActvity> controller;
    private RegisterCompanyInformationActvity form;

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitStandIn();
        // A unique VIN and device id keep each test's registrations separate from those of earlier
        // tests and runs.
        open(TestSupport.unique("VIN"), TestSupport.unique("DEV"));
    }

    /** Opens the form with the extras ScanResultActivity sends, once the state list is in. */
    private void open(String vin, String deviceId) throws Exception {
        // These are the extras ScanResultActivity passes on: VIN, device id, model, CCID, port and
        // server IP.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterCompanyInformationActvity.class)
                .putExtra("vin_str", vin).putExtra("deviceid_str", deviceId).putExtra("model_str", "FM-460")
                .putExtra("ccid_no_str", "8960012345678901234").putExtra("port_str", "8080")
                .putExtra("serverip_str", TestSupport.SERVER_IP);
        controller = Robolectric.buildActivity(RegisterCompanyInformationActvity.class, intent).setup();
        form = controller.get();
        // Index 0 is the blank first entry of the fetched state list. Waiting for it keeps tests
        // from racing the asynchronous state request.
        TestSupport.waitUntil(() -> spinner().getSelectedIndex() == 0);
    }

    @After
    public void restoreRoute() {
        TestSupport.restoreRoute();
    }

    private NiceSpinner spinner() {
        return form.findViewById(R.id.state_spinner);
    }

    /**
     * Plain fields and the read-only disable_ fields are both RequiredRelativeLayout wrappers, so
     * text is read from the inner EditText.
     */
    private String field(int id) {
        return ((RequiredRelativeLayout) form.findViewById(id)).getRequired_edittext().getText().toString();
    }

    private void type(int id, String text) {
        ((RequiredRelativeLayout) form.findViewById(id)).getRequired_edittext().setText(text);
    }

    private boolean shown(int id) {
        return form.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Fills every field the submit rules check with valid values, picks index 1 (Johor, the first
     * real state) and ticks terms so submit is enabled.
     */
    private void fillNewCompany(String vehicleNo) {
        type(R.id.vehicle_no_edittxt, vehicleNo);
        type(R.id.driver_name_information_edittxt, "Ahmad");
        type(R.id.driver_contact_no_information_edittxt, "012-3456789");
        type(R.id.driver_email_information_edittxt, "ahmad@fleet.example");
        // Unique registration number and company name keep this company distinct from the known
        // RC-1001 and from earlier registrations.
        type(R.id.company_reg_no_information_edittxt, TestSupport.unique("RC-"));
        type(R.id.company_name_information_edittxt, TestSupport.unique("Haulage "));
        type(R.id.company_telephone_information_edittxt, "0355551234");
        type(R.id.company_email_information_edittxt, "office@haulage.example");
        type(R.id.company_address_street_information_edittxt, "1 Jalan Kargo");
        type(R.id.contact_person_one_information_edittxt, "Mei Ling");
        type(R.id.mobile_phone_one_information_edittxt, "0167778888");
        spinner().setSelectedIndex(1);
        ((CheckBox) form.findViewById(R.id.agree_terms_of_service_checkbox)).setChecked(true);
    }

    /**
     * Typing the number starts the lookup. The wait passes only when the expected layout is
     * visible and the other one is not.
     */
    private void lookUp(String companyRegNo, int layoutShown) throws InterruptedException {
        type(R.id.company_reg_no_information_edittxt, companyRegNo);
        TestSupport.waitUntil(() -> shown(layoutShown) && !shown(layoutShown == R.id.enable_layout ? R.id.disable_layout : R.id.enable_layout));
    }

    @Test
    public void stateListComesFromService() {
        spinner().performClick();
        // NiceSpinner lists its choices in an AlertDialog, so reading that dialog's adapter gives
        // every entry in order.
        ListAdapter states = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < states.getCount(); i++) {
            shown.add(states.getItem(i));
        }
        // Entry 0 is blank and is also the initial selection, as the empty spinner text on the
        // next line confirms.
        assertEquals(Arrays.asList("", "Johor", "Kedah", "Penang", "Perak", "Selangor", "Wilayah Persekutuan Kuala Lumpur"), shown);
        assertEquals("", spinner().getNiceSpinnerText());
    }

    @Test
    public void knownCompanyShowsReadOnlyMaskedThenUnknownEditable() throws Exception {
        // RC-1001 is a company the service knows. Its details come back masked with asterisks and
        // shown in disable_ fields that cannot be edited.
        lookUp("RC-1001", R.id.disable_layout);
        assertEquals("Acme Haulage", field(R.id.disable_company_name_information_edittxt));
        assertEquals("*lic*", field(R.id.disable_contact_person_one_information_edittxt));
        assertEquals("0123456***", field(R.id.disable_mobile_phone_one_information_edittxt));
        assertEquals("****@x.com", field(R.id.disable_company_email_information_edittxt));
        assertEquals("Selangor", field(R.id.disable_state_edittxt));
        assertFalse(((RequiredRelativeLayout) form.findViewById(R.id.disable_company_name_information_edittxt)).getRequired_edittext().isEnabled());

        // An unknown number switches back to the editable layout and clears the read-only fields.
        lookUp("RC-0000", R.id.enable_layout);
        assertEquals("", field(R.id.disable_company_name_information_edittxt));
    }

    @Test
    public void failedLookupAfterFoundCompanyReturnsToEditable() throws Exception {
        lookUp("RC-1001", R.id.disable_layout);
        // Makes the next lookup fail at the connection.
        TestSupport.route(TestSupport.closedPort());
        // The trailing space makes this entry differ from the one just found. With the connection
        // failing, the form must leave the read-only layout.
        lookUp("RC-1001 ", R.id.enable_layout);
    }

    @Test
    public void completeFormIsRegisteredAndTheSameTruckAgainIsDuplicate() throws Exception {
        String vin = TestSupport.unique("VIN");
        // Reopened with a VIN kept in a variable, so the second registration below can reuse it.
        open(vin, TestSupport.unique("DEV"));
        String vehicleNo = TestSupport.unique("wxy ");
        fillNewCompany(vehicleNo);
        form.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitUntil(() -> TestSupport.dialogText().contains(form.getString(R.string.add_success_txt)));
        // Closing the success dialog finishes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        assertTrue(form.isFinishing());

        // Same VIN and vehicle number with a new device id must be rejected as a vehicle
        // duplicate.
        open(vin, TestSupport.unique("DEV"));
        fillNewCompany(vehicleNo);
        form.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitUntil(() -> TestSupport.dialogText().contains("Vehicle Information duplication."));
    }

    @Test
    public void failedSubmitConnectionIsReportedNotSuccess() throws Exception {
        fillNewCompany(TestSupport.unique("wxf "));
        // Only the submit's connection is tested here; the form must report the network failure
        // and stay open.
        TestSupport.route(TestSupport.closedPort());
        form.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitUntil(() -> TestSupport.dialogText().contains(form.getString(R.string.operation_failed_please_check_the_network_txt)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void fieldRulesStopTheSubmission() {
        fillNewCompany("WXY 1");
        type(R.id.vehicle_no_edittxt, "");
        form.findViewById(R.id.submit_btn).performClick();
        assertTrue(TestSupport.dialogText().contains(form.getString(R.string.text_vehicle_no_empty)));

        type(R.id.vehicle_no_edittxt, "WXY 1");
        // Two hyphens fail the driver phone format, while 012-3456789 with a single hyphen passes.
        type(R.id.driver_contact_no_information_edittxt, "012-345-6789");
        form.findViewById(R.id.submit_btn).performClick();
        assertTrue(TestSupport.dialogText().contains(form.getString(R.string.text_drviver_phone_format_error)));

        type(R.id.driver_contact_no_information_edittxt, "012-3456789");
        // Without an @ sign the driver email fails its format check.
        type(R.id.driver_email_information_edittxt, "ahmad.fleet");
        form.findViewById(R.id.submit_btn).performClick();
        assertTrue(TestSupport.dialogText().contains(form.getString(R.string.text_drviver_email_format_incorrect_txt)));
        assertFalse(TestSupport.dialogText().contains(form.getString(R.string.submitting_data_please_wait_txt)));
    }

    @Test
    public void termsLinkShowsTermsPageAndBackCloses() {
        form.findViewById(R.id.terms_of_service_text).performClick();
        Intent terms = shadowOf(form).getNextStartedActivity();
        assertEquals(LookWorldDocActiviy.class.getName(), terms.getComponent().getClassName());

        LookWorldDocActiviy page = Robolectric.buildActivity(LookWorldDocActiviy.class, terms).setup().get();
        // The terms page loads a bundled HTML asset into its WebView.
        assertEquals("file:///android_asset/result.htm", shadowOf((WebView) page.findViewById(R.id.office)).getLastLoadedUrl());
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void termsCheckboxEnablesSubmit() {
        Button submit = form.findViewById(R.id.submit_btn);
        CheckBox terms = form.findViewById(R.id.agree_terms_of_service_checkbox);
        // Submit stays disabled until terms are ticked. Each toggle also swaps the button
        // background between the two selector drawables.
        assertFalse(submit.isEnabled());
        terms.setChecked(true);
        assertTrue(submit.isEnabled());
        assertEquals(R.drawable.submit_single_selector, shadowOf(submit.getBackground()).getCreatedFromResId());
        terms.setChecked(false);
        assertFalse(submit.isEnabled());
        assertEquals(R.drawable.submit_single_selector_sel, shadowOf(submit.getBackground()).getCreatedFromResId());
    }

    @Test
    public void typingPastMaximumWarns() {
        // Twenty characters show no dialog and twenty-one show the maximum-length warning, so the
        // limit is twenty.
        type(R.id.vehicle_no_edittxt, "ABCDEFGHIJKLMNOPQRST");
        assertEquals("", TestSupport.dialogText());
        type(R.id.vehicle_no_edittxt, "ABCDEFGHIJKLMNOPQRSTU");
        assertTrue(TestSupport.dialogText().contains(form.getString(R.string.text_vehicle_no_max_length_warn_txt)));
    }

    @Test
    public void recreationKeepsTypedFieldsAndReadOnlyLayout() throws Exception {
        type(R.id.vehicle_no_edittxt, "WXY 9");
        type(R.id.driver_name_information_edittxt, "Ahmad");
        // The fields typed before the lookup must survive recreation alongside the company that
        // was found.
        lookUp("RC-1001", R.id.disable_layout);

        // recreate replaces the activity instance, so form has to be fetched again from the
        // controller.
        controller.recreate();
        form = controller.get();
        assertEquals("WXY 9", field(R.id.vehicle_no_edittxt));
        assertEquals("Ahmad", field(R.id.driver_name_information_edittxt));
        assertEquals("RC-1001", field(R.id.company_reg_no_information_edittxt));
        assertTrue(shown(R.id.disable_layout) && !shown(R.id.enable_layout));
        // The masked value is back right after recreation; the test does not wait for a new
        // lookup.
        assertEquals("*lic*", field(R.id.disable_contact_person_one_information_edittxt));
    }

    @Test
    public void recreationKeepsEditableLayout() {
        // Editable-layout text is kept, and the editable layout stays the one shown.
        type(R.id.company_name_information_edittxt, "Haulage Co");
        type(R.id.company_address_street_information_edittxt, "1 Jalan Kargo");

        controller.recreate();
        form = controller.get();
        assertEquals("Haulage Co", field(R.id.company_name_information_edittxt));
        assertEquals("1 Jalan Kargo", field(R.id.company_address_street_information_edittxt));
        assertTrue(shown(R.id.enable_layout) && !shown(R.id.disable_layout));
    }
}
