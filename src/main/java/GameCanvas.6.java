import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int mode = 1;
    public static int frameCounter = 0;
    private static Graphics graphics;
    public static String[] textTable;
    public static byte[][] tileData;
    private static Image background;
    private static Image frameImage;
    public static int hitCount = 0;
    public static int missCount = 0;
    public static int bonusHits = 0;
    public static int fuelLeft = 0;
    public static int ammoLeft = 0;
    public static int[][] hitCounts2 = new int[3][6];
    public static int[][] frameSizes = new int[3][6];
    // 8.8 fixed-point factors for the hexagon's corner offsets
    private static int sinScale = 128;
    /**
     * Horizontal factor paired with sinScale. 222/256 is about 0.87 and 128/256 is 0.5, putting
     * the side corners 30 degrees off the horizontal. For example, scale 40 gives offsets 34 and
     * 20.
     */
    private static int brightness = 222;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int animTick;
    public static int holdTicks;
    public static int bonusCount;
    public static int boardLeft;
    public static int boardTop;
    public static int boardRight;
    public static int boardBottom;
    public static int endX;
    public static int endY;
    public static byte[] fontMetrics;
    public static byte[] altLineHeights;
    public static byte[] pieceTypes;
    public static byte[] pieceOwners;
    public static byte[][] dialogBytes;
    private static int variant;

    private static void drawBeveledBox(int x, int y, int w, int h, int r, int color, boolean inset) {
        // Shrinks the box one pixel on each side so it sits inside a frame drawn at the same
        // coordinates.
        if (inset) {
            x++;
            y++;
            w -= 2;
            h -= 2;
        }
        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(color);
        // The shape spans x..x+w+r and y..y+h+r with corners cut by r. Each edge is drawn twice,
        // giving a two-pixel outline.
        graphics.fillRect(x + r, y, w - r, h + r);
        graphics.fillRect(x, y + r, w + r, h - r);
        graphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
        graphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
        graphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
        graphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
        graphics.drawLine(x + r, y, x + w, y);
        graphics.drawLine(x + r + 1, y - 1, x + w - 1, y - 1);
        graphics.drawLine(x + r, y, x, y + r);
        graphics.drawLine(x + r - 1, y, x, y + r - 1);
        graphics.drawLine(x, y + r, x, y + h);
        graphics.drawLine(x - 1, y + r + 1, x - 1, y + h - 1);
        graphics.drawLine(x, y + h, x + r, y + r + h);
        graphics.drawLine(x, y + h + 1, x + r - 1, y + r + h);
        graphics.drawLine(x + w, y, x + w + r, y + r);
        graphics.drawLine(x + w + 1, y, x + w + r, y + r - 1);
        graphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        graphics.drawLine(x + w + r + 1, y + r + 1, x + w + r + 1, y + h - 1);
        graphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        graphics.drawLine(x + w + r, y + h + 1, x + w + 1, y + h + r);
        graphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        graphics.drawLine(x + r + 1, y + h + r + 1, x + w - 1, y + h + r + 1);
        graphics.setColor(5525841);
        graphics.setClip(0, 0, 240, 307);
    }

    private static void drawButton(int x, int y, int w, int h, int r, int fillColor, int outlineColor, int state) {
        // State 0 draws the outline only, 1 fills and adds a shadow, and 2 fills with a black
        // outline. Above 2 it fills without a shadow.
        if (state > 0) {
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(fillColor);
            graphics.fillRect(x + r, y, w - r, h + r);
            graphics.fillRect(x, y + r, w + r, h - r);
            graphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
            graphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
            graphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
            graphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
            graphics.setColor(state == 2 ? 0 : outlineColor);
        } else {
            graphics.setColor(outlineColor);
        }
        graphics.drawLine(x + r, y, x + w, y);
        graphics.drawLine(x + r + 1, y - 1, x + w - 1, y - 1);
        graphics.drawLine(x + r, y, x, y + r);
        graphics.drawLine(x + r - 1, y, x, y + r - 1);
        graphics.drawLine(x, y + r, x, y + h);
        graphics.drawLine(x - 1, y + r + 1, x - 1, y + h - 1);
        graphics.drawLine(x, y + h, x + r, y + r + h);
        graphics.drawLine(x, y + h + 1, x + r - 1, y + r + h);
        graphics.drawLine(x + w, y, x + w + r, y + r);
        graphics.drawLine(x + w + 1, y, x + w + r, y + r - 1);
        graphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        graphics.drawLine(x + w + r + 1, y + r + 1, x + w + r + 1, y + h - 1);
        graphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        graphics.drawLine(x + w + r, y + h + 1, x + w + 1, y + h + r);
        graphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        graphics.drawLine(x + r + 1, y + h + r + 1, x + w - 1, y + h + r + 1);
        graphics.setColor(5525841);
        if (state == 1) {
            // drop shadow on the right and bottom edges
            int rightX = x + w + 2;
            int topY = y;
            graphics.drawLine(rightX, topY + 1, rightX, topY + h + 2);
            graphics.drawLine(rightX + 1, topY + 1, rightX + 1, topY + h + 2);
            int leftX = x + 1;
            int bottomY = y + h + 2;
            graphics.drawLine(leftX, bottomY, leftX + w + 2, bottomY);
            graphics.drawLine(leftX, bottomY + 1, leftX + w + 2, bottomY + 1);
        }
        graphics.setClip(0, 0, 240, 307);
    }

    // Hexagonal chart background with its six axis labels.
    private static void drawStatChart(byte stat, int cx, int cy, int scale, boolean classVariant) {
        // Row 0 of the shared vertex arrays holds corner 0 at the top, then the rest clockwise,
        // with corner 3 at the bottom.
        hitCounts2[0][3] = cx;
        hitCounts2[0][0] = cx;
        frameSizes[0][0] = cy - scale;
        hitCounts2[0][1] = hitCounts2[0][2] = cx + (scale * brightness >> 8);
        frameSizes[0][1] = frameSizes[0][5] = cy - (scale * sinScale >> 8);
        frameSizes[0][2] = frameSizes[0][4] = cy + (scale * sinScale >> 8);
        frameSizes[0][3] = cy + scale;
        hitCounts2[0][4] = hitCounts2[0][5] = cx - (scale * brightness >> 8);
        drawText(graphics, textTable[122 + (classVariant ? 2 : 0)], hitCounts2[0][0], frameSizes[0][0] - fontMetrics[2] + altLineHeights[2], 2, 2, 0);
        drawText(graphics, textTable[120], hitCounts2[0][0] + 47 - 4, frameSizes[0][1] - fontMetrics[2], 2, 4, 0);
        drawText(graphics, textTable[391], hitCounts2[0][0] + 47 - 4, frameSizes[0][2] + (fontMetrics[2] >> 1), 2, 4, 0);
        drawText(graphics, textTable[123], hitCounts2[0][3], frameSizes[0][3] + 2, 2, 2, 0);
        drawText(graphics, textTable[392], hitCounts2[0][0] - 47 + 4, frameSizes[0][4] + 7, 2, 1, 0);
        drawText(graphics, textTable[121 + (classVariant ? 0 : 4)], hitCounts2[0][0] - 47 + 4, frameSizes[0][5] - fontMetrics[2], 2, 1, 0);
        graphics.setColor(7039347);
        graphics.setClip(0, 0, 240, 307);
        // Four triangles fanned from the top corner fill the hexagon.
        for (int i = 1; i < hitCounts2[0].length - 1; i++) {
            graphics.fillTriangle(hitCounts2[0][0], frameSizes[0][0], hitCounts2[0][i], frameSizes[0][i], hitCounts2[0][i + 1], frameSizes[0][i + 1]);
        }
        drawHexGridLines(cx, cy, scale);
        graphics.setColor(12566975);
        // Joins opposite corners i and i+3, drawing the three diagonals.
        for (int i = 0; i < hitCounts2[0].length >> 1; i++) {
            graphics.drawLine(hitCounts2[0][i], frameSizes[0][i], hitCounts2[0][i + 3], frameSizes[0][i + 3]);
        }
    }

    // Tick marks along each of the six spokes, at quarter steps.
    private static void drawHexGridLines(int cx, int cy, int scale) {
        int[] xs = new int[6];
        int[] ys = new int[6];
        xs[3] = cx;
        xs[0] = cx;
        ys[0] = cy - scale;
        xs[1] = xs[2] = cx + (scale * brightness >> 8);
        ys[1] = ys[5] = cy - (scale * sinScale >> 8);
        ys[2] = ys[4] = cy + (scale * sinScale >> 8);
        ys[3] = cy + scale;
        xs[4] = xs[5] = cx - (scale * brightness >> 8);
        graphics.setColor(12566975);
        for (int i = 0; i < xs.length; i++) {
            for (int step = 0; step < 4; step++) {
                int yOff = i == 0 || i == 3 ? 0 : (i == 1 || i == 4 ? -1 : 1);
                // Each tick is a 3-px segment centered on the spoke at 4/4, 3/4, 2/4 and 1/4 of
                // the radius. yOff tilts ticks on the slanted spokes, and subtracting -1 adds 1.
                // Integer division truncates toward the center.
                graphics.drawLine(cx + (xs[i] - cx) * (4 - step) / 4 - 1, cy + (ys[i] - cy) * (4 - step) / 4 + yOff, cx + (xs[i] - cx) * (4 - step) / 4 - -1, cy + (ys[i] - cy) * (4 - step) / 4 - yOff);
            }
        }
    }

    private static void drawShape(int cx, int cy, int scale, byte[] stats, int statsOffset, int shapeStyle, int outlineColor) {
        drawColoredShape(cx, cy, scale, stats, statsOffset, shapeStyle, outlineColor, 16739340);
    }

    private static void drawColoredShape(int cx, int cy, int scale, byte[] stats, int statsOffset, int shapeStyle, int outlineColor, int fillColor) {
        // The choice is by reference, not content: only the arrays dialogBytes[0] and
        // dialogBytes[1] themselves select dataQ.
        byte[] statIndices = stats == dialogBytes[0] || stats == dialogBytes[1] ? pieceTypes : pieceOwners;
        byte s0 = stats[statIndices[0] + statsOffset];
        byte s1 = stats[statIndices[1] + statsOffset];
        byte s2 = stats[statIndices[2] + statsOffset];
        byte s3 = stats[statIndices[3] + statsOffset];
        byte s4 = stats[statIndices[4] + statsOffset];
        byte s5 = stats[statIndices[5] + statsOffset];
        // shapeStyle picks the row of hitCounts2 and frameSizes, so it must be 0..2. Row 0 is also
        // written by drawStatChart and drawMergedShape.
        hitCounts2[shapeStyle][0] = cx;
        // Distance from center is (4 - value) * scale, so a value of 4 puts the corner at the
        // center. Corners clockwise from the top take s0, s3, s4, s1, s5, s2.
        frameSizes[shapeStyle][0] = cy - (4 - s0) * scale;
        hitCounts2[shapeStyle][1] = cx + ((4 - s3) * scale * brightness >> 8);
        frameSizes[shapeStyle][1] = cy - ((4 - s3) * scale * sinScale >> 8);
        hitCounts2[shapeStyle][2] = cx + ((4 - s4) * scale * brightness >> 8);
        frameSizes[shapeStyle][2] = cy + ((4 - s4) * scale * sinScale >> 8);
        hitCounts2[shapeStyle][3] = cx;
        frameSizes[shapeStyle][3] = cy + (4 - s1) * scale;
        hitCounts2[shapeStyle][4] = cx - ((4 - s5) * scale * brightness >> 8);
        frameSizes[shapeStyle][4] = cy + ((4 - s5) * scale * sinScale >> 8);
        hitCounts2[shapeStyle][5] = cx - ((4 - s2) * scale * brightness >> 8);
        frameSizes[shapeStyle][5] = cy - ((4 - s2) * scale * sinScale >> 8);
        graphics.setColor(fillColor);
        for (int i = 1; i < hitCounts2[0].length - 1; i++) {
            graphics.fillTriangle(hitCounts2[shapeStyle][0], frameSizes[shapeStyle][0], hitCounts2[shapeStyle][i], frameSizes[shapeStyle][i], hitCounts2[shapeStyle][i + 1], frameSizes[shapeStyle][i + 1]);
        }
        graphics.setColor(9819775);
        for (int i = 0; i < hitCounts2[shapeStyle].length; i++) {
            graphics.drawLine(hitCounts2[shapeStyle][i], frameSizes[shapeStyle][i], cx, cy);
        }
        // The grid is always drawn at radius 22, whatever scale is.
        drawHexGridLines(cx, cy, 22);
        graphics.setColor(outlineColor);
        // The modulo wraps corner 5 back to corner 0 to close the outline.
        for (int i = 0; i < hitCounts2[0].length; i++) {
            graphics.drawLine(hitCounts2[shapeStyle][i % hitCounts2[0].length], frameSizes[shapeStyle][i % hitCounts2[0].length], hitCounts2[shapeStyle][(i + 1) % hitCounts2[0].length], frameSizes[shapeStyle][(i + 1) % hitCounts2[0].length]);
        }
    }

    /**
     * The outline lines stop one pixel short of each other, leaving the corners open around the
     * 3x3 fill.
     */
    private static void drawSelectionBox(int x, int y, int fillColor, int outlineColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, 3, 3);
        graphics.setColor(outlineColor);
        graphics.drawLine(x - 1, y, x - 1, y + 2);
        graphics.drawLine(x + 3, y, x + 3, y + 2);
        graphics.drawLine(x, y - 1, x + 2, y - 1);
        graphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    // Draws the shape built from the larger of each pair of values.
    private static void drawMergedShape(int cx, int cy, int scale, byte[] statsA, byte[] statsB, int offsetA, int offsetB) {
        // tempStats is a fresh array, so drawColoredShape never matches it against dialogBytes and
        // always uses dataR. Every dataR index must then be below 13.
        byte[] tempStats = new byte[13];
        int i = 0;
        while (i < 13) {
            // Corner radius is 4 - value, so taking the larger value gives the inner of the two
            // shapes at each corner.
            tempStats[i] = statsA[i + offsetA] < statsB[i + offsetB] ? statsB[i + offsetB] : statsA[i + offsetA];
            i++;
        }
        drawColoredShape(cx, cy, scale, tempStats, 0, 0, 16777215, 9211071);
        graphics.setColor(12811560);
    }

    /**
     * Integer.MIN_VALUE comes back negative, since its negation overflows.
     */
    public static int abs(int val) {
        if (val < 0) {
            return -val;
        }
        return val;
    }

    private static void drawScrollingLine(int positionRef, int yPosition, int index, int width, int startOffset) {
        // hitCount - index is this line's local tick. Ticks 0..width slide the line in from x 240
        // toward positionRef, and tick width+2 snaps flagW to positionRef. Ticks
        // startOffset..startOffset+width slide it out to the right. The first matching branch wins
        // where ranges overlap.
        if (hitCount - index < width + 1 && hitCount - index >= 0) {
            // The clip stays narrowed to this two-pixel band after the call.
            graphics.setClip(0, yPosition - 1, 240, 2);
            graphics.setColor(16777215);
            graphics.drawLine(240 - bonusHits, yPosition, 240 - bonusHits + 70, yPosition);
            if (240 - bonusHits - 1 > positionRef) {
                // This parses as (240 - positionRef) >> 1. With positionRef 40 the step is 100:
                // flagW goes 0, 100, 200, then stops because 39 is not above 40, leaving the line
                // at x 40.
                bonusHits += 240 - positionRef >> 1;
            }
        } else if (hitCount - index > width + 1 && hitCount - index < width + 3) {
            bonusHits = positionRef;
        } else if (hitCount - index < width + startOffset + 1 && hitCount - index >= startOffset) {
            graphics.setClip(0, yPosition - 1, 240, 2);
            graphics.setColor(16777215);
            graphics.drawLine(bonusHits, yPosition, bonusHits + 70, yPosition);
            if (bonusHits < 240) {
                bonusHits += 240 - positionRef >> 1;
            }
        }
        // Every call advances the shared counter, whichever branch ran.
        hitCount++;
    }

    private static void drawIntroBars(int yStart, int height, int timeout, int color) {
        // After timeout + 20 calls nothing is drawn and hitCount stops advancing.
        if (hitCount > timeout + 20) {
            return;
        }
        // Per-call closing step. Height 40 gives 5, and flagV grows on the five calls
        // timeout-5..timeout-1, reaching 25.
        int inc = (height >> 1) / 4;
        graphics.setClip(0, yStart, 240, height + 1);
        graphics.setColor(10289013);
        if (hitCount < timeout) {
            // Each line grows 36 px per call, so it spans the 240-px width by call 7 (7*36 = 252).
            // The second line grows in from the right edge.
            graphics.drawLine(0, yStart + missCount, hitCount * 36, yStart + missCount);
            graphics.setColor(2444289);
            graphics.drawLine(240 - hitCount * 36, yStart + height - missCount, 240, yStart + height - missCount);
        } else {
            graphics.drawLine(bonusHits, yStart + height / 2, 240, yStart + height / 2);
        }
        if (hitCount > 6) {
            graphics.setColor(color);
            graphics.fillRect(0, yStart + 1 + missCount, 240, height - 1 - missCount * 2);
            if (hitCount > timeout - 6 && hitCount < timeout) {
                missCount += inc;
            }
            if (hitCount > timeout) {
                // The middle line's left end moves 120 px per call, so the line is gone two calls
                // after timeout.
                bonusHits += 120;
            }
        }
        hitCount++;
    }

    /**
     * boardRight is iq, boardBottom is x - 60, endX is iq + y - 5 and endY is x; projectPoint
     * interpolates between these.
     */
    private static void setPanel(int t, int iq, int x, int y) {
        holdTicks = t;
        bonusCount = iq;
        boardLeft = x;
        boardTop = y;
        boardRight = bonusCount;
        boardBottom = boardLeft - 60;
        endX = bonusCount + boardTop - 5;
        endY = boardLeft;
    }

    // Maps a board position onto the perspective panel set by setPanel.
    private static void projectPoint(int mx, int my) {
        int x;
        if (mode != 4) {
            x = mx;
        } else {
            // Mode 4 mirrors the board horizontally about 528.
            x = 528 - mx;
        }
        // Mirrored x runs 0..528, so alpha runs 0..(endX - boardRight). With setPanel(t, iq, 180,
        // 105) the span is 100: mx = 264 gives alpha 50 and row width (180*50 + 120*50)/100 = 150.
        // Then my = -100 gives y = 30000/672 = 44, so cursorX = 22 + 90 + t and cursorY = iq + 50.
        int alpha = x * (endX - boardRight) * 2 / 1056;
        // Divides by endX - boardRight, which setPanel makes boardTop - 5, so boardTop must not be
        // 5.
        int y = -my * ((endY * alpha + boardBottom * (endX - boardRight - alpha)) / (endX - boardRight)) * 2 / 672;
        cursorX = (y >> 1) + (boardLeft >> 1) + holdTicks;
        cursorY = boardRight + alpha;
    }

    private static void drawBackground() {
        // Anchor 0 is TOP|LEFT, so the image starts at the top-left corner.
        graphics.drawImage(background, 0, 0, 0);
    }

    private static void drawIntroScene() {
        drawSimpleButton(6, 79, 226, 153, 4, 8962934);
        drawBeveledBox(6, 79, 226, 153, 4, 11533730, true);
        byte[] bounce = { 0, 1, 2, 1, 0, -1, -2, -1 };
        // Text shows on ticks 9..43, with a bounce offset that changes every 2 ticks and repeats
        // every 16.
        if (animTick < 44 && animTick >= 9) {
            drawStatusBar(0);
            drawTextLines(textTable[44 + variant] + textTable[411], 60 * 2 + bounce[animTick / 2 % 8], 99, fontMetrics[1], 2, 0, -1, false, true);
        }
        if (animTick > 55) {
            drawMessage(textTable[273]);
        }
        animTick++;
    }

    /**
     * Clears the counters that drawScrollingLine and drawIntroBars read and advance across calls.
     */
    public static void resetScroll() {
        hitCount = 0;
        bonusHits = 0;
        missCount = 0;
    }

    /**
     * Replaces only the first occurrence. If search is absent, source is returned as is.
     */
    public static String replaceChar(String source, char search, String replace) {
        StringBuffer buf = new StringBuffer(source);
        int pos = source.indexOf(search);
        if (pos != -1) {
            buf.deleteCharAt(pos);
            return buf.insert(pos, replace).toString();
        }
        return source;
    }

    private static void drawBanner(int x, int y, int width, int height, int tilt, int fillColor, int outlineColor, int border) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.fillTriangle(x, y, x, y + height, x - tilt, y + height);
        graphics.fillTriangle(x + width, y, x + width, y + height, x + tilt + width, y + height);
        // Only border 2 adds stripes, outline and arcs; other values leave the plain fill.
        if (border == 2) {
            graphics.setColor(outlineColor);
            for (int i = 0; i < 5; i++) {
                // Five stripes, each 4 px wider than the last, spaced 2*height/10 apart and
                // height/12 thick.
                graphics.fillRect(x - i * 2, y + 2 * i * height / 10, width + i * 4, height / 12);
            }
            graphics.setColor(16777215);
            graphics.drawLine(x, y, x + width, y);
            graphics.drawLine(x, y, x - tilt, y + height);
            graphics.drawLine(x - tilt, y + height, x + width + tilt, y + height);
            graphics.drawLine(x + width, y, x + width + tilt, y + height);
            graphics.drawLine(x - tilt + (width + tilt * 2) / 6, y + height, x - tilt + (width + tilt * 2) / 6 + 4, y + height - height * 2 / 5);
            graphics.drawLine(x - tilt + (width + tilt * 2) / 6 + 4, y + height - height * 2 / 5, x - tilt + (width + tilt * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            graphics.drawLine(x + width + tilt - (width + tilt * 2) / 6, y + height, x - tilt + (width + tilt * 2) / 6 + 4 + 46, y + height - height * 2 / 5);
            graphics.drawLine(x - tilt + (width + tilt * 2) * 2 / 6, y + height, x - tilt + (width + tilt * 2) * 2 / 6 + 2, y + height - height * 4 / 15);
            graphics.drawLine(x - tilt + (width + tilt * 2) * 2 / 6 + 2, y + height - height * 4 / 15, x - tilt + (width + tilt * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            graphics.drawLine(x + width + tilt - (width + tilt * 2) * 2 / 6, y + height, x - tilt + (width + tilt * 2) / 6 + 2 + 38, y + height - height * 4 / 15);
            // The clip stays set to the last arc's area after return.
            graphics.setClip(x + width / 2 - 15, y, 40, 20);
            graphics.drawArc(x + width / 2 - 15, y - 10, 30, 20, 180, 360);
            graphics.setClip(x - tilt + (width + tilt * 2) / 6 + 18, y + height - height * 2 / 5 - 10, 30, 20);
            graphics.drawArc(x - tilt + (width + tilt * 2) / 6 + 18, y + height - height * 2 / 5 - 5, 20, 10, 10, 170);
        }
    }
}
