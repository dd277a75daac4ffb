import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public static long frameClock = 0L;
   public static int mode = 1;
   public static int frameCounter = 0;
   private static Graphics graphics;
   public static String[] textTable;
   public static int loadIndex;
   public static boolean compactLayout = false;
   public static byte[][] tileData;
   public static int keyCode;
   private static Image fontImage;
   private static Image background;
   private static Image iconImage;
   private static Image hudImage;
   public static Graphics bufferGraphics;
   public static boolean paused2 = false;
   public static int[] scoreTable = new int[6];
   public static byte[] costTable = {3, 3};
   public static byte[] dirSteps2 = {3, 3};
   public static byte[] keyStates = new byte[6];
   public static String statusText;
   private static boolean clipEnabled = false;
   public static int bossHealth;
   public static int bossPhase;
   public static byte[][][] levelData;
   public static int[][] hitCounts2 = new int[3][6];
   public static byte difficulty = 0;
   public static int cameraX;
   public static int cameraY;
   public static Image backBuffer;
   private static InputStream resourceStream;
   private static byte[][] chunkData = new byte[2][];
   public static short[] audioSamplesA = new short[1400];
   public static Image[] frameImages;
   public static int gameMode = 0;
   public static int difficulty2 = 2;
   public static int cursorSlot = 6;
   public static int botCount = 4;
   public static int botLevel = 5;
   public static int fpsCounter;
   public static int glyphCount;
   public static final byte[] glyphSpacing;
   public static byte[] fontMetrics;
   public static byte[] altLineHeights;
   public static boolean checksumOk;
   public static int checksumValue;
   public static int checksumSeed;
   public static int checksumBits;
   private static short[] paletteA;
   public static int hintX;
   public static int hintY;
   public static int animFrame2;
   public static boolean paletteDirty;
   private static short[] eventScratch;
   private static int eventLength;
   public static boolean blinkOn;
   private static int comboTimer2;
   private static long[] keyPressTimes;
   public static int keysDown;
   public static int cursorOffsetX;
   private static int keysReleasedNow;
   public static int keyHoldFrames;
   public static int cursorX3;
   public static int cursorY3;
   public static int pendingKeyMask;
   private static int[] keyQueue;
   private static long[] keyQueueTimes;
   private static byte queueHead;
   private static byte queueTail;
   private static final int radarCenterX;
   public static int anchorY;
   public static int colorB;
   public static int colorC;
   private static boolean stickHeld;
   private static Random random;
   private static byte[] levelBytes;

   /**
    * Anchor bits: 4 right-aligns and 2 centres on the width; 8 lifts y by the line height and 16
    * by half the gap between the two metrics. Returns the width of the whole text even when
    * start..end covers only part of it. With clipEnabled, a glyph is drawn only when it lies
    * strictly between bossHealth and bossPhase, but x still advances.
    */
   private static int drawStyledText(Graphics target, String text, int start, int end, int x, int y, int anchor, int font, int offset) {
      if(font == 0) {
         // Font 0 always draws with offset 0.
         offset = 0;
      }

      Heading heading = Heading.definitions[15 + font];
      target.setClip(0, 0, 240, 307);
      heading.drawOffset = offset;
      int lineHeight = fontMetrics[font];
      int baselineGap = fontMetrics[font] - altLineHeights[font];
      glyphCount = measureText(text, font);
      if((anchor & 4) != 0) {
         x -= glyphCount;
      } else if((anchor & 2) != 0) {
         x -= glyphCount >> 1;
      }

      if((anchor & 8) != 0) {
         y -= lineHeight;
      } else if((anchor & 16) != 0) {
         y -= baselineGap >> 1;
      }

      int pos = start;

      while(true) {
         int advance;
         if(pos >= end) {
            return glyphCount;
         }

         char ch;
         // '~' and '$' draw inline icons, '|' draws a marker box
         if((ch = text.charAt(pos)) != 126 && ch != 36 && ch != 124) {
            int glyph;
            if((glyph = glyphIndex(ch)) == -1) {
               // Characters without a glyph still advance 4 pixels plus the spacing.
               x += 4 + glyphSpacing[font];
            } else {
               advance = glyphAdvance(heading, glyph) + glyphSpacing[font];
               if(!clipEnabled || x > bossHealth && x + advance < bossPhase) {
                  heading.drawPart(target, glyph, x, y, 0, 0, 0);
               }

               x += advance;
            }
         } else {
            // The clip is reset before every icon and marker.
            target.setClip(0, 0, 240, 307);
            if(ch == 124) {
               if(!clipEnabled || x - 3 > bossHealth && x - 3 + 6 < bossPhase) {
                  drawSelectionBox(x - 2, y + 2, 16753664, 16740608);
               }
            } else {
               int isTilde = ch == 126?1:0;
               Actor.ui.sprite.drawFrame(target, isTilde != 0?13:33, 0, x + 2 + (isTilde != 0?0:3), y + (isTilde != 0?9:2), 0, 0, 0);
            }
         }

         ++pos;
      }
   }

   /**
    * Letters and digits use a fast offset; any other character is looked up in the table, giving
    * -1 when absent.
    */
   private static int glyphIndex(char ch) {
      return ch >= 65 && ch <= 90?ch - 65 + glyphIndexBase:(ch >= 97 && ch <= 122?ch - 97 + glyphIndexEnd:(ch >= 48 && ch <= 57?ch - 48 + glyphIndexSpace:"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u00fd\u017e".indexOf(ch)));
   }

   /**
    * The spacing after the last glyph is removed, so an empty string gives minus the spacing.
    */
   private static int measureText(String text, int font) {
      int width = 0;
      int length = text.length();
      Heading heading = Heading.definitions[15 + font];

      for(int pos = 0; pos < length; ++pos) {
         char ch = text.charAt(pos);
         int glyph;
         if((glyph = glyphIndex(ch)) == -1) {
            width += 4 + glyphSpacing[font];
         } else {
            width += glyphAdvance(heading, glyph) + glyphSpacing[font];
         }
      }

      return width - glyphSpacing[font];
   }

   private static int glyphAdvance(Heading heading, int glyph) {
      // The table has four entries per glyph, and the third is the advance.
      return heading.glyphWidths[glyph * 4 + 2];
   }

   /**
    * The first call starts the player animation and a 100-frame countdown. The panel shows while
    * the countdown lasts and is not restarted until checksumOk is cleared.
    */
   private static void drawChecksumPanel() {
      Actor player = Actor.player;
      if(!checksumOk) {
         player.setAnimation(gameMode + 1, true);
         checksumOk = true;
         checksumValue = 100;
      }

      if(checksumValue-- > 0) {
         if(player.frame == 0) {
            Heading.definitions[12].drawAnimFrame(graphics, player.frame, player.variant, 63, 24, 0, 0);
            drawText(graphics, textTable[90 + cursorSlot], 152, 36, 1, 18, 0);
         } else {
            drawText(graphics, textTable[90 + cursorSlot], 4, 271, 1, 17, 0);
            Heading.definitions[12].drawAnimFrame(graphics, player.frame, player.variant, 85, 259, 0, 0);
            drawText(graphics, textTable[105 + gameMode], 115, 271, 1, 17, 0);
            drawText(graphics, "" + checksumSeed, 175, 271, 1, 17, 0);
            drawText(graphics, checksumBits + " C", 238, 271, 1, 20, 0);
         }
      }

   }

   /**
    * True when recording is off. Recording is on only in mode 4 during phase 0, during level 11,
    * or during the first 15 positions of level 0 in phase 1.
    */
   private static boolean replayRecordingOff() {
      return !(mode == 4 && (GameState.phase == 0 || GameState.level == 11 || GameState.phase == 1 && GameState.level == 0 && GameState.pos <= 14));
   }

   /**
    * Slot 0 is reserved for the record length and slots 1 and 2 hold the camera, so sprite data
    * starts at slot 3. Call this before queueEvent and commitEvents; all three skip when recording
    * is off.
    */
   private static void beginEvents() {
      if(!replayRecordingOff()) {
         eventLength = 3;
         eventScratch[1] = (short)cameraX;
         eventScratch[2] = (short)cameraY;
      }
   }

   /**
    * Each sprite adds four shorts. The first holds the id in the high byte and the variant in the
    * low byte. The next two hold x and y doubled, with the flip flag in bit 0. So variant must fit
    * 0..255 and x and y must fit -16384..16383; for example, x 100 with flipX is stored as 201.
    * Playback undoes this with an arithmetic shift, which keeps negative coordinates.
    */
   public static void queueEvent(int spriteId, int x, int y, boolean flipX, boolean flipY, int frame, int variant) {
      if(!replayRecordingOff()) {
         eventScratch[eventLength++] = (short)((spriteId << 8) + variant);
         eventScratch[eventLength++] = (short)((x << 1) + (flipX?1:0));
         eventScratch[eventLength++] = (short)((y << 1) + (flipY?1:0));
         eventScratch[eventLength++] = (short)frame;
      }
   }

   /**
    * Stores the scratch record in the 2580-slot ring paletteA. hintX is the start of the oldest
    * record and hintY is the write position; both stay within 0..2579.
    */
   private static void commitEvents() {
      if(!replayRecordingOff()) {
         int free;
         if(hintX >= hintY && paletteDirty) {
            free = hintX - hintY;
         } else {
            free = 2580 - hintY + hintX;
         }

         // drop the oldest records from the ring buffer until the new one fits
         ++eventLength;
         // The loop needs strictly more free space than the record uses, so the write position
         // never lands on the start of the oldest record. Each pass skips one whole record, using
         // the length in its first slot.
         while(free <= eventLength) {
            free += paletteA[hintX];
            hintX += paletteA[hintX];
            if(hintX >= 2580) {
               hintX -= 2580;
            }
         }

         eventScratch[0] = (short)eventLength;
         eventScratch[eventLength - 1] = (short)eventLength;
         // A record that ends exactly at slot 2580 takes the split path with an empty second copy,
         // which sets hintY back to 0.
         if(hintY + eventLength < 2580) {
            System.arraycopy(eventScratch, 0, paletteA, hintY, eventLength);
            hintY += eventLength;
         } else {
            int split = 2580 - hintY;
            System.arraycopy(eventScratch, 0, paletteA, hintY, split);
            System.arraycopy(eventScratch, split, paletteA, 0, eventLength - split);
            hintY = eventLength - split;
         }

         paletteDirty = true;
      }
   }

   /**
    * Steps through recorded records. It moves forward during auto play (blinkOn) or while mask 4
    * is pressed or held, and backward with mask 64; mask 68 tests both at once. It returns true
    * only when auto play reaches the newest record, which also ends auto play. Any exception
    * returns false.
    */
   private static boolean playEvents() {
      try {
         if(!blinkOn && !isKeyPressed(68) && !isKeyDown(68)) {
            return false;
         }

         if(blinkOn) {
            // Waits 80 ms per record during auto play, holding up the calling thread.
            long until = System.currentTimeMillis() + 80L;

            // busy-wait between automatically played records
            while(System.currentTimeMillis() < until) {
            }
         }

         if(!blinkOn && (isKeyPressed(4) || isKeyDown(4)) || blinkOn) {
            if(animFrame2 == hintY) {
               blinkOn = false;
               return true;
            }

            eventLength = paletteA[animFrame2];
            ++comboTimer2;
            if(animFrame2 + eventLength < 2580) {
               System.arraycopy(paletteA, animFrame2, eventScratch, 0, eventLength);
            } else {
               int split = 2580 - animFrame2;
               System.arraycopy(paletteA, animFrame2, eventScratch, 0, split);
               System.arraycopy(paletteA, 0, eventScratch, split, eventLength - split);
            }

            animFrame2 += eventLength;
            if(animFrame2 >= 2580) {
               animFrame2 -= 2580;
            }
         } else if(!blinkOn && (isKeyPressed(64) || isKeyDown(64))) {
            if(animFrame2 == hintX) {
               return false;
            }

            // comboTimer2 counts forward steps, so stepping back never passes the record where
            // viewing began.
            if(comboTimer2 <= 0) {
               return false;
            }

            --comboTimer2;
            int last;
            // The slot just before animFrame2 holds the trailing length of the previous record.
            if((last = animFrame2 - 1) < 0) {
               last += 2580;
            }

            eventLength = paletteA[last];
            if(animFrame2 - eventLength >= 0) {
               System.arraycopy(paletteA, animFrame2 - eventLength, eventScratch, 0, eventLength);
            } else {
               // When the previous record wraps, its tail at the buffer start fills the end of the
               // scratch and its head at the buffer end fills the front.
               System.arraycopy(paletteA, 0, eventScratch, eventLength - animFrame2, animFrame2);
               System.arraycopy(paletteA, 2580 - (eventLength - animFrame2), eventScratch, 0, eventLength - animFrame2);
            }

            animFrame2 -= eventLength;
            if(animFrame2 < 0) {
               animFrame2 += 2580;
            }
         }

         redrawViewport(eventScratch[1], eventScratch[2]);

         // eventLength - 1 skips the trailing length slot.
         for(int pos = 3; pos < eventLength - 1; pos += 4) {
            int spriteId = eventScratch[pos] >> 8;
            int variant = eventScratch[pos] & 255;
            int x = eventScratch[pos + 1] >> 1;
            int y = eventScratch[pos + 2] >> 1;
            boolean flipX = (eventScratch[pos + 1] & 1) == 1;
            boolean flipY = (eventScratch[pos + 2] & 1) == 1;
            short frame = eventScratch[pos + 3];
            Heading.definitions[spriteId].drawFrame(graphics, x, y, flipX, flipY, frame, variant);
         }
      } catch (Exception ignored) {
         return false;
      }

      return false;
   }

   private static void redrawEvents() {
      redrawViewport(eventScratch[1], eventScratch[2]);

      for(int pos = 3; pos < eventLength - 1; pos += 4) {
         int spriteId = eventScratch[pos] >> 8;
         int variant = eventScratch[pos] & 255;
         int x = eventScratch[pos + 1] >> 1;
         int y = eventScratch[pos + 2] >> 1;
         boolean flipX = (eventScratch[pos + 1] & 1) == 1;
         boolean flipY = (eventScratch[pos + 2] & 1) == 1;
         short frame = eventScratch[pos + 3];
         Heading.definitions[spriteId].drawFrame(graphics, x, y, flipX, flipY, frame, variant);
      }

   }

   /**
    * Also empties the key queue.
    */
   public static void resetInput() {
      keysDown = 0;
      cursorOffsetX = 0;
      keysReleasedNow = 0;
      cursorY3 = 0;
      cursorX3 = 0;
      keyHoldFrames = 0;
      pendingKeyMask = 0;

      for(int slot = 0; slot < 6; ++slot) {
         keyQueue[slot] = 0;
         keyQueueTimes[slot] = 0L;
      }

      queueTail = 0;
      queueHead = 0;
   }

   /**
    * One slot always stays empty so that full can be told from empty. At most 5 masks wait, and a
    * mask arriving when the queue is full is dropped.
    */
   private static boolean enqueueKey(int mask) {
      if((queueHead + 1) % 6 == queueTail) {
         return false;
      } else {
         keyQueue[queueHead] = mask;
         queueHead = (byte)((queueHead + 1) % 6);
         return true;
      }
   }

   /**
    * With nothing queued, the current held mask is returned, so held keys keep reading as down.
    */
   private static int dequeueKey() {
      if(queueHead == queueTail) {
         return pendingKeyMask;
      } else {
         int mask = keyQueue[queueTail];
         queueTail = (byte)((queueTail + 1) % 6);
         return mask;
      }
   }

   /**
    * Compares the new mask with the last one. cursorOffsetX gets the bits newly pressed and
    * keysReleasedNow the bits just released. This runs once per frame, so keyHoldFrames counts
    * frames.
    */
   private static void updateKeys() {
      int mask = dequeueKey();
      cursorOffsetX = ~keysDown & mask;
      keysReleasedNow = keysDown & ~mask;
      keysDown = mask;
      ++keyHoldFrames;
      if(cursorOffsetX != 0) {
         // a second press of the same key shortly after the first counts as a repeat
         if(cursorX3 != 0 && (cursorOffsetX == 256 && keyHoldFrames < 16 || keyHoldFrames < 10) && cursorX3 == cursorOffsetX) {
            cursorY3 = cursorOffsetX;
            cursorX3 = 0;
         } else {
            // A press that is not a repeat restarts the window. The same mask pressed again within
            // 10 frames (16 for mask 256) goes into cursorY3 for one frame, and a third press
            // starts over.
            keyHoldFrames = 0;
            cursorY3 = 0;
            cursorX3 = cursorOffsetX;
         }
      } else if(cursorY3 != 0) {
         cursorY3 = 0;
      }

   }

   /**
    * In mode 2 with keyCode 50, the digit bits 1, 4, 16 and 64 also match the bits for key codes
    * -1, -4, -2 and -3. isKeyPressed and isKeyReleased apply the same aliasing in every state
    * except mode 4 phase 0.
    */
   public static boolean isKeyDown(int mask) {
      if(mode == 2 && keyCode == 50) {
         if((mask & 1) != 0) {
            mask |= 16384;
         }

         if((mask & 4) != 0) {
            mask |= '耀';
         }

         if((mask & 16) != 0) {
            mask |= 65536;
         }

         if((mask & 64) != 0) {
            mask |= 131072;
         }
      }

      if((keysDown & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean anyKeyPressed() {
      if(cursorOffsetX != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isKeyRepeat(int mask) {
      if((cursorY3 & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isKeyPressed(int mask) {
      if(mode != 4 || GameState.phase != 0) {
         if((mask & 1) != 0) {
            mask |= 16384;
         }

         if((mask & 4) != 0) {
            mask |= '耀';
         }

         if((mask & 16) != 0) {
            mask |= 65536;
         }

         if((mask & 64) != 0) {
            mask |= 131072;
         }
      }

      if(mode == 2 && (cursorOffsetX & mask) != 0 && (cursorOffsetX & '㄀') != 0) {
         playSound(3);
      }

      if((cursorOffsetX & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isKeyReleased(int mask) {
      if(mode != 4 || GameState.phase != 0) {
         if((mask & 1) != 0) {
            mask |= 16384;
         }

         if((mask & 4) != 0) {
            mask |= '耀';
         }

         if((mask & 16) != 0) {
            mask |= 65536;
         }

         if((mask & 64) != 0) {
            mask |= 131072;
         }
      }

      if((keysReleasedNow & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Presses are ignored until frameCounter passes 3. While any key is held, a new press only
    * updates pendingKeyMask, which dequeueKey returns once the queue is empty.
    */
   public final void keyPressed(int key) {
      if(frameCounter > 3) {
         pendingKeyMask |= keyCodeToMask(key);
         if(keysDown == 0) {
            // 245760 is the four bits for key codes -1 to -4.
            if(Unit.botCount != -1 && (pendingKeyMask & 245760) == 0) {
               Unit.botCount = -1;
            }

            enqueueKey(pendingKeyMask);
            // The press time is filed under the highest set bit. timeSinceKeyPress reads it back
            // the same way, so pass it a single-bit mask.
            int bit = GameCanvas.log2Floor(pendingKeyMask);
            keyPressTimes[bit] = frameClock;
         }
      }

   }

   public final void keyReleased(int key) {
      pendingKeyMask &= ~keyCodeToMask(key);
      enqueueKey(pendingKeyMask);
   }

   public static long timeSinceKeyPress(int mask) {
      return frameClock - keyPressTimes[log2Floor(mask)];
   }

   /**
    * Both -5 and '5' map to 256. Unknown codes map to 0, which leaves pendingKeyMask unchanged.
    */
   private static int keyCodeToMask(int key) {
      switch(key) {
      case -7:
         return 4096;
      case -6:
         return 8192;
      case -5:
         return 256;
      case -4:
         return '耀';
      case -3:
         return 131072;
      case -2:
         return 65536;
      case -1:
         return 16384;
      case 35:
         return 512;
      case 42:
         return 2048;
      case 48:
         return 1024;
      case 49:
         return 128;
      case 50:
         return 1;
      case 51:
         return 2;
      case 52:
         return 64;
      case 53:
         return 256;
      case 54:
         return 4;
      case 55:
         return 32;
      case 56:
         return 16;
      case 57:
         return 8;
      default:
         return 0;
      }
   }

   /**
    * Darkens by subtracting 128 from each channel, floored at 0, so 0xFF8040 becomes 0x7F0000.
    */
   private static int fadeColor(int color) {
      int red = (color >> 16 & 255) > 128?(color >> 16 & 255) - 128:0;
      int green = (color >> 8 & 255) > 128?(color >> 8 & 255) - 128:0;
      color = (color & 255) > 128?(color & 255) - 128:0;
      return red << 16 | green << 8 | color;
   }

   /**
    * Positions are 8.8 fixed point, shrunk by 12 into the box at y 240..296 centred on
    * radarCenterX and y 268. radarBlink flips on every call, so the focus and palette dots
    * alternate colour each time the radar is drawn.
    */
   private static void drawRadar() {
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 240, 307);
      graphics.drawRect(radarCenterX - 44, 240, 88, 56);
      graphics.drawLine(radarCenterX, 240, radarCenterX, 296);
      graphics.drawRect(radarCenterX - 44, 253, 14, 31);
      graphics.drawRect(radarCenterX + 44 - 14, 253, 14, 31);
      graphics.drawArc(radarCenterX - 10, 258, 20, 20, 0, 360);

      Unit unit;
      Actor actor;
      int dotX;
      int dotY;
      for(int i = 0; i < 11; ++i) {
         unit = GameState.playerTeam.units[i];
         actor = unit;
         // Only units whose status field is 0 are plotted.
         if(unit.status == 0 && actor != null) {
            dotX = radarCenterX + (actor.posX >> 8) / 12 - 1;
            dotY = 268 + (actor.posY >> 8) / 12 - 1;
            graphics.setColor(colorC);
            graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
            graphics.setColor(colorB);
            graphics.fillRect(dotX, dotY, 2, 2);
         }
      }

      for(int i = 0; i < 11; ++i) {
         unit = GameState.opponentTeam.units[i];
         actor = unit;
         if(unit.status == 0 && actor != null) {
            dotX = radarCenterX + (actor.posX >> 8) / 12 - 1;
            dotY = 268 + (actor.posY >> 8) / 12 - 1;
            graphics.setColor(colorC);
            graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
            graphics.setColor(anchorY);
            graphics.fillRect(dotX, dotY, 2, 2);
         }
      }

      if(stickHeld) {
         stickHeld = false;
         graphics.setColor(16768134);
      } else {
         stickHeld = true;
         graphics.setColor(15310398);
      }

      actor = Actor.ball;
      dotX = radarCenterX + (actor.posX >> 8) / 12 - 1;
      dotY = 268 + (actor.posY >> 8) / 12 - 1;
      graphics.fillRect(dotX, dotY, 4, 4);
      graphics.setColor(13193474);
      graphics.drawRect(dotX - 1, dotY - 1, 5, 5);
      if(GameState.palette != null) {
         if(stickHeld) {
            graphics.setColor(4494062);
         } else {
            graphics.setColor(4486894);
         }

         dotX = radarCenterX + (GameState.palette.posX >> 8) / 12 - 1;
         dotY = 268 + (GameState.palette.posY >> 8) / 12 - 1;
         graphics.fillRect(dotX, dotY, 4, 4);
         graphics.setColor(20172);
         graphics.drawRect(dotX - 1, dotY - 1, 5, 5);
      }

   }

   /**
    * Big-endian, whereas readInt below is little-endian. Bytes 01 02 read as 258 here.
    */
   private static short readShort(byte[] data, int offset) {
      return (short)((data[offset] & 255) << 8 | data[offset + 1] & 255);
   }

   /**
    * Little-endian: bytes 01 00 00 00 read as 1.
    */
   private static int readInt(byte[] data, int offset) {
      return (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255;
   }

   /**
    * Finds the index of the highest set bit by binary search: 256 gives 8 and 131072 gives 17,
    * while 0, 1 and negative values give 0.
    */
   private static int log2Floor(int value) {
      int bits;
      int limit;
      if(value >= 65536) {
         bits = 16;
         limit = 16777216;
      } else {
         bits = 0;
         limit = 256;
      }

      if(value >= limit) {
         bits += 8;
         limit <<= 4;
      } else {
         limit >>= 4;
      }

      if(value >= limit) {
         bits += 4;
         limit <<= 2;
      } else {
         limit >>= 2;
      }

      if(value >= limit) {
         bits += 2;
         limit <<= 1;
      } else {
         limit >>= 1;
      }

      if(value >= limit) {
         bits += 1;
      }

      return bits;
   }

   /**
    * max is tested first, so when min > max the result is max.
    */
   public static int clampValue(int value, int min, int max) {
      if(value > max) {
         return max;
      } else {
         return value < min?min:value;
      }
   }

   /**
    * Bounds are inclusive and may be passed in either order, so randomRange(5, 2) returns 2 to 5.
    */
   public static int randomRange(int low, int high) {
      int previousLow = low;
      if(high == low) {
         return low;
      } else {
         if(high < low) {
            low = high;
            high = previousLow;
         }

         int result = Math.abs(random.nextInt()) % (high - low + 1) + low;
         return result;
      }
   }

   /**
    * Octagon estimate of max + 0.375 * min. For (300, 400) it gives 700 - 150 - 75 + 37 = 512.
    */
   public static int approxLength(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      int shorter;
      if(dx > dy) {
         shorter = dy;
      } else {
         shorter = dx;
      }

      return dx + dy - (shorter >> 1) - (shorter >> 2) + (shorter >> 3);
   }

   /**
    * About 0.961 * longer + 0.398 * shorter (246/256 and 102/256); the shift applies to the whole
    * sum. For (300, 400) it gives 129000 >> 8 = 503.
    */
   public static int approxDistance(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      int shorter;
      int longer;
      if(dx < dy) {
         shorter = dx;
         longer = dy;
      } else {
         shorter = dy;
         longer = dx;
      }

      return (longer << 8) + (longer << 3) - (longer << 4) - (longer << 1) + (shorter << 7) - (shorter << 5) + (shorter << 3) - (shorter << 1) >> 8;
   }

   /**
    * Shifting one factor right by 8 keeps the squares small for 8.8 fixed-point input. For
    * example, dx 768 and dy 1024 pass 2304 + 4096 = 6400 to integerSqrt.
    */
   public static int vectorLength(int dx, int dy) {
      if(dx < 0) {
         dx = -dx;
      }

      if(dy < 0) {
         dy = -dy;
      }

      return integerSqrt((dx >> 8) * dx + (dy >> 8) * dy);
   }

   /**
    * The second component is scaled by 1.75 (s + s/2 + s/4) before approxLength. Each product is
    * truncated by integer division.
    */
   public static int isoLength(int dx, int dy) {
      int screenY;
      return approxLength(dy * 1104 / 672 + dx * 1584 / 1056, (screenY = dy * 368 / 672 + dx * -528 / 1056) + (screenY >> 1) + (screenY >> 2));
   }

   /**
    * n is a - b and offset is -n·p, so each side tests n·(q - p). The result is true when p
    * projects strictly between a and b along that line. A point level with a gives false, one
    * level with b gives true, and a equal to b always gives false.
    */
   public static boolean isOppositeSide(int px, int py, int ax, int ay, int bx, int by) {
      int nx = ax - bx;
      int ny = ay - by;
      int offset = bx * px - ax * px + by * py - ay * py;
      return nx * ax + ny * ay + offset > 0 ^ nx * bx + ny * by + offset > 0;
   }
}
