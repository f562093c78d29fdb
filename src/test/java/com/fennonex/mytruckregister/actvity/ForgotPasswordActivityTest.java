package com.fennonex.mytruckregister.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.TestSupport;
import com.fennonex.mytruckregister.view.RequiredRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J20 forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private ForgotPasswordActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitStandIn();
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    }

    private void submit(String userName, String mobile) {
        ((RequiredRelativeLayout) screen.findViewById(R.id.username__required_edittxt)).getRequired_edittext().setText(userName);
        ((RequiredRelativeLayout) screen.findViewById(R.id.password_mobile_required_edittxt)).getRequired_edittext().setText(mobile);
        screen.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void emptyFieldsEachHaveTheirMessage() {
        submit("", "");
        assertTrue(TestSupport.dialogText().contains("Username or registered mobile number error Please re-enter"));
        submit("", "0123456789");
        assertTrue(TestSupport.dialogText().contains("Sorry, user name cannot be empty"));
        submit("WXY 1", "");
        assertTrue(TestSupport.dialogText().contains("Sorry, registered mobile number cannot be empty"));
    }

    @Test
    public void registeredTruckIsSentAndConfirmingClosesEveryScreen() throws Exception {
        String vehicleNo = TestSupport.unique("WXC");
        assertEquals("0", TestSupport.registerTruck(vehicleNo, TestSupport.unique("VIN"), TestSupport.unique("DEV"), "0198887777"));
        submit(vehicleNo.toLowerCase(), "0198887777");
        assertTrue(TestSupport.dialogText().contains(screen.getString(R.string.submitting_data_please_wait_txt)));
        TestSupport.waitUntil(() -> TestSupport.dialogText().startsWith("Successfully Sent"));
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_right_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPairFailsDelivery() throws Exception {
        submit(TestSupport.unique("WXD"), "0100000000");
        TestSupport.waitUntil(() -> TestSupport.dialogText().startsWith("Delivery Failed"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void exitClosesAndOpensLogin() {
        screen.findViewById(R.id.exit_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("hinoapp://mytruck-login", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
