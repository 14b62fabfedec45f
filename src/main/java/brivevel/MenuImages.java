package brivevel;

import javax.microedition.lcdui.Image;

/**
 * The menu images that ImageLoader step 0 loads and step 1 releases.
 */
public class MenuImages {
  static Image arrowImage, mainArrowImage, mainBgImage, helpImage, menuImage;
  static Image titleImage, buttonImage, frameImage, logoImage, extraImage;
}
