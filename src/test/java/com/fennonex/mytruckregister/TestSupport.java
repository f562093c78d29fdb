package com.fennonex.mytruckregister;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Shared test helpers: the stand-in service, the main looper and QR payloads. */
public final class TestSupport {

    /** The keys of ScanActivity and SimpleCaptureActivity. */
    public static final String SCAN_KEY = "YOUR_AES_KEY_PLACEHOLDER";
    public static final String CAPTURE_KEY = "AES_KEY_PLACEHOLDER_32_CHARACTER";
    public static final String SERVER_IP = "203.0.113.10";

    private TestSupport() {
    }

    /** Waits until the stand-in service (started by the build) accepts connections. */
    public static void awaitStandIn() throws Exception {
        long end = System.currentTimeMillis() + 90_000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** A QR code's text: the upper-case hex of the AES/ECB encryption of the fields. */
    public static String qrText(String key, String fields) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(fields.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Fields as a device's QR code carries them: VIN#model#device id#CCID#server ip#port#link#ext. */
    public static String fields(String vin, String deviceId, String serverIp) {
        return vin + "#FM-460#" + deviceId + "#8960012345678901234#" + serverIp + "#8080#link#ext";
    }

    /** A value no earlier run has registered with the stand-in. */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
    }

    /** Publishes an app version on the stand-in store page (its data file is read per request). */
    public static void publishVersion(String line) throws Exception {
        File store = new File(System.getProperty("stand-in.data"), "store.properties");
        Files.write(store.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
