import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas whose screen state is all static fields. paintScreen draws one frame of the screen
 * chosen by keyCode and reads input for it.
 */
public final class GameCanvas extends Canvas implements Runnable {
  public static long frameClock = 0L;
  public static long elapsedTimeMs = 0L;
  public static int frameCounter = 0;
  public static boolean running2 = true;
  private static Graphics graphics;
  public static boolean paused;
  public static String textTable[];
  public static int loadIndex;
  public static boolean mapEnabled = true;
  public static byte tileData[][];
  public static int cupPixels[][];
  public static int palette[][];
  public static byte animFrames[][];
  private static int cursorRow2;
  private static int cursorCol3;
  public static int frameStep;
  private static int baseRow;
  private static int colTo;
  /**
   * Two (row, column) pairs, one per pick.
   */
  private static int fieldTable[] = new int[4];
  private static byte bufA[];
  private static byte bufB[];
  public static int keyCode;
  public static int fadeLevel = 101;
  private static boolean hasSelection;
  private static boolean confirmed;
  private static int optionIndex;
  private static boolean toggleState;
  private static int lastValue;
  private static int lastDelay;
  public static int mapIndex2 = 0;
  public static int cameraY2 = 0;
  private static Image frameImage;
  private static Image backgroundImage;
  private static Image frameImage2;
  private static Image panelImage;
  private static Image bannerImage;
  private static Image cursorImage2;
  private static Image buttonImage;
  public static Graphics bufferGraphics;
  private static boolean active = false;
  private static int gaugeMax = 101;
  /**
   * -1 means nothing is selected for comparison.
   */
  public static int selectedIndex = -1;
  public static byte inputBuffer[];
  /**
   * Subtracted from 14 to give each side's row count, 11 by default.
   */
  public static byte costTable[] = {3, 3};
  public static byte cellMarks[];
  private static int boardY = 0;
  public static String statusText;
  private static boolean clipEnabled = false;
  private static int comboTimer;
  private static boolean comboActive;
  private static boolean autoPlay = true;
  public static byte levelData[][][];
  public static int hitCount = 0;
  public static int bannerHeight;
  public static int fuelLeft = 0;
  public static int ammoLeft = 0;
  public static byte difficulty = 0;
  public static int cursorX = 0;
  public static int cursorY = 0;
  public static int animTick;
  public static int cursorX2 = 7;
  public static int friction = 0;
  private static int blinkFrame;
  private static int focusSlot;
  private static int hazardTicks;
  private static int cursorCol2;
  private static int firstVisibleRow;
  private static int bonusLevel = 1;
  private static int cursorSlot2 = 0;
  private static int selected[] = new int[2];
  public static boolean endless = false;
  private static int deathTicks = 0;
  public static int deathCount;
  private static int boardSizeIndex = 2;
  public static int cursorCol = 5;
  public static int cursorRow = 5;
  public static String helpText[] = new String[2];
  public static boolean autoPlay2 = false;
  public static boolean isTutorial = false;
  private static int bootStep = 0;
  private static boolean redrawNeeded = true;
  private static int enemyTypes[];
  public static int leftMargin = 22;
  public static int battleMode;
  public static int cameraX;
  public static int cameraY;
  public static boolean firstLoad;
  private static byte chunkData[][] = new byte[2][];
  public static int cityCount;
  public static int gameMode = 0;
  public static int difficulty2 = 2;
  public static int cursorSlot = 6;
  public static int botCount = 4;
  public static int botLevel = 5;
  public static boolean enemyAlive;
  public static boolean musicOn = true;
  private static boolean hasItemB = true;
  private static boolean hasItemC = true;
  public static int bonusCount;
  public static int boardLeft;
  public static int animFrame;
  public static int barX = 0;
  public static int barLeft = 10;
  public static byte fontMetrics[];
  public static byte altLineHeights[];
  public static int checksumBits;
  public static int hintX;
  public static int hintY;
  public static int animFrame2;
  public static boolean blinkOn;
  public static int keysDown;
  public static int cursorOffsetX;
  public static int cursorX3;
  public static int anchorX;
  /**
   * Per side. Index 8 and 9 are divided by 10 and 11 for display.
   */
  public static short hitCounts[][];
  private static int entryCount;
  private static byte entries[];
  public static byte pieceTypes[];
  public static byte pieceOwners[];
  private static String names[];
  private static String dialogC[];
  public static String categoryNames[];
  public static String cardNames[][];
  public static byte dialogBytes[][];
  public static byte unitStats[];
  private static boolean dialogOn;
  public static int difficultyLevel;
  private static byte levelBytes[];
  private static byte bonusValues[];
  private static int handicap[];
  private static byte saveSlotNames[][];
  private static byte iconIds[];
  private static int level;
  private static int arrowIndex;
  private static int activeCell;
  private static int mapOffsetY;
  private static byte currentType[];
  private static int cellCount;
  private static int layoutMode;
  private static boolean doneFlag;
  private static boolean highlightEnabled;
  private static boolean menuClosing;
  private static boolean coopFlag;
  private static int detailIndex;
  private static int bonus2;
  private static int extraValue;
  private static int variant;
  private static boolean canContinue;
  public static boolean flip;
  private static boolean hasNextLevel;
  /**
   * Three bytes per cell type, read as unsigned.
   */
  private static byte lookupA[];
  private static byte bookmarkBytes[];

