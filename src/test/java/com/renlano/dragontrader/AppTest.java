/*
 * Robolectric tests of DragonTraderApp's saving and loading: a failed game load, round trips of
 * the high-score table and player level, migration of score files written in an older class or
 * layout, and recovery from unreadable or unresolvable files. Where a particular on-disk form is
 * needed, the tests write it straight into the app's files directory through the file, write and
 * read helpers instead of the app's own save methods.
 */
package com.renlano.dragontrader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** DragonTraderApp's save files. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private DragonTraderApp app;

    @Before
    public void setUp() {
        app = (DragonTraderApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void aFailedLoadKeepsTheGameInMemory() {
        // With no save file the load fails, and the game in memory stays.
        app.startNewGame(1, 2);
        GameState game = app.getGameState();
        assertFalse(app.hasSavedGame());
        assertFalse(app.loadGameState());
        // The same instance, not a reloaded or rebuilt one.
        assertSame(game, app.getGameState());
    }

    @Test
    public void highScoresAndPlayerLevelSurviveAReload() throws Exception {
        // The first load creates an empty table and a zero-XP level on disk.
        LocalHighScores scores = app.loadHighScores();
        assertEquals(0, scores.getHighScore(4, 5, 0));
        assertTrue(file("highscores.sav").exists());
        scores.setHighScore(5000, 4, 5);
        // Set in ascending order to show that the table keeps its ranks descending: 7000 goes to
        // rank 0 and pushes 5000 to rank 1.
        scores.setHighScore(7000, 4, 5);
        scores.setChallengeHighScore(900, 35);
        assertTrue(app.saveHighScores(scores));
        LocalHighScores reloaded = app.loadHighScores();
        // Loading reads the file anew rather than handing back the saved object.
        assertNotSame(scores, reloaded);
        assertEquals(7000, reloaded.getHighScore(4, 5, 0));
        assertEquals(5000, reloaded.getHighScore(4, 5, 1));
        assertEquals(900, reloaded.getChallengeHighScore(35));

        PlayerLevel level = app.loadPlayerLevel();
        assertEquals(0, level.getXp());
        assertTrue(file("player.sav").exists());
        level.addXp(35500);
        level.getEnabledFeat()[9] = true;
        assertTrue(app.savePlayerLevel(level));
        PlayerLevel again = app.loadPlayerLevel();
        assertEquals(35500, again.getXp());
        assertTrue(again.getEnabledFeat()[9]);
        // The next game starts at that level with its feat: one more day in a 20-day game.
        app.startNewGame(1, 2);
        // With 35500 XP the new game's difficultyLevel is 5.
        assertEquals(5, app.getGameState().difficultyLevel);
        assertEquals(21, app.getGameState().maxDays);

        // An unreadable score file gives null and stays; an unreadable level file starts over.
        byte[] junk = {1, 2, 3, 4};
        Files.write(file("highscores.sav").toPath(), junk);
        Files.write(file("player.sav").toPath(), junk);
        assertNull(app.loadHighScores());
        // The unreadable score file is left byte for byte as it was.
        assertArrayEquals(junk, Files.readAllBytes(file("highscores.sav").toPath()));
        assertEquals(0, app.loadPlayerLevel().getXp());
        // Loaded twice so the fallback holds on a repeated load too.
        assertEquals(0, app.loadPlayerLevel().getXp());
    }

    @Test
    public void oldLayoutScoreFilesAreMigratedWhole() throws Exception {
        // The former class, 4 difficulties by 3 lengths, with ties in every table.
        LocalHighScoresOld old = new LocalHighScoresOld();
        for (int c = 1; c <= 35; c++) old.setChallengeHighScore(100 + c, c);
        for (int d = 1; d <= 4; d++)
            for (int l = 1; l <= 3; l++)
                for (int i = 0; i < 10; i++) old.setHighScore(1000 * d + 100 * l + 10 * (i / 2), d, l);
        write(old);
        LocalHighScores migrated = app.loadHighScores();
        for (int c = 1; c <= 35; c++) assertEquals("challenge " + c, 100 + c, migrated.getChallengeHighScore(c));
        for (int d = 1; d <= 4; d++)
            for (int l = 1; l <= 3; l++)
                for (int i = 0; i < 10; i++)
                    assertEquals(d + "/" + l + "/" + i, old.getHighScore(d, l, i), migrated.getHighScore(d, l, i));
        assertEquals(4340, migrated.getHighScore(4, 3, 0));
        assertEquals(4300, migrated.getHighScore(4, 3, 9));
        // After migration the file holds the current class.
        assertTrue(read() instanceof LocalHighScores);

        // LocalHighScores itself in the former 4 x 3 layout.
        LocalHighScores oldLayout = new LocalHighScores();
        Field field = LocalHighScores.class.getDeclaredField("scores");
        field.setAccessible(true);
        Object[][] full = (Object[][]) field.get(oldLayout);
        // The element type of the two-dimensional scores array, so the smaller array has the same
        // type as the field.
        Object[][] small = (Object[][]) Array.newInstance(full.getClass().getComponentType().getComponentType(), 4, 3);
        for (int d = 0; d < 4; d++) System.arraycopy(full[d], 0, small[d], 0, 3);
        field.set(oldLayout, small);
        // Length 4 lies outside the shrunken 4 x 3 table, so the lookup gives -1.
        assertEquals(-1, oldLayout.getHighScore(4, 4, 1));
        for (int c = 1; c <= 35; c++) oldLayout.setChallengeHighScore(200 + c, c);
        for (int d = 1; d <= 4; d++)
            for (int l = 1; l <= 3; l++)
                for (int i = 0; i < 10; i++) oldLayout.setHighScore(2000 * d + 100 * l + 10 * (i / 2), d, l);
        write(oldLayout);
        migrated = app.loadHighScores();
        for (int c = 1; c <= 35; c++) assertEquals("challenge " + c, 200 + c, migrated.getChallengeHighScore(c));
        for (int d = 1; d <= 4; d++)
            for (int l = 1; l <= 3; l++)
                for (int i = 0; i < 10; i++)
                    assertEquals(d + "/" + l + "/" + i, oldLayout.getHighScore(d, l, i), migrated.getHighScore(d, l, i));
        // Migration grows the table: the slot that gave -1 now reads 0, as does difficulty 5,
        // length 5.
        assertEquals(0, migrated.getHighScore(4, 4, 1));
        assertEquals(0, app.loadHighScores().getHighScore(5, 5, 0));
    }

    @Test
    public void aPlayerFileOfAnUnknownClassStartsANewLevel() throws Exception {
        // A level file whose class this version cannot resolve: the game starts on a new zero-XP level.
        PlayerLevel level = new PlayerLevel();
        level.setXp(35500);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(level);
        }
        // ISO-8859-1 maps each byte to one char and back; the new name has the same length, so the
        // serialized length prefix stays valid and only the class lookup fails.
        String renamed = bytes.toString("ISO-8859-1").replace("dragontrader.PlayerLevel", "dragontrader.PlayerLevex");
        Files.write(file("player.sav").toPath(), renamed.getBytes("ISO-8859-1"));
        app.startNewGame(1, 2);
        // 20 days, one fewer than the 21 that the level with feat 9 gave above, so no saved level
        // was applied.
        assertEquals(20, app.getGameState().maxDays);
        assertEquals(0, app.loadPlayerLevel().getXp());
    }

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private void write(Object scores) throws Exception {
        // Serializes the given object as highscores.sav directly, whatever its class.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file("highscores.sav")))) {
            out.writeObject(scores);
        }
    }

    private Object read() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file("highscores.sav")))) {
            return in.readObject();
        }
    }
}
