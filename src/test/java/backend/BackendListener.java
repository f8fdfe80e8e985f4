package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

/**
 * The setting that points the app's backend at this machine for the tests and the start command: surefire starts
 * this listener (pom.xml), which starts the backend replacement (stubs/backend) and routes the JVM's HTTP(S) to it.
 */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        BackendServer.startForThisJvm(new File("stubs/backend/data"), new File("target/backend/backend.p12"));
    }
}
