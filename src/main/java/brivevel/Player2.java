/*
 * Holds the player ship's state in static fields shared with GameImages and Game, and turns key
 * events into movement, menu actions and special attacks. Positions are in tenths of a pixel and
 * are divided by 10 when drawn. handleKey and releaseKey only set direction flags and timers.
 * update applies them once per tick: it moves or flies the ship off, runs the attack, respawn and
 * power-up timers, and draws the ship. When a death timer runs out, resetShip records the score
 * and restarts the game.
 */
package brivevel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public class Player2 {

    final byte maxFrames = 20;
    /**
     * specialTimer drives the respawn sequence: 0 means idle, and it counts up to 50 once started.
     */
    static byte moveSpeed = 4, shotDelay, powerFlags, specialTimer = 0,
            shipFrame = 1;
    byte thrusterFrame;
    static short shipX, shipY, deathTimer, bombX, bombY;
    /**
     * -1 means no key held. moveDirection 0/1 is left/right, and turnDirection 0/1 is up/down.
     */
    static byte moveDirection = -1, turnDirection = -1;
    static int recoverTime = Game.MAX_GAUGE;
    int weaponType = 0;
    static Image shipImage, thrusterSprite, failedImage, thrusterImage;
    GameCanvas canvas;
    Graphics graphics;
    static boolean dying;

    public Player2(GameCanvas canvas) {
        this.canvas = canvas;
        graphics = GameCanvas.screen;
        try {
            shipImage = Image.createImage("/mp.png");
            thrusterSprite = Image.createImage("/thruster.png");
            shipX = (short) ((Constants.WIDTH << 2) + Constants.WIDTH);
            shipY = (short) ((Constants.HEIGHT - 20) * 10);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The score is inserted and saved before it is cleared, so the finished run is recorded.
     */
    void resetShip() {
        shipX = (short) ((Constants.WIDTH << 2)
                + (Constants.WIDTH));
        shipY = (short) ((Constants.HEIGHT - 20) * 10);
        Game.initialized = false;
        Game.showPanel = false;
        canvas.shipTicks = 0;
        canvas.ready = true;
        Game.records.insertScore((short) GameImages.score);
        Game.records.saveScores();
        Game.tickCount = 0;
        GameImages.score = 0;
        canvas.game.resetGame();
        deathTimer = 0;
    }

    /**
     * Any key release stops both axes, so diagonal movement ends on the first key let go.
     */
    void releaseKey(int key) {
        turnDirection = -1;
        moveDirection = -1;
        if (canvas.game.loadPending) {
            return;
        }
    }

    void handleKey(int keyCode) {
        // While a load is pending, keys go only to the game and never move the ship.
        if (canvas.game.loadPending) {
            canvas.game.handleKey(keyCode);
            return;
        }

        if (!dying && (specialTimer == 0 || specialTimer > 15)) {
            // The number keys 2, 8, 4, 6 and 5 mirror the directions and fire.
            if (keyCode == GameCanvas.UP_KEY || keyCode == GameCanvas.KEY_NUM2) {
                turnDirection = 0;
            } else if (keyCode == GameCanvas.DOWN_KEY || keyCode == GameCanvas.KEY_NUM8) {
                turnDirection = 1;
            }

            if ((keyCode == GameCanvas.LEFT_KEY || keyCode == GameCanvas.KEY_NUM4)) {
                moveDirection = 0;
            } else if (keyCode == GameCanvas.RIGHT_KEY || keyCode == GameCanvas.KEY_NUM6) {
                moveDirection = 1;
            }
        }
        if (Game.showPanel) {
            if (keyCode == GameCanvas.UP_KEY || keyCode == GameCanvas.KEY_NUM2) {
                // Adding 3 mod 4 steps up with wraparound, so selection 0 goes to 3.
                Game.menuSelection = (byte) ((Game.menuSelection + 3) % 4);
            } else if (keyCode == GameCanvas.DOWN_KEY || keyCode == GameCanvas.KEY_NUM8) {
                Game.menuSelection = (byte) ((Game.menuSelection + 1) % 4);
            } else if (keyCode == GameCanvas.FIRE_KEY || keyCode == GameCanvas.MENU_KEY) {
                if (Game.menuSelection == 0) {
                    Game.showPanel = false;
                } else if (Game.menuSelection == 1) {
                    // The restart option also saves the sound setting.
                    resetShip();
                    Game.records.saveSetting(GameCanvas.soundOn);
                } else if (Game.menuSelection == 2) {
                    GameCanvas.soundOn = !GameCanvas.soundOn;
                    if (GameCanvas.soundOn) {
                        try {
                            canvas.player.start();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            canvas.player.stop();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Game.menuSelection == 3) {
                    Game.messageIndex = (Game.messageIndex + 1) % 6;
                }
            } else if (keyCode == GameCanvas.SELECT_KEY) {
                Game.showPanel = false;
                Game.records.saveSetting(GameCanvas.soundOn);
            }
        } else if (keyCode == GameCanvas.MENU_KEY && Game.tickCount > 5) {
            Game.showPanel = true;
        } else if (keyCode == GameCanvas.FIRE_KEY || keyCode == GameCanvas.KEY_NUM5) {
            // Each wave type triggers its own effect, and any wave value of 0 or more is then
            // reset so it fires once.
            if (recoverTime > 0) {
                Game.readyBanner = false;
                if (Game.currentWave == 4) {
                    Game.startStarAnimation();
                } else if (Game.currentWave == 2) {
                    Game.startBarAnimation();
                } else if (Game.currentWave == 0) {
                    Game.startExplosion(shipX, shipY);
                } else if (Game.currentWave == 3) {
                    // While shotDelay counts down, another fire press is ignored.
                    if (shotDelay == 0 && (specialTimer == 0 || specialTimer > 15)) {
                        shotDelay = (byte) (20 + Game.shieldLevel * 5);
                        // Cycles through the values 1 to 3: starting from 0 it gives 2, then 1, 3,
                        // 2 and so on.
                        this.weaponType = (this.weaponType + 1) % 3 + 1;
                        Game.startFlashAnimation();
                    }
                } else if (Game.currentWave == 1) {
                    Game.startWipe(shipX, shipY);
                }
                if (Game.currentWave >= 0) {
                    Game.resetWave();
                }
            }
        }
    }

    public void update() {

        if (dying) {
            // The fly-off climbs 8 pixels a tick until the ship is 50 pixels above the top, then
            // normal control returns at speed 4.
            shipY = (short) (shipY - 80);
            if ((shipY / 10) < -50) {
                Game.initialized = false;
                dying = false;
                moveSpeed = 4;
            }
        } else {
            if (moveDirection == 0) {
                if (shipX / 10 > 10) {
                    // Each step is moveSpeed pixels. The ship stays at least 10 pixels inside each
                    // edge, checked before the move.
                    shipX = (short) (shipX - moveSpeed * 10);
                }
                // Frame 0, 1 or 2 picks the left, straight or right third of the ship image.
                shipFrame = 0;
                thrusterFrame = 2;
            } else if (moveDirection == 1) {
                if (shipX / 10 < Constants.WIDTH - 10) {
                    shipX = (short) (shipX + moveSpeed * 10);
                }
                shipFrame = 2;
                thrusterFrame = 0;
            } else {
                shipFrame = 1;
                thrusterFrame = 1;
            }
            if (turnDirection == 0 && shipY / 10 > 10) {
                shipY = (short) (shipY - moveSpeed * 10);
            } else if (turnDirection == 1 && shipY / 10 < Constants.HEIGHT - 10) {
                shipY = (short) (shipY + moveSpeed * 10);
            }
        }
        if (deathTimer == 0) {
            if (shotDelay > 0) {
                // The bullet pool is cleared on the tick when shotDelay equals 20 + shieldLevel*5,
                // the value a press sets, so that is the first tick after firing.
                if (shotDelay == 20 + (Game.shieldLevel * 5)) {
                    canvas.game.sprites.updateBullets();
                }
                for (byte position = 0; position < 2; position = (byte) (1 + position)) {
                    // Two units of the current weaponType spawn at random x along the bottom edge
                    // on every tick the delay runs.
                    short randomValue = (short) (Math.abs(Game.rng.nextInt()) % Constants.WIDTH);
                    Unit.spawn(this.canvas.game.sprites, (byte) this.weaponType, (short) (randomValue * 10),
                            (short) (Constants.HEIGHT * 10));
                }
                shotDelay = (byte) (shotDelay - 1);
            }
            if (specialTimer > 0) {
                if (specialTimer == 1) {
                    // Step 1 places the ship centred, 30 pixels below the screen. Steps 8 to 14
                    // raise it 10 pixels each, 70 in all.
                    shipX = (short) ((Constants.WIDTH >> 1) * 10);
                    shipY = (short) (Constants.HEIGHT * 10 + 300);
                    GameImages.weaponLevel = 3;
                } else if (specialTimer > 7 && specialTimer < 15) {
                    shipY = (short) (shipY - 100);
                } else if (specialTimer == 50) {
                    // At 50 the sequence ends and this tick returns early, so nothing is drawn.
                    specialTimer = 0;
                    return;
                }
                specialTimer = (byte) (1 + specialTimer);
            }

            if ((powerFlags & 2) == 2) {
                if (bombX > 0) {
                    bombX = (short) (bombX - 1);
                } else {
                    // Masking with 125 clears bit value 2 once the bombX countdown reaches 0.
                    powerFlags = (byte) (powerFlags & 125);
                }
            }

            if ((powerFlags & 1) == 1) {
                if (bombY > 0) {
                    bombY = (short) (bombY - 1);
                } else {
                    // Masking with 126 clears bit value 1 once bombY reaches 0.
                    powerFlags = (byte) (powerFlags & 126);
                }
            }
            // blink while the respawn sequence is running
            if (specialTimer == 0 || (specialTimer > 7 && (Game.tickCount & 2) == 0)) {
                // The thruster alternates between two 7-pixel frames and sits just below the
                // ship's centre.
                Painter.draw(graphics, thrusterSprite,
                        (Game.tickCount % 2) * 7, 0, shipX / 10 - 3, shipY / 10 + 11, 7, 7);
                Painter.draw(graphics, shipImage, shipFrame * shipImage.getWidth() / 3, 0,
                        shipX / 10 - 8, shipY / 10 - 10, shipImage.getWidth() / 3, shipImage.getHeight());
            }
        } else {
            // After death, the failure image shows for 150 ticks, and only when levelType is 0.
            deathTimer++;
            if (deathTimer < 150) {
                if (Game.levelType == 0) {
                    if (failedImage == null) {
                        try {
                            // Loaded on first use and released again before the reset.
                            failedImage = Image.createImage("/faild.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (failedImage != null) {
                        // Centred on (88, 104): the half-size offsets do the centring.
                        GameCanvas.screen.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
                        GameCanvas.screen.drawImage(failedImage, 88 - failedImage.getWidth() / 2,
                                104 - failedImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                failedImage = null;
                resetShip();
            }
        }
    }
}
