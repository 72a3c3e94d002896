package telmerio.mantarobotcontroller;

import static org.junit.Assert.*;

import org.junit.Test;

public class BotChooserTest extends RobotTestBase {

    @Test
    public void logsInDirectlyAndOpensTheController() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        assertTrue(robot.received.contains("LOGIN:admin:secret:localhost:1"));
        assertTrue(BotSettings.isAdmin);
        waitForFrame("KM000100");
    }
}
