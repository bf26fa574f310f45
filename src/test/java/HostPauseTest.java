/*
 * Checks that a host taking the display away from the canvas during a song leaves the game on the
 * pause screen, and that handing the same canvas back and pressing select resumes play.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HostPauseTest {
    @Test
    public void hidingTheCanvasInASongShowsThePauseMenu() throws Exception {
        Harness.toMainMenu();
        Harness.startQuickPlay();
        // Kept so the very same canvas object can be made current again once the host form has
        // caused the pause.
        Displayable canvas = (Displayable) Harness.canvas();
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(new Form("host"));
        Harness.waitScreen(82);
        assertEquals(0, Harness.get(Harness.canvas(), "state"));
        assertEquals(true, Harness.get(Harness.canvas(), "idle"));
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(canvas);
        Harness.waitFor("the game again", () -> !(Boolean) Harness.get(Harness.canvas(), "idle"), 5000);
        Harness.key(Harness.SELECT);
        Harness.waitFor("the song again", () -> (Integer) Harness.get(Harness.canvas(), "state") == 6, 10000);
    }
}
