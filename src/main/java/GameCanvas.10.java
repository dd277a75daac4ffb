import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: weather and confetti particles, the tile dissolve transition, indexed-image
// loading and the depth-sorted drawing pass for the actors and their name tags.
public final class GameCanvas
        extends Canvas
        implements Runnable {
    public static long frameClock = 0L;

    /**
     * These hold the two dissolve layers; 1400 = 56 x 25, the grid drawTileGrid reads.
     */
    public static byte[] audioBufferA = new byte[1400];
    public static byte[] audioBufferB = new byte[1400];
    /**
     * Pending dissolve cells, packed as column << 8 | row. audioPosition counts the entries in use
     * in A, and audioLength those in B.
     */
    public static short[] audioSamplesA = new short[1400];
    public static short[] audioSamplesB = new short[1400];
    public static int audioPosition;
    public static int audioLength;
    public static Image[] frameImages;
    public static int[] paletteIndices;
    public static int[] paletteColors;

    // Replaces up to 30 randomly chosen pending cells per call; returns true once none are left.
    private static boolean dissolveStep(byte[] tiles, int mode, boolean secondLayer) {
        // The tile data ends with its width at length - 3 and its height at length - 2. Only mode
        // 1 does anything; any other mode returns false at once.
        byte width = tiles[tiles.length - 3];
        byte height = tiles[tiles.length - 2];
        if(mode == 1) {
            // Each step takes one random pending cell. true is returned only when a step finds the
            // list already empty. So a call that removes exactly the last cells still returns
            // false, and the next call returns true.
            for(int step = 0; step < 30; ++step) {
                if(secondLayer) {
                    if(audioLength <= 0) {
                        return true;
                    }

                    int index = randomRange(0, audioLength - 1);
                    // Cells outside the tile data's width and height are cleared to -1 instead of
                    // copied.
                    int column = audioSamplesB[index] >> 8 & 255;
                    int row = audioSamplesB[index] & 255;
                    if(column < width && row < height) {
                        setTileCell(column, row, tiles[column + row * width], audioBufferB);
                    }
                    else {
                        setTileCell(column, row, -1, audioBufferB);
                    }

                    // Removing by shifting the tail down keeps the remaining entries in order, at
                    // the cost of up to one pass over the list per cell.
                    int next = index + 1;
                    while(next < audioLength) {
                        audioSamplesB[next - 1] = audioSamplesB[next];
                        ++next;
                    }

                    --audioLength;
                }
                else {
                    if(audioPosition <= 0) {
                        return true;
                    }

                    int index = randomRange(0, audioPosition - 1);
                    int column = audioSamplesA[index] >> 8 & 255;
                    int row = audioSamplesA[index] & 255;
                    if(column < width && row < height) {
                        setTileCell(column, row, tiles[column + row * width], audioBufferA);
                    }
                    else {
                        setTileCell(column, row, -1, audioBufferA);
                    }

                    int next = index + 1;
                    while(next < audioPosition) {
                        audioSamplesA[next - 1] = audioSamplesA[next];
                        ++next;
                    }

                    --audioPosition;
                }
            }
        }

        return false;
    }

    private static void setTileCell(int x, int y, int number, byte[] buffer) {
        if(number != -1) {
            int variant = randomRange(0, 2);
            number = variant << 8 | number;
        }

        // Buffers use a fixed row stride of 56, the stride drawTileGrid reads, so x must stay
        // below 56 whatever the tile data's width is. -1 marks an empty cell, and a source tile of
        // -1 is written as empty too.
        buffer[x + y * 56] = ((byte)number);
    }

    private static void drawTileGrid(int x, int y, int style, byte[] data) {
        try {
            int dx;
            int dy;
            int r_dx;
            int r_dy;

            // Each column step moves the tile by (dx, dy) and each row step moves the row start by
            // (r_dx, r_dy). Styles 1 and 2 run columns up and to the right; the other style runs
            // them down and to the right.
            if(style == 1) {
                dx = 8;
                dy = -3;
                r_dx = 6;
                r_dy = 2;
            }
            else if(style == 2) {
                dx = 8;
                dy = -3;
                r_dx = 3;
                r_dy = 3;
            }
            else {
                dx = 6;
                dy = 2;
                r_dx = -3;
                r_dy = 3;
            }

            int ul_x = x;
            int ul_y = y;
            int offset = 0;
            // The data is read as 25 rows of 56 cells. Empty cells (-1) still advance the
            // position.
            for(int row = 0; row < 25; ++row) {
                int tileX = ul_x;
                int tileY = ul_y;
                for(int column = 0; column < 56; ++column) {
                    int tileData;
                    if((tileData = data[column + offset]) != -1) {
                        // Tiles left of the screen or too low are skipped but still advance the
                        // position. Once a tile starts at x 240 or more, or ends above y 24, the
                        // rest of the row is dropped, since later columns only move further right.
                        if(tileX + 11 < 0 || tileY + 24 >= 307) {
                            tileX += dx;
                            tileY += dy;
                            continue;
                        }

                        if(tileX >= 240 || tileY + 5 < 24) {
                            break;
                        }

                        if(style == 1) {
                            // frameImages holds three images per tile number, and style 1 always
                            // uses the middle one. Anchor 20 is TOP | LEFT.
                            graphics.drawImage(frameImages[(tileData & 255 >> 0) * 3 + 1], tileX, tileY, 20);
                        }
                        else {
                            graphics.drawImage(frameImages[(tileData & 255 >> 0) * 3 + ((tileData & 3584) >> 8)], tileX, tileY, 20);
                        }
                    }

                    tileX += dx;
                    tileY += dy;
                }

                ul_x += r_dx;
                ul_y += r_dy;
                offset += 56;
            }
        }
        catch(Exception ignored) {
            // drawing errors abort the grid silently
        }
    }

    private static void loadIndexedImage(String filename) throws Exception {
        // The stream comes from String.class, so a relative resource name would be resolved
        // against the java.lang package.
        DataInputStream stream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
        // The header is read as 8 skipped bytes, then little-endian width and height, 10 skipped
        // bytes, one ignored byte and the colour count. Then come the 4-byte palette entries, and
        // 4 more bytes are skipped before the pixel data.
        stream.skipBytes(8);
        int width = readShortLE(stream);
        int height = readShortLE(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount = stream.readUnsignedByte();
        int remaining = colorCount - 1;
        int mask = 1;

        int bits = 0;

        // bits becomes the number of bits needed for the largest index. 16 colours give bits 4 and
        // mask 15, 2 colours give 1 and 1, and 1 colour gives 0 and 0. The colour count must be at
        // least 1: with 0, remaining starts at -1 and the signed shift never reaches zero.
        while(remaining != 0) {
            remaining >>= 1;
            mask <<= 1;
            ++bits;
        }

        mask = (mask - 1);
        int[] levels = new int[colorCount];
        int maxLevel = 0;
        for(int index = 0; index < colorCount; ++index) {
            int color = readIntLE(stream);
            int level;
            // An entry whose top byte is zero is stored as -1 and later becomes a fully
            // transparent pixel. For other entries only the green byte is kept as the level.
            if((color & ~16777215) == 0) {
                level = -1;
            }
            else {
                level = (color & 65280) >> 8;
                if(maxLevel < level) {
                    maxLevel = level;
                }
            }

            levels[index] = level;
        }

        paletteColors = new int[colorCount];
        for(int index = 0; index < colorCount; ++index) {
            // Levels are scaled so the brightest entry becomes 256. A level of 128 with a maximum
            // of 255 gives 32768 / 255 = 128. At least one opaque entry needs a nonzero green
            // byte; otherwise maxLevel stays 0 and the division throws.
            paletteColors[index] = levels[index] == -1 ? -1 : (levels[index] << 8) / maxLevel;
        }

        stream.skipBytes(4);
        int total;
        paletteIndices = new int[total = width * height];
        int position = 0;
        // run-length data: the high bits hold the repeat count, the low bits the palette index
        while(position < total) {
            int packed = stream.readUnsignedByte() & 255;
            // The inner loop writes the index repeat + 1 times, so a count of zero still gives one
            // pixel. With 4 bits per index, the byte 0x23 writes index 3 three times. The runs
            // must end exactly at width * height, or the last one writes past the array.
            int repeat = packed >> bits;
            while(true) {
                int current = repeat;
                repeat = current - 1;
                if(current < 0) {
                    break;
                }

                paletteIndices[position++] = packed & mask;
            }
        }

        stream.close();
    }

    private static void tintPixels(int[] pixels, int color) {
        int i = 0;
        while(i < pixels.length) {
            int r;
            if((r = paletteColors[paletteIndices[i]]) != -1) {
                // Red and blue are scaled in one multiply. With a level of at most 256, the blue
                // product stays below bit 16 and never spills into red. For example, level 128 and
                // colour 0xFF8040 give 0xFF804020. pixels must be no longer than paletteIndices.
                pixels[i] = 0xFF000000 | r * (color & 0xFF00FF) >> 8 & 0xff00ff | r * (color & 0xFF00) >> 8 & 0xff00;
            }
            else {
                pixels[i] = 0;
            }

            ++i;
        }
    }


    public static int difficulty2 = 2;
    private static int nameTagOffsetY = 60;
    public static int cursorSlot = 6;
    public static int[] cursorLimits = {1, 1, 1, 1, 1, 1};
    public static int battleMode;
    public static int cameraX;
    public static int cameraY;

    private static void updateAmbientEffect() {
        // Each placed effect pushes nextEventClock 1 to 5 frames ahead; the randomRange calls here
        // treat both bounds as inclusive.
        if(frameClock < nextEventClock) {
            return;
        }

        // While the camera is near the top, a random visible point is tried. It is used only if
        // unprojectIso leaves cursorX4 and cursorY2 inside the box below; otherwise nextEventClock
        // stays put and a new point is tried next frame.
        if(GameState.screen <= 11 && cameraY + 307 < 393) {
            Actor.ambientEffect.screenX = randomRange(cameraX, cameraX + 240 - 1);
            Actor.ambientEffect.screenY = randomRange(cameraY, cameraY + 307 - 1);
            screenToField(Actor.ambientEffect.screenX, Actor.ambientEffect.screenY);
            if(-528 < frameTick && frameTick < 528 && -672 < keyHoldFrameCount && keyHoldFrameCount < -426) {
                nextEventClock = frameClock + ((long)randomRange(1, 5));
                Actor.ambientEffect.setAnimation(0, true);
            }
        }
        else {
            int first;
            int count;
            // Mode 11 reaches this branch only with cameraY + 307 at 393 or more. coordinateTable
            // holds x, y pairs: entries 0 to 2 in mode 11, otherwise a group chosen by cameraX
            // band (24-31, 3-11, 18-23, 12-17). So the table needs at least 32 pairs.
            if(GameState.screen == 11) {
                first = 0;
                count = 3;
            }
            else {
                if(cameraX < 600) {
                    first = 24;
                    count = 8;
                }
                else if(cameraX < 1392) {
                    first = 3;
                    count = 9;
                }
                else if(cameraX < 2184) {
                    first = 18;
                    count = 6;
                }
                else {
                    first = 12;
                    count = 6;
                }
            }

            int entry = randomRange(first, first + count - 1);
            Actor.ambientEffect.screenX = coordinateTable[entry * 2 + 0];
            Actor.ambientEffect.screenY = coordinateTable[entry * 2 + 1];
            nextEventClock = frameClock + ((long)randomRange(1, 5));
            Actor.ambientEffect.setAnimation(0, true);
        }
    }

    private static boolean active = false;
    public static final short[] enemyX = new short[60];
    public static final short[] enemyY = new short[60];
    public static final byte[] enemyState = new byte[60];
    public static final byte[] enemyFrame = new byte[60];
    public static int fpsCounter;
    public static int cameraX2;
    public static final int[] enemyHealth = new int[60];
    public static int[] enemyTargets;
    public static int[] playerSlots = new int[3];
    public static boolean enemyAlive;

    private static void initParticles() {
        int index;
        for(index = 0; index < 60; ++index) {
            // nextInt() % 100 ranges from -99 to 99, so the start x runs from -237 to 237 and y
            // from -303 to 303. In this particle set, enemyState is the fall speed (1 to 11),
            // enemyFrame the sideways speed (-1 to 7) and enemyHealth a random 24-bit colour.
            GameCanvas.enemyX[index] = ((short)(random.nextInt() % 100 * 240 / 100));
            GameCanvas.enemyY[index] = ((short)(random.nextInt() % 100 * 307 / 100));
            GameCanvas.enemyState[index] = ((byte)(6 + random.nextInt() % 100 * 6 / 100));
            GameCanvas.enemyFrame[index] = ((byte)(3 + random.nextInt() % 100 * 5 / 100));
            GameCanvas.enemyHealth[index] = randomRange(0, 16777215);
        }

        // The three highlighted particles are chosen once, one from each band of 20 indices, so
        // they never coincide. They fall at speed 12 and start at a random frame from 0 to 8, and
        // later calls keep the same three.
        if(GameCanvas.enemyTargets == null) {
            GameCanvas.enemyTargets = new int[3];
            index = 0;
            while(index < 3) {
                GameCanvas.enemyTargets[index] = randomRange(20 * index, 20 * (index + 1) - 1);
                GameCanvas.playerSlots[index] = randomRange(0, 9 - 1);
                GameCanvas.enemyState[GameCanvas.enemyTargets[index]] = 12;
                ++index;
            }
        }
    }

    private static void drawConfetti() {
        GameCanvas.enemyAlive = true;
        if(GameCanvas.enemyTargets == null) {
            GameCanvas.enemyTargets = new int[3];
            for(int slot = 0; slot < 3; ++slot) {
                GameCanvas.enemyTargets[slot] = randomRange(20 * slot, 20 * (slot + 1) - 1);
                GameCanvas.playerSlots[slot] = randomRange(0, 9 - 1);
                GameCanvas.enemyState[GameCanvas.enemyTargets[slot]] = 12;
            }
        }

        int digits = 0;
        // cameraX2 counts down 121 to 279 frames before a new wind, fpsCounter, is drawn in the
        // range -9 to 9.
        if(GameCanvas.cameraX2 > 1) {
            --GameCanvas.cameraX2;
        }
        else {
            GameCanvas.cameraX2 = 200 + random.nextInt() % 100 * 80 / 100;
            GameCanvas.fpsCounter = random.nextInt() % 100 / 10;
        }

        // Highlighted sprites are mirrored while the wind blows to the left.
        int flip = 0;
        if(GameCanvas.fpsCounter < 0) {
            flip = 1;
        }

        for(int index = 0; index < 60; ++index) {
            int sprite = -1;
            for(int slot = 0; slot < 3; ++slot) {
                if(index == GameCanvas.enemyTargets[slot]) {
                    sprite = slot;
                    break;
                }
            }

            // One random int supplies the decimal digits for nine particles. Its digits can be
            // negative, and those also count as below 2.
            if(index % 9 == 0) {
                digits = random.nextInt();
            }

            GameCanvas.enemyY[index] += GameCanvas.enemyState[index];
            // A particle falling past 307 restarts at the top, and a highlighted one also restarts
            // its animation.
            if(GameCanvas.enemyY[index] > 307) {
                GameCanvas.enemyY[index] = 0;
                if(sprite != -1) {
                    GameCanvas.playerSlots[sprite] = 0;
                }
            }

            GameCanvas.enemyX[index] += GameCanvas.enemyFrame[index] + GameCanvas.fpsCounter;
            if(GameCanvas.enemyX[index] > 240) {
                GameCanvas.enemyX[index] = 0;
            }

            if(GameCanvas.enemyX[index] < 0) {
                GameCanvas.enemyX[index] += 240;
            }

            int digit = digits % 10;
            digits /= 10;
            if(digit > 8) {
                ++GameCanvas.enemyFrame[index];
            }

            if(digit < 2) {
                --GameCanvas.enemyFrame[index];
            }

            // The sideways speed is kept between 0 and 5; going above 5 drops it to 4.
            if(GameCanvas.enemyFrame[index] < 0) {
                GameCanvas.enemyFrame[index] = 0;
            }

            if(GameCanvas.enemyFrame[index] > 5) {
                GameCanvas.enemyFrame[index] = 4;
            }

            if(sprite != -1) {
                Heading animation = Heading.definitions[7];
                int frame;
                // The animation advances one frame per call and then holds frame 8.
                if(GameCanvas.playerSlots[sprite] < 9) {
                    frame = GameCanvas.playerSlots[sprite];
                    GameCanvas.playerSlots[sprite] = frame + 1;
                }
                else {
                    frame = 8;
                }

                animation.drawFrame(GameCanvas.graphics, 0, frame, GameCanvas.enemyX[index], GameCanvas.enemyY[index], flip, 0, 0);
            }
            else {
                GameCanvas.graphics.setColor(GameCanvas.enemyHealth[index]);
                int width = randomRange(1, 4);
                int height = randomRange(1, 4);
                GameCanvas.graphics.fillRect(GameCanvas.enemyX[index], GameCanvas.enemyY[index], width, height);
            }
        }
    }


    public static int ambientLevel;
    private static int particleTicks;

    private static void drawSnow() {
        if(GameCanvas.cameraX2 > 1) {
            --GameCanvas.cameraX2;
        }
        else {
            GameCanvas.cameraX2 = 200 + GameCanvas.random.nextInt() % 100 * 80 / 100;
            GameCanvas.fpsCounter = GameCanvas.random.nextInt() % 100 / 10;
        }

        GameCanvas.graphics.setColor(0xFFFFFFFF);
        int driftX;
        int driftY;
        int wind;
        // When keyCode is 50 and blinkOn is false, flakes move only while key bit 4 or 64 is held
        // or was pressed, with 64 reversing the drift. They stay still when animFrame2 matches
        // hintX or hintY or comboTimer2 is not positive.
        if(GameCanvas.keyCode == 50 && !GameCanvas.blinkOn) {
            if(GameCanvas.animFrame2 != GameCanvas.hintY && GameCanvas.animFrame2 != GameCanvas.hintX && GameCanvas.comboTimer2 > 0) {
                if(!isKeyDown(64) && !isKeyPressed(64)) {
                    if(!isKeyDown(4) && !isKeyPressed(4)) {
                        driftX = 0;
                        driftY = 0;
                        wind = 0;
                    }
                    else {
                        driftX = 1;
                        driftY = 1;
                        wind = GameCanvas.fpsCounter;
                    }
                }
                else {
                    driftX = -1;
                    driftY = -1;
                    wind = -GameCanvas.fpsCounter;
                }
            }
            else {
                driftX = 0;
                driftY = 0;
                wind = 0;
            }
        }
        else {
            driftX = 1;
            driftY = 1;
            wind = GameCanvas.fpsCounter;
        }

        // Only the first ambientLevel particles are used, so it must not exceed 60. Here positions
        // are world coordinates, wrapped into the 240 x 307 window at the camera before the camera
        // is subtracted.
        for(int index = 0; index < GameCanvas.ambientLevel; ++index) {
            // The sign of enemyFrame fixes each flake's sideways direction, and the wind adds half
            // of fpsCounter.
            if(GameCanvas.enemyFrame[index] > 0) {
                GameCanvas.enemyX[index] += driftX;
            }
            else {
                GameCanvas.enemyX[index] -= driftX;
            }

            GameCanvas.enemyX[index] += wind >> 1;
            GameCanvas.enemyY[index] += driftY;
            while(GameCanvas.enemyY[index] < GameCanvas.cameraY) {
                GameCanvas.enemyY[index] += 307;
            }

            while(GameCanvas.enemyY[index] > GameCanvas.cameraY + 307) {
                GameCanvas.enemyY[index] -= 307;
            }

            while(GameCanvas.enemyX[index] > GameCanvas.cameraX + 240) {
                GameCanvas.enemyX[index] -= 240;
            }

            while(GameCanvas.enemyX[index] < GameCanvas.cameraX) {
                GameCanvas.enemyX[index] += 240;
            }

            GameCanvas.graphics.fillRect(((int)GameCanvas.enemyX[index]) - GameCanvas.cameraX, ((int)GameCanvas.enemyY[index]) - GameCanvas.cameraY, 1, 1);
            // Each particle also draws a 2x2 flake offset by (28, 36), wrapped once so it stays in
            // the window.
            int largeX = ((int)GameCanvas.enemyX[index]) + 28;
            int largeY = ((int)GameCanvas.enemyY[index]) + 36;
            if(largeX > GameCanvas.cameraX + 240) {
                largeX -= 240;
            }

            if(largeY > GameCanvas.cameraY + 307) {
                largeY -= 307;
            }

            GameCanvas.graphics.fillRect(largeX - GameCanvas.cameraX, largeY - GameCanvas.cameraY, 2, 2);
        }
    }


    private static void drawRain() {
        GameCanvas.graphics.setColor(0xFFDBDBDB);
        // Rain uses half of ambientLevel, with the same key gating as drawSnow. A drop moves 9
        // left and 15 down per frame and is drawn as a line from its head to 2 left and 5 down.
        int count = GameCanvas.ambientLevel >> 1;
        int dx;
        int dy;
        if(GameCanvas.keyCode == 50 && !GameCanvas.blinkOn) {
            if(GameCanvas.animFrame2 != GameCanvas.hintY && GameCanvas.animFrame2 != GameCanvas.hintX && GameCanvas.comboTimer2 > 0) {
                if(!isKeyDown(64) && !isKeyPressed(64)) {
                    if(!isKeyDown(4) && !isKeyPressed(4)) {
                        dx = 0;
                        dy = 0;
                    }
                    else {
                        dx = -9;
                        dy = 15;
                    }
                }
                else {
                    dx = 9;
                    dy = -15;
                }
            }
            else {
                dx = 0;
                dy = 0;
            }
        }
        else {
            dx = -9;
            dy = 15;
        }

        for(int index = 0; index < count; ++index) {
            GameCanvas.enemyX[index] += dx;
            GameCanvas.enemyY[index] += dy;
            while(GameCanvas.enemyY[index] < GameCanvas.cameraY) {
                GameCanvas.enemyY[index] += 307;
            }

            while(GameCanvas.enemyY[index] > GameCanvas.cameraY + 307) {
                GameCanvas.enemyY[index] -= 307;
            }

            while(GameCanvas.enemyX[index] > GameCanvas.cameraX + 240) {
                GameCanvas.enemyX[index] -= 240;
            }

            while(GameCanvas.enemyX[index] < GameCanvas.cameraX) {
                GameCanvas.enemyX[index] += 240;
            }

            GameCanvas.graphics.drawLine(((int)GameCanvas.enemyX[index]) - GameCanvas.cameraX, ((int)GameCanvas.enemyY[index]) - GameCanvas.cameraY, ((int)GameCanvas.enemyX[index]) - GameCanvas.cameraX - 2, ((int)GameCanvas.enemyY[index]) - GameCanvas.cameraY + 5);
        }
    }

    private static void drawActors() {
        beginEvents();
        Actor.drawCount = 0;
        int ballX = 0;
        int ballY = 0;
        for(int index = 0; index < Actor.count; ++index) {
            Actor actor;
            // renderMode 3 actors are never drawn. Kind 10 is drawn and updated only while
            // cursorLimits[cursorSlot] is nonzero.
            if((actor = Actor.all[index]).renderMode != 3
                    && (actor != Actor.firstMarker && actor != Actor.secondMarker || GameState.screen == 11)
                    && (actor != Actor.extraActor || GameState.phase == 12)
                    && (actor.kind != 13 || GameState.screen == 9 && GameCanvas.battleMode == 100 || GameState.screen == 13
                    || GameState.phase == 1 || GameState.phase == 2 || GameState.phase == 12)
                    && (actor.kind != 14 || (GameState.screen == 11 || GameState.screen == 13 || GameState.screen == 1
                    || GameState.screen == 9 || (GameState.phase == 2 || GameState.phase == 12)
                    && (GameState.phase != 2 || GameState.activeTeamId != GameState.playerTeam.id || GameState.selection != null))
                    && (GameState.screen != 11 || GameCanvas.cursorLimits[GameCanvas.cursorSlot] == 0))
                    && (actor.kind != 10 || GameCanvas.cursorLimits[GameCanvas.cursorSlot] != 0)) {
                actor.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                if(actor.visible || actor.kind == 2) {
                    // renderMode 2 actors are drawn at once, so they lie beneath every
                    // depth-sorted actor.
                    if(actor.renderMode == 2) {
                        actor.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                    }
                    else {
                        // the ball is depth-sorted by its shadow position, its own position is restored below
                        if(actor.kind == 2) {
                            ballX = actor.screenX;
                            ballY = actor.screenY;
                            actor.screenX = Actor.shadowX;
                            actor.screenY = Actor.shadowY;
                            if(Unit.shiftShadow) {
                                --actor.screenY;
                            }
                        }

                        if(GameCanvas.anchorX == 2 && actor.kind == 0) {
                            Unit unit = (Unit)actor;
                            if(actor == Actor.extraActor || unit.team.id == 1 && unit.slot != 0) {
                                continue;
                            }
                        }

                        // Insertion by screenY keeps the list sorted from back to front. The
                        // strict comparison places an actor after earlier ones with the same
                        // screenY. drawList must have room for every inserted actor.
                        int insertAt = 0;
                        while(insertAt < Actor.drawCount && Actor.drawList[insertAt].screenY < actor.screenY) {
                            ++insertAt;
                        }

                        int shift = Actor.drawCount;
                        while(shift > insertAt) {
                            Actor.drawList[shift] = Actor.drawList[shift - 1];
                            --shift;
                        }

                        Actor.drawList[insertAt] = actor;
                        ++Actor.drawCount;
                    }
                }
            }
        }

        Actor.ball.screenX = ballX;
        Actor.ball.screenY = ballY;
        // Beyond posX 135168 either way, the screenY order is overridden by isBallInFront for
        // the last goal (kind 3) in the list. The ball moves into the goal's slot and the entries
        // between shift by one, so the ball is drawn just before or just after the goal.
        if(Actor.ball.posX > 135168 || Actor.ball.posX < -135168) {
            int goalIndex = -1;
            int ballIndex = -1;
            for(int index = 0; index < Actor.drawCount; ++index) {
                Actor entry = Actor.drawList[index];
                if(entry.kind == 3) {
                    goalIndex = index;
                }
                else if(entry.kind == 2) {
                    ballIndex = index;
                }
            }

            if(goalIndex != -1 && ballIndex != -1) {
                if(goalIndex < ballIndex) {
                    if(!Actor.isBallInFront()) {
                        for(int index = ballIndex; index > goalIndex; --index) {
                            Actor.drawList[index] = Actor.drawList[index - 1];
                        }

                        Actor.drawList[goalIndex] = Actor.ball;
                    }
                }
                else if(Actor.isBallInFront()) {
                    for(int index = ballIndex; index < goalIndex; ++index) {
                        Actor.drawList[index] = Actor.drawList[index + 1];
                    }

                    Actor.drawList[goalIndex] = Actor.ball;
                }
            }
        }

        if(GameCanvas.barVisible) {
            int markerX = GameState.playerTeam.facingRight ? 135168 : -135168;
            // markerY moves from rangeMin to rangeMax over 90 pixels of bar travel, so barX -
            // barLeft = 45 lands halfway. markerX uses the same ±135168 line as the goal check.
            int markerY = Unit.rangeMin + (Unit.rangeMax - Unit.rangeMin) * (GameCanvas.barX - GameCanvas.barLeft) / 90;
            Actor.marker.setAnimation(GameState.playerTeam.facingRight ? 33 : 34, true);
            // The marker's screen position is read from cursorX4 and cursorY2 after this call.
            projectToScreen(markerX, markerY, 0);
            Actor.marker.screenX = GameCanvas.frameTick;
            Actor.marker.screenY = GameCanvas.keyHoldFrameCount;
            Actor.marker.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }

        if(GameState.showsRing()) {
            GameState.ringRequested = false;
            // The ring is an ellipse 2r wide and r high, centred on the ball. The second arc, one
            // pixel left and two wider, thickens the outline. The 5-degree wedge advances 20
            // degrees per frame and goes back to 0 once it reaches 339 or more.
            int ringX = Actor.ball.screenX - GameCanvas.cameraX - GameState.ringRadius;
            int ringY = Actor.ball.screenY - GameCanvas.cameraY - (GameState.ringRadius >> 1);
            GameCanvas.graphics.setColor(0xFFEA00);
            GameCanvas.graphics.drawArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, 0, 360);
            GameCanvas.graphics.drawArc(ringX - 1, ringY, GameState.ringRadius + 1 << 1, GameState.ringRadius, 0, 360);
            if(GameState.ringAngle < 354) {
                GameCanvas.graphics.fillArc(ringX, ringY, GameState.ringRadius << 1, GameState.ringRadius, GameState.ringAngle, 5);
            }

            GameState.ringAngle = GameState.ringAngle >= 339 ? 0 : GameState.ringAngle + 20;
        }

        for(int index = 0; index < Actor.drawCount; ++index) {
            // The trail is drawn just before the ball itself. It replays trailPositions, with x, y
            // and z at the start of each trailStride block, and step 0 gets the highest animation
            // number. Shot type 7 draws no trail.
            if(Actor.drawList[index].kind == 2 && (Actor.showTrails && GameCanvas.finished2 && Unit.controlledUnit.team.id == 0 || GameCanvas.particleOn)) {
                Actor.drawingTrail = true;
                Actor ballActor = Actor.drawList[index];
                int savedX = ballActor.posX;
                int savedY = ballActor.posY;
                int savedZ = ballActor.worldZ;
                int savedFrame = ballActor.frameIndex;
                int savedFrameTime = ballActor.frameTime;
                for(int step = 0; step < Actor.trailLength && Actor.shotType != 7; ++step) {
                    int base = step * Actor.trailStride;
                    ballActor.posX = Actor.trailPositions[base];
                    ballActor.posY = Actor.trailPositions[base + 1];
                    ballActor.worldZ = Actor.trailPositions[base + 2];
                    if(Actor.shotType == 9 && (Unit.controlledUnit.abilityFlags & 4) != 0
                            || Actor.shotType == 1 && (Unit.controlledUnit.abilityFlags & 2) != 0
                            || Actor.shotType == 2 && (Unit.controlledUnit.abilityFlags & 2) != 0
                            || Unit.targetUnit != null && (Unit.targetUnit.abilityFlags & 16) != 0 || GameCanvas.particleOn) {
                        ballActor.setAnimation(8 + Actor.trailLength - step - 1, true);
                    }
                    else {
                        ballActor.setAnimation(1 + Actor.trailLength - step - 1, true);
                    }

                    ballActor.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                    ballActor.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }

                // setAnimation(0) runs before the saved frame index and time are restored, so the
                // trail leaves the ball's own animation where it was.
                ballActor.posX = savedX;
                ballActor.posY = savedY;
                ballActor.worldZ = savedZ;
                ballActor.setAnimation(0, true);
                ballActor.frameIndex = savedFrame;
                ballActor.frameTime = savedFrameTime;
                ballActor.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                Actor.drawingTrail = false;
            }

            Actor.drawList[index].draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }

        // The name tag shows only in modes 3 to 7 during phases 5 to 10.
        int showLabel = GameState.screen == 4 || GameState.screen == 5 || GameState.screen == 3 || GameState.screen == 7 || GameState.screen == 6 ? GameState.phase >= 5 && GameState.phase < 11 ? 1 : 0 : 0;
        if(showLabel != 0 && GameState.labelledUnit != null) {
            GameCanvas.drawUnitName(GameState.labelledUnit, false);
        }

        if(GameCanvas.particleOn) {
            Actor.effect.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            Actor.effect.update();
            if(((Actor)Actor.effect).finished) {
                GameCanvas.particleOn = false;
            }
        }

        if(GameCanvas.dirty) {
            for(int index = 0; index < Actor.count; ++index) {
                Actor actor = Actor.all[index];
                if(actor.kind != 10 || GameCanvas.cursorLimits[GameCanvas.cursorSlot] != 0) {
                    if(actor.kind == 2) {
                        // faster balls are updated more often
                        int speed = Math.abs(actor.velocityX) + Math.abs(actor.velocityY) + Math.abs(actor.velocityZ);
                        if(speed > 1024) {
                            speed = 1024;
                        }

                        // With speed clamped to 1024 the interval runs from 10 down to -6. The
                        // ball is updated only while the interval is below 8, that is at a speed
                        // of 192 or more. At speed 320 the interval is 5 and an update happens
                        // every sixth call; at 1024 it happens every call. Slower balls are not
                        // updated here at all.
                        int interval = 10 - (speed >> 6);
                        int ticks = GameCanvas.particleTicks;
                        GameCanvas.particleTicks = ticks + 1;
                        if(ticks >= interval && interval < 8) {
                            GameCanvas.particleTicks = 0;
                            actor.update();
                        }
                    }
                    else if(actor.renderMode != 3) {
                        actor.update();
                    }
                }
            }
        }

        commitEvents();
        if(GameState.screen == 11 || GameState.screen == 1 || GameState.ambientEnabled) {
            Actor.ambientEffect.update();
        }
    }

    private static void drawUnitName(Unit unit, boolean raised) {
        int nameY = unit.screenY - GameCanvas.cameraY - GameCanvas.nameTagOffsetY;
        // Tags sit nameTagOffsetY pixels above the unit, and 16 lower for side 1 or when raised.
        if(GameState.labelledUnit.team.id == 1 || raised) {
            nameY += 16;
        }

        GameCanvas.drawText(GameCanvas.graphics, GameCanvas.cardNames[unit.team.id][unit.slot], unit.screenX - GameCanvas.cameraX, nameY, 2, 18, 0);
    }

    private static void drawEffects() {
        Heading animation = Heading.definitions[9];
        int frameCount = animation.frameData[0] & 255;
        for(int slot = 0; slot < 10; ++slot) {
            int base = slot * 4;
            // effectSlots holds ten 4-int slots: flags (bits 6-7 flip, bits 0-5 sequence), frame,
            // and world x and y. A negative first int marks a free slot.
            if(GameCanvas.effectSlots[base] >= 0) {
                int x = GameCanvas.effectSlots[base + 2] - GameCanvas.cameraX;
                int y = GameCanvas.effectSlots[base + 3] - GameCanvas.cameraY;
                // Effects more than 20 pixels off screen are neither drawn nor advanced, and the
                // frame stops at the last one.
                if(x + 20 >= 0 && x - 20 <= 240 && y + 20 >= 0 && y - 20 <= 307) {
                    int flip = (GameCanvas.effectSlots[base + 0] & 192) >> 6;
                    int sequence = GameCanvas.effectSlots[base + 0] & 63;
                    if(GameCanvas.effectSlots[base + 1] < frameCount - 1) {
                        ++GameCanvas.effectSlots[base + 1];
                    }

                    animation.drawFrame(GameCanvas.graphics, sequence, GameCanvas.effectSlots[base + 1], x, y, flip, 0, 0);
                }
            }
        }
    }

    private static boolean toggleState;
    public static boolean dirty;
    public static int frameTick;
    public static int keyHoldFrameCount;
    public static long nextEventClock = 0L;
    public static int[] effectSlots = new int[40];
    public static boolean finished2 = false;
    public static int barX = 0;
    public static int barLeft = 10;
    public static boolean barVisible = false;
    public static int hintX;
    public static int hintY;
    public static int animFrame2;
    private static Graphics graphics;
    public static boolean blinkOn;
    private static int comboTimer2;
    public static byte[] costTable = {3, 3};
    public static int anchorX;
    private static Random random;
    private static boolean holdState = false;
    public static int keyCode;
    private static boolean clipEnabled = false;
    private static boolean comboActive;
    public static int textY = 0;
    private static boolean holdInput = false;
    public static byte[][][] levelData;
    private static boolean autoPlay = true;
    public static boolean particleOn;
    public static String[][] cardNames;

}
