import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: camera movement and easing, streamed map resources,
// tile drawing and tile layer caches.
public final class GameCanvas extends Canvas implements Runnable
{
  public static int frameTick;

  public static int keyHoldFrameCount;

  private static boolean running = true;

  public static long frameClock = 0L;

  public static int frameCounter = 0;

  private static Graphics graphics;

  public static boolean dirty;

  public static boolean paused;

  public static boolean mapEnabled = true;

  public static int[] cupHeights;

  public static int[] cupOffsets;

  public static Actor focus;

  public static int keyCode;

  public static int fadeLevel = 101;

  private static boolean hasSelection;

  private static boolean confirmed;

  public static int mapIndex2 = 0;

  private static Image background;

  private static Heading barSprites;

  private static Image backgroundImage;

  public static Graphics bufferGraphics;

  public static Graphics backGraphics;

  private static int scrollX;

  private static int scrollY;

  public static int cameraX;

  public static int cameraY;

  private static int rotation;

  private static int rotationSpeed;

  private static int bounceTicks;

  private static boolean bounceOn;

  private static boolean forceSnap;

  private static Actor cameraTarget;

  private static boolean pendingDelay;

  private static int desiredX;

  private static int desiredY;

  private static int musicTicks;

  private static int sfxTicks;

  private static int musicVolume;

  private static int sfxVolume;

  private static int mixBalance;

  public static boolean atTarget;

  public static int delay;

  public static boolean flash;

  public static Image backBuffer;

  public static Graphics activeGame;

  private static int loadedX0;

  private static int loadedY0;

  private static int loadedX1;

  private static int loadedY1;

  public static boolean firstLoad;

  private static String currentMapName;

  private static InputStream resourceStream;

  private static int resourceOffset;

  private static short resourceFlags;

  private static int[] blockOffsets;

  private static short blockCount;

  private static short[] blockStarts;

  private static int currentBlock;

  private static byte[] rawBuffer;

  private static byte[][] chunkData = new byte[2][];

  private static byte[][] animData = new byte[2][];

  private static int[] chunkSizes = new int[2];

  private static Image[] chunkImages = new Image[2];

  private static final String[] mapFileNames = { "/2", "/2", "/2", "/2", "/2", "/2" };

  private static final String[] mapFileNamesAlt = { "/1", "/2", "/2", "/1", "/2", "/1" };

  private static final int[] headerSizes1 = { 3, 3, 3, 3, 3, 3 };

  private static final int[] headerSizes2 = { 6, 9, 9, 6, 9, 6 };

  public static byte[][] bankData = new byte[8][];

  public static int currentCacheIndex = 0;

  public static int cacheBase = 0;

  public static int cacheCount = 8;

  public static long nextRefreshTime = 0L;

  public static int cityCount;

  public static int itemIndex;

  public static byte[] audioBufferA = new byte[1400];

  public static byte[] audioBufferB = new byte[1400];

  public static short[] audioSamplesA = new short[1400];

  public static short[] audioSamplesB = new short[1400];

  public static int audioPosition;

  public static int audioLength;

  public static Image[] frameImages;

  public static int[] paletteIndices;

  public static int[] paletteColors;

  public static int cursorSlot = 6;

  public static int[] cursorLimits = { 1, 1, 1, 1, 1, 1 };

  private static long[] keyPressTimes;

