import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CareerTest {
    @Test
    public void careerSongPlayedThrough() throws Exception {
        Harness.toMainMenu(null);
        Harness.key(Harness.SELECT);
        Harness.waitScreen(5);
        Harness.key(Harness.SELECT);
        Harness.waitScreen(26);
        Harness.key(Harness.SELECT);
        Harness.waitScreen(28);
        Harness.key(Harness.SELECT);
        Harness.waitScreen(32);
        System.err.println("LIST:\n" + Harness.texts());
        Harness.key(Harness.SELECT);
        Harness.playSong();
        System.err.println("SCREEN " + Harness.screen() + "\n" + Harness.texts());
        System.err.println("hit " + Harness.get("GameScene", "notesHit") + "/" + Harness.get("GameScene", "noteCount") + " score " + Harness.get("GameScene", "score"));
    }
}
