/*
 * Runs as a JUnit listener that prints thread stacks for a test that runs too long. testStarted
 * schedules a dump five minutes after the test starts and then every five minutes, and
 * testFinished cancels it. Each dump names the test and prints the threads that have any frame
 * outside the JDK, JUnit, Maven and Robolectric, up to 40 frames each, to standard error.
 */
package mirario.diary.journal;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Registered with surefire: a test still running after five minutes has its threads printed, and
 * again every five minutes, so that a run that stops moving shows where it stands.
 */
public class StuckTestDump extends RunListener {

    private static final long PERIOD_MINUTES = 5;

    /**
     * The timer thread is a daemon, so it never keeps the JVM alive after the tests end.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stuck-test-dump");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Holds the running test's scheduled dump. testStarted must run before testFinished, or cancel
     * would hit null.
     */
    private volatile ScheduledFuture<?> pending;

    @Override
    public void testStarted(Description description) {
        pending = timer.scheduleAtFixedRate(() -> dump(description), PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    @Override
    public void testFinished(Description description) {
        // cancel(false) does not interrupt a dump that is already printing. It only stops later
        // runs.
        pending.cancel(false);
    }

    private static void dump(Description description) {
        StringBuilder out = new StringBuilder("Still running: ").append(description.getDisplayName()).append('\n');
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            // Threads made up only of runner and JDK frames are left out. A thread with an empty
            // stack also passes allMatch, so it is left out too.
            if (Arrays.stream(stack).allMatch(StuckTestDump::isRunnerFrame)) {
                continue;
            }
            out.append('"').append(thread.getKey().getName()).append("\" ").append(thread.getKey().getState()).append('\n');
            for (int i = 0; i < Math.min(stack.length, 40); i++) {
                out.append("\tat ").append(stack[i]).append('\n');
            }
        }
        // The report is written in one print, so lines from other output do not split it.
        System.err.print(out);
    }

    private static boolean isRunnerFrame(StackTraceElement frame) {
        String name = frame.getClassName();
        return name.startsWith("java.") || name.startsWith("jdk.") || name.startsWith("sun.")
                || name.startsWith("org.junit.") || name.startsWith("org.apache.maven.") || name.startsWith("org.robolectric.");
    }
}