  public static void moveCameraTo(boolean snap, int x, int y, int speed, int dir)
  {
    // Shift the target a little in the given direction (0..7)
    switch (dir) {
    case 0:
        x -= 40;
        y -= 20;
        break;
    case 1:
        y -= 20;
        break;
    case 2:
        x += 40;
        y -= 20;
        break;
    case 3:
        x += 40;
        break;
    case 4:
        x += 40;
        y += 20;
        break;
    case 5:
        y += 20;
        break;
    case 6:
        x -= 40;
        y += 20;
        break;
    case 7:
        x -= 40;
        break;
    }

    bounceTicks = 2;
    forceSnap = snap;
    bounceOn = false;
    // Velocity and start point are recomputed only when the target changes, so repeated calls
    // don't restart the pan.
    if ((desiredX != x - 120) || (desiredY != y - 153)) {
      // 120 and 153 are half of the 240x307 view, which centres the target.
      desiredX = (x - 120);
      desiredY = (y - 153);
      desiredX = clampValue(desiredX, 0, scrollX);
      desiredY = clampValue(desiredY, 0, scrollY);
      int dx = Math.abs(desiredX - cameraX);
      int dy = Math.abs(desiredY - cameraY);
      // Per-step velocity in 8.8 fixed point, scaled so both axes arrive together
      if ((dx == 0) || (dy == 0)) {
        musicTicks = (clampValue(speed, 0, dx) << 8);
        sfxTicks = (clampValue(speed, 0, dy) << 8);
      }
      else if (dx > dy) {
        musicTicks = (clampValue(speed, 0, dx) << 8);
        sfxTicks = (musicTicks * dy / dx);
      }
      else {
        sfxTicks = (clampValue(speed, 0, dy) << 8);
        musicTicks = (sfxTicks * dx / dy);
      }
      if (desiredX < cameraX) {
        musicTicks = -musicTicks;
      }
      if (desiredY < cameraY) {
        sfxTicks = -sfxTicks;
      }
      musicVolume = 1;
      sfxVolume = cameraX;
      mixBalance = cameraY;
    }
  }

  public static void updateCamera(boolean snap)
  {
    if (forceSnap) {
      snap = true;
      forceSnap = false;
    }
    // bounceTicks 0 re-chooses the target: the selected unit, else the acting unit, else the
    // player. 1 keeps the last target, and 2 is a scripted pan.
    if (bounceTicks == 0) {
      if (((Unit.selected != null) && ((Unit.selectStage > 2) || (GameState.screen != 0))) || (Unit.acting != null))
      {
        if (Unit.selected == null)
          cameraTarget = Unit.acting;
        else {
          cameraTarget = Unit.selected;
        }
        pendingDelay = true;
      } else {
        cameraTarget = Actor.ball;
        pendingDelay = false;
      }
    }
    if ((bounceTicks == 0) || (bounceTicks == 1)) {
      int anchorX = cameraTarget.posX;
      int anchorY = cameraTarget.posY;

      if (bounceTicks == 0) {
        // In modes 5 and 0 the anchor is limited to +/-69120. flash records whether that limit was
        // hit.
        if ((GameState.screen == 5) || (GameState.screen == 0)) {
          anchorY = clampValue(anchorY, -69120, 69120);
        }
        // Mode 3 leaves the camera where it is.
        if (GameState.screen == 3)
          return;
        if ((anchorY != cameraTarget.posY) || (anchorX != cameraTarget.posX)) {
          flash = true;
        } else {
          flash = false;
        }
      }
      // In follow mode musicTicks and sfxTicks hold the projected-minus-screen offset, which
      // clampStep uses as the speed.
      projectToScreen(anchorX, anchorY, 0);
      musicTicks = (frameTick - cameraTarget.screenX);
      sfxTicks = (keyHoldFrameCount - cameraTarget.screenY);
      desiredX = (frameTick - 120);
      desiredY = (keyHoldFrameCount - 153);

      if (pendingDelay) {
        if (!flash) {
          Unit unit = (Unit)cameraTarget;
          switch (((Unit)cameraTarget).direction) {
          case 0:
            desiredX -= 40;
            desiredY -= 20;
            break;
          case 1:
            desiredY -= 20;
            break;
          case 2:
            desiredX = (desiredX + (unit.team.facingRight ? 40 : 0));
            desiredY = (desiredY - (unit.team.facingRight ? 20 : 0));
            break;
          case 3:
            desiredX = (desiredX + (unit.team.facingRight ? 40 : 0));
            break;
          case 4:
            desiredX += 40;
            desiredY += 20;
            break;
          case 5:
            desiredY += 20;
            break;
          case 6:
            desiredX = (desiredX - (unit.team.facingRight ? 0 : 40));
            desiredY = (desiredY + (unit.team.facingRight ? 0 : 20));
            break;
          case 7:
            desiredX = (desiredX - (unit.team.facingRight ? 0 : 40));
          }
        }
      }
    }
    if (snap) {
      firstLoad = true;
      cameraX = desiredX;
      cameraY = desiredY;
      rotation = 0;
      rotationSpeed = 0;
    } else if (bounceTicks == 2) {
      atTarget = false;
      // Scripted pan from moveCameraTo: position = start + velocity * steps, with musicVolume
      // counting steps from 1.
      int nx = sfxVolume + (musicTicks * musicVolume >> 8);
      int ny = mixBalance + (sfxTicks * musicVolume >> 8);

      if (isOppositeSide(desiredX, desiredY, cameraX, cameraY, nx, ny)) {
        cameraX = desiredX;
        cameraY = desiredY;
      } else if ((cameraX == desiredX) && (cameraY == desiredY)) {
        atTarget = true;
        if (bounceOn) {
          delay -= 1;
          if (delay <= 0)
            if ((cursorLimits[cursorSlot] == 1) && (GameState.screen == 11)) {
              moveCameraTo(true, 52, 655, 6, -1);
            } else {
              bounceTicks = 1;
              bounceOn = false;
              if (GameState.screen == 1)
                forceSnap = true;
            }
        }
      }
      else {
        cameraX = nx;
        cameraY = ny;
        musicVolume += 1;
      }
    } else {
      int dxCam = desiredX - cameraX;
      int dyCam = desiredY - cameraY;
      int stepX = clampStep(dxCam, musicTicks);
      int stepY = clampStep(dyCam, sfxTicks);

      // Never reverse direction within a single step
      if ((rotation > 0) && (stepX < 0) || ((rotation < 0) && (stepX > 0))) {
        stepX = 0;
      }
      if ((rotationSpeed > 0) && (stepY < 0) || ((rotationSpeed < 0) && (stepY > 0))) {
        stepY = 0;
      }
      cameraX += stepX;
      cameraY += stepY;
      rotation = stepX;
      rotationSpeed = stepY;
    }

    // The camera is limited to the map bounds set by loadTileSet.
    cameraX = clampValue(cameraX, 0, scrollX);
    cameraY = clampValue(cameraY, 0, scrollY);

    // The marker's position is chosen from four bands of cameraX.
    if (cameraX < 600) {
      Actor.venueObject.screenX = 48;
      Actor.venueObject.screenY = 640;
    } else if (cameraX < 1392) {
      Actor.venueObject.screenX = 1152;
      Actor.venueObject.screenY = 1008;
    } else if (cameraX < 2184) {
      Actor.venueObject.screenX = 1632;
      Actor.venueObject.screenY = 112;
    } else {
      Actor.venueObject.screenX = 2736;
      Actor.venueObject.screenY = 480;
    }
  }

