/*
 * Drives the forgot-password screen through Robolectric. setUp builds the activity fresh for each
 * test. submit fills the user-name and mobile fields and clicks the button, and each test then
 * reads the latest dialog text or the activity's finishing state. Network cases use TestSupport to
 * register a truck or to redirect requests. restoreRoute runs after every test, so a redirect made
 * with TestSupport.route never reaches the next test. Replies come back asynchronously, so those
 * tests poll with TestSupport.waitUntil instead of asserting right after the click.
 */
package com.fennonex.mytruckregister.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.TestSupport;
import com.fennonex.mytruckregister.view.RequiredRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

/** Forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Kept alongside screen so leavingWhileSubmitPendsStopsItsTimeout can drive the activity to
     * destroy while a request is still pending.
     */
    private ActivityController<ForgotPasswordActivity> controller;
    private ForgotPasswordActivity screen;

    @Before
    public void setUp() throws Exception {
        // Called before the activity is built, so whatever TestSupport prepares is in place when
        // onCreate runs.
        TestSupport.awaitStandIn();
        controller = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void restoreRoute() {
        // Undoes any TestSupport.route call a test made, so a closed or silent port does not carry
        // over to later tests.
        TestSupport.restoreRoute();
    }

    /**
     * Collects live threads whose names start with "Timer-", the default name java.util.Timer
     * gives its thread. Comparing a set taken before a click with one taken after shows which
     * timers the click started.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /**
     * The ids name RequiredRelativeLayout wrappers, so the text goes into the EditText reached
     * through getRequired_edittext before submit is clicked.
     */
    private void submit(String userName, String mobile) {
        ((RequiredRelativeLayout) screen.findViewById(R.id.username__required_edittxt)).getRequired_edittext().setText(userName);
        ((RequiredRelativeLayout) screen.findViewById(R.id.password_mobile_required_edittxt)).getRequired_edittext().setText(mobile);
        screen.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void emptyFieldsEachHaveTheirMessage() {
        // Both fields empty gives a combined message that differs from either single-field
        // message. All three submits reuse one screen, so each assertion reads the newest dialog.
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
        // A return of "0" from registerTruck is taken as a successful registration. The unique
        // vehicle number keeps repeated runs from colliding.
        assertEquals("0", TestSupport.registerTruck(vehicleNo, TestSupport.unique("VIN"), TestSupport.unique("DEV"), "0198887777"));
        // The lower-cased vehicle number is still expected to match the truck registered in upper
        // case.
        submit(vehicleNo.toLowerCase(), "0198887777");
        // The waiting dialog appears synchronously on the click, before any reply arrives.
        assertTrue(TestSupport.dialogText().contains(screen.getString(R.string.submitting_data_please_wait_txt)));
        TestSupport.waitUntil(() -> TestSupport.dialogText().startsWith("Successfully Sent"));
        // Pressing the success dialog's right button finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_right_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPairFailsDelivery() throws Exception {
        // A vehicle number that was never registered, paired with any mobile, ends in Delivery
        // Failed and the screen stays open.
        submit(TestSupport.unique("WXD"), "0100000000");
        TestSupport.waitUntil(() -> TestSupport.dialogText().startsWith("Delivery Failed"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void failedConnectionIsReported() throws Exception {
        // Sends the request to TestSupport.closedPort(), so the connection fails and the
        // network-failure text must appear.
        TestSupport.route(TestSupport.closedPort());
        submit("WXY 1", "0100000000");
        TestSupport.waitUntil(() -> TestSupport.dialogText().contains(screen.getString(R.string.operation_failed_please_check_the_network_txt)));
    }

    @Test
    public void leavingWhileSubmitPendsStopsItsTimeout() throws Exception {
        // The socket is bound on loopback with a backlog of 1 and accept is never called.
        // Connections complete at the operating-system level but get no reply, so the submit stays
        // pending.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TestSupport.route(silent.getLocalPort());
            Set<Thread> timers = timerThreads();
            submit("WXY 1", "0100000000");
            Set<Thread> started = timerThreads();
            started.removeAll(timers);
            // Exactly one new Timer thread must come from the click: the timeout of the pending
            // request.
            assertEquals(1, started.size());
            // Destroying the activity while the request is pending must cancel that timer, so its
            // thread has to end within the five-second join.
            controller.destroy();
            Thread timer = started.iterator().next();
            timer.join(5000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void exitClosesAndOpensLogin() {
        screen.findViewById(R.id.exit_btn).performClick();
        assertTrue(screen.isFinishing());
        // Login is reached through a deep-link URI in the started intent, not through a component
        // class.
        assertEquals("hinoapp://mytruck-login", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
