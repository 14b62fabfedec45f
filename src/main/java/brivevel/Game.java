/*
 * Runs one play session of the scrolling shooter: it loads a level's spawn script into levelData,
 * walks that script once per frame so that actors spawn when tickCount reaches each record's tick,
 * and paints the timed effects and HUD on top. Between stages, setupStage raises loadPending, and
 * renderScreen then draws the upgrade screen instead of play; handleKey buys upgrades there and
 * starts the next stage. Most effect and wave state is static and shared with Player2 and
 * GameImages, and every start method resets the single shared animFrame counter. The caller must
 * invoke renderScreen once per frame; loadLevel calls setupStage itself before it reads any file.
 */
package brivevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Game
{
    GameCanvas canvas;
    TileScroller scroller;
    GameImages sprites;
    Player2 player;
    static boolean initialized = false;
    static int loopCount = 0;

    /**
     * Holds the raw spawn script. The stitched path writes 12-byte slices at offsets packed*12,
     * and the fixed path reads up to its full 2000 bytes.
     */
    byte[] levelData;
    /**
     * Holds the per-frame scroll increment, indexed by levelIndex. setupStage can set levelIndex
     * to 3, so the table needs four entries.
     */
    short speedTable[] = {10, 10, 10, 10};
    short tickStep;
    static byte levelIndex = 0;
    /**
     * Read cursor into levelData; every tick and spawn read advances it by one byte per access.
     */
    short dataPos;
    static short pausedAt = 0;
    /**
     * Highlighted row of the pause panel; the highlight box is drawn menuSelection*22 pixels down.
     */
    static byte menuSelection;
    static short cursorX;

    /**
     * While true, renderScreen shows the upgrade screen and nothing advances in play; setupStage
     * sets it through showUpgradeScreen, and handleKey clears it.
     */
    boolean loadPending = false;
    /**
     * Index into skillNames, where 0 means no skill message; the icon for a nonzero value is drawn
     * from column messageIndex-1.
     */
    static int messageIndex = 0;
    /**
     * Stores pairs per upgrade row: the even slot is the level when the screen opened and the odd
     * slot is the level after purchases. applyUpgrades reads only the odd slots.
     */
    int[] upgradeLevels = new int[10];
    /**
     * Row on the upgrade screen, 0 to 4 for the upgrades and 5 for the start-next-stage row.
     */
    int selectedSlot = 0;
    String helpText;
    static boolean showPanel;
    static boolean pendingSwitch;
    /**
     * Stage counter. setupStage uses stage % 5 to choose the level file or stitching mode and
     * stage / 5 for loopCount; -1 means no stage has started.
     */
    static int stage = -1;
    /**
     * Any nonzero value makes loadLevel stitch the level from all three files; loadLevel resets it
     * to 0 once that is done.
     */
    int randomLevelMode = 0;
    int[] randomLevelOrder = new int[3];
    static RecordStorage records;
    static boolean musicOn = false;
    static Random rng = new Random();

    /**
     * Current wave, running from -1 (none) up to 4; at 4 the progress gauge stays full.
     */
    static int currentWave = -1;
    /**
     * Progress toward the next wave on a 0 to 50 scale, drawn as a bar up to 55 pixels wide.
     */
    static int waveProgress = 0;
    static int waveCount = 1;
    static int sweepCount = 0;
    static int speedBonus = 0;
    static int shieldLevel = 0;
    static int dialogX = 0;
    static int dialogY = 0;
    /**
     * Single frame counter shared by every timed effect; each start method resets it, so starting
     * one effect restarts the timing of any effect still running.
     */
    static int animFrame = 0;
    static boolean showWipe = false;
    static int lastLane = 0;
    static int spawnLane = 0;
    static int targetLane = 0;
    /**
     * Set by every start method and cleared by paintFrame after 20 frames. Most effects keep their
     * flag until this clears, so an effect never ends before the transition does.
     */
    static boolean transitionActive = false;
    static boolean showBonusBar = false;
    static boolean showStar = false;
    static boolean showOverlay = false;
    static boolean showFlash = false;

    static boolean readyBanner = false;
    static int bannerOffset = 0;
    static boolean showRewardRow = false;

    public Game(GameCanvas canvas)
    {
        this.canvas = canvas;
        scroller = new TileScroller(canvas);
        sprites = new GameImages(canvas);
        player = new Player2(canvas);
        records = new RecordStorage();
        levelData = new byte[2000];
    }

    /**
     * Full scale of the recovery gauge; recoverTime is refilled to this value of 50, and the gauge
     * image is 50 pixels tall.
     */
    static final int MAX_GAUGE = 50;
    static int nextTickTime;
    static byte levelType;
    static int tickCount;
    int scrollOffset;

    boolean isPaused()
    {
        return false;
    }

    boolean isEvenStage()
    {
        return stage % 5 == 0 || stage % 5 == 2 || stage % 5 == 4;
    }

    boolean isOddStage()
    {
        return stage % 5 == 1 || stage % 5 == 3;
    }

    /**
     * Drains Player2.recoverTime by 3 - speedBonus/2 per call, but not while the bonus bar or a
     * transition runs, and reports when it goes below zero. With speedBonus 0 it drops 3 per call,
     * so a gauge at 50 goes negative on the 17th call; speedBonus 4 slows the drain to 1.
     */
    static boolean tickTimeUp()
    {
        if (!showBonusBar && !transitionActive)
        {
            Player2.recoverTime -= 3 - speedBonus / 2;
        }
        return Player2.recoverTime < 0;
    }

    /**
     * Draws the effect overlays and the HUD for one frame. Each effect block advances animFrame
     * itself, so two active effects advance it twice per frame.
     */
    void paintFrame(Graphics graphics)
    {
        if (transitionActive)
        {
            // Plays the 20-frame transition sprite, centred on the ship; Player2 positions are in
            // tenths of a pixel, hence the division by 10. The source column comes from animFrame
            // % 5.
            if (animFrame < 20)
            {
                Painter.draw(graphics, GameImages.spSparkImage, (animFrame % 5 == 4) ? 33 : (animFrame % 5 - 1) * 33, 0,
                             Player2.shipX / 10 - 17, Player2.shipY / 10 - 16, 33, 33);
            }
            else
            {
                transitionActive = false;
                showOverlay = false;
            }
        }

        // Row of five shield sprites around dialogX, each one frame out of phase with its
        // neighbour, lasting 50*(sweepCount+1) frames, so sweepCount 2 gives 150 frames.
        if (showRewardRow)
        {
            animFrame++;
            if (animFrame < 50 * (sweepCount + 1))
            {
                Painter.draw(graphics, GameImages.energyBallImage, 24 * (animFrame / 4 % 3), 0, dialogX, dialogY, 24, 24);
                Painter.draw(graphics, GameImages.energyBallImage, 24 * ((animFrame / 4 + 1) % 3), 0, dialogX - 24, dialogY, 24, 24);
                Painter.draw(graphics, GameImages.energyBallImage, 24 * ((animFrame / 4 + 2) % 3), 0, dialogX + 24, dialogY, 24, 24);
                Painter.draw(graphics, GameImages.energyBallImage, 24 * ((animFrame / 4 + 3) % 3), 0, dialogX - 48, dialogY, 24, 24);
                Painter.draw(graphics, GameImages.energyBallImage, 24 * ((animFrame / 4 + 4) % 3), 0, dialogX + 48, dialogY, 24, 24);
            }
            else
            {
                if (!transitionActive)
                {
                    showRewardRow = false;
                    showOverlay = false;
                }
            }
        }

        if (showWipe)
        {
            animFrame++;
            // Lasts waveCount*15 groups of 4 frames, so waveCount 1 gives 60 frames. The fan of
            // vertical lines spreads (waveCount+1)*3 pixels either side of the ship.
            if (animFrame / 4 < waveCount * 15)
            {
                graphics.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
                for (int i = 0; i <= (waveCount + 1) * 3; i++)
                {
                    graphics.setColor(255, 255 / ((waveCount + 1) * 3) * ((waveCount + 1) * 3 - i), 255 / ((waveCount + 1) * 3) * ((waveCount + 1) * 3 - i));
                    graphics.drawLine(Player2.shipX / 10 + i, 0, Player2.shipX / 10 + i, Constants.HEIGHT);
                    graphics.drawLine(Player2.shipX / 10 - i, 0, Player2.shipX / 10 - i, Constants.HEIGHT);
                }
            }
            else
            {
                if (!transitionActive)
                {
                    showWipe = false;
                    showOverlay = false;
                }
            }
        }

        if (showFlash)
        {
            animFrame++;
            // Has no drawing of its own; it only counts frames until the transition ends.
            if (!transitionActive)
            {
                showFlash = false;
            }
        }

        if (showBonusBar)
        {
            animFrame++;
            // Refills the gauge over 50 frames. The source and destination both shift down by 50 -
            // animFrame, so the visible column grows from the bottom, and recoverTime is reset to
            // full once the effect and the transition end.
            if (animFrame < 50)
            {
                Painter.draw(graphics, GameImages.bloodTableImage, 0, 0, 1, Constants.HEIGHT - 57, 11, 56);
                Painter.draw(graphics, GameImages.bloodTableImage, 11, 3 + (50 - animFrame), 4, Constants.HEIGHT - 54 + (50 - animFrame), 5, 50);
            }
            else
            {
                if (!transitionActive)
                {
                    showBonusBar = false;
                    showOverlay = false;
                    Player2.recoverTime = MAX_GAUGE;
                }
            }
        }

        if (showStar)
        {
            animFrame++;
            // Raises the formation type once, on the third frame, and caps it at 5.
            if (animFrame == 3)
            {
                GameImages.formationType = (byte)Math.min(GameImages.formationType + 1, 5);
            }
            if (!transitionActive)
            {
                showStar = false;
                showOverlay = false;
            }
        }

        if (showOverlay)
        {
            // While another effect runs, shows that effect's icon in priority order reward row,
            // wipe, bonus bar, flash, star, with the icon row toggling every 4 frames.
            if (showStar || showBonusBar || showWipe || showRewardRow || showFlash)
            {
                int mode = showRewardRow ? 0 : showWipe ? 1 : showBonusBar ? 2 : showFlash ? 3 : 4;
                Painter.draw(graphics, GameImages.spCardImage, mode * 16, (animFrame / 4) % 2 * 16, Constants.WIDTH / 2 - 8, 16, 16, 16);
            }
            else
            {
                // With no other effect, each frame picks 0 to 4: currentWave becomes choice/2 and
                // an odd or even choice sends '3' or '1' to the player. For example, 3 gives wave 1
                // and key '3'.
                int choice = Math.abs(rng.nextInt()) % 5;
                currentWave = choice / 2;
                player.handleKey((choice % 2 == 0) ? '1' : '3');
            }
            animFrame++;
        }

        drawSideRails(graphics, 153, Constants.HEIGHT - 22);

        if (messageIndex != 0)
        {
            graphics.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
            graphics.setColor(255, 255, 0);
            // The skill name ends at the right screen edge.
            graphics.drawString(skillNames[messageIndex], Constants.WIDTH, Constants.HEIGHT - 42, Graphics.RIGHT | Graphics.TOP);
        }

        if (readyBanner)
        {
            graphics.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
            graphics.setColor(0xffff00);
            graphics.drawString(unitNames[currentWave], Constants.WIDTH / 2, Constants.HEIGHT / 2 - 16, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("准备就绪", Constants.WIDTH / 2, Constants.HEIGHT / 2 + 4, Graphics.HCENTER | Graphics.TOP);

            // The wave icon moves 3 pixels right and 9 down per frame. The banner stops once
            // bannerOffset + 3 reaches 64, which happens when it is 63, after 21 frames.
            bannerOffset += 3;
            Painter.draw(graphics, GameImages.spCardImage, currentWave * 16, 0, 91 + bannerOffset, -4 + bannerOffset * 3, 16, 16);
            if (bannerOffset + 3 >= 64)
            {
                bannerOffset = 0;
                readyBanner = false;
            }
        }
        else if (tickCount / 30 % 2 == 0)
        {
            Painter.draw(graphics, GameImages.spCardImage, currentWave * 16, 0, 155, 188, 16, 16);
            if (messageIndex != 0)
            {
                Painter.draw(graphics, GameImages.spCardImage, (messageIndex - 1) * 16, 0, 155, Constants.HEIGHT - 60, 16, 16);
            }
        }

        // The gauge stays steady while recoverTime is above 10 and blinks every 20 ticks when it
        // is low. It is hidden during the refill effect, which draws its own copy.
        if (!showBonusBar && (Player2.recoverTime > 10 || tickCount / 20 % 2 == 0))
        {
            Painter.draw(graphics, GameImages.bloodTableImage, 0, 0, 1, Constants.HEIGHT - 57, 11, 56);
            Painter.draw(graphics, GameImages.bloodTableImage, 11, 3 + (50 - Player2.recoverTime), 4, Constants.HEIGHT - 54 + (50 - Player2.recoverTime), 5, 50);
        }

        Painter.draw(graphics, GameImages.scoreBakImage, 0, 0, 130, 2, 44, 13);

        Painter.draw(graphics, GameImages.numImage, 6, 7, 0, GameImages.score, 164, 5, true);

        Painter.draw(graphics, GameImages.spTableImage, 0, 0, 1, 2, 64, 10);

        // Maps waveProgress 0 to 50 onto 0 to 55 pixels; 25 gives 2500/50 = 50, then 50*55/100 =
        // 27. At the last wave the bar blinks every 15 ticks.
        if (currentWave < 4 || tickCount / 15 % 2 == 1)
        {
            Painter.draw(graphics, GameImages.spPowerImage, 0, 0, 6, 5, waveProgress * 100 / 50 * 55 / 100, 4);
            Painter.draw(graphics, GameImages.spPowerImage, waveProgress * 100 / 50 * 55 / 100, 2, 6 + waveProgress * 100 / 50 * 55 / 100, 7, 1, 2);
        }
    }

    /**
     * Draws the two 3-pixel edges of a pair of rectangles at the given offset, clipping away
     * everything else. The translation is undone, but the clip is left at the last setting, so
     * later drawing must set its own clip.
     */
    void drawSideRails(Graphics graphics, int offsetX, int offsetY)
    {
        graphics.setColor(0xffff00);
        graphics.translate(offsetX, offsetY);

        graphics.setClip(0, 0, 3, 20);
        graphics.drawRect(0, 0, 4, 19);
        graphics.setClip(17, 0, 3, 20);
        graphics.drawRect(15, 0, 4, 19);

        graphics.translate(-offsetX, -offsetY);
    }

    /**
     * A short tone for a shot that hits, when sound is on.
     */
    static void playHit()
    {
        if (GameCanvas.soundOn)
        {
            try
            {
                Manager.playTone(84, 40, 60);
            }
            catch (MediaException ex)
            {
            }
        }
    }

    static void startBarAnimation()
    {
        transitionActive = true;
        animFrame = 0;
        showBonusBar = true;
    }

    static void startFlashAnimation()
    {
        transitionActive = true;
        animFrame = 0;
        showFlash = true;
    }

    /**
     * Starts the shield row at a point given in tenths of a pixel, clamping x into 40..WIDTH-60 so
     * the five 24-pixel sprites stay on screen. For example, x 300 gives 18, which is raised to
     * 40, and dialogY is never above 20.
     */
    static void startExplosion(int x, int y)
    {
        transitionActive = true;
        animFrame = 0;
        dialogX = x / 10 - 12 > Constants.WIDTH - 60 ? Constants.WIDTH - 60 : (x / 10 - 12 < 40 ? 40 : x / 10 - 12);
        dialogY = y / 10 - 35 < 20 ? 20 : y / 10 - 35;
        showRewardRow = true;
    }

    /**
     * All three lane fields receive the same column, x/10.
     */
    static void startWipe(int x, int y)
    {
        transitionActive = true;
        animFrame = 0;
        lastLane = x / 10;
        spawnLane = x / 10;
        targetLane = x / 10;
        showWipe = true;
    }

    static void startStarAnimation()
    {
        transitionActive = true;
        animFrame = 0;
        showStar = true;
    }

    static void startOverlay()
    {
        transitionActive = true;
        animFrame = 0;
        showOverlay = true;
    }

    /**
     * Snapshots the live upgrade values into both slots of each pair, so the upgrade screen starts
     * with nothing bought yet. waveCount is stored minus one so that every level starts at 0, and
     * pair 8/9 is not refreshed here.
     */
    void copyUpgradeState()
    {
        upgradeLevels[0] = upgradeLevels[1] = sweepCount;
        upgradeLevels[2] = upgradeLevels[3] = waveCount - 1;
        upgradeLevels[4] = upgradeLevels[5] = speedBonus;
        upgradeLevels[6] = upgradeLevels[7] = shieldLevel;
    }

    /**
     * Goes through loadLevel, which re-runs setupStage, so for any stage other than 0 this also
     * reopens the upgrade screen.
     */
    void restartLevel()
    {
        loadLevel();
        scrollOffset = 0;
        pausedAt = 0;
        cursorX = 0;
    }

    void resetGame()
    {
        // At -1, setupStage matches no stage % 5 branch, because Java's -1 % 5 is -1.
        stage = -1;
        loopCount = 0;
        loadPending = false;
        helpText = "扫把：好困啊，我要休息，要睡觉！糖糖：不行！你没看到大大小小的衰神已经来了吗？快点准备开打！！ 扫把：呜呜呜呜！我好可怜！";
        selectedSlot = 0;
        randomLevelMode = 0;
        waveProgress = 0;
        currentWave = -1;
        readyBanner = false;
        bannerOffset = 0;
        showRewardRow = false;
        dialogX = 0;
        dialogY = 0;
        animFrame = 0;
        showWipe = false;
        lastLane = 0;
        spawnLane = 0;
        targetLane = 0;
        transitionActive = false;
        showBonusBar = false;
        showStar = false;
        showOverlay = false;
        showFlash = false;
        sweepCount = 0;
        waveCount = 1;
        speedBonus = 0;
        shieldLevel = 0;
        GameImages.formationType = 0;
        // Clears all ten upgrade slots, including pair 8/9, which copyUpgradeState never writes.
        for (int i = 0; i < 10; i++)
        {
            upgradeLevels[i] = 0;
        }
    }

    /**
     * Handles keys on the upgrade screen: up and down wrap over six rows, so up from row 0 goes to
     * row 5.
     */
    void handleKey(int keyCode)
    {
        if (keyCode == '2' || keyCode == GameCanvas.UP_KEY)
        {
            selectedSlot = (selectedSlot + 5) % 6;
        }
        else if (keyCode == '8' || keyCode == GameCanvas.DOWN_KEY)
        {
            selectedSlot = (selectedSlot + 1) % 6;
        }
        else if ((keyCode == '6' || keyCode == GameCanvas.RIGHT_KEY) && selectedSlot < 5)
        {
            // The odd slot is the level, capped at 4, and the purchase counts only if the dialog
            // returns STATE_SENDING. The pause panel flag is cleared whether or not the purchase
            // succeeds.
            if (upgradeLevels[Math.min(selectedSlot, 4) * 2 + 1] < 4)
            {
                sprites.canvas.smsFrame.setMessage(tipTexts[Math.min(selectedSlot, 4)] + "每条收取信息费2元，无需包月。", "_SP" + Math.min(selectedSlot, 4), null);
                if (sprites.canvas.smsFrame.runSmsDialog() == SmsPromptCanvas.STATE_SENDING)
                {
                    upgradeLevels[Math.min(selectedSlot, 4) * 2 + 1]++;
                }
                showPanel = false;
            }
        }
        else if ((keyCode == '5' || keyCode == '\b' || keyCode == GameCanvas.FIRE_KEY) && selectedSlot == 5)
        {
            // Order matters here. applyUpgrades copies the purchases into the live values first,
            // so the snapshot taken inside setupStage keeps them, and loadPending must be cleared
            // after setupStage because showUpgradeScreen sets it again.
            tickCount = 0;
            applyUpgrades();
            setupStage();
            loadPending = false;
        }
    }

    String[] skillNames = {"人工智能关闭", "能量球防护", "激光切割炮", "自动修理", "召唤无人机", "自动强化武器"};

    String[] unitNames = {"能量球", "激光切割炮", "机体修理", "无人机", "强化武器"};

    String[] tipTexts = {"发送一条短信提高能量球的等级，能量球对您的保护将会持续更长的时间。",
                         "增加激光切割炮的攻击范围和持续时间，只需发送一条短信。",
                         "坚甲厚盾，令敌人攻击力大减，发送一条短信即刻拥有。",
                         "威力惊人的全屏超级攻击，发送一条短信，增加攻击的时间和威力。",
                         "提升武器的攻击力，令敌人抱头鼠窜，只需发送一条短信。",
                         ""};

    /**
     * Calls setupStage first, because that call decides levelIndex and randomLevelMode, which
     * choose the file or stitching mode read below.
     */
    void loadLevel()
    {
        InputStream stream = null;
        setupStage();
        try
        {
            if (canvas.debugLog)
            {
                System.out.println("readLev:" + levelIndex + " RandomLev:" + randomLevelMode + " richLev:" + stage);
            }
            if (randomLevelMode != 0)
            {
                // Stitch the level together from slices of the three level files (12-byte records) in random order
                Math.abs(rng.nextInt());
                int packed = 0;
                // Builds a random order of the three files. The second index is redrawn until it
                // differs from the first, and the third is the one left over because 0+1+2 = 3;
                // for example, 2 and 0 leave 1.
                randomLevelOrder[0] = Math.abs(rng.nextInt() % 3);
                if (canvas.debugLog)
                {
                    System.out.println("randomQue[0]:" + randomLevelOrder[0]);
                }
                do
                {
                    randomLevelOrder[1] = Math.abs(rng.nextInt() % 3);
                }
                while (randomLevelOrder[1] == randomLevelOrder[0]);
                randomLevelOrder[2] = 3 - randomLevelOrder[0] - randomLevelOrder[1];
                System.out.println();
                for (int idx = 0; idx < 3; idx++)
                {
                    int rand = Math.abs(rng.nextInt());
                    stream = getClass().getResourceAsStream("/lev" + (randomLevelOrder[idx] + 1) + ".dat");
                    // Measures the file by skipping up to 3000 bytes, then reopens it so reading
                    // starts from the beginning.
                    int len = (int)stream.skip(3000L);
                    if (canvas.debugLog)
                    {
                        System.out.println("tLen:" + len);
                    }
                    stream.close();
                    stream = getClass().getResourceAsStream("/lev" + (randomLevelOrder[idx] + 1) + ".dat");
                    int t;
                    if (len - packed * 12 <= 0)
                    {
                        stream.close();
                        break;
                    }
                    // Each file continues at the same byte offset the buffer has reached, so the
                    // time line stays in order. The first two files give a random count of the
                    // remaining records and the last gives all of them. For a 240-byte file at
                    // packed 0 with a draw of 7, bytes 0 to 83 are read and the next file starts
                    // at 84.
                    if (idx < 2 && len - packed * 12 >= 12)
                    {
                        t = rand % ((len - packed * 12) / 12);
                    }
                    else
                    {
                        t = (len - packed * 12) / 12;
                    }
                    stream.skip(packed * 12);
                    stream.read(levelData, packed * 12, t * 12);
                    stream.close();
                    if (canvas.debugLog)
                    {
                        System.out.println(" index*12:" + packed * 12 + " t*12:" + t * 12);
                    }
                    packed += t;
                }
                randomLevelMode = 0;
            }
            else
            {
                // levelIndex 0, 1 and 2 select files lev1, lev2 and lev3.
                if (levelIndex == 2)
                {
                    stream = getClass().getResourceAsStream("/lev3.dat");
                }
                else if (levelIndex == 1)
                {
                    stream = getClass().getResourceAsStream("/lev2.dat");
                }
                else if (levelIndex == 0)
                {
                    stream = getClass().getResourceAsStream("/lev1.dat");
                }
                if (canvas.debugLog)
                {
                    System.out.println("random==0 readLev:" + levelIndex);
                }
                stream.read(levelData);
                stream.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        scrollOffset = 0;
        tickCount = 0;
        dataPos = 0;
        pausedAt = 0;
        cursorX = 0;
        tickStep = speedTable[levelIndex];
        // Reads the first tick as little-endian, masking only the low byte, so bytes 0x2C, 0x01
        // give 300.
        nextTickTime = (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8);
    }

    /**
     * Produces one frame: the upgrade screen, one-time game setup, the pause panel, or a play step
     * that spawns, updates and paints.
     */
    public void renderScreen()
    {
        // Forwards a deferred skill key to the player once; updateWave sets the flag.
        if (pendingSwitch)
        {
            pendingSwitch = false;
            player.handleKey(GameCanvas.FIRE_KEY);
        }

        if (loadPending)
        {
            canvas.screen.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Loads the upgrade-screen background and brick images on first use and keeps them in
            // TileScroller's shared array.
            if (TileScroller.tileImages[1] == null || TileScroller.tileImages[3] == null)
            {
                try
                {
                    TileScroller.tileImages[1] = Image.createImage("/bg2.png");
                    TileScroller.tileImages[3] = Image.createImage("/brick.png");
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            // Rows 0 to 6 fill the backdrop with two 96-pixel halves. Rows 7 to 9 lay bricks along
            // y 168, rows 1 to 6 add brick columns at x 8 and 136, and rows 1 to 3 add a top row.
            for (int idx = 0; idx < 10; idx++)
            {
                if (idx < 7)
                {
                    Painter.draw(canvas.screen, TileScroller.tileImages[1], 0, 0, 0, idx * 32, 96, 32);
                    Painter.draw(canvas.screen, TileScroller.tileImages[1], 0, 0, 96, idx * 32, 96, 32);
                }
                else
                {
                    Painter.draw(canvas.screen, TileScroller.tileImages[3], 0, 0, 40 + (idx - 7) * 32, 168, 32, 32);
                }
                if (idx < 7 && idx > 0)
                {
                    Painter.draw(canvas.screen, TileScroller.tileImages[3], 0, 0, 8, 8 + (idx - 1) * 32, 32, 32);
                    Painter.draw(canvas.screen, TileScroller.tileImages[3], 0, 0, 136, 8 + (idx - 1) * 32, 32, 32);
                    if (idx < 4)
                    {
                        Painter.draw(canvas.screen, TileScroller.tileImages[3], 0, 0, 40 + (idx - 1) * 32, 8, 32, 32);
                    }
                }
            }

            canvas.screen.setColor(0xd9d9d9);
            canvas.screen.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
            canvas.screen.fillRect(40, 40, 96, 128);

            for (int menuIdx = 0; menuIdx < 5; menuIdx++)
            {
                Painter.draw(canvas.screen, GameImages.spCardImage, menuIdx * 16, 0, 42, 42 + menuIdx * 19, 16, 16);

                canvas.screen.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
                int idx2;
                for (idx2 = 0; idx2 < 4; idx2++)
                {
                    // Fills one box per owned level. The box at the level held when the screen
                    // opened gets a blue outline only after a purchase: with even 1 and odd 3,
                    // boxes 0 to 2 are filled and box 0 is outlined blue.
                    if (idx2 < upgradeLevels[menuIdx * 2 + 1])
                    {
                        canvas.screen.setColor(0xf1641d);
                    }
                    else
                    {
                        canvas.screen.setColor(0);
                    }
                    canvas.screen.fillRect(62 + idx2 * 18, 45 + menuIdx * 19, 16, 10);
                    if (idx2 + 1 == upgradeLevels[menuIdx * 2] && upgradeLevels[menuIdx * 2] < upgradeLevels[menuIdx * 2 + 1])
                    {
                        canvas.screen.setColor(0xff);
                    }
                    else
                    {
                        canvas.screen.setColor(0xfefe00);
                    }
                    canvas.screen.drawRect(62 + idx2 * 18, 45 + menuIdx * 19, 15, 9);
                }
            }

            if (selectedSlot < 5)
            {
                // The cursor ship sits beside the selected row, 19 pixels per row, and its
                // thruster frame alternates every tick.
                Painter.draw(canvas.screen, Player2.thrusterSprite, tickCount % 2 * 12, 0, 27, selectedSlot * 19 + 50 + 5, 12, 15);
                Painter.draw(canvas.screen, Player2.shipImage, Player2.shipImage.getWidth() / 3, 0, 24, selectedSlot * 19 + 50 - 10, Player2.shipImage.getWidth() / 3, Player2.shipImage.getHeight());
            }
            else
            {
                Painter.draw(canvas.screen, Player2.thrusterSprite, tickCount % 2 * 12, 0, 27, 182, 12, 15);
                Painter.draw(canvas.screen, Player2.shipImage, Player2.shipImage.getWidth() / 3, 0, 24, 172, Player2.shipImage.getWidth() / 3, Player2.shipImage.getHeight());
            }

            canvas.screen.setColor(0);
            canvas.screen.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
            if (upgradeLevels[Math.min(selectedSlot, 4) * 2 + 1] < 4)
            {
                canvas.screen.drawString("发送短信升级", Constants.WIDTH / 2, 134, Graphics.HCENTER | Graphics.TOP);
            }
            else
            {
                canvas.screen.drawString("已到最高级别", Constants.WIDTH / 2, 134, Graphics.HCENTER | Graphics.TOP);
            }
            if (upgradeLevels[Math.min(selectedSlot, 4) * 2 + 1] < 4)
            {
                canvas.screen.drawString("" + unitNames[Math.min(selectedSlot, 4)], Constants.WIDTH / 2, 151, Graphics.HCENTER | Graphics.TOP);
            }

            canvas.screen.setColor(0xd9d9d9);
            canvas.screen.fillRect(42, 16, 92, 16);
            canvas.screen.setColor(0x716257);
            canvas.screen.drawRect(41, 15, 93, 17);
            canvas.screen.drawString("右方向键升级", Constants.WIDTH / 2, 15, Graphics.HCENTER | Graphics.TOP);

            canvas.screen.setColor(0xd9d9d9);
            canvas.screen.fillRect(42, 174, 92, 16);
            canvas.screen.setColor(0x716257);
            canvas.screen.drawRect(41, 173, 93, 17);
            canvas.screen.setColor(255, 0, 0);
            canvas.screen.drawString("进入下一关", Constants.WIDTH / 2, 168, Graphics.HCENTER | Graphics.TOP);

            drawSideRails(canvas.screen, 153, Constants.HEIGHT - 22);

            Painter.draw(canvas.screen, GameImages.bloodTableImage, 0, 0, 1, Constants.HEIGHT - 57, 11, 56);
            Painter.draw(canvas.screen, GameImages.bloodTableImage, 11, 3, 4, Constants.HEIGHT - 54, 5, 50);
            Painter.draw(canvas.screen, GameImages.scoreBakImage, 0, 0, 130, 2, 44, 13);
            Painter.draw(canvas.screen, GameImages.numImage, 6, 7, 0, GameImages.score, 164, 5, true);
            Painter.draw(canvas.screen, GameImages.spTableImage, 0, 0, 1, 2, 64, 10);
            Painter.draw(canvas.screen, GameImages.spPowerImage, 0, 0, 6, 5, 55, 4);
            // The upgrade screen also counts tickCount; handleKey resets it to 0 before play
            // resumes.
            tickCount++;
        }
        else if (!initialized)
        {
            sprites.initGame();
            initialized = true;
        }
        else
        {
            // Pause panel: the box is drawn shifted by -10, -2 and the translation is undone
            // before the text. The early return skips spawning, updates and tickCount, so play is
            // frozen.
            if (showPanel)
            {
                canvas.screen.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                canvas.screen.translate(-10, -2);

                canvas.screen.setColor(0xffffff);
                canvas.screen.drawRect((Constants.WIDTH - 104) / 2, (Constants.HEIGHT - 44) / 2, 124, 100);

                canvas.screen.setColor(0);
                canvas.screen.drawRect((Constants.WIDTH - 104) / 2 + 1, (Constants.HEIGHT - 44) / 2 + 1, 122, 98);

                canvas.screen.setColor(0xe0e0e0);
                canvas.screen.fillRect((Constants.WIDTH - 104) / 2 + 2, (Constants.HEIGHT - 44) / 2 + 2, 121, 97);

                canvas.screen.setColor(0);
                canvas.screen.drawRect((Constants.WIDTH - 104) / 2 + 2, (Constants.HEIGHT - 44) / 2 + 2 + menuSelection * 22, 121, 20);
                canvas.screen.translate(10, 2);

                canvas.screen.drawString("返回游戏", Constants.WIDTH / 2, (Constants.HEIGHT - 44) / 2 + 2, Graphics.HCENTER | Graphics.TOP);
                canvas.screen.drawString("返回主菜单", Constants.WIDTH / 2, (Constants.HEIGHT - 44) / 2 + 24, Graphics.HCENTER | Graphics.TOP);
                canvas.screen.drawString("声音：" + (GameCanvas.soundOn ? "开" : "关"), Constants.WIDTH / 2, (Constants.HEIGHT - 44) / 2 + 46, Graphics.HCENTER | Graphics.TOP);

                canvas.screen.drawString(skillNames[messageIndex], Constants.WIDTH / 2, (Constants.HEIGHT - 44) / 2 + 68, Graphics.HCENTER | Graphics.TOP);

                return;
            }

            // Scrolling continues only while tickCount is below the fourth waveTable entry for
            // this level.
            if (EnemyBrain.waveTable[levelIndex * 4 + 3] > tickCount)
            {
                scrollOffset += tickStep;
            }

            scroller.drawScrolled(scrollOffset / 10);

            if (levelType != 3)
            {
                // Each record: 16-bit tick, then three 16-bit values and two bytes for the spawned actor
                if (tickCount == nextTickTime)
                {
                    // Loops so that several records sharing one tick all spawn in the same frame,
                    // and stops if fewer than 10 bytes remain.
                    do
                    {
                        if (dataPos + 10 > levelData.length)
                        {
                            if (canvas.debugLog)
                            {
                                System.out.println(" error in tick check: tick:" + tickCount + " wtick:" + nextTickTime + " lpt:" + dataPos + " lev.length:" + levelData.length);
                            }
                            break;
                        }
                        if (stage < 5)
                        {
                            Actor.spawn(sprites, (short)((levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8)), (short)((levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8)), (short)((levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8)), levelData[dataPos++], levelData[dataPos++]);
                        }
                        else
                        {
                            // From stage 5 on, the actor type is random from 1 to 13. The second
                            // byte is read at dataPos + 1, and both bytes are then skipped,
                            // matching what the other branch consumes.
                            Actor.spawn(sprites, (short)((levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8)), (short)((levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8)), (short)((levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8)), (byte)(Math.abs(rng.nextInt()) % 13 + 1), levelData[dataPos + 1]);
                            dataPos += 2;
                        }
                        nextTickTime = (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8);
                    }
                    while (tickCount == nextTickTime);

                    // In a level with levelType 1, a next tick of 32000 rewinds the script to its
                    // start and increments loopCount.
                    if (levelType == 1 && nextTickTime == 32000)
                    {
                        dataPos = 0;
                        tickCount = 0;
                        nextTickTime = (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8);
                        loopCount++;
                    }
                }
                else if (tickCount > nextTickTime && dataPos + 8 < levelData.length)
                {
                    dataPos += 8;
                    nextTickTime = (levelData[dataPos++] & 0xff) | (levelData[dataPos++] << 8);
                }
            }

            sprites.update();
            player.update();

            paintFrame(canvas.screen);

            tickCount++;
        }
    }

    /**
     * Chooses the level for stage % 5 and opens the upgrade screen for every stage except 0.
     */
    void setupStage()
    {
        if (canvas.debugLog)
        {
            System.out.println("SetLevel richLev:" + stage);
        }
        randomLevelMode = 0;
        if (stage != 0)
        {
            showUpgradeScreen(stage % 5);
        }
        // The cast applies to stage before dividing, so stage 7 gives loopCount 1, and 7 % 5 = 2
        // selects lev3.
        loopCount = (byte)stage / 5;
        Player2.recoverTime = MAX_GAUGE;

        if (stage % 5 == 0)
        {
            levelIndex = 1;
        }
        else if (stage % 5 == 1)
        {
            randomLevelMode = 1;
            levelIndex = 3;
            tickCount = 0;
        }
        else if (stage % 5 == 2)
        {
            levelIndex = 2;
            randomLevelMode = 0;
        }
        else if (stage % 5 == 3)
        {
            randomLevelMode = 2;
            levelIndex = 3;
            tickCount = 0;
        }
        else if (stage % 5 == 4)
        {
            levelIndex = 0;
            randomLevelMode = 0;
        }
    }

    /**
     * Opens the upgrade screen: it resets wave progress, snapshots the upgrades and clears every
     * effect flag so that no overlay keeps animating.
     */
    void showUpgradeScreen(int level)
    {
        loadPending = true;
        currentWave = -1;
        readyBanner = false;
        waveProgress = 0;
        copyUpgradeState();

        transitionActive = false;
        showOverlay = false;
        showStar = false;
        showFlash = false;
        showBonusBar = false;
        showWipe = false;
        showRewardRow = false;
    }

    void applyUpgrades()
    {
        // Reads only the odd slots of each pair, which hold the levels after purchase; waveCount
        // adds back the 1 removed when the state was copied.
        sweepCount = upgradeLevels[1];
        waveCount = upgradeLevels[3] + 1;
        speedBonus = upgradeLevels[5];
        shieldLevel = upgradeLevels[7];
        GameImages.formationType = (byte)upgradeLevels[9];
    }

    /**
     * Fills the wave gauge, but not while any effect runs. Below the last wave, a call adds 5 -
     * currentWave when randomCounter % (currentWave + 2) is 0. At wave -1 every call adds 6, so
     * the gauge is full after 9 calls; at wave 2 a gain of 3 comes every fourth call.
     */
    static void updateWave()
    {
        if (showFlash || showRewardRow || showBonusBar || showWipe || showStar || showOverlay)
            return;

        if (currentWave < 4)
        {
            waveProgress += (randomCounter++ % (currentWave + 2) == 0) ? 5 - currentWave : 0;
            if (waveProgress >= 50)
            {
                currentWave++;
                readyBanner = true;
                // A skill whose icon column matches the new wave queues the skill key for the next
                // frame.
                if (messageIndex - 1 == currentWave)
                {
                    pendingSwitch = true;
                }
                bannerOffset = 0;
                waveProgress = 0;
            }
        }
        else
        {
            // At wave 4 the gauge stays full, and any active skill keeps queueing the skill key.
            waveProgress = 50;
            if (messageIndex != 0)
            {
                pendingSwitch = true;
            }
        }
    }

    static void resetWave()
    {
        currentWave = -1;
        waveProgress = 0;
    }

    final int levelTimeLimit = 50;
    /**
     * Call counter for updateWave's gain test; resetGame does not clear it, so the timing of gains
     * carries across games.
     */
    static int randomCounter;
}
