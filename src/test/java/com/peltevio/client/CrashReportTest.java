/*
 * Throws from a new thread so the uncaught-exception path runs. A SecurityManager turns the
 * process exit into a recorded status. The test then checks that status, the toast, and the stack
 * trace the ApiServer received.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** An uncaught error shows the toast and ends as a report on the server. */
public class CrashReportTest extends AppTestBase {

    @Test
    public void uncaughtErrorShowsToastAndPostsTheReport() throws Exception {
        startMainActivity();
        // On a device ACRA ends the process once the report is sent; here the JVM must go on.
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the installed manager changes nothing but
            // exit.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Turns the reporter off before exit is refused, so the SecurityException thrown
                // next does not go out as a second report and break the count of one.
                ACRA.getErrorReporter().setEnabled(false);
                throw new SecurityException("the process would end here");
            }
        });
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("broken on purpose");
            });
            crashing.start();
            crashing.join();
            // -1 means no exit has been attempted yet. Waiting for the exit also waits for the
            // report, since exit comes after sending.
            runUntil(() -> exitStatus[0] != -1);
        } finally {
            // Restored in finally, so later tests run without this manager even if the wait times
            // out.
            System.setSecurityManager(previous);
        }
        assertEquals(10, exitStatus[0]);
        assertEquals("An error occurred. A report is being sent.", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> reports = ApiServer.start().getErrorReports();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).get("STACK_TRACE").contains("IllegalStateException: broken on purpose"));
    }
}
