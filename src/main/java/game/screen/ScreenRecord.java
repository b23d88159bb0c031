/*
 * Does two separate jobs. create maps a screen id to a new Screen, and an instance holds a
 * name/value string pair that is stored using PaymentItem encoding. Ids with no case fall back to
 * the shared GameState.gameScreen instead of a new object. A serialised record is two UTF strings,
 * name then value, and the stream constructor reads them in the same order that writeTo writes
 * them.
 */
package game.screen;

import game.GameState;
import app.payment.core.PaymentItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScreenRecord {
    private String name;
    private String value;

    /**
     * Leaves name and value null.
     */
    public ScreenRecord() {}

    /**
     * Every matched id builds a fresh screen, so its instance fields start at their defaults; for
     * example, create((byte) 31) returns a new LevelSelectScreen.
     */
    public static Screen create(byte type) {
        switch (type) {
            case (byte) 2: return new MainMenuScreen();
            case (byte) 3: return new LoadingScreen();
            case (byte) 31: return new LevelSelectScreen();
            case (byte) 25: return new RankingScreen();
            case (byte) 24: return new GameOverScreen();
            case (byte) 9: return new HelpScreen();
            case (byte) 10: return new AboutScreen();
            case (byte) 21: return new SettingsScreen();
            case (byte) 8: return new ExitConfirmScreen();
            case (byte) 6: return new CongratsScreen();
            case (byte) 0: return new LogoScreen();
            case (byte) 22: return new MusicConfirmScreen();
            case 27: return new StoryScreen();
            default: return GameState.gameScreen;
        }
    }

    public ScreenRecord(DataInputStream reader) throws IOException {
        this.name = PaymentItem.decode(reader.readUTF());
        this.value = PaymentItem.decode(reader.readUTF());
    }

    public void writeTo(DataOutputStream writer) throws IOException {
        writer.writeUTF(PaymentItem.encode(this.name));
        writer.writeUTF(PaymentItem.encode(this.value));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
