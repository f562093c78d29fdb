/*
 * Checks that XmlUtil.Pase_GetAccountInfo builds an AccountInfo from an XML reply, and that
 * Formatter turns durations and second counts into clock text. parse passes null as the first
 * argument, so the parser runs with no context.
 */
package com.fennonex.mytruckregister.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fennonex.mytruckregister.entity.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/** Parsing account info, formatting times. */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

    private static AccountInfo parse(String xml) throws Exception {
        return XmlUtil.Pase_GetAccountInfo(null, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void accountInfoIsReadFromXml() throws Exception {
        // Spaces around VehicleNo are trimmed, an empty State gives "", an absent City stays null,
        // and a reply without AccountInfo parses to null.
        AccountInfo info = parse("<NewDataSet><AccountInfo><VehicleNo> WXY 1234 </VehicleNo><VIN>VIN9</VIN>"
                + "<DriverPhone>0123456789</DriverPhone><ContactMobile1>0112223333</ContactMobile1>"
                + "<ContactMobileNo2>0114445555</ContactMobileNo2><CompanyEmail>a@b.com</CompanyEmail><State></State>"
                + "</AccountInfo></NewDataSet>");
        assertEquals("WXY 1234", info.getVehicleNo());
        assertEquals("VIN9", info.getVIN());
        assertEquals("0123456789", info.getDriverPhone());
        assertEquals("0112223333", info.getContactMobile1());
        assertEquals("0114445555", info.getContactMobileNo2());
        assertEquals("a@b.com", info.getCompanyEmail());
        assertEquals("", info.getState());
        assertNull(info.getCity());
        assertNull(parse("<NewDataSet/>"));
    }

    @Test
    public void timesAreFormatted() {
        // formatTime takes milliseconds and rounds to the nearest second: 59,400 ms gives 59 s,
        // and 599,600 ms gives 600 s, shown as 10:00 with no hours part.
        assertEquals("01:02:03", Formatter.formatTime(3_723_000));
        assertEquals("00:59", Formatter.formatTime(59_400));
        assertEquals("10:00", Formatter.formatTime(599_600));
        TimeZone zone = TimeZone.getDefault();
        try {
            // formatDate reads seconds as a time of day in the default zone, so UTC is pinned and
            // the finally block puts the old zone back for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("01:02:03", Formatter.formatDate(3723));
            assertEquals("23:59:59", Formatter.formatDate(86_399));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
