/*
 * Round-trip tests for the two small XML files the e-mail feature keeps on the device, written and
 * read through DeviceTimestampXmlUtil and DeviceSettingsXmlUtil. Both tests use the application
 * context from TestData, so the files land in its storage. The settings test then loads the
 * bundled data and builds the topic e-mail HTML to show that the saved sender details reach the
 * report.
 */
package app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.TestData;
import app.config.AppConstants;
import app.guidance.SearchCriteria;
import app.model.DeviceSetting;
import app.model.DeviceTimestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * devicetimestamp.xml and devicesettings.xml written and read back; the second save of each goes
 * through the rewrite of the existing file.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceXmlFilesTest {
    /**
     * Shared application context for both util classes and for building the report.
     */
    private final Context context = TestData.context();

    @Test
    public void timestampIsWrittenAndReadBack() throws Exception {
        DeviceTimestamp first = new DeviceTimestamp();
        first.setLastUpdateStamp(AppConstants.lastUpdateStamp);
        first.setDataVersion(AppConstants.dataVersion);
        // The first save uses the app's own timestamp constants, and reading the data version back
        // proves the file was created.
        DeviceTimestampXmlUtil.saveTimestamp(context, first);
        assertEquals(AppConstants.dataVersion, DeviceTimestampXmlUtil.getDeviceTimestamp(context).getDataVersion());

        DeviceTimestamp next = new DeviceTimestamp();
        next.setLastUpdateStamp("11/20/2025 08:00:00 EST");
        next.setDataVersion("json-1|||||||1763643600");
        // A second save with other values; reading both fields back shows that the rewrite
        // replaced the first values.
        DeviceTimestampXmlUtil.saveTimestamp(context, next);
        DeviceTimestamp read = DeviceTimestampXmlUtil.getDeviceTimestamp(context);
        assertEquals("11/20/2025 08:00:00 EST", read.getLastUpdateStamp());
        assertEquals("json-1|||||||1763643600", read.getDataVersion());
    }

    @Test
    public void senderDetailsAreWrittenReadBackAndPrinted() throws Exception {
        DeviceSetting setting = new DeviceSetting();
        setting.setTitle("Dr.");
        setting.setName("Smith");
        setting.setInstitute("Lake Clinic");
        setting.setAddress("1 Main St");
        setting.setFlagEP("YES");
        // The first save creates the file, so the second save below takes the rewrite path.
        DeviceSettingsXmlUtil.saveSettings(context, setting);
        // an ampersand and a non-ASCII letter survive the rewrite of the existing file
        setting.setName("Nuñez");
        setting.setInstitute("Smith & Lake Clinic");
        DeviceSettingsXmlUtil.saveSettings(context, setting);

        DeviceSetting read = DeviceSettingsXmlUtil.getDeviceSetting(context);
        assertEquals("Nuñez", read.getName());
        assertEquals("Smith & Lake Clinic", read.getInstitute());
        // Address and flag were set only before the first save and must still be read back after
        // the rewrite.
        assertEquals("1 Main St", read.getAddress());
        assertEquals("YES", read.getFlagEP());

        // getEntryDetail reads the loaded data, so it must be loaded before the report for
        // recommendation 104 is built.
        TestData.load();
        String html = RecommendationEmail.buildTopicHtml(context, new SearchCriteria(), SearchUtil.getEntryDetail(104));
        // The sender line is title, name, comma, institute, and the check expects the ampersand as
        // a raw character in the HTML.
        assertTrue(html.contains("Dr. Nuñez, Smith & Lake Clinic"));
    }
}