  private static int clampStep(int delta, int speed)
  {
    if (Math.abs(delta) > Math.abs(speed)) {
      int sign = delta < 0 ? -1 : 1;
      // A longer distance is covered at speed+1, or speed+2 once 16 px or more remain. Example:
      // delta=40, speed=5 moves 7. A shorter distance lands exactly.
      delta = sign * ((Math.abs(delta) < 16 ? 1 : 2) + Math.abs(speed));
    }
    return delta;
  }

  private static void redrawViewport(int x, int y)
  {
    int x0 = x >> 4;
    int y0 = y >> 4;
    int x1 = x + 240 >> 4;
    int y1 = y + 307 >> 4;
    int from;
    int to;
    if (firstLoad) {
      firstLoad = false;
      drawTiles(x0, y0, x1, y1);
      loadedX0 = x0;
      loadedY0 = y0;
      loadedX1 = x1;
      loadedY1 = y1;
    } else {
      // Only the newly exposed columns, then rows, are drawn into the wrapped buffer. Moving right
      // redraws loadedX1+1..x1. Moving left redraws x0..loadedX0-1.
      if ((loadedX0 != x0) || (loadedX1 != x1)) {
        if ((loadedX0 < x0) || (loadedX1 < x1)) {
          from = loadedX1 + 1;
          to = x1;
        } else {
          from = x0;
          to = loadedX0 - 1;
        }
        drawTiles(from, y0, to, y1);
        loadedX0 = x0;
        loadedX1 = x1;
      }
      if ((loadedY0 != y0) || (loadedY1 != y1)) {
        if ((loadedY0 < y0) || (loadedY1 < y1)) {
          from = loadedY1 + 1;
          to = y1;
        } else {
          from = y0;
          to = loadedY0 - 1;
        }
        drawTiles(x0, from, x1, to);
        loadedY0 = y0;
        loadedY1 = y1;
      }
    }
    // The back buffer wraps around; blit it in up to four pieces
    int ox = x % 256;
    int oy = y % 336;
    int ex = (x + 240) % 256;
    int ey = (y + 307) % 336;
    if (ex > ox) {
      if (ey > oy)
        drawTileBlock(ox, oy, 240, 307, 0, 0);
      else {
        drawTileBlock(ox, oy, 240, 307 - ey, 0, 0);
        drawTileBlock(ox, 0, 240, ey, 0, 307 - ey);
      }
    } else if (ey > oy) {
      drawTileBlock(ox, oy, 240 - ex, 307, 0, 0);
      drawTileBlock(0, oy, ex, 307, 240 - ex, 0);
    } else {
      drawTileBlock(ox, oy, 240 - ex, 307 - ey, 0, 0);
      drawTileBlock(ox, 0, 240 - ex, ey, 0, 307 - ey);
      drawTileBlock(0, oy, ex, 307 - ey, 240 - ex, 0);
      drawTileBlock(0, 0, ex, ey, 240 - ex, 307 - ey);
    }
    graphics.setClip(0, 0, 240, 307);
  }

