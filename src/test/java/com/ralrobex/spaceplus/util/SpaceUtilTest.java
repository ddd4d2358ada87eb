/*
 * Tests three utilities: FileSizeUtils sizing single files and whole directory trees, LanguageInfo
 * mapping language codes to stored codes and display names, and AnalyticsEvents logging under the
 * FAStats tag with once-per-day suppression. Test files live in a TemporaryFolder removed after
 * each test.
 */
package com.ralrobex.spaceplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;
import com.ralrobex.spaceplus.util.language.LanguageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SpaceUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileSizeUtilsSizesFileAndTree() throws Exception {
        File root = tmp.newFolder("root");
        File a = write(new File(root, "a.txt"), 10);
        write(new File(root, "sub/b.bin"), 20);
        write(new File(root, "sub/deeper/c.bin"), 5);
        assertEquals(10, FileSizeUtils.getFileSize(a));
        // The tree total is 10 + 20 + 5 = 35, counting files in nested folders.
        assertEquals(35, FileSizeUtils.getDirectorySize(root));
        // A missing file counts as 0 rather than raising an error.
        assertEquals(0, FileSizeUtils.getFileSize(new File(root, "missing")));
        // a video over 2 GB counts whole, alone and in its folder
        RandomAccessFile video = new RandomAccessFile(new File(root, "sub/v.mp4"), "rw");
        // setLength makes a 3 GiB file without writing data; 3L << 30 = 3,221,225,472 is past the
        // int range, so sizes must stay long.
        video.setLength(3L << 30);
        video.close();
        assertEquals(3L << 30, FileSizeUtils.getFileSize(new File(root, "sub/v.mp4")));
        // The large file adds its full size to the folder total of 35.
        assertEquals(35 + (3L << 30), FileSizeUtils.getDirectorySize(root));
    }

    @Test
    public void languageInfoNamesLanguage() {
        LanguageInfo hebrew = new LanguageInfo("he", null);
        // "he" is reported as the older Java code "iw".
        assertEquals("iw", hebrew.getLanguage());
        assertEquals("Hebrew", hebrew.getDisplayName(app));
        assertEquals("Spanish (Latin America)", new LanguageInfo("es", "mx").getDisplayName(app));
        // zh-HK is not a supported pair, so it falls back to English.
        LanguageInfo unknown = new LanguageInfo("zh", "HK");
        assertEquals("en", unknown.getLanguage());
        assertEquals("English", unknown.getDisplayName(app));
    }

    @Test
    public void analyticsEventsReportThroughStats() {
        // The log is cleared so only this test's entries are counted.
        ShadowLog.clear();
        AnalyticsEvents.reportEvent(AnalyticsEvents.ratePopupPv);
        AnalyticsEvents.reportEventOncePerDay(AnalyticsEvents.upgradePopupPv);
        AnalyticsEvents.reportEventOncePerDay(AnalyticsEvents.upgradePopupPv);
        // Two entries, because the second once-per-day report of the same event is dropped.
        assertEquals(2, ShadowLog.getLogsForTag("FAStats").size());
        // Each message begins with the event's name.
        assertTrue(ShadowLog.getLogsForTag("FAStats").get(0).msg.startsWith("rate_popup_pv"));
        assertTrue(ShadowLog.getLogsForTag("FAStats").get(1).msg.startsWith("upgrade_popup_pv"));
    }

    /**
     * Creates the parent folders, then writes the given number of zero bytes.
     */
    private static File write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }
}
