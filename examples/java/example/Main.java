package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example host: Android runs under Robolectric, which runs code through a JUnit runner,
 * so the arguments go to Host through a System property (statics are not shared with the sandbox).
 * Arguments: [--config FILE] [COMMAND_FILE]; without a command file, commands come from stdin.
 */
public class Main {
    public static void main(String[] args) {
        System.setProperty("example.args", String.join("\u0000", args));
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