  private static void drawTileBlock(int x, int y, int w, int h, int dx, int dy)
  {
    if (GameState.screen == 11) {
      // Mode 11 clips to rows 24..282 of the view. The piece is then drawn so that buffer (x,y)
      // lands at view (dx,dy).
      graphics.setClip(0, 24, 240, 259);
    } else {
      graphics.setClip(0, 0, 240, 307);
    }
    graphics.clipRect(dx, dy, w, h);
    graphics.drawImage(backBuffer, dx - x, dy - y, 0);
  }

  private static void loadMap(String name)
    throws Exception
  {
    // Reloading the same map keeps the open stream and its read position.
    if ((currentMapName != null) && (name.compareTo(currentMapName) == 0)) {
      return;
    }

    if (resourceStream != null) {
      closeStream();
    }
    currentMapName = name;
    resourceStream = openResource(currentMapName);
    resourceFlags = (short)readShort();
    blockCount = (short)readShort();
    blockStarts = new short[blockCount];
    for (int i = 0; i < blockCount; i++) {
      blockStarts[i] = (short)readShort();
    }
    currentBlock = 0;
    readBlockOffsets();
  }

  private static void readBlockOffsets()
    throws Exception
  {
    int n;
    if (currentBlock == blockCount - 1) {
      // The header's first short marks the end of the last block, so it bounds that block's entry
      // count.
      n = resourceFlags - blockStarts[currentBlock];
    }
    else
    {
      n = blockStarts[(currentBlock + 1)] - blockStarts[currentBlock];
    }
    blockOffsets = new int[n + 1];
    for (int i = 0; i < n + 1; i++)
      blockOffsets[i] = readInt();
  }

  private static void closeStream()
    throws Exception
  {
    if (resourceStream != null) {
      resourceStream.close();
      resourceStream = null;
    }
    resourceOffset = 0;
    System.gc();
  }

  private static int seekAndReadLength(int pos)
    throws Exception
  {
    int blk;
    // Picks the last block whose first entry is <= pos. Block 0 lives in the base file after its
    // header; block k lives in "name.k".
    for (blk = blockCount - 1; (blk >= 0) && (blockStarts[blk] > pos); blk--);
    if (currentBlock != blk) {
      currentBlock = blk;
      closeStream();
      if (currentBlock == 0) {
        resourceStream = openResource(currentMapName);

        // Skip the header of the first block file
        readShort();
        readShort();


        for (int k = 0; k < blockCount; k++)
          readShort();
      }
      else {
        resourceStream = openResource(new StringBuffer().append(currentMapName).append(".").append(currentBlock).toString());
      }

      readBlockOffsets();
    } else if (resourceStream == null) {
      if (currentBlock == 0)
        resourceStream = openResource(currentMapName);
      else {
        resourceStream = openResource(new StringBuffer().append(currentMapName).append(".").append(currentBlock).toString());
      }

    }

    int rel = pos - blockStarts[currentBlock];
    int off = blockOffsets[rel];
    // Offsets carry one trailing sentinel, so length = next - this. Minus 1 accounts for the
    // leading byte that readByte2 consumes and drops.
    int len = blockOffsets[(rel + 1)] - blockOffsets[rel] - 1;
    seekTo(off);
    readByte2();
    return len;
  }

