/*
 * Installs CrashHandler over a stub default handler, passes it an exception, and checks that the
 * same throwable reaches the stub. It also checks that a crash log holding the device info entries
 * and the exception text was written to the given folder. The log is found, read and removed with
 * the same FileUtils calls and filter the crash report uses. The earlier default handler is
 * restored in finally, so later tests keep it.
 */
package com.youku.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashHandlerTest {

    @Test
    public void crashLogIsWrittenWhereTheCrashReportLooksAndThenHandedOn() throws Exception {
        File dir = Files.createTempDirectory("crash").toFile();
        // A one-element array lets the anonymous handler store the throwable for the assertion.
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The stub is installed before init, so it is the default handler CrashHandler finds and
        // passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            // After init the default handler is CrashHandler, which the direct call below reaches.
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), dir.getPath());
            // The map is changed after init, and its entries appear in the log as key=value text.
            CrashHandler.getInstance().getDeviceCrashInfo().put("memSize", "512MB");
            RuntimeException crash = new RuntimeException("boom");
            // Called directly on the test thread, so nothing dies and the log is already written
            // when the call returns.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        // the same filter and calls as CloudDataApi.checkCrashLog
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.getName().startsWith("crash_") && f.getName().endsWith(".log");
            }
        };
        // getLatestFile returns the newest matching file, or null when no file in the folder
        // matches.
        File log = FileUtils.getLatestFile(dir.getPath(), filter);
        String text = FileUtils.readFile(log.getAbsolutePath(), "UTF-8").toString();
        assertTrue(text.contains("memSize=512MB"));
        assertTrue(text.contains("java.lang.RuntimeException: boom"));
        FileUtils.removeFiles(dir.getPath(), filter);
        assertNull(FileUtils.getLatestFile(dir.getPath(), filter));
        // The folder is empty after removal, so the crash log was the only file written.
        assertEquals(0, dir.list().length);
    }
}