  /**
   * redrawNeeded marks a full repaint. Most screens draw static parts only while it is set and
   * clear it afterwards.
   */
  private static void paintScreen() {
    switch (keyCode) {
    case 3: {
      int byte0;
      if (battleMode == 99)
        byte0 = 1;
      else
        byte0 = 0;
      // A nonzero i selects the shortened menu, which drops two entries.
      int i = (byte0 != 0 || GameState.countAll != 0 || anchorX == 2 || anchorX == 6 || GameState.countAll == 9 && isSpecialMode()) ? 1 : 0;
      int size = isTutorial ? bufB.length : i != 0 ? bufA.length - 2 : bufA.length;
      if (redrawNeeded) {
        if (isTutorial) {
          redrawEvents();
        } else {
          redrawViewport(cameraX, cameraY);
          drawSnow();
          drawRain();
        }
        drawBackground(true, true);
        redrawNeeded = false;
      }
      // Each label list must line up with the size computed above: three labels for the tutorial,
      // five when the two entries are dropped, and seven otherwise.
      if (isTutorial)
        enemyTypes = new int[] {149, 154, 155};
      else
      if (i != 0)
        enemyTypes = new int[] {149, 152, 153, 154, 155};
      else
        enemyTypes = new int[] {149, 151, 152, 150, 153, 154, 155};
      drawOptionList(graphics, 40, 72, size, focusSlot, enemyTypes, 0);
      int j = 0;
      Object obj = null;
      Object obj1 = null;
      int top;
      int bot;
      String healthLabel;
      String staminaLabel;
      if (flip) {
        top = GameState.homeTeam.score;
        bot = GameState.awayTeam.score;
        healthLabel = categoryNames[0];
        staminaLabel = categoryNames[1];
      } else {
        healthLabel = categoryNames[1];
        staminaLabel = categoryNames[0];
        bot = GameState.homeTeam.score;
        top = GameState.awayTeam.score;
      }
      String hud = healthLabel + " " + top + ":" + bot + " " + staminaLabel;
      if (anchorX == 0)
        drawBanner(hud, 0, 37, 240, fontMetrics[2] + 5, 0x187b05);
      drawHeader(textTable[208], !isTutorial, true);
      // Focus moves after the list is drawn, so a change shows on the next frame.
      focusSlot = stepIndex(1, 16, focusSlot, size, true);
      int k = focusSlot;
      // map the index in the shortened menu to the index in the full menu
      if (i != 0 && !isTutorial) {
        // Maps an index in the shortened list back to the full layout, whose entries 1 and 3 are
        // missing from the short list. Short slot 1 becomes 2, and short slot 2 becomes 4. bufA is
        // always indexed by the full layout.
        if (k > 1)
          k += 2;
        else
        if (k == 1)
          k = 2;
      }
      // The select key goes to screen 4 only for entry 0 outside the tutorial. Every other choice
      // goes to screen 2.
      if (isKeyPressed(8448)) {
        setState(k != 0 || isTutorial ? 2 : 4);
        if (k == 0) {
          if (isTutorial) {
            redrawEvents();
            changeMode(50);
            isTutorial = false;
          } else {
            autoPlay2 = false;
          }
        } else {
          changeMode(isTutorial ? bufB[k] : bufA[k]);
          // Entries 5 and 6 set bootStep to 0 and 1. In the tutorial, bootStep is the entry minus
          // 1.
          if (k == 5 || k == 6)
            bootStep = k - 5;
          if (isTutorial)
            bootStep = k - 1;
        }
      } else
      if (isKeyPressed(4096) && !isTutorial) {
        setState(4);
        autoPlay2 = false;
      }
      break;
    }

    case 101: {
      // Fires only on the frame where blinkFrame is 1. With dialogOn, running2 is cleared, so
      // later entries stay silent.
      if (blinkFrame == 1 && running2) {
        playSound(10);
        if (dialogOn)
          running2 = false;
      }
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      } else {
        // A partial repaint restores only the 72 px column beside the list, 30 px per visible row.
        graphics.setClip(168, 48, 72, cursorX2 * 30);
        drawBackground();
      }
      enemyTypes = new int[] {
          24, 36, 35, 29, 31, 38, 30, 32, 33
      };
      int l = 0;
      int j3 = 0;
      cameraY2 = 0;
      // Counts the entries actually shown. Entry 4 needs an ability, entry 5 needs a shield, and
      // entry 1 needs the map; with all three hidden the count is 9 - 3 = 6.
      for (int l6 = 0; l6 < enemyTypes.length; l6++) {
        if (!Hud.hasAbility() && l6 == 4)
          continue;
        if (!Hud.hasShield() && l6 == 5)
          continue;
        if (!mapEnabled && l6 == 1)
          continue;
        cameraY2++;
      }
      int j6 = 0;
      // Walks forward from mapIndex2 until cursorX2 visible entries are counted. l counts raw
      // entries, hidden ones included. With mapIndex2 0, cursorX2 3 and only entry 1 hidden,
      // entries 0, 2 and 3 are counted, so l is 4.
      while (j3 < cursorX2) {
        if ((Hud.hasAbility() || j6 + mapIndex2 != 4) && (Hud.hasShield() || j6 + mapIndex2 != 5)
            && (mapEnabled || j6 + mapIndex2 != 1))
          j3++;
        l++;
        j6++;
      }
      drawOptionList(graphics, 32, 48, mapIndex2 + l > 9 ? 9 : l + mapIndex2, focusSlot, enemyTypes, 0);
      // Vertical centre of the list. With cursorX2 7, l3 = 52 + (203 - 11) / 2 = 148, and the
      // arrows sit about 101 px above and below it.
      int l3 = 52 + ((cursorX2 * 29 - 11) / 2);
      int l5 = 0;
      // On partial repaints, the old arrow areas are cleared before drawFrame redraws them.
      if (!redrawNeeded) {
        graphics.setClip(78, l3 + (cursorX2 * 29) / 2, 27, 10);
        drawBackground();
        graphics.setClip(78, (l3 - (cursorX2 * 29) / 2) - 14, 27, 10);
        drawBackground();
      }
      drawArrows(78, l3 - 2, 10 + (cursorX2 * 29) / 2, 0);
      if (redrawNeeded) {
        drawHeader(textTable[0], false, true);
        redrawNeeded = false;
      }
      drawBanner(textTable[242], 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      handleInput();
      advanceAnim();
      break;
    }

    case 131: {
      if (redrawNeeded) {
        drawBackground(!autoPlay2, autoPlay2);
        if (!autoPlay2)
          drawBackground();
        redrawNeeded = false;
        drawHeader(textTable[29], true, true);
      }
      enemyTypes = new int[] {
          60, 61, 62
      };
      drawOptionList(graphics, 32, 102, 3, focusSlot, enemyTypes, 0);
      handleInput();
      focusSlot = stepIndex(1, 16, focusSlot, 3, true);
      break;
    }

    case 103: {
      // Reset each frame, so comboTimer carries banner text only for the frame that sets it. A
      // value of -1 means no extra text.
      comboTimer = -1;
      String s2 = "";
      if (redrawNeeded) {
        drawBackground(true, false);
        // Cleared on every full redraw so bits from an earlier comparison never carry over. It
        // stays 0 unless layout 0 has a second pick. If stats 0 and 2 are higher, the value is 1 +
        // 4 = 5.
        difficulty = 0;
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        // one bit per stat that the first side has higher
        if (cursorSlot2 > 0 && layoutMode == 0)
          for (int k1 = 0; k1 < 6; k1++)
            if (dialogBytes[0][pieceTypes[k1]] > dialogBytes[1][pieceTypes[k1]])
              difficulty += 1 << k1;

      }
      if (doneFlag) {
        drawSimpleButton(6, 53, 223, 153, 4, 0x88c376);
        drawBeveledBox(6, 53, 223, 124, 4, 0xaffda2, true);
        // 65 + focusSlot yields the group letter, so 'A' for slot 0 and 'B' for slot 1.
        drawLabeledButton(17, 185, textTable[variant > 2 ? 26 : 164] + " " + (char)(65 + focusSlot), 1, 0, 2, true);
        comboTimer = 257;
        drawText(graphics, textTable[200], 103, 71, 1, 2, 0);
        drawText(graphics, textTable[388], 185, 71, 1, 2, 0);
        // Each group has half of cellCount in variants above 2, and 4 otherwise.
        int j4 = variant > 2 ? cellCount >> 1 : 4;
        for (int l7 = firstVisibleRow; l7 < 4 + firstVisibleRow; l7++) {
          // Wraps the visible row into the focused group of j4 cells. With j4 4, focusSlot 1 and
          // l7 5, this gives 1 + 4 = 5.
          int j8 = l7 % j4 + j4 * focusSlot;
          // The cursor row gets a white bar, and the hazard row gets the dark green one when
          // highlighting is on.
          if (j8 % j4 == cursorCol2 || j8 == hazardTicks && highlightEnabled) {
            graphics.setColor(j8 % j4 != cursorCol2 ? 0x187b05 : 0xffffff);
            graphics.fillRect(11, 88 + (l7 - firstVisibleRow) * 20, 218, 18);
          }
          // The active cell is hidden for 5 frames of every 10, which makes it blink.
          if (j8 != activeCell || blinkFrame % 10 < 5) {
            if (iconIds[j8] != -1)
              drawAnimFrame(graphics, iconIds[j8], 27, 90 + (l7 - firstVisibleRow) * 20);
            else {
              graphics.setClip(0, 0, 240, 307);
              graphics.setColor(0x373838);
              graphics.fillRect(27, 90 + (l7 - firstVisibleRow) * 20, 21, 14);
            }
            drawBadgeFrame(graphics, 27, 90 + (l7 - firstVisibleRow) * 20);
          }
          drawText(graphics, "" + (iconIds[j8] != -1 ? dialogC[j8] : textTable[407]), 103, 94 + (l7 - firstVisibleRow) * 20, 2, 2, 0);
          drawText(graphics, "" + (j8 == activeCell ? textTable[389] : textTable[390]), 185, 94 + (l7 - firstVisibleRow) * 20, 2, 2, 0);
        }

        if (j4 != 4)
          drawArrows(106, 118, 58, 0);
        drawArrowPair(120, 187, 81, 1, 0);
      } else {
        graphics.setClip(0, 0, 240, 307);
        // Columns are paged 8 at a time, so cursorCol3 19 is on page 2.
        int k3 = cursorCol3 >> 3;
        if (redrawNeeded) {
          drawBeveledBox(5, 30, 225, 108, 4, 0xffffff, false);
          drawSimpleButton(5, 30, 225, 108, 4, 0x88c376);
          graphics.setColor(0x88c376);
          graphics.drawLine(118, 30, 118, 142);
          graphics.drawLine(119, 30, 119, 142);
          for (int l1 = 0; l1 < (layoutMode == 0 ? 2 : 1); l1++) {
            if (cursorSlot2 == 0 && l1 == 1)
              graphics.fillRect(172, 37, 21, 14);
            else
              drawAnimFrame(graphics, isUnlocked(selected[l1]) ? -1 : selected[l1], l1 != 0 ? 172 : 47, 37);
            drawBadgeFrame(graphics, l1 != 0 ? 172 : 47, 37);
            graphics.setClip(0, 0, 240, 307);
            drawText(graphics, cursorSlot2 == 0 && l1 == 1 ? textTable[408] : categoryNames[l1], l1 != 0 ? 182 : 58, 55, 2, 2, 0);
            drawText(graphics, textTable[177], 10 + l1 * 118, 68, 2, 1, 0);
            drawText(graphics, cursorSlot2 == 0 && l1 == 1 ? textTable[406] : helpText[l1], 110 + l1 * 118, 68, 2, 4, 0);
          }

          drawStatChart(difficulty, 62, 108, 22, false);
          if (layoutMode == 0) {
            drawShape(62, 108, 5, dialogBytes[0], 0, 1, 0x95d67f);
            if (cursorSlot2 > 0) {
              drawStatChart(difficulty, 180, 108, 22, false);
              drawShape(180, 108, 5, dialogBytes[1], 0, 2, 0x95d67f);
            }
          }
          if (layoutMode == 1 || layoutMode == 2 || layoutMode == 5)
            drawShape(62, 108, 5, dialogBytes[0], 0, 1, 0x95d67f);
        }
        drawBeveledBox(5, 156, 225, 106, 4, 0xaffda2, true);
        drawSimpleButton(5, 156, 225, 103, 4, 0x88c376);
        byte cellType = animFrames[cursorRow2][cursorCol3];
        if (layoutMode == 0) {
          s2 += categoryNames[cursorSlot2] + ":" + textTable[396];
          // Cost bytes are read as unsigned: a stored -56 displays as 200.
          for (int k8 = 0; k8 < 3; k8++)
            s2 += lookupA[3 * cellType + k8] + (lookupA[3 * cellType + k8] >= 0 ? 0 : 256) + textTable[396] + textTable[234 + k8] + textTable[397];

        }
        int j5 = Actor.ui.sprite.getFrameCount(16);
        Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % j5, 17, 151, 0, 0);
        Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 153, 0, 0);
        // Pages 5 and up reuse the titles of pages 0 onward.
        drawText(graphics, textTable[433 + (k3 > 4 ? k3 - 5 : k3)], 120, 157, 2, 2, 0);
        if (colTo - baseRow > 7)
          drawArrows(120, 155, 81, 2);
        // Draws the 4 x 8 grid of the current page, skipping empty cells (-1) and unlocked ones.
        for (int i7 = 0; i7 < 4; i7++)
          for (int k9 = 0; k9 < 8; k9++) {
            byte byte1;
            if ((byte1 = animFrames[i7][k3 * 8 + k9]) != -1 && !isUnlocked(byte1)) {
              drawAnimFrame(graphics, isUnlocked(byte1) ? -1 : byte1, 15 + k9 * 27, 179 + i7 * 20);
              drawBadgeFrame(graphics, 15 + k9 * 27, 179 + i7 * 20);
            }
          }

        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(0xffffff);
        for (int j9 = 0; j9 < 2; j9++)
          if (cursorSlot2 > j9 && fieldTable[1] / 8 == cursorCol3 / 8) {
            // cursorPos holds (row, column) pairs, one per pick made so far. Each pick gets two
            // nested outlines.
            graphics.drawRect(15 + fieldTable[j9 * 2 + 1] % 8 * 27 - 1, 179 + fieldTable[j9 * 2] % 8 * 20 - 1, 22, 15);
            graphics.drawRect(15 + fieldTable[j9 * 2 + 1] % 8 * 27 - 2, 179 + fieldTable[j9 * 2] % 8 * 20 - 2, 24, 17);
          }

        int l9 = Actor.ui.sprite.getFrameCount(33);
        // The cursor shows only while fewer than two picks are made, and it is hidden 1 frame in
        // 7.
        if (cursorSlot2 < 2 && blinkFrame % 7 < 6)
          Actor.ui.sprite.drawFrame(graphics, cursorSlot2 != 0 ? 34 : 33, blinkFrame % l9, 13 + cursorCol3 % 8 * 27 - 2, 175 + cursorRow2 * 20 - 1, 0, 0);
      }
      byte cellType1 = animFrames[cursorRow2][cursorCol3];
      if (layoutMode == 0) {
        s2 += categoryNames[cursorSlot2] + ":" + textTable[396];
        for (int i5 = 0; i5 < 3; i5++)
          s2 += lookupA[3 * cellType1 + i5] + (lookupA[3 * cellType1 + i5] >= 0 ? 0 : 256) + textTable[396] + textTable[234 + i5] + textTable[397];

      }
      String s3;
      // Picks the banner from flagO, then doneFlag, then variants 1 and 4, then the default.
      if (comboActive)
        s3 = s2 + textTable[243] + "   " + (comboTimer != -1 ? textTable[comboTimer] : "");
      else
      if (doneFlag)
        s3 = (comboTimer != -1 ? textTable[comboTimer] : "") + s2;
      else
      if (variant == 4 || variant == 1)
        s3 = textTable[242];
      else
        s3 = textTable[243] + "   " + (comboTimer != -1 ? textTable[comboTimer] : "") + s2;
      drawBanner(s3, 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      if (redrawNeeded) {
        if (layoutMode == 5)
          drawHeader(textTable[2], true, false);
        else
          drawHeader(textTable[2], true, true);
        redrawNeeded = false;
      }
      handleInput();
      advanceAnim2();
      break;
    }

    case 104: {
      drawBackground(true, false);
      if (!autoPlay2) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawBeveledBox(5, 30, 225, 111, 4, 0xffffff, false);
      drawBeveledBox(5, 30, 225, 111, 4, 0xffffff, false);
      drawSimpleButton(5, 30, 225, 111, 4, 0x88c376);
      graphics.setColor(0x88c376);
      graphics.drawLine(5, 90, 234, 90);
      graphics.drawLine(5, 91, 234, 91);
      graphics.drawLine(118, 30, 118, 145);
      graphics.drawLine(119, 30, 119, 145);
      Actor.ui.sprite.drawFrame(graphics, 17, 0, 102, 30, 0, 0);
      drawText(graphics, categoryNames[GameState.activeSide], 59, 69, 2, 2, 0);
      drawText(graphics, categoryNames[1 - GameState.activeSide], 181, 69, 2, 2, 0);
      drawAnimFrame(graphics, layoutMode == 0 ? selected[GameState.activeSide] : iconIds[selected[GameState.activeSide]], 49, 50);
      drawAnimFrame(graphics, layoutMode == 0 ? selected[1 - GameState.activeSide] : iconIds[selected[1 - GameState.activeSide]], 170, 50);
      drawBadgeFrame(graphics, 49, 50);
      drawBadgeFrame(graphics, 170, 50);
      for (int i2 = 0; i2 < 2; i2++) {
        drawText(graphics, textTable[75], 120 + (i2 * 2 - 1) * 58, 98, 1, 2, 0);
        drawText(graphics, textTable[68 + terrainBonus(dialogBytes[i2][6], 6)], 120 + (i2 * 2 - 1) * 58, 118, 2, 2, 0);
        drawTextLines(wrapText(textTable[72 + terrainBonus(dialogBytes[i2][7], 7)], 95), 120 + (i2 * 2 - 1) * 58, 131, 10, 2, 0, -1, false, true);
      }

      graphics.setClip(0, 0, 240, 307);
      drawBeveledBox(5, 156, 225, 103, 4, 0xaffda2, false);
      drawSimpleButton(5, 156, 225, 103, 4, 0x88c376);
      graphics.setColor(0x88c376);
      graphics.drawLine(118, 156, 118, 263);
      graphics.drawLine(119, 156, 119, 263);
      int j2 = Actor.ui.sprite.getFrameCount(16);
      Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % j2, 16, 152, 0, 0);
      Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 154, 0, 0);
      drawArrowPair(120, 154, 68, 1, 0);
      // deathCount supplies two binary digits, and flip swaps which digit each side shows. For
      // deathCount 2, the left side shows 0 and the right side shows 1.
      drawText(graphics, textTable[136 + (!flip ? deathCount % 2 : deathCount / 2)], 85, 160, 2, 18, 0);
      drawText(graphics, textTable[136 + (!flip ? deathCount / 2 : deathCount % 2)], 155, 160, 2, 18, 0);
      drawBanner(30, 200, 60, 40, 20, 0x7f00, 0x7f00, 1);
      drawBanner(150, 200, 60, 40, 20, 0x7f00, 0x7f00, 1);
      graphics.setClip(0, 0, 240, 307);
      ((Actor) Actor.hero).visible = true;
      Actor.hero.refresh();
      // j1 runs 0..7 in steps of 50 frames. Values above 4 fold back (5→3, 6→2, 7→1) and mirror
      // the sprite, giving a swing from 0 up to 4 and back to 1.
      int j1 = (blinkFrame + 200) % 400;
      if ((j1 = j1 / 50) > 4) {
        j1 = 8 - j1;
        ((Actor) Actor.hero).mirrored = true;
      } else {
        ((Actor) Actor.hero).mirrored = false;
      }
      // The base frame 64 is used for 30 of every 37 frames, and 161 for the rest.
      Actor.hero.setAnimation((blinkFrame % 37 < 30 ? 64 : 161) + j1, false);
      Actor.hero.sprite.paintAnim(graphics, 60, 232, ((Actor) Actor.hero).mirrored, ((Actor) Actor.hero).frameIndex, Actor.hero.frame, GameState.activeSide);
      // The opponent copy is drawn with the opposite mirroring and the opponent's side.
      Actor.hero.sprite.paintAnim(graphics, 180, 232, !((Actor) Actor.hero).mirrored, ((Actor) Actor.hero).frameIndex, Actor.hero.frame, GameState.otherSide);
      drawBanner(textTable[15] + " - " + textTable[13], 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      drawHeader(textTable[3], true, true);
      redrawNeeded = false;
      handleInput();
      break;
    }