  private static byte[] readBlockData(int pos)
    throws Exception
  {
    int len;
    if ((len = seekAndReadLength(pos)) < 0) {
      return null;
    }
    byte[] buf;
    readFully(buf = new byte[len], 0, buf.length);
    return buf;
  }

  private static void seekTo(int pos)
    throws Exception
  {
    if (resourceOffset == pos) {
      return;
    }
    // The stream only reads forward. Seeking backwards reopens the same file and skips from byte
    // 0, since closeStream reset resourceOffset.
    if (resourceOffset > pos) {
      closeStream();
      if (currentBlock == 0)
        resourceStream = openResource(currentMapName);
      else
        resourceStream = openResource(new StringBuffer().append(currentMapName).append(".").append(currentBlock).toString());
    }
    else {
      pos -= resourceOffset;
    }
    skipBytes2(pos);
  }

  private static void skipBytes2(int count)
    throws Exception
  {
    if (count == 0) {
      return;
    }
    // Skipping reads into a 256-byte scratch buffer so resourceOffset stays in step.
    if (rawBuffer == null) {
      rawBuffer = new byte[256];
    }
    for (; count > 256; count -= 256) {
      readFully(rawBuffer, 0, 256);
    }
    if (count > 0)
      readFully(rawBuffer, 0, count);
  }

  private static int readByte2()
    throws Exception
  {
    int read;
    if ((read = resourceStream.read()) >= 0) {
      resourceOffset += 1;
    }
    return read;
  }

  private static int readShort()
    throws Exception
  {
    // Little-endian: bytes 0x34 0x12 give 0x1234. At end of stream each missing byte reads as
    // 0xFF.
    return readByte2() & 0xFF | (readByte2() & 0xFF) << 8;
  }

  private static int readInt()
    throws Exception
  {
    return readByte2() & 0xFF | (readByte2() & 0xFF) << 8 | ((readByte2() & 0xFF) << 16 | (readByte2() & 0xFF) << 24);
  }

  private static int readFully(byte[] bs1, int off, int len)
    throws Exception
  {
    int pos = off;
    int remaining = len;
    int pad = 0;
    while (remaining > 0) {
      int n = resourceStream.read(bs1, pos, remaining);
      remaining -= n;
      pos += n;
    }
    // resourceOffset must track bytes consumed, because seekTo relies on it.
    resourceOffset += len;
    return len;
  }

  private static InputStream openResource(String name)
  {
    return new DataInputStream(name.getClass().getResourceAsStream(name));
  }

  private static byte[] readTileTable(int index)
    throws Exception
  {
    byte[] bytes;
    return bytes = readBlockData(index);
  }

  private static byte[] readFlagTable(int index)
    throws Exception
  {
    byte[] bytes;
    return bytes = readBlockData(index);
  }

  private static void loadTileSet(int index)
    throws Exception
  {
    loadMap(mapFileNames[index]);
    // Layer 0 and layer 1 each read a tile table and, two entries later, its flag table. The
    // stream is closed after each layer.
    chunkData[0] = readTileTable(headerSizes1[index]);
    animData[0] = readFlagTable(headerSizes1[index] + 2);
    closeStream();
    loadMap(mapFileNamesAlt[index]);
    chunkData[1] = readTileTable(headerSizes2[index]);
    animData[1] = readFlagTable(headerSizes2[index] + 2);
    closeStream();

    scrollX = 2639;
    scrollY = 780;
  }

  private static Image loadTileImage(String name, int len, int dec)
    throws Exception
  {
    loadMap(name);
    byte[] data = null;
    try {
      data = readBlockData(len);
    } catch (Exception ex) {
      Exception ex2 = ex;
      ex.printStackTrace();
    }
    closeStream();
    return loadImage(data, dec);
  }

