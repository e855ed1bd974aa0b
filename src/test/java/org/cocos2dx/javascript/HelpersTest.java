/*
 * Checks the MD5 helpers against known digests and their empty-result cases, and that SDKTools and
 * MyLog write to the log only in debug mode.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class HelpersTest extends ScriptCase {

    @Test
    public void testMd5AgainstKnownDigests() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Tools.hexdigest("abc"));
        // Digests of no bytes and of one zero byte; a null string gives null.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Tools.hexdigest(new byte[0]));
        assertEquals("93b885adfe0da089cdf634904fd59f71", MD5Tools.hexdigest(new byte[] {0}));
        assertNull(MD5Tools.hexdigest((String) null));

        File file = new File(activity.getCacheDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes());
        // A file's digest matches that of its content; a missing file gives an empty string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Tools.getFileMD5(file.getPath()));
        assertEquals("", MD5Tools.getFileMD5("/no/such"));

        // Twelve hex characters come back in pairs joined by the separator; six characters or null
        // give an empty string.
        assertEquals("A1:B2:C3:D4:E5:F6", MD5Tools.split("A1B2C3D4E5F6", ":"));
        assertEquals("", MD5Tools.split("A1B2C3", ":"));
        assertEquals("", MD5Tools.split(null, ":"));
        // Lower-case, two digits per byte, so 0x0f keeps its leading zero.
        assertEquals("0fa500", MD5Tools.byte2hex(new byte[] {0x0f, (byte) 0xa5, 0}));
    }

    @Test
    public void testSdkToolsAndLogs() {
        assertTrue(SDKTools.isEmpty(null));
        assertTrue(SDKTools.isEmpty(""));
        assertEquals("", SDKTools.copyFile("", "/tmp/x"));

        SDKTools.sdkLog("hidden");
        MyLog.i("hidden");
        assertTrue(ShadowLog.getLogsForTag("SDKTools").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("taojinLog").isEmpty());
        // Both debug modes are static, so the finally block turns them off again for later tests.
        SDKTools.setDebugMode(true);
        MyLog.setDebugMode(true);
        try {
            SDKTools.sdkLog("shown");
            MyLog.i("shown");
            assertEquals("[SDKTools Android]-shown", ShadowLog.getLogsForTag("SDKTools").get(0).msg);
            assertEquals("shown", ShadowLog.getLogsForTag("taojinLog").get(0).msg);
        } finally {
            SDKTools.setDebugMode(false);
            MyLog.setDebugMode(false);
        }
    }
}
