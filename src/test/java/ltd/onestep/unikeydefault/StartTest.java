package ltd.onestep.unikeydefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsHome() {
        Ui ui = Ui.start();
        System.out.println(ui.screen());
        assertTrue(ui.activity.getDatabasePath("password.db").exists());
    }
}