  private static void drawTiles(int x0, int y0, int x1, int y1)
  {
    for (int pass = 0; pass < 2; pass++) {
      int idx = y0 * 180 + x0;
      // The map is 180 tiles wide. Example: x0=10 and x1=25 step 16 tiles, then skip 164, for 180
      // in total.
      int rowSkip = 179 - x1 + x0;
      int py = (y0 << 4) % 336;
      int px = (x0 << 4) % 256;
      for (int row = y0; row <= y1; row++) {
        int cx = px;
        for (int col = x0; col <= x1; col++) {
          // Value 255 is an empty cell, and nothing is drawn there. Pass 1 draws over pass 0.
          if ((chunkData[pass][idx] & 0xFF) != 255) {
            int flip = 0;
            int raw = chunkData[pass][idx] & 0xFF;
            int flagWord;
            // Two transform bits per tile, four tiles packed per byte
            int flag = (flagWord = animData[pass][(idx >> 2)] & 0xFF) >> (3 - (idx & 0x3) << 1) & 0x3;
            int rem;
            int tileRow = raw / chunkSizes[pass];
            int srcX = (rem = raw - tileRow * chunkSizes[pass]) << 4;
            int srcY = tileRow << 4;
            if (flag != 0) {
              // Bit 0 maps to Sprite.TRANS_MIRROR (2) and bit 1 to TRANS_MIRROR_ROT180 (1). Both
              // set give 3, TRANS_ROT180.
              if ((flag & 0x1) != 0) flip = 2;
              if ((flag & 0x2) != 0) flip |= 1;
            }
            activeGame.setClip(cx, py, 16, 16);
            // Unflipped tiles draw the whole sheet under a 16x16 clip instead of using drawRegion.
            if (flag == 0)
              activeGame.drawImage(chunkImages[pass], cx - srcX, py - srcY, 0);
            else {
              activeGame.drawRegion(chunkImages[pass], srcX, srcY, 16, 16, flip, cx, py, 0);
            }
          }
          cx += 16;
          if (cx >= 256) cx -= 256;
          idx++;
        }
        idx += rowSkip;
        py += 16;
        if (py >= 336) py -= 336;
      }
    }
  }

  private static void buildTileImages()
  {
    int[][] rows;
    (rows = new int[8][])[0] = new int[3];
    rows[0][0] = 0;
    rows[0][1] = 0;
    rows[0][2] = 1;
    (rows[1] = new int[297])[294] = 21;
    rows[1][295] = 14;
    rows[1][296] = 1;
    backgroundImage.getRGB(rows[1], 0, 21, 0, 0, 21, 14);
    rows[2] = new int[3];
    rows[2][0] = 0;
    rows[2][1] = 0;
    rows[2][2] = 1;

    rows[4] = new int[3];
    rows[4][0] = 0;
    rows[4][1] = 0;
    rows[4][2] = 1;
    (rows[5] = new int[297])[294] = 21;
    rows[5][295] = 14;
    rows[5][296] = 1;
    backgroundImage.getRGB(rows[5], 0, 21, 0, 14, 21, 14);
    rows[6] = new int[3];
    rows[6][0] = 0;
    rows[6][1] = 0;
    rows[6][2] = 1;

    encodeTileImages(rows);
    setTileWindow(0, 2);
  }

  private static void encodeTileImages(int[][] rows)
  {
    int[] palette = new int[64];
    int size = 0;
    for (int n = 0; n < 8; n++) {
      if (rows[n] != null) {
        readDimensions(rows[n]);
        // Bank layout: w*h palette indices, then w, h and the final value. They are read back as
        // bytes, so w and h must stay within 0..127.
        bankData[n] = new byte[cityCount * itemIndex + 3];
        bankData[n][(cityCount * itemIndex)] = (byte)cityCount;
        bankData[n][(cityCount * itemIndex + 1)] = (byte)itemIndex;
        bankData[n][(cityCount * itemIndex + 2)] = (byte)rows[n][(rows[n].length - 1)];
        for (int py = 0; py < itemIndex; py++) {
          for (int px = 0; px < cityCount; px++) {
            int v;
            // Opaque pixels become palette indices, transparent ones -1
            if (((v = rows[n][(px + py * cityCount)]) & 0xFF000000) != 0)
              if (size == 0) {
                palette[size] = v;
                bankData[n][(px + py * cityCount)] = (byte)size;
                size++;
              } else {
                int slot;
                for (slot = 0; (slot < size) && (palette[slot] != v); slot++)
                {
                }

                // The palette holds at most 64 colours. A pixel whose colour doesn't fit keeps the
                // array default 0.
                if (slot < 64) {
                  if (slot >= size) {
                    palette[slot] = v;
                    size++;
                  }
                  bankData[n][(px + py * cityCount)] = (byte)slot;
                }
              }
            else {
              bankData[n][(px + py * cityCount)] = -1;
            }
          }
        }
      }
    }

    // argb is sized from paletteIndices and must hold 35x5 pixels. Each colour yields three 11x5
    // frames.
    int[] argb = new int[paletteIndices.length];
    frameImages = new Image[size * 3];
    Image img;
    for (int n = 0; n < size; n++) {
      tintPixels(argb, palette[n]);
      img = Image.createRGBImage(argb, 35, 5, true);

      for (int f = 0; f < 3; f++) {
        frameImages[(n * 3 + f)] = Image.createImage(img, f * 11, 0, 11, 5, 0);
      }
    }

    paletteIndices = null;
    paletteColors = null;
  }

