/*
 * Loads or frees the images used by the menus, the game screen and the tile scroller, picked by a
 * numeric command k. The images live in static fields of GameImages, MenuImages and TileScroller.
 * Low codes load the menu set (0), free it (1), load the in-game sprite set (2), clear the unit
 * images (3), drop or create the scroll buffer (4, 5) and free the in-game set (6). Codes 100 to
 * 103 swap in the unit and tile images for one level and then prepare the scroller. Code 200 adds
 * a boss image.
 */
package brivevel;

import javax.microedition.lcdui.Image;

public class ImageLoader {
  GameCanvas game;
  public ImageLoader(GameCanvas game) {
    this.game = game;
  }
  /**
   * One try block covers every case, so an image that fails to load stops the rest of that branch.
   * The error is printed with k and nothing is thrown to the caller. An unknown k does nothing
   * except the final gc.
   */
  public void loadResources(int k) {
    try {
      if (k == 0) {
        // The old references are dropped before the new images are created, so the old ones can be
        // collected first.
        GameImages.numImage = null;
        MenuImages.arrowImage = null;
        MenuImages.mainArrowImage = Image.createImage("/menu/mainarrow.png");
        MenuImages.mainBgImage = Image.createImage("/menu/mainbg.png");
        MenuImages.arrowImage = Image.createImage("/arrow.png");
        GameImages.numImage = Image.createImage("/num.png");
        MenuImages.helpImage = Image.createImage("/menu/help.png");
        MenuImages.menuImage = Image.createImage("/menu/menu.png");

      }
      else if (k == 1) {
        MenuImages.titleImage = null;
        MenuImages.mainBgImage = null;
        MenuImages.buttonImage = null;
        MenuImages.menuImage = null;
        MenuImages.frameImage = null;
        MenuImages.logoImage = null;
        MenuImages.helpImage = null;
        MenuImages.extraImage = null;
        MenuImages.mainArrowImage = null;
        // Asks the VM to reclaim the menu images freed just above before any game images are
        // loaded.
        System.gc();
      }
      else if (k == 2) {
        GameImages.bulletsImage = Image.createImage("/bullets.png");
        GameImages.explosionImage = Image.createImage("/explode.png");
        GameImages.scoreBakImage = Image.createImage("/scoreBak.png");
        GameImages.spPowerImage = Image.createImage("/spPower.png");
        GameImages.spTableImage = Image.createImage("/spTable.png");
        GameImages.bloodTableImage = Image.createImage("/bloodTable.png");
        GameImages.spCardImage = Image.createImage("/spCard.png");
        GameImages.spSparkImage = Image.createImage("/spSpark.png");
        GameImages.energyBallImage = Image.createImage("/energyBall.png");
        GameImages.bombs[0] = Image.createImage("/bomb.png");
        GameImages.bombs[1] = Image.createImage("/p.png");
        GameImages.myBullets[0] = Image.createImage("/myb.png");
        GameImages.myBullets[1] = Image.createImage("/lei.png");
        GameImages.lifeImage = Image.createImage("/life.png");
      }
      else if (k == 3) {
        for (int i = 0; i < GameImages.unitImages.length; ++i) {
          for (int j = 0; j < GameImages.unitImages[i].length; ++j) {
            GameImages.unitImages[i][j] = null;
          }
        }
        System.gc();
      }
      else if (k == 4) {
        TileScroller.background = null;
        TileScroller.tileGfx = null;
        System.gc();
      }
      else if (k == 5) {
        // Builds a mutable image one screen wide and one tile high, and keeps its Graphics in
        // tileGfx for drawing into it. Case 4 releases both.
        TileScroller.background = Image.createImage(Constants.WIDTH, TileScroller.tileSize);
        TileScroller.tileGfx = TileScroller.background.getGraphics();
      }
      else if (k == 6) {
        for (int i = 0;
             i < GameImages.bombs.length;
             ++i) {
          GameImages.bombs[i] = null;
        }
        for (int i = 0;
             i < TileScroller.tileImages.length;
             ++i) {
          TileScroller.tileImages[i] = null;
        }
        // This chained assignment sets every listed sprite reference to null in one statement.
        GameImages.myBullets[0] = GameImages.myBullets[1] = GameImages.lifeImage =
            GameImages.explosionImage = GameImages.bulletsImage = GameImages.energyBallImage =
            GameImages.spSparkImage = GameImages.spCardImage = GameImages.bloodTableImage =
            GameImages.spTableImage = GameImages.spPowerImage = GameImages.scoreBakImage = null;
        System.gc();
      }
      else if (k == 100) {
        for (int i = 0;
             i < TileScroller.tileImages.length;
             ++i) {
          TileScroller.tileImages[i] = null;
        }
        // Calls case 3 to clear every unit slot, so after this branch only the slots set below
        // hold images for this level.
        loadResources(3);
        GameImages.unitImages[0][0] = Image.createImage("/plane3.png");
        GameImages.unitImages[0][1] = Image.createImage("/plane5.png");
        GameImages.unitImages[1][0] = Image.createImage("/emplacement_sea2.png");
        GameImages.unitImages[3][0] = Image.createImage("/stone.png");
        TileScroller.tileImages[0] = Image.createImage("/bg1.png");
        // The scroller loads its map only after the new tile images are in place.
        game.game.scroller.loadFromResource();
      }
      else if (k == 101) {
        for (int i = 0;
             i < TileScroller.tileImages.length;
             ++i) {
          TileScroller.tileImages[i] = null;
        }
        loadResources(3);
        GameImages.unitImages[0][2] = Image.createImage("/plane4.png");
        GameImages.unitImages[0][1] = Image.createImage("/plane5.png");
        GameImages.unitImages[1][0] = Image.createImage("/emplacement_sea.png");
        GameImages.unitImages[1][1] = Image.createImage("/emplacement_land.png");
        TileScroller.tileImages[0] = Image.createImage("/bg21.png");
        TileScroller.tileImages[1] = Image.createImage("/bg2.png");
        TileScroller.tileImages[3] = Image.createImage("/brick.png");
        game.game.scroller.loadFromResource();
      }
      else if (k == 102) {
        for (int i = 0;
             i < TileScroller.tileImages.length;
             ++i) {
          TileScroller.tileImages[i] = null;
        }
        loadResources(3);
        GameImages.unitImages[0][3] = Image.createImage("/plane1.png");
        GameImages.unitImages[0][2] = Image.createImage("/plane4.png");
        GameImages.unitImages[0][1] = Image.createImage("/plane5.png");
        GameImages.unitImages[1][1] = Image.createImage("/emplacement_land.png");
        GameImages.unitImages[1][0] = Image.createImage("/emplacement_sea2.png");
        TileScroller.tileImages[0] = Image.createImage("/bg1.png");
        TileScroller.tileImages[2] = Image.createImage("/bg3.png");
        TileScroller.tileImages[1] = Image.createImage("/bg2.png");
        TileScroller.tileImages[3] = Image.createImage("/brick.png");
        game.game.scroller.loadFromResource();
      }
      else if (k == 103) {
        for (int i = 0;
             i < TileScroller.tileImages.length;
             ++i) {
          TileScroller.tileImages[i] = null;
        }
        // Unlike 100 to 102, this case does not clear the unit images first, so any slot it leaves
        // unset keeps what earlier calls stored. It also calls fillRandom instead of
        // loadFromResource.
        GameImages.unitImages[0][3] = Image.createImage("/plane1.png");
        GameImages.unitImages[0][0] = Image.createImage("/plane3.png");
        GameImages.unitImages[0][2] = Image.createImage("/plane4.png");
        GameImages.unitImages[0][1] = Image.createImage("/plane5.png");
        GameImages.unitImages[1][1] = Image.createImage("/emplacement_land.png");
        GameImages.unitImages[1][0] = Image.createImage("/emplacement_sea.png");
        TileScroller.tileImages[1] = Image.createImage("/bg2.png");
        game.game.scroller.fillRandom();
      }
      else if (k == 200) {
        // The file name comes from the stage number: stage 0 loads /boss1.png and stage 3 loads
        // /boss4.png. Above stage 3 nothing is loaded and slot [0][9] keeps its earlier value.
        if (Game.stage <= 3) {

          GameImages.unitImages[0][9] = Image.createImage("/boss" +
              (Game.stage + 1) + ".png");
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("error in Manage k:" + k);
    }
    // Runs after every call, including ones that failed partway.
    System.gc();
  }
}