    case 112: {
      drawBackground();
      animTick++;
      byte abyte0[] = {
          0, 1, 2, 1, 0, -1, -2, -1
      };
      drawHeader(textTable[197], false, true);
      drawSimpleButton(20, 83, 195, 120, 4, 0x88c376);
      drawBeveledBox(20, 83, 195, 120, 4, 0xaffda2, true);
      // The text shifts by -2..2 px, one step per 4 ticks, for a 32-tick cycle.
      drawText(textTable[409] + textTable[44 + variant] + textTable[410], 120 + abyte0[(animTick / 4) % 8], 113, 20, 1, 2, 0, -1);
      handleInput();
      break;
    }

    case 105: {
      if (redrawNeeded) {
        drawBackground(!autoPlay2, autoPlay2);
        drawRain();
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
        drawBeveledBox(8, 46, 223, 83, 4, 0xffffff, true);
        drawSimpleButton(8, 46, 223, 83, 4, 0x88c376);
        graphics.setColor(0x88c376);
        graphics.fillRect(114, 46, 1, 87);
        graphics.fillRect(114, 87, 121, 4);
        drawBanner(29, 60, 64, 60, 10, 0x5a7936, 0x708b42, 2);
        int k2 = 0;
        int i4 = 0;
        setPanel(9, 53, 105, 62);
        for (int j7 = 0; j7 < 11; j7++) {
          Unit unit;
          int l8 = (unit = GameState.teams[0].units[j7]).role;
          // Halves the x range before projecting, so gridX 40 gives -16 + 28 = 12.
          int k5 = -16 + (unit.gridX + 16) / 2;
          projectPoint(-(k5 << 5), unit.gridY << 5);
          // The dot is drawn 3 px up and left of the projected point, so it is centred on it.
          if (GameState.homeTeam.units[j7].status == 0)
            drawPlayerFigure(cursorX - 3, cursorY - 3, l8, false);
        }

        drawBeveledBox(8, 167, 223, 83, 4, 0xaffda2, true);
        drawSimpleButton(8, 167, 223, 83, 4, 0x88c376);
      }
      int k7 = Actor.ui.sprite.getFrameCount(16);
      // Only the focused row is repainted unless a full redraw is pending.
      for (int j10 = 0; j10 < 2; j10++)
        if (redrawNeeded || j10 == focusSlot) {
          int l5 = 189 + 39 * j10;
          if (j10 == focusSlot)
            Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % k7, 19, l5, 0, 0);
          else
            Actor.ui.sprite.drawFrame(graphics, 15, 0, 19, l5, 0, 0);
          Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, l5 + 2, 0, 0);
          if (j10 == focusSlot)
            drawArrowPair(120, (l5 + fontMetrics[1] / 2) - 2, 65, 1, 0);
          drawText(graphics, textTable[j10 != 0 ? 12 : 11], 120, 176 + j10 * 39, 1, 2, 0);
          drawText(graphics, j10 != 0 ? textTable[140 + boardSizeIndex] : helpText[0], 120, 198 + j10 * 39, 1, 18, 0);
        }

      if (redrawNeeded) {
        drawMeter(130, 73, 1, cursorCol);
        drawText(graphics, textTable[138], 173, 55, 1, 2, 0);
        drawText(graphics, "" + cursorCol * 10, 214, 70, 1, 2, 0);
        drawMeter(130, 116, 0, cursorRow);
        drawText(graphics, textTable[139], 173, 98, 1, 2, 0);
        drawText(graphics, "" + cursorRow * 10, 214, 113, 1, 2, 0);
        drawHeader(textTable[148], true, !autoPlay2);
        redrawNeeded = false;
      }
      drawBanner(textTable[17] + (autoPlay2 ? "" : " - " + textTable[13]), 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      handleInput();
      break;
    }

    case 108: {
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!autoPlay2) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      enemyTypes = new int[] {
          146, 147, 148, 0
      };
      drawOptionList(graphics, 38, 97, 4, focusSlot, enemyTypes, 0);
      drawHeader(textTable[10], true, true);
      handleInput();
      break;
    }

    case 143: {
      comboTimer = -1;
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!autoPlay2) {
        graphics.setClip(0, 0, 240, 307);
      }
      drawBackground();
      graphics.setClip(0, 0, 240, 307);
      drawBoxFramed(6, 90, 225, 139, 4, 0xaffda2, false);
      drawSimpleButton(6, 90, 225, 139, 4, 0x88c376);
      if (!endless)
        comboTimer = 256;
      if (menuClosing) {
        Actor.ui.sprite.drawFrame(graphics, 38, 0, 4, 79, 0, 0);
        drawText(graphics, categoryNames[detailIndex], 120, 85, 1, 2, 0);
        drawTeamBadge(detailIndex, 19, 83);
        drawArrowPair(135, 83, 72, 4, 0);
        // Row count is 14 minus the side's costTable entry, which is 11 with the default 3. Rows
        // from 11 on use bonus2 and textTable[403] in place of unit data.
        int k11 = 14 - costTable[detailIndex];
        friction++;
        // For the first 20 frames the board holds still. After that it scrolls up 1 px per frame,
        // and once its last row passes above y 92 it restarts from the bottom edge.
        if (friction < 20)
          boardY = 104;
        else
        {
          boardY--;
          if (boardY + k11 * 13 < 92)
            boardY = 229 - fontMetrics[2] - 2;
        }
        // Starts from the identity order 0..15 and applies up to three swaps. Each side has 6
        // inputBuffer bytes: three left positions, then their partners three bytes later. A value
        // of -1 means the swap is unused.
        byte abyte1[] = new byte[16];
        for (int i10 = 0; i10 < 16; i10++)
          abyte1[i10] = (byte)i10;

        for (int j12 = 0; j12 < 3; j12++)
          if (inputBuffer[6 * detailIndex + j12] != -1) {
            byte byte2 = abyte1[inputBuffer[6 * detailIndex + j12]];
            abyte1[inputBuffer[6 * detailIndex + j12]] = abyte1[inputBuffer[6 * detailIndex + j12 + 3]];
            abyte1[inputBuffer[6 * detailIndex + j12 + 3]] = byte2;
          }

        int k10 = 0;
        int l12 = 0;
        int l13 = 0;
        int k14;
        // On a tied score, teamA counts as the leading side.
        if (GameState.homeTeam.score >= GameState.awayTeam.score)
          k14 = 0;
        else
          k14 = 1;
        // find the highest value on the leading side
        for (int j15 = 0; j15 < handicap[detailIndex]; j15++)
          if ((j15 >= 11 ? bonus2 : GameState.teams[k14].units[j15].score) >= l12) {
            l12 = j15 >= 11 ? bonus2 : GameState.teams[k14].units[j15].score;
            k10 = j15;
          }

        for (int l15 = 0; l15 < handicap[detailIndex]; l15++) {
          // Only rows between y 100 and the bottom edge (229 minus the line height minus 2) are
          // drawn. With a 10 px font, that edge is 217.
          if (boardY + l15 * 13 < 100 || boardY + l15 * 13 > 229 - fontMetrics[2] - 2)
            continue;
          // The marker is drawn only in the list of the leading side.
          if (l15 == k10 && k14 == detailIndex)
            Actor.ui.sprite.drawFrame(graphics, 37, 0, 18, boardY + l15 * 13 + 2, 0, 0);
          drawText(graphics, "" + (l15 + 1), 30, boardY + l15 * 13 + 3, 2, 1, 0);
          drawText(graphics, l15 >= 11 ? textTable[403] : textTable[181 + GameState.teams[detailIndex].units[l15].role], 50, boardY + l15 * 13 + 3, 2, 1, 0);
          drawText(graphics, cardNames[detailIndex][saveSlotNames[detailIndex][l15]], 130, boardY + l15 * 13 + 3, 2, 2, 0);
          drawText(graphics, "" + (l15 < 11 ? GameState.teams[detailIndex].units[l15].score : bonus2) + textTable[404], 210, boardY + l15 * 13 + 3, 2, 4, 0);
        }

      } else {
        int k9 = mapOffsetY;
        Actor.ui.sprite.drawFrame(graphics, 39, 0, 0, 65, 0, 0);
        drawAnimFrame(graphics, k9, 59, 69);
        drawText(graphics, names[k9], 28, 68 + altLineHeights[1], 1, 2, 0);
        k9 = iconIds[selected[GameState.otherSide]];
        drawAnimFrame(graphics, k9, 158, 69);
        drawText(graphics, names[k9], 210, 68 + altLineHeights[1], 1, 2, 0);
        drawText(graphics, "" + (flip ? GameState.homeTeam.score : GameState.awayTeam.score) + textTable[398] + (flip ? GameState.awayTeam.score : GameState.homeTeam.score), 119, 68 + altLineHeights[1], 1, 2, 0);
        int k11;
        // Gives 10 rows for battleMode 100, 110 when the combined score exceeds 100, and otherwise
        // one row per entry plus 10 stat rows. Endless mode drops the 10 stat rows.
        if (battleMode == 100)
          k11 = 10;
        else
        if (GameState.homeTeam.score + GameState.awayTeam.score > 100)
          k11 = 110;
        else
          k11 = 10 + entryCount;
        if (endless)
          k11 -= 10;
        int j11 = entryCount;
        friction++;
        if (friction < 20)
          boardY = 102;
        else
        {
          boardY--;
          if (boardY + k11 * 13 < 92)
            boardY = 229 - fontMetrics[2] - 2;
        }
        for (int l10 = 0; l10 < k11; l10++) {
          // Rows below entryCount are event entries. Later rows are stats, indexed from zero by
          // i11.
          int i11 = l10 - j11;
          if (boardY + l10 * 13 < 100 || boardY + l10 * 13 > 229 - fontMetrics[2] - 2)
            continue;
          String s1 = textTable[224 + i11];
          graphics.setColor(0xffffff);
          graphics.fillRect(10, boardY + l10 * 13 - 1, 221, 9);
          if (l10 < j11) {
            s1 = "";
            // Entries take 6 bytes each. A prefix is added when bytes 0 and 2 differ.
            if (entries[l10 * 6] != entries[l10 * 6 + 2])
              s1 += textTable[383];
            // When byte 2 is 0, the card is found by matching byte 1 against byte 8 of each
            // 13-byte unitStats record. Otherwise byte 1 indexes cardNames[1] directly.
            if (entries[l10 * 6 + 2] == 0) {
              for (int l11 = 0; l11 < 16; l11++) {
                if (entries[l10 * 6 + 1] != unitStats[0 + l11 * 13 + 8]) {
                  continue;
                }
                s1 += cardNames[0][l11] + " ";
                break;
              }

            } else {
              s1 += cardNames[1][entries[l10 * 6 + 1]] + " ";
            }
            // A byte 3 of -1 adds a fixed label, -2 adds nothing, and any other value is printed
            // followed by an apostrophe.
            if (entries[l10 * 6 + 3] == -1)
              s1 += textTable[174];
            else
            if (entries[l10 * 6 + 3] != -2)
              s1 += " " + entries[l10 * 6 + 3] + "'";
          }
          if (l10 > j11 - 1) {
            int i13 = hitCounts[GameState.activeSide][i11];
            int i14 = hitCounts[GameState.otherSide][i11];
            // Stats 8 and 9 are shown as integer percentages of stats 10 and 11, so 3 of 4 shows
            // 75. A zero divisor shows 0 rather than dividing.
            if (i11 == 8 || i11 == 9) {
              i13 = hitCounts[GameState.activeSide][i11 + 2] != 0 ? (100 * hitCounts[GameState.activeSide][i11]) / hitCounts[GameState.activeSide][i11 + 2] : 0;
              i14 = hitCounts[GameState.otherSide][i11 + 2] != 0 ? (100 * hitCounts[GameState.otherSide][i11]) / hitCounts[GameState.otherSide][i11 + 2] : 0;
            }
            drawText(graphics, "" + i13 + (i11 <= 7 ? " " : "%"), 20, boardY + l10 * 13, 2, 1, i13 > i14 ? 0 : 0);
            drawText(graphics, "" + i14 + (i11 <= 7 ? " " : "%"), 220, boardY + l10 * 13, 2, 4, i13 < i14 ? 0 : 0);
          }
          drawText(graphics, s1, 120, boardY + l10 * 13, 2, 2, 0);
        }

      }
      drawBanner(textTable[comboTimer != -1 ? comboTimer : 13], 0, 269, 240, 15, 0x187b05);
      drawHeader(textTable[7], true, false);
      handleInput();
      break;
    }

    case 144:
    case 110:
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        drawSimpleButton(10, 157, 220, 98, 4, 0x88c376);
        drawBeveledBox(10, 157, 220, 98, 4, 0xaffda2, true);
        if (keyCode == 110) {
          if (focusSlot == 0) {
            drawText(graphics, textTable[212 + (variant > 2 ? 1 : 0) * 2], 120, 167, 2, 2, 0);
            drawText(graphics, textTable[216], 120, 185, 2, 2, 0);
            drawText(wrapText(coopFlag ?  textTable[222] :  textTable[217], 200), 120, 203, 9, 1, 2, 0, -1);
          }
          else
          if (hasNextLevel && (level >= 0 && !coopFlag || coopFlag && variant == extraValue)) {
            drawAnimFrame(graphics, iconIds[selected[0]], 55, (176 + fontMetrics[2] - altLineHeights[2]) - 14);
            selectFlag(0, iconIds[selected[0]], 0);
            drawText(graphics, categoryNames[0], 92, 176, 2, 1, 0);
          } else {
            drawText(wrapText(textTable[213 + (variant > 2 ? 1 : 0) * 2], 200), 120, 207, 9, 1, 2, 0, -1);
          }
          enemyTypes = new int[] {
              156, 157
          };
          drawHeader(textTable[157], true, level != -1 && hasNextLevel || focusSlot == 0);
        } else {
          drawHeader(textTable[37], true, true);
          enemyTypes = new int[] {
              21, 22
          };
          drawText(wrapText(textTable[221], 200), 120, 167, 9, 1, 2, 0, -1);
        }
        redrawNeeded = false;
      }
      drawOptionList(graphics, 40, 83, 2, focusSlot, enemyTypes, 0);
      handleInput();
      break;

    case 106: {
      comboTimer = -1;
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!autoPlay2) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      graphics.setClip(0, 0, 240, 307);
      drawSimpleButton(6, 90, 225, 139, 4, 0x88c376);
      drawBeveledBox(6, 90, 225, 139, 4, 0xaffda2, true);
      if (!endless)
        comboTimer = 256;
      if (menuClosing) {
        Actor.ui.sprite.drawFrame(graphics, 38, 0, 4, 79, 0, 0);
        drawText(graphics, categoryNames[detailIndex], 120, 85, 1, 2, 0);
        drawTeamBadge(detailIndex, 19, 83);
        drawArrowPair(135, 83, 72, 4, 0);
        int j3 = 14 - costTable[detailIndex];
        friction++;
        if (friction < 20)
          boardY = 104;
        else
        {
          boardY--;
          if (boardY + j3 * 13 < 92)
            boardY = 229 - fontMetrics[2] - 2;
        }
        byte abyte0[] = new byte[16];
        for (int j5 = 0; j5 < 16; j5++)
          abyte0[j5] = (byte)j5;

        for (int i7 = 0; i7 < 3; i7++)
          if (inputBuffer[6 * detailIndex + i7] != -1) {
            byte byte3 = abyte0[inputBuffer[6 * detailIndex + i7]];
            abyte0[inputBuffer[6 * detailIndex + i7]] = abyte0[inputBuffer[6 * detailIndex + i7 + 3]];
            abyte0[inputBuffer[6 * detailIndex + i7 + 3]] = byte3;
          }

        for (int j6 = 0; j6 < j3; j6++) {
          if (boardY + j6 * 13 < 100 || boardY + j6 * 13 > 229 - fontMetrics[2] - 2)
            continue;
          drawText(graphics, "" + (j6 + 1), 30, boardY + j6 * 13 + 3, 2, 1, 0);
          drawText(graphics, j6 >= 11 ? textTable[403] : textTable[181 + GameState.teams[detailIndex].units[j6].role], 50, boardY + j6 * 13 + 3, 2, 1, 0);
          drawText(graphics, cardNames[detailIndex][abyte0[j6]], 130, boardY + j6 * 13 + 3, 2, 2, 0);
          drawText(graphics, "" + (j6 < 11 ? GameState.teams[detailIndex].units[j6].score : bonus2) + textTable[404], 210, boardY + j6 * 13 + 3, 2, 4, 0);
        }

      } else {
        int k3 = layoutMode == 0 ? selected[GameState.activeSide] : iconIds[selected[GameState.activeSide]];
        Actor.ui.sprite.drawFrame(graphics, 39, 0, 0, 63, 0, 0);
        drawAnimFrame(graphics, k3, 60, 67);
        drawBadgeFrame(graphics, 60, 67);
        drawText(graphics, names[k3], 17, 68 + altLineHeights[1] - 2, 1, 1, 0);
        k3 = layoutMode == 0 ? selected[GameState.otherSide] : iconIds[selected[GameState.otherSide]];
        drawAnimFrame(graphics, k3, 159, 67);
        drawBadgeFrame(graphics, 159, 67);
        drawText(graphics, names[k3], 223, 68 + altLineHeights[1] - 2, 1, 4, 0);
        drawText(graphics, "" + (flip ? GameState.homeTeam.score : GameState.awayTeam.score) + textTable[398] + (flip ? GameState.awayTeam.score : GameState.homeTeam.score), 119, 68 + altLineHeights[1] - 2, 1, 2, 0);
        int rows;
        if (battleMode == 100)
          rows = 10;
        else
        if (GameState.homeTeam.score + GameState.awayTeam.score > 100)
          rows = 110;
        else
          rows = 10 + entryCount;
        if (endless)
          rows -= 10;
        int k5 = entryCount;
        friction++;
        if (friction < 20)
          boardY = 102;
        else
        {
          boardY--;
          if (boardY + rows * 13 < 92)
            boardY = 229 - fontMetrics[2] - 2;
        }
        for (int i8 = 0; i8 < rows; i8++) {
          // Stat rows index from zero once the entry rows are used up.
          int l7 = i8 - k5;
          if (boardY + i8 * 13 < 100 || boardY + i8 * 13 > 229 - fontMetrics[2] - 2)
            continue;
          String s2 = textTable[224 + l7];
          graphics.setColor(0xffffff);
          graphics.fillRect(10, boardY + i8 * 13 - 1, 221, 9);
          if (i8 < k5) {
            s2 = "";
            if (entries[i8 * 6] != entries[i8 * 6 + 2])
              s2 += textTable[383];
            if (entries[i8 * 6 + 2] == 0) {
              for (int i9 = 0; i9 < 16; i9++) {
                if (entries[i8 * 6 + 1] != unitStats[0 + i9 * 13 + 8]) {
                  continue;
                }
                s2 += cardNames[0][i9] + " ";
                break;
              }

            } else {
              s2 += cardNames[1][entries[i8 * 6 + 1]] + " ";
            }
            if (entries[i8 * 6 + 3] == -1)
              s2 += textTable[174];
            else
            if (entries[i8 * 6 + 3] != -2)
              s2 += " " + entries[i8 * 6 + 3] + "'";
          }
          if (i8 > k5 - 1) {
            int j9 = hitCounts[GameState.activeSide][l7];
            int k9 = hitCounts[GameState.otherSide][l7];
            if (l7 == 8 || l7 == 9) {
              // Same percentage rule as the other board: stat 8 or 9 over stat 10 or 11, and 0
              // when the divisor is 0.
              j9 = hitCounts[GameState.activeSide][l7 + 2] != 0 ? (100 * hitCounts[GameState.activeSide][l7]) / hitCounts[GameState.activeSide][l7 + 2] : 0;
              k9 = hitCounts[GameState.otherSide][l7 + 2] != 0 ? (100 * hitCounts[GameState.otherSide][l7]) / hitCounts[GameState.otherSide][l7 + 2] : 0;
            }
            // A last argument of 1 marks whichever side has the higher value.
            drawText(graphics, "" + j9 + (l7 <= 7 ? " " : " %"), 20, boardY + i8 * 13, 2, 1, j9 > k9 ? 1 : 0);
            drawText(graphics, "" + k9 + (l7 <= 7 ? " " : " %"), 220, boardY + i8 * 13, 2, 4, j9 < k9 ? 1 : 0);
          }
          drawText(graphics, s2, 120, boardY + i8 * 13, 2, 2, 0);
        }

      }
      drawBanner(textTable[comboTimer != -1 ? comboTimer : 13], 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      drawHeader(textTable[7], false, true);
      handleInput();
      break;
    }

    case 142: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      }
      drawBoxFramed(6, 60, 225, 190, 4, 0xaffda2, false);
      drawSimpleButton(6, 60, 225, 190, 4, 0x88c376);
      Actor.ui.sprite.drawFrame(graphics, 38, 0, 4, 52, 0, 0);
      drawArrowPair(120, 57, 103, 1, 0);
      drawText(graphics, textTable[423], 120, 58, 1, 2, 0);
      for (int k6 = 0; k6 < 5; k6++) {
        // Pages show five levels each, and nothing past level index 40 is listed.
        if (focusSlot * 5 + k6 > 40)
          break;
        int k7 = measureText(textTable[424] + " " + (focusSlot * 5 + k6 + 1), 1) + 4;
        drawText(graphics, textTable[424] + " " + (focusSlot * 5 + k6 + 1), 14, 89 + 34 * k6, 1, 1, focusSlot * 5 + k6 == level ? 1 : 0);
        // Centres the score between the end of the label and x 174. A label 60 px wide gives (174
        // - 74) / 2 + 74 = 124.
        int l8 = 174 - (14 + k7);
        l8 = l8 / 2;
        l8 += 14 + k7;
        String s3 = textTable[398];
        // Only levels before the current one show their scores, which take two scoreTable bytes
        // per level.
        if (focusSlot * 5 + k6 < level)
          s3 = "" + bonusValues[focusSlot * 2 * 5 + 2 * k6] + " " + textTable[398] + " " + bonusValues[focusSlot * 2 * 5 + 2 * k6 + 1];
        drawText(graphics, s3, l8, 89 + 34 * k6, 1, 2, focusSlot * 5 + k6 == level ? 1 : 0);
        drawFramedBadge(graphics, iconIds[focusSlot * 5 + k6], 174, 89 + 34 * k6 - 3);
        drawText(graphics, names[iconIds[focusSlot * 5 + k6]], 204, 89 + 34 * k6, 1, 1, focusSlot * 5 + k6 == level ? 1 : 0);
      }

      handleInput();
      drawHeader(textTable[40], true, false);
      break;
    }

    case 109: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      }
      difficulty = 0;
      drawBoard();
      if (redrawNeeded) {
        drawHeader(textTable[9], true, true);
        redrawNeeded = false;
      }
      handleInput();
      break;
    }

    case 139: {
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      graphics.setClip(0, 0, 240, 307);
      drawBackground();
      enemyTypes = new int[] {
          194, 195
      };
      drawOptionList(graphics, 38, 97, 2, focusSlot, enemyTypes, 0);
      drawHeader(textTable[432], false, true);
      drawSimpleButton(10, 157, 220, 98, 4, 0x88c376);
      drawBeveledBox(10, 157, 220, 98, 4, 0xaffda2, true);
      drawText(wrapText(textTable[417], 200), 120, 203, 9, 1, 2, 0, -1);
      handleInput();
      break;
    }

    case 140: {
      handleInput();
      break;
    }

    case 119: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        drawHeader(textTable[32], true, false);
        redrawNeeded = false;
      }
      drawMessage(textTable[273]);
      handleInput();
      break;
    }

    case 111:
    case 122: {
      handleInput();
      break;
    }

    case 50: {
      playEvents();
      // A pending restart is consumed once and then cleared.
      if (enemyAlive)
      {
        initParticles();
        enemyAlive = false;
      }
      if (gameMode == 2)
        drawRain();
      else
      if (gameMode == 1)
        drawSnow();
      if (isKeyPressed(256))
        blinkOn = !blinkOn;
      // Leaving the replay skips drawing for this frame. blinkFrame still advances after the
      // switch.
      if (isKeyPressed(4096) || animFrame2 == hintY && isKeyPressed(256)) {
        blinkOn = true;
        firstLoad = true;
        GameState.replayFinished = true;
        setState(4);
        break;
      }
      int i1 = (307 - fontMetrics[2]) - 2;
      drawSoftKeys(179, false);
      if (blinkFrame % 10 < 5)
        drawText(graphics, "R", 5, 12, 0, 17, 0);
      for (int l1 = 0; l1 < 2; l1++) {
        // An arrow lights while its key is pressed or held, and lighting it clears blinkOn.
        if ((isKeyPressed(64) || isKeyDown(64)) && l1 == 0 || (isKeyPressed(4) || isKeyDown(4)) && l1 == 1) {
          graphics.setColor(251, 207, 2);
          blinkOn = false;
        } else {
          graphics.setColor(0xffffff);
        }
        drawText(graphics, l1 != 0 ? "6" : "4", (l1 != 0 ? 75 : 3) + leftMargin, 299, 2, 9, 0);
        graphics.setClip(0, 0, 240, 307);
        graphics.fillTriangle((l1 != 0 ? 64 : 21) + leftMargin, i1 - 6, (l1 != 0 ? 72 : 13) + leftMargin, (i1 + 4) - 6, (l1 != 0 ? 64 : 21) + leftMargin, i1 + 4 + 4 - 6);
      }

      graphics.setColor(0xffffff);
      graphics.drawRect(24 + leftMargin, i1 + 1 - 6, 36, 5);
      graphics.setColor(228, 140, 6);
      // Replay positions wrap at 2580, so a position below hintX has wrapped and gets 2580 added.
      // With hintX 2500, animFrame2 20 and hintY 100, progress is 100 of 180 and the bar is 35 *
      // 100 / 180 = 19 px wide out of 35.
      int i3 = animFrame2 - hintX;
      int j4 = hintY - hintX;
      if (i3 < 0)
        i3 = animFrame2 + 2580 - hintX;
      // A range that ends at or before its start is also treated as wrapped. Without this, j4
      // could be zero and the width division below would fail.
      if (j4 <= 0)
        j4 = hintY + 2580 - hintX;
      graphics.fillRect(25 + leftMargin, i1 + 2 - 6, (35 * i3) / j4, 4);
      graphics.setColor(0xff0000);
      // At the end position a solid square is drawn. Otherwise the blinking symbol depends on
      // blinkOn.
      if (animFrame2 == hintY) {
        graphics.fillRect(90 + leftMargin, i1 + 1 - 6, 8, 8);
      } else
      if (blinkFrame % 10 < 5) {
        if (blinkOn) {
          graphics.fillRect(90 + leftMargin, i1 + 1 - 6, 4, 8);
          graphics.fillRect(96 + leftMargin, i1 + 1 - 6, 4, 8);
        } else {
          graphics.fillTriangle(91 + leftMargin, i1 - 6, 99 + leftMargin, (i1 + 4) - 6, 91 + leftMargin, i1 + 4 + 4 - 6);
        }
      }
      drawText(graphics, "5", 105 + leftMargin, 299, 2, 9, 0);
      break;
    }

    case 141: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
        }
      }
      drawBackground();
      // The list grows with level: 3 entries at level 0, 4 entries, and 5 on multiples of 5.
      if (level == 0) {
        enemyTypes = new int[] {
            39, 40, 43
        };
      } else {
        if (level % 5 != 0)
          enemyTypes = new int[] {
              39, 40, 43, 41
          };
        else
          enemyTypes = new int[] {
              39, 40, 43, 41, 42
          };
      }
      drawOptionList(graphics, 32, 48, enemyTypes.length, focusSlot, enemyTypes, 0);
      drawBoxFramed(6, 200, 225, 40, 4, 0xaffda2, false);
      drawSimpleButton(6, 200, 225, 40, 4, 0x88c376);
      drawText(textTable[418 + focusSlot], 120, 210, 9, 1, 2, 0, -1);
      if (redrawNeeded)
        redrawNeeded = false;
      drawHeader(textTable[36], true, true);
      drawBanner(textTable[242], 0, 269, 240, 15, 0x187b05);
      handleInput();
      break;
    }

    case 132: {
      int i = 0;
      if (isKeyPressed(8448))
        i = 25;
      else
      if (isKeyPressed(1))
        i = 21;
      else
      if (isKeyPressed(16))
        i = 32;
      else
      if (isKeyPressed(64))
        i = 23;
      else
      if (isKeyPressed(4))
        i = 24;
      else
      if (isKeyPressed(4096))
        i = 26;
      // Key bits become Hud command ids, with 0 when none is pressed. A handled command returns to
      // screen 101 with the fade reset.
      if (Hud.handleCommand(i)) {
        fadeLevel = 101;
        setState(5);
        changeMode(101);
      }
      Hud.drawHud(graphics);
      break;
    }

    case 113: {
      graphics.setClip(0, 0, 240, 307);
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      drawBackground();
      if (hasSelection && confirmed) {
        String s3 = wrapText(textTable[303], 179);
        countLines(s3);
        drawSimpleButton(20, 92, 195, 122, 4, 0x88c376);
        drawBeveledBox(20, 102, 195, 112, 4, 0xaffda2, true);
        drawLabeledButton(17, 92, textTable[196], 1, 0, 2, true);
        drawTextLines(s3, 120, 157 - (countLines(s3) * fontMetrics[2]) / 2, fontMetrics[2], 2, 0, -1, false, true);
        graphics.setClip(0, 0, 240, 307);
        selectFlag(1, lastValue, 0);
        // Width of the flag plus the name. Both are centred as one block across the 240 px screen.
        int j2 = 21 + measureText(categoryNames[1], 2) + 4 + 2;
        j2 += 6;
        int k2 = 0;
        drawText(graphics, categoryNames[1], (240 + j2 >>1) - 2, 196, 2, 20, 0);
        drawFramedBadge(graphics, lastValue, (240 - j2 >> 1) + 4, 189);
      } else {
        drawTicker();
      }
      drawHeader(textTable[196], false, true);
      handleInput();
      break;
    }

    case 121: {
      if (redrawNeeded) {
        redrawNeeded = false;
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
        drawHeader(textTable[58], true, false);
      }
      drawMessage(textTable[302]);
      handleInput();
      break;
    }

    case 123: {
      graphics.setClip(0, 0, 240, 307);
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
        drawBackground();
        Object obj = null;
        String s1;
        if (!toggleState && !active)
          s1 = textTable[265 + optionIndex];
        else
          s1 = textTable[265 + optionIndex + (variant != 4 ? variant : variant - 1)];
        String s2 = fitText(s1, 10 + (!toggleState && !active ? 5 : 18), 223);
        int lines = countLines(s2);
        int j1 = 155 - (lines * fontMetrics[2]) / 2;
        int k2 = lines * fontMetrics[2] + 10;
        // This always works out to 10, because k2 is lines * height + 10. The box therefore starts
        // 10 px above the text, which is centred on y 155.
        int l2 = (k2 - (lines * fontMetrics[2] - 10)) / 2;
        drawSimpleButton(10, j1 - l2, 215, k2, 4, 0x88c376);
        drawBeveledBox(10, j1 - l2, 215, k2, 4, 0xaffda2, true);
        if (!toggleState && !active)
          drawTextLines(textTable[265 + optionIndex], 120, j1, fontMetrics[1], 3, 0, -1, false, true);
        else
          drawTextLines(s2, 10 + (!toggleState && !active ? 5 : 18), j1, fontMetrics[2], 1, 0, -1, false, true);
        drawHeader(textTable[262 + (!toggleState && !active ? 0 : 1)], true, true);
      }
      if (isKeyPressed(8448))
        changeMode(!toggleState && !active ? 122 : 102);
      else
      if (isKeyPressed(4096))
        changeMode(gaugeMax);
      break;
    }

    case 102: {
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
      }
      // Only two settings rows appear outside layout 0, and also when gaugeMax is 120.
      int size = layoutMode != 0 ? 2 : 9;
      if (gaugeMax == 120)
        size = 2;
      enemyTypes = new int[] {
          80, 81, 82, 83, 84, 85, 86, 87, 88
      };
      // Centres the panel. Nine rows start at y 36, and two rows start at y 103.
      int k1 = 131 - ((size + 1) * 19) / 2;
      if (redrawNeeded) {
        drawBeveledBox(8, k1, 223, size * 23 + 8, 3, 0xaffda2, true);
        drawSimpleButton(8, k1, 223, size * 23 + 8, 3, 0x88c376);
      }
      int k2 = Actor.ui.sprite.getFrameCount(16);
      for (int j3 = 0; j3 < size; j3++)
        if (redrawNeeded || j3 == focusSlot) {
          int k4 = k1 + 11 + j3 * 23;
          if (j3 == focusSlot)
            Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % k2, 18, k4, 0, 0);
          else
            Actor.ui.sprite.drawFrame(graphics, 15, 0, 18, k4, 0, 0);
          Actor.ui.sprite.drawFrame(graphics, 13, 0, 119, k4 + 2, 0, 0);
          if (j3 == focusSlot)
            drawArrowPair(165, k4 + 4, 48, 1, 0);
          int l4 = (k4 + fontMetrics[1] / 2) + 2;
          drawText(graphics, textTable[enemyTypes[j3]], 23, l4 + 1, 1, 17, j3 != focusSlot ? 0 : 0);
          String s1 = "";
          // Layout 5 forces difficultyLevel to 0 on every paint.
          if (layoutMode == 5)
            difficultyLevel = 0;
          switch (j3) {
          case 0:
            s1 = levelBytes[bonusLevel] + " " + textTable[66];
            break;

          case 1:
            s1 = textTable[99 + difficultyLevel];
            break;

          case 2:
            s1 = textTable[194 + deathTicks];
            break;

          case 3:
            // cursorSlot 6, gameMode 3, difficulty2 2, botCount 4 and botLevel 5 all show the
            // shared textTable[89] label. These match the field initialisers.
            s1 = textTable[cursorSlot != 6 ? 90 + cursorSlot : 89];
            break;

          case 4:
            s1 = textTable[gameMode != 3 ? 105 + gameMode : 89];
            break;

          case 5:
            s1 = textTable[difficulty2 != 2 ? 108 + difficulty2 : 89];
            break;

          case 6:
            s1 = textTable[botCount != 4 ? 110 + botCount : 89];
            break;

          case 7:
            s1 = textTable[209 + (musicOn ? 0 : 1)];
            break;

          case 8:
            if (botLevel == 4)
              s1 = textTable[112];
            else
              s1 = textTable[botLevel != 5 ? 114 + botLevel : 89];
            break;
          }
          drawText(graphics, s1, 166, l4 + 1, 1, 18, 0);
        }

      if (gaugeMax != 120)
        drawBanner(textTable[16], 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      if (redrawNeeded) {
        drawHeader(textTable[1], true, gaugeMax != 120);
        redrawNeeded = false;
      }
      // In layout 5 the last row cannot take focus.
      focusSlot = stepIndex(1, 16, focusSlot, layoutMode != 5 ? size : size - 1, true);
      // bonusLevel is stepped by a separate check, and the rest form one chain keyed on the
      // focused row.
      if (focusSlot == 0)
        bonusLevel = stepIndex(64, 4, bonusLevel, 5, false);
      if (focusSlot == 1)
        difficultyLevel = stepIndex(64, 4, difficultyLevel, 6, false);
      else
      if (focusSlot == 2)
        deathTicks = stepIndex(64, 4, deathTicks, 2, false);
      else
      if (focusSlot == 3)
        cursorSlot = stepIndex(64, 4, cursorSlot, 7, false);
      else
      if (focusSlot == 4)
        gameMode = stepIndex(64, 4, gameMode, 4, true);
      else
      if (focusSlot == 5)
        difficulty2 = stepIndex(64, 4, difficulty2, 3, false);
      else
      if (focusSlot == 6)
        botCount = stepIndex(64, 4, botCount, 5, false);
      else
      if (focusSlot == 7) {
        // The same key pair that steps the other values toggles musicOn.
        if (isKeyPressed(64) || isKeyPressed(4))
          musicOn = !musicOn;
      } else
      if (focusSlot == 8)
        botLevel = stepIndex(64, 4, botLevel, 6, false);
      handleInput();
      break;
    }

    case 120: {
      if (redrawNeeded) {
        drawBackground(!autoPlay2, autoPlay2);
        drawRain();
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      // When anchorX is 2 or 6, the list uses labels three further on and has only one toggle row.
      int l2 = anchorX == 2 || anchorX == 6 ? 1 : 0;
      int size = autoPlay2 ? (l2 != 0 ? 2 : 5) : 6;
      enemyTypes = new int[size];
      for (int k3 = 0; k3 < size; k3++)
        enemyTypes[k3] = 54 + k3 + (l2 != 0 ? 3 : 0);

      // Centres the list. Six rows start at y 64.
      int k3 = 133 - (size * 23) / 2;
      if (redrawNeeded) {
        drawSimpleButton(8, k3, 219, size * 23 + 8, 4, 0x88c376);
        drawBeveledBox(8, k3, 219, size * 23 + 8, 4, 0xffffff, true);
      }
      int l3 = Actor.ui.sprite.getFrameCount(16);
      for (int i4 = 0; i4 < size; i4++)
        if (redrawNeeded || i4 == focusSlot) {
          int l4 = k3 + 11 + i4 * 23;
          if (i4 == focusSlot)
            Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % l3, 16, l4, 0, 0);
          else
            Actor.ui.sprite.drawFrame(graphics, 15, 0, 16, l4, 0, 0);
          if (i4 < (l2 != 0 ? 1 : 4)) {
            Actor.ui.sprite.drawFrame(graphics, 12, 0, 129, l4 + 2, 0, 0);
            if (i4 == focusSlot)
              drawArrowPair(168, l4 + 4, 42, 1, 0);
          }
          l4 += 8;
          drawText(graphics, textTable[enemyTypes[i4]], 20, l4 + 1, 1, 17, i4 != focusSlot ? 0 : 0);
          if (i4 < (l2 != 0 ? 1 : 4)) {
            boolean flag = i4 == 0 && (l2 != 0 ? dialogOn : musicOn) || i4 == 1 && hasItemB || i4 == 2 && hasItemC || i4 == 3 && dialogOn;
            drawText(graphics, textTable[209 + (flag ? 0 : 1)], 168, l4 + 1, 1, 18, 0);
          }
        }

      if (redrawNeeded) {
        // The last argument is true only while focus is past the toggle rows.
        drawHeader(textTable[30], true, focusSlot > (l2 != 0 ? 0 : 3) + 0);
        redrawNeeded = false;
      }
      handleInput();
      break;
    }

    case 125: {
      graphics.setClip(0, 0, 240, 307);
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2)
          drawBackground();
      }
      drawSimpleButton(10, 66, 216, 173, 4, 0x88c376);
      drawBeveledBox(10, 66, 216, 147, 4, 0xaffda2, true);
      int l7 = 0;
      drawLabeledButton(18, 219, textTable[44 + focusSlot], 2, 0, 2, true);
      drawArrowPair(120, 223, 72, 1, 0);
      boardY = 88;
      // bookmarkBytes uses two bytes per slot: a filled marker equal to 1, then a flag id.
      int i6 = bookmarkBytes[focusSlot * 2] == 1 ? 0 : 1;
      if (i6 == 1) {
        graphics.setColor(0xffffff);
        String s3 = wrapText(textTable[211], 204);
        drawText(s3, 120, 76, 10, 1, 2, 0, -1);
      } else {
        selectFlag(0, bookmarkBytes[focusSlot * 2 + 1], 0);
        String s2 = categoryNames[0] + " " + textTable[65];
        drawAnimFrame(graphics, bookmarkBytes[focusSlot * 2 + 1], 109, 76);
        drawText(graphics, s2, 120, 94, 1, 2, 0);
      }
      drawOverlay(i6);
      if (isKeyPressed(64) || isKeyPressed(4)) {
        focusSlot = stepIndex(64, 4, focusSlot, 5, true);
        selectFlag(0, bookmarkBytes[focusSlot * 2 + 1], 0);
      }
      if (redrawNeeded) {
        drawHeader(textTable[58], true, false);
        redrawNeeded = false;
      }
      handleInput();
      break;
    }

    case 51:
      if (redrawNeeded) {
        drawBackground(!autoPlay2, autoPlay2);
        drawRain();
        difficulty = 0;
        // one bit per stat where the compared side is higher
        if (selectedIndex != -1) {
          // unitStats holds 13 bytes per entry, so entry 3 starts at byte 39.
          int k1 = 0 + focusSlot * 13;
          int k2 = 0 + selectedIndex * 13;
          for (int k4 = 0; k4 < 6; k4++)
            if (unitStats[k1 + pieceOwners[k4]] < unitStats[k2 + pieceOwners[k4]])
              difficulty |= 1 << k4;
        }
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawBoard();
      if (redrawNeeded) {
        drawHeader(textTable[11], true, !autoPlay2);
        redrawNeeded = false;
      }
      handleInput();
      break;

    case 107:
      // Rewinds the replay to hintX and plays it from there.
      firstLoad = true;
      animFrame2 = hintX;
      changeMode(50);
      break;

    case 114:
    case 126:
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      comboTimer = -1;
      drawBackground();
      // Screen 126 never shows the promotion screen.
      if (arrowIndex > 0 && (level > 0 || canContinue))
        drawStageInfo();
      else
      if (level >= 3 && layoutMode != 2 && keyCode != 126)
        drawBracketTree();
      else
        drawRankingList();
      drawBanner(textTable[13] + "   " + (comboTimer != -1 ? textTable[comboTimer] : ""), 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      drawHeader(textTable[5 + (variant <= 2 ? 0 : 1)], keyCode == 114, true);
      handleInput();
      break;

    case 115:
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!autoPlay2) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawRowList();
      drawBanner(textTable[13], 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      drawHeader(textTable[8], false, true);
      handleInput();
      break;

    case 116:
      if (redrawNeeded) {
        drawBackground(true, false);
        redrawNeeded = false;
      }
      if (!autoPlay2) {
        graphics.setClip(0, 0, 240, 307);
        drawBackground();
      }
      drawRowList();
      drawHeader(textTable[5 + (variant < 2 ? 0 : 1)], true, true);
      handleInput();
      break;

    case 124:
      // The tutorial repaints its background every frame, not just on redraw.
      if (isTutorial) {
        redrawEvents();
        drawBackground(true, true);
      } else
      if (redrawNeeded) {
        drawBackground(!autoPlay2, autoPlay2);
        drawRain();
        redrawNeeded = false;
        if (!autoPlay2)
          drawBackground();
      }
      drawHeader(textTable[154 + bootStep], false, true);
      enemyTypes = new int[] {
          194, 195
      };
      drawOptionList(graphics, 38, 97, 2, focusSlot, enemyTypes, 0);
      handleInput();
      break;

    case 129: {
      int i1 = lastDelay == 0 ? 44 : 47;
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        // Only lastDelay 0 or 1 sets a new list, and the list is drawn only on full redraws.
        if (lastDelay == 0)
          enemyTypes = new int[] {
              i1, i1 + 1, i1 + 2
          };
        else
        if (lastDelay == 1)
          enemyTypes = new int[] {
              i1, i1 + 1
          };
        drawOptionList(graphics, 32, 102, enemyTypes.length, focusSlot, enemyTypes, 0);
      }
      drawHeader(textTable[25 + lastDelay], true, true);
      handleInput();
      break;
    }

    case 137:
      if (redrawNeeded) {
        drawBackground(true, false);
        if (!autoPlay2) {
          graphics.setClip(0, 0, 240, 307);
          drawBackground();
        }
        drawHeader(textTable[35], true, true);
        redrawNeeded = false;
      }
      enemyTypes = new int[] {
          25, 26, 28
      };
      drawOptionList(graphics, 32, 102, enemyTypes.length, focusSlot, enemyTypes, 0);
      drawBanner(textTable[14], 0, 269, 240, fontMetrics[2] + 5, 0x187b05);
      handleInput();
      break;

    case 400:
      drawNameEntry();
      handleInput();
      break;

    case 401:
      drawCursorPanel();
      break;
    }
    // Advances once per paint and drives every blink and animation cycle above.
    blinkFrame++;
  }

}