  private static void updateTileCache(boolean snap)
  {
    // Advances to the next bank every 50 clock units, or at once while the size is 0.
    if ((frameClock >= nextRefreshTime) || (cityCount == 0) || (itemIndex == 0)) {
      int idx = nextCacheIndex();
      if (dissolveStep(bankData[idx], bankData[idx][(bankData[idx].length - 1)], snap)) {
        nextRefreshTime = frameClock + 50L;
        currentCacheIndex = idx;
        prepareCache(bankData[currentCacheIndex]);
        if (snap)
          currentCacheIndex -= 4;
      }
    }
  }

  private static void fillTileLayers(byte[] bs1, byte[] bs2)
  {
    prepareCache(bs1);
    for (int y = 0; y < 25; y++)
      for (int x = 0; x < 56; x++)
        if ((x < cityCount) && (y < itemIndex)) {
          setTileCell(x, y, bs1[(x + y * cityCount)], audioBufferA);

          setTileCell(x, y, bs2[(x + y * cityCount)], audioBufferB);
        } else {
          setTileCell(x, y, -1, audioBufferA);

          setTileCell(x, y, -1, audioBufferB);
        }
  }

  public static void setTileWindow(int base, int count)
  {
    nextRefreshTime = frameClock + 50L;
    cacheBase = base;
    cacheCount = count;
    currentCacheIndex = cacheBase;
    // Bank n is paired with bank n+4, or n-4 for n >= 4.
    fillTileLayers(bankData[currentCacheIndex], bankData[(currentCacheIndex + 4 < 8 ? currentCacheIndex + 4 : currentCacheIndex - 4)]);
  }

  private static void readDimensions(int[] dims)
  {
    cityCount = dims[(dims.length - 3)];
    itemIndex = dims[(dims.length - 2)];
  }

  private static void prepareCache(byte[] bs1)
  {
    cityCount = bs1[(bs1.length - 3)];
    itemIndex = bs1[(bs1.length - 2)];
    int idx = nextCacheIndex();
    byte[] cur;
    if ((cur = bankData[idx]) != null) {
      int w = cur[(cur.length - 3)];
      int h = cur[(cur.length - 2)];
      if (w < cityCount) w = cityCount;
      if (h < itemIndex) h = itemIndex;
      // Coordinates cover the larger of the two banks' sizes and must fit the 1400-entry arrays.
      audioPosition = (w * h);
      // Pack each cell as (column << 8 | row)
      for (int k = 0; k < audioPosition; k++) {
        audioSamplesA[k] = (short)(k % w << 8 | k / w & 0xFF);
      }
    }
    byte[] nxt;
    if ((nxt = bankData[(idx + 4 < 8 ? idx + 4 : idx - 4)]) != null) {
      int w = nxt[(nxt.length - 3)];
      int h = nxt[(nxt.length - 2)];
      if (w < cityCount) w = cityCount;
      if (h < itemIndex) h = itemIndex;
      audioLength = (w * h);
      for (int k = 0; k < audioLength; k++)
        audioSamplesB[k] = (short)(k % w << 8 | k / w & 0xFF);
    }
  }

  private static int nextCacheIndex()
  {
    // Cycles base..base+count-1. With base 0 and count 2 it goes 0, 1, 0.
    if (currentCacheIndex < cacheBase + cacheCount - 1) {
      return currentCacheIndex + 1;
    }
    return cacheBase;
  }
}
