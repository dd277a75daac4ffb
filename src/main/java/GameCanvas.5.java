import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All drawing goes through the shared static graphics on a 240 by 307 screen. Most methods reset
 * the clip to the full screen before drawing.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static long elapsedTimeMs = 0L;
    public static int mode = 1;
    public static int frameCounter = 0;
    public static boolean running2 = true;
    private static Graphics graphics;
    public static boolean dirty;
    public static boolean paused;
    public static String[] textTable;
    public static boolean mapEnabled = true;
    public static byte[][] tileData;
    public static int[][] palette;
    private static byte[] bufA;
    private static byte[] bufB;
    public static int keyCode;
    private static boolean hasSelection;
    private static boolean confirmed;
    public static int mapIndex2 = 0;
    private static Image background;
    private static Image iconImage;
    private static Image hudImage;
    private static Image barImage;
    public static int levelCount = 0;
    public static int lastKey = -1;
    public static byte[] inputBuffer;
    /**
     * Both tables start equal, so no slot rows are shown until they differ.
     */
    public static byte[] costTable = {3, 3};
    public static byte[] dirSteps2 = {3, 3};
    public static String statusText;
    private static int clipHeight;
    public static int bossPhase;
    public static int textY = 0;
    private static boolean autoPlay = true;
    private static boolean holdInput = false;
    public static byte[][][] levelData;
    private static int[] menuChoices = new int[1];
    public static int hitCount = 0;
    public static int missCount = 0;
    public static int bonusHits = 0;
    public static int bannerHeight;
    public static int fuelLeft = 0;
    public static boolean finished;
    private static int focusSlot;
    private static int hazardTicks;
    public static int cursorRow = 5;
    private static boolean redrawNeeded = true;
    private static int[] enemyTypes;
    public static int battleMode;
    public static Image backBuffer;
    private static byte[][] chunkData = new byte[2][];
    public static int audioLength;
    public static String currentMessage = null;
    public static byte[] fontMetrics;
    public static byte[] altLineHeights;
    public static int anchorX;
    private static String[] dialogB;
    public static String[] categoryNames;
    public static String[][] cardNames;
    public static boolean flip;

    /**
     * Draws text broken into lines at '^' (or at spaces) and returns the
     * number of lines.
     */
    private static int drawTextLines(String text, int x, int y, int lineHeight, int anchor, int color, int visibleLines, boolean splitOnSpace, boolean keepLineHeight) {
        int width = measureText(text);
        int left = x;
        // Anchor bit 4 right-aligns on x and bit 2 centres on x. The left edge is then kept at 17
        // or more, and text is wrapped against a right edge of 223.
        if ((anchor & 4) != 0) {
            left -= width;
        } else if ((anchor & 2) != 0) {
            left -= width >> 1;
        }
        if (left < 17) {
            left = 17;
        }
        String fitted = fitText(text, left, 223);
        // Integer scaling, so 9 becomes 12 and 10 becomes 13.
        if (!keepLineHeight) {
            lineHeight = lineHeight * 4 / 3;
        }
        if (fitted == null) {
            return 0;
        }
        int length = fitted.length();
        int start = 0;
        int lineCount = 0;
        int highlightedLines = 0;
        while (start < length) {
            int end;
            // 32 is a space and 94 is '^'. With no further delimiter the rest of the text forms
            // the last line.
            if ((end = fitted.indexOf(splitOnSpace ? 32 : 94, start)) == -1) {
                end = length;
            }
            // Lines outside the screen height are not drawn but still advance y and count toward
            // the result.
            if (y > 0 && y < 307) {
                String line = fitted.substring(start, end);
                if (keyCode == 119 || keyCode == 121 || keyCode == 113 || keyCode == -1) {
                    // the second highlighted line of a long text gets the application version appended
                    if (highlightedLines == 1 && keyCode != 121 && fitted.length() > 300 && line != null && !line.equals("")
                            && line.trim().charAt(0) == '-') {
                        line = new StringBuffer().append(line).append(" ")
                                .append(((MIDlet) GloftRF24.instance).getAppProperty("MIDlet-Version")).toString();
                    }
                    graphics.setColor(16777215);
                    // a leading '-' marks a highlighted line
                    if (line.length() != 0 && line.charAt(0) == '-') {
                        graphics.setColor(16776960);
                        line = line.substring(1, line.length());
                    }
                }
                if (keyCode != 119 && keyCode != 121 && keyCode != 113 && keyCode != -1) {
                    int font = 2;
                    if ((!hasSelection || !confirmed) && keyCode == 113) {
                        font = 1;
                    }
                    if (keyCode == 112) {
                        font = 1;
                    }
                    if (visibleLines == -1) {
                        drawText(graphics, line, x, y, font, anchor, color);
                    } else if (y >= textY && y <= textY + lineHeight * (visibleLines - 1)) {
                        drawText(graphics, line, x, y, font, anchor, color);
                    }
                } else if (y >= 85 && y <= 236 - fontMetrics[2] * 2) {
                    if (keyCode != 119 && keyCode != 113) {
                        if (keyCode == -1) {
                            drawText(graphics, line, x, y, 2, 1, 0);
                        } else {
                            drawText(graphics, line, x, y, 2, 1, 0);
                        }
                    } else {
                        drawText(graphics, line, x, y, 2, 2, 0);
                    }
                }
            }
            String lineText;
            // Highlighted lines are counted after the line is drawn, so the check above sees only
            // earlier lines. A count of 1 means exactly one highlighted line came before.
            if ((keyCode == 119 || keyCode == 121 || keyCode == 113 || keyCode == -1) && (lineText = fitted.substring(start, end)) != null
                    && !lineText.equals("") && lineText.trim().charAt(0) == '-') {
                highlightedLines++;
            }
            y += lineHeight;
            start = end + 1;
            lineCount++;
        }
        return lineCount;
    }

    private static void drawPauseMenu() {
        // Nothing is drawn on frame 0.
        if (frameCounter == 0) {
            return;
        }
        graphics.setClip(0, 0, 240, 307);
        // The icon is centred on the 240 by 307 screen. Progress runs as frameCounter + 35 out of
        // 65.
        if (autoPlay) {
            fillScreen(16777215);
            graphics.drawImage(iconImage, 120, 153, Graphics.HCENTER | Graphics.VCENTER);
            drawProgressBar(79, 230, 82, frameCounter + 35, 65);
            return;
        }
        // The background fill happens once. Clearing flagQ leaves later frames redrawing only the
        // box.
        if (holdInput) {
            fillScreen(29238);
            holdInput = false;
        }

        drawSimpleButton(19, 136, 202, 42, 4, 8962934);
        drawBeveledBox(19, 136, 202, 42, 4, 16777215, true);
        drawText(graphics, textTable[274], 120, 151, 2, 18, 0);
        if (frameCounter != 0) {
            drawProgressBar(65, 165, 110, frameCounter, 30);
        }
    }

    private static void drawChoiceMenu() {
        int menuTextIndex2;
        int y;
        int frameHeight;
        final int option2Y;
        final int option1Y;

        // Mode 13 uses a taller frame with extra text under the options. Both layouts keep the
        // options 30 px apart.
        if (mode == 13) {
            frameHeight = 190;
            y = 58;
            option1Y = 90;
            option2Y = 120;
        } else {
            frameHeight = 90;
            y = 108;
            option1Y = 140;
            option2Y = 170;
        }

        // The frame and title are drawn only when redrawNeeded is set. It is cleared here, so
        // later frames repaint only the cursor and option labels.
        if (redrawNeeded) {
            drawBeveledBox(8, y, 220, frameHeight, 4, 16777215, true);
            drawSimpleButton(8, y, 220, frameHeight, 4, 8962934);
            if (mode == 13) {
                menuTextIndex2 = 354;
                drawText(graphics, textTable[216], 120, option2Y + fontMetrics[1] + 23, 2, 2, 0);
                drawText(wrapText(textTable[220], 204), 120, option2Y + fontMetrics[1] + 40, 9, 1, 2, 0, -1);
            } else {
                menuTextIndex2 = 355 + ((keyCode == 16) ? 1 : 0);
            }
            drawText(graphics, textTable[menuTextIndex2], 120, y + fontMetrics[2], 1, 2, 0);
            redrawNeeded = false;
        }
        final int frameIndex = Actor.ui.sprite.getFrameCount(46);
        // The cursor sprite 46 advances one frame every two calls and sits on the focused option.
        // The still sprite 45 marks the other option.
        Actor.ui.sprite.drawFrame(graphics, 46, (frameCounter >> 1) % frameIndex, 46, (focusSlot == 0 ? option1Y : option2Y), 0, 0);
        Actor.ui.sprite.drawFrame(graphics, 45, 0, 46, (focusSlot == 0 ? option2Y : option1Y), 0, 0);
        graphics.setColor(16777215);
        drawText(graphics, textTable[355 + ((keyCode == 16) ? 1 : 0)], 120, y + fontMetrics[2], 1, 2, 0);
        enemyTypes = new int[]{194, 195};
        drawText(graphics, textTable[194], 120, option1Y + fontMetrics[1] / 2, 1, 2, focusSlot == 0 ? 0 : 0);
        drawText(graphics, textTable[195], 120, option2Y + fontMetrics[1] / 2, 1, 2, focusSlot == 1 ? 0 : 0);
        drawSoftKeys(18, false);
    }

    /**
     * Wraps the string if it runs past the given right edge. Returns the
     * original string if it fits, or the wrapped string if it doesn't.
     *
     * @param textToFit
     * @param startX
     * @param maxX right edge
     * @return the original or wrapped string
     */
    private static String fitText(final String textToFit, final int startX, final int maxX) {
        String text = textToFit;

        if (startX + measureText(text) > maxX) {
            text = wrapText(text, maxX - startX);
        }
        return text;
    }

    /**
     * Measures the total width of the text. If the text doesn't consist of
     * several parts '^', it measures the whole string. Otherwise, it chooses
     * the longer part.
     *
     * @param text
     * @return measured string width
     */
    private static int measureText(final String text) {
        int index = 0;
        int j = 0;
        int n = 0;
        if (text.indexOf('^') == -1) {
            return measureText(text, 2);
        }
        do {

            // In a do-while, continue still runs the condition, so index advances on every pass.
            // Only '^' and the last character close a segment, and the widest segment wins.
            if (text.charAt(index) != '^' && index != text.length() - 1) {
                continue;
            }
            String word = "";

            // Consecutive '^' leave an empty segment, which measures as width 0.
            if (j < index) {
                word = text.substring(j, index);
            }

            final int length = measureText(word, 2);

            if (n < length) {
                n = length;
            }
            j = index + 1;
        } while (index++ < text.length() - 1);

        return n;
    }

    /**
     * Wraps the text by adding line breaks '^' to fit in the width of leftwidth
     * parameter.
     *
     * @param text
     * @param leftwidth
     * @return wrapped text
     */
    private static String wrapText(final String text, final int leftwidth) {
        int index3 = 1;
        String newText = "";
        int space = 0;
        String text2 = text;
        // single '^' breaks are joined back into the text first
        for (space = 0; space < text2.length(); space++) {
            if (space == 0 || space == text2.length() - 1 || text2.charAt(space - 1) == '^' || text2.charAt(space) != '^' || text2.charAt(space + 1) == '^') {
                continue;
            }
            String word = text2.substring(0, space);
            String word2 = text2.substring(space + 1, text2.length());
            String word3 = "";
            if (text2.charAt(space - 1) != ' ' && text2.charAt(space + 1) != ' ') {
                word3 = " ";
                space++;
            }
            text2 = new StringBuffer().append(word).append(word3).append(word2).toString();
        }

        space = 0;
        do {

            // Grows the line one character at a time until its width reaches leftwidth or a '^' is
            // met.
            final int size = measureText(text2.substring(space, index3), 2);
            if (size < leftwidth && text2.charAt(index3) != '^') {
                index3++;
                continue;
            }

            if (text2.charAt(index3) != '^') {
                if (text2.charAt(index3) == ' ') {
                    index3--;
                }
                // step back to the last space of the line
                do {
                    if (index3 < 0) {
                        break;
                    }
                    if (text2.charAt(index3) == ' ' || text2.substring(space, index3).indexOf(' ') == -1) {
                        break;
                    }
                    index3--;
                } while (true);

            }
            // The break character, a space or '^', is skipped by the increment that follows, so
            // the next line starts after it.
            newText = new StringBuffer().append(newText).append(text2.substring(space, index3)).append("^").toString();
            index3++;
            space = index3;
            index3++;
        } while (index3 < text2.length());
        final int i2 = text2.length();

        // The remainder is appended without a trailing '^'.
        return new StringBuffer().append(newText).append(text2.substring(space, i2)).toString();
    }

    /**
     * Draws the level panel with its description, progress bar and sprites.
     */
    private static void drawLevelPanel() {
        if (frameCounter == 0) {
            return;
        }

        fillScreen(5133);
        drawBeveledBox(19, 66, 199, 157, 4, 16777215, true);
        drawSimpleButton(19, 66, 199, 157, 4, 8962934);
        Actor.ui.sprite.drawFrame(graphics, 32, 0, 45, 79, 0, 0);
        Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 81, 0, 0);
        drawText(graphics, textTable[207], 120, 79 + fontMetrics[1] / 2 - 1, 1, 2, 0);
        final int n = menuChoices[0];
        String text;
        // The description moves down 9 px for each line short of three. One line lands at 182,
        // three at 164 and four at 155.
        drawText(text = wrapText(textTable[275 + n], 191), 120, 164 + (3 - countLines(text)) * 9, 9, 1, 2, 0, -1);
        if (levelCount >= 1 || mode != 10) {
            if (anchorX == 2) {
                drawText(graphics, textTable[62], 120, 202, 2, 2, 0);
            } else if (anchorX == 6) {
                drawText(graphics, textTable[60 + GameState.difficulty], 120, 202, 2, 2, 0);
            } else if (frameCounter < 7) {
                if (categoryNames[0] != null) {
                    drawText(graphics, new StringBuffer().append(categoryNames[0]).append(" ").append(textTable[384]).append(" ").append(categoryNames[1]).toString(), 120, 202, 2, 2, 0);
                }
            } else if ((frameCounter - 7) / 3 < 11) {
                drawText(graphics, cardNames[0][(frameCounter - 7) / 3], 120, 202, 2, 2, 0);
            }
        }
        drawProgressBar(65, 213, 109, frameCounter, 38);

        if (levelData == null || n >= levelData.length || levelData[n] == null) {
            return;
        }
        // Sprites are drawn only when the description fits in four lines.
        if (countLines(text) <= 4) {
            for (int i = 0; i < levelData[n].length; i++) {
                // Each record is scaled from a 176 by 220 layout to the 240 by 307 screen: byte 0
                // picks the Heading.SaveSlot entry, byte 3 is x, the short at offset 4 is y, byte
                // 6 equal to 1 sets a flag, and the short at offset 1 and byte 7 are passed
                // through. For example x 88 becomes 120, and y 120 becomes 110 * 307 / 220 - 19 =
                // 134.
                Heading.definitions[levelData[n][i][0]].drawFrame(graphics, levelData[n][i][3] * 240 / 176, (readShort(levelData[n][i], 4) - 5 - 5) * 307 / 220 - 17 - 2, (levelData[n][i][6] == 1), false, readShort(levelData[n][i], 1), levelData[n][i][7]);
            }
        }
    }

    /**
     * Draws a progress bar filled in proportion to value / maxValue.
     *
     * @param x
     * @param y
     * @param barLength
     * @param value
     * @param maxValue
     */
    private static void drawProgressBar(final int x, final int y, final int barLength, final int value, final int maxValue) {
        graphics.setClip(0, 0, 240, 307);
        // Inside this branch every autoPlay test is true, giving a 2 px bar at y + 2 inside a 5 px
        // frame shifted 2 px left.
        if (autoPlay) {
            graphics.setColor(1515606);
            graphics.fillRect(x, y + (autoPlay ? 2 : 0), barLength, 1 + (autoPlay ? 1 : 0));

            graphics.setColor(16742144);
            // value is clamped to maxValue, and maxValue must not be 0. For example value 20,
            // maxValue 38 and length 109 fill 57 px.
            graphics.fillRect(x, y + (autoPlay ? 2 : 0), (value > maxValue ? maxValue : value) * barLength / maxValue, 1 + (autoPlay ? 1 : 0));

            graphics.setColor(13421772);
            graphics.drawRect(x - ((autoPlay) ? 2 : 0), y, barLength + 3, 4 + (autoPlay ? 1 : 0));
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(x, y, barLength, 4);

        graphics.setColor(0);
        graphics.drawRect(x, y, barLength - 1, 3);

        graphics.setColor(16742144);
        // The fill is inset by 1 px on each side. At value 0 its width is -2, so fillRect draws
        // nothing.
        graphics.fillRect(x + 1, y + 1, (value > maxValue ? maxValue : value) * barLength / maxValue - 2, 2);
    }

    /**
     * This function draws a menu item with label.
     *
     * @param x
     * @param y
     * @param label
     * @param labelFontSize
     * @param labelColor
     * @param flags
     * @param isHighlighted whether the menu item is focused
     */
    private static void drawLabeledButton(final int x, final int y, final String label, final int labelFontSize, final int labelColor, final int flags, final boolean isHighlighted) {
        graphics.setClip(0, 0, 240, 307);
        if (isHighlighted) {
            Actor.ui.sprite.drawFrame(graphics, 16, 0, x, y, 0, 0);
            Actor.ui.sprite.drawFrame(graphics, 14, 0, x + 40, y + 2, 0, 0);
        } else {
            Actor.ui.sprite.drawFrame(graphics, 38, 0, x, y, 0, 0);
        }
        final int i = 5;
        // The label drops 6 px for font 2 and 5 px otherwise.
        final int j = y + ((labelFontSize == 2) ? 6 : i);
        // A centred label (flag 2) ignores x and centres on the screen midline, 120.
        if ((flags & 2) != 0) {
            drawText(graphics, label, 120, j, labelFontSize, flags, labelColor);
            return;
        } else {
            drawText(graphics, label, x, j, labelFontSize, flags, labelColor);
            return;
        }
    }

    /**
     * Draws an animated panel for the current information in a game.
     *
     * @param str
     */
    private static void drawAnnouncement(final String str) {
        graphics.setClip(0, 51, 240, 43);
        // hitCount drives the animation and rises by one per call. Until frame 22 two lines slide
        // in from opposite edges at 36 px per frame, so they already span the width by frame 7.
        // Afterwards only the top line is drawn, starting at flagW. This method never resets
        // hitCount, flagV or flagW.
        if (hitCount < 23) {
            graphics.setColor(8962934);

            graphics.drawLine(0, 51 + missCount, hitCount * 36, 51 + missCount);
            graphics.drawLine(240 - (hitCount * 36), 92 - missCount, 240, 92 - missCount);
        } else {
            graphics.setColor(8962934);

            graphics.drawLine(bonusHits, 51 + missCount, 240, 51 + missCount);
        }
        if (hitCount > 6) {
            // Sound 6 plays only on frame 7, the first frame the panel is filled.
            if (GameState.phase == 0 && GameState.screen >= 3 && GameState.screen <= 8 && battleMode != 99 && hitCount == 7) {
                playSound(6);
            }
            graphics.setColor(1604357);
            graphics.fillRect(0, 52 + missCount, 240, 40 - missCount * 2);
            graphics.setClip(0, 25, 240, 307);

            final int x = 216 - barImage.getWidth();
            if (hitCount < 17) {
                graphics.drawImage(barImage, x, 43, 0);
            }
            if (hitCount < 18) {
                drawText(graphics, str, x >> 1, 72, 0, 18, 0);
            }
            // Over frames 18 to 22 flagV reaches 20, shrinking the filled panel height 40 - 2 *
            // flagV to 0.
            if (hitCount > 17 && hitCount < 23) {
                missCount += 4;
            }
            if (hitCount > 22) {
                // flagW grows by 120 per frame, so the remaining line leaves the 240 px width
                // within two frames.
                bonusHits += 120;
            }
        }
        hitCount++;
    }

    /**
     * Draws the score bar with icons and text.
     */
    private static void drawScoreRow() {
        if (GameState.screen != 1) {
            // The three-quarter height lasts one call, because the end of the method resets
            // bannerHeight.
            bannerHeight = 3 * bannerHeight / 4;
        }
        if (anchorX == 2) {
            return;
        }
        graphics.setClip(0, 0, 240, 307);

        final int xOffset = 229;
        drawIntroBars(xOffset, bannerHeight, 69, 1604357);
        // Scores and icons are drawn only from frame 7 through frame 63.
        if (hitCount > 6 && hitCount < 64) {
            final int y = 230 + (bannerHeight >> 1);
            final int yOffset = y - ((GameState.screen == 1) ? 6 : 0);

            drawBadgeImage(GameState.leftSlot, 62, yOffset, 16);
            drawShadowBox(graphics, 62, yOffset, 0, 16);

            drawBadgeImage(GameState.rightSlot, 157, yOffset, 16);
            drawShadowBox(graphics, 157, yOffset, 0, 16);

            drawText(graphics, dialogB[GameState.leftSlot], 52, yOffset, 0, 20, 0);
            drawText(graphics, dialogB[GameState.rightSlot], 188, yOffset, 0, 17, 0);
            // in game type 1 the active side's score blinks
            if ((GameState.screen != 1 || GameState.activeSlot == GameState.leftSlot || GameState.timer % 6 < 3)) {
                // Unless flip is set, player2's score sits on the left side and player1's on the
                // right.
                GameState lf = flip ? GameState.homeTeam : GameState.awayTeam;

                drawText(graphics, new StringBuffer().append("").append(lf.score).toString(), 112, yOffset, 0, 20, 0);
            }
            if ((GameState.screen != 1 || GameState.activeSlot == GameState.rightSlot || GameState.timer % 6 < 3)) {
                GameState lf = flip ? GameState.awayTeam : GameState.homeTeam;

                drawText(graphics, new StringBuffer().append("").append(lf.score).toString(), 129, yOffset, 0, 17, 0);
            }

            drawText(graphics, "-", 120, yOffset, 0, 18, 0);

            if (GameState.screen == 1) {
                final int y2 = yOffset + fontMetrics[1];
                drawText(graphics, statusText, 120, y2, 2, 2, 0);
            }
        }
        bannerHeight = fontMetrics[2] * 3 + 6;
    }

    /**
     * Draws the main information panel in a game.
     */
    private static void drawMessagePanel() {
        drawFooter();
        if (GameState.phase != 3) {
            currentMessage = fitText(currentMessage, 53, 223);

            final int lines;
            if ((lines = countLines(currentMessage)) > 3) {
                // Grows the banner for messages over three lines. For example a line height of 9
                // and four lines give 42.
                bannerHeight = fontMetrics[2] * lines + 6;
            }
        }
        final int xOffset = 202;
        drawIntroBars(xOffset, bannerHeight + 6, 35, 1604357);
        if (hitCount > 6 && hitCount < 30) {
            if (lastKey != -1 && dirSteps2[lastKey] != costTable[lastKey] && GameState.phase == 12) {
                drawSlotRow(lastKey, (hitCount < 17) ? 3 : 0);
            } else {
                currentMessage = wrapText(currentMessage, 167);
                currentMessage = fitText(currentMessage, 53, 223);
                final int lines = countLines(currentMessage);
                // Centres the text vertically in the banner. For example a banner of 33 with three
                // 9 px lines gives an offset of 3.
                final int offset = (bannerHeight - (lines * 9)) / 2;
                drawText(currentMessage, 53, 202 + offset, 9, 1, 1, 0, -1);
            }
            if (GameState.phase == 2) {
                drawHighlight(5, 198 + bannerHeight - clipHeight, 1);
            } else {
                drawHighlight(5, 198 + bannerHeight - clipHeight, 0);
            }
        }
        // Restores the default three-line banner height, so growth lasts only for this frame.
        bannerHeight = fontMetrics[2] * 3 + 6;
    }

    private static void drawSlotRow(final int slotId, final int animationFrame) {
        drawTeamBadge(slotId, 53, 215);

        graphics.setColor(13421772);
        // Rows exist only where dirSteps2 exceeds costTable. Both tables start equal, which gives
        // no rows.
        final int max = dirSteps2[slotId] - costTable[slotId];
        for (int i = 0; i < dirSteps2[slotId] - costTable[slotId]; i++) {
            graphics.setClip(53, 197, 187, bannerHeight + 6);
            graphics.setColor((animationFrame == 3) ? 0 : 39168);

            // Rows are centred on y 220 with 10 px spacing. Three rows give y values of 213, 223
            // and 233.
            final int y = 220 + ((2 * i) - max + 1) * 10 / 2 + 3;
            // At frame 0 the apex is 5 px above the base, so the triangle points up. Any other
            // frame points it down.
            graphics.fillTriangle(191, y - ((animationFrame == 0) ? 0 : 5), 200, y - ((animationFrame == 0) ? 0 : 5), 195, y - ((animationFrame == 0) ? 5 : 0));
            // Each slot owns six bytes of inputBuffer. The label index is 6 * slotId + i +
            // animationFrame + 3 - dirSteps2[slotId], so with slotId 1, dirSteps2 3, frame 0 and i
            // 0 it reads entry 6, and frame 3 shifts every row by three entries.
            final String categoryName70 = cardNames[slotId][inputBuffer[6 * slotId + i + animationFrame + 3 - dirSteps2[slotId]]];
            drawText(graphics, categoryName70, 78, 224 + altLineHeights[2] + ((2 * i) - max + 1) * 10 / 2, 2, 9, 0);
        }
    }

    private static void drawMeter(final int x, final int y, final int slotId, final int amount) {
        final int barHeight = 5;
        final int n2 = 10;
        final int barWidth = n2;
        // Slot 0 starts at 255 and steps up by 6144 per cell. Other slots start at 16776960 and
        // step down by the same amount.
        final int n4 = (slotId == 0) ? 255 : 16776960;
        final int n5 = (slotId == 0) ? 6144 : -6144;

        graphics.setClip(x - 1, y - 1, barWidth * 6 + 3, barHeight + 2);
        // Ten cells, 5 px wide on a 6 px pitch. The first amount cells are filled, so values of 10
        // or more fill them all.
        for (int j = 0; j < 10; j++) {
            if (j < amount) {
                graphics.setColor(n4 + j * n5);
                graphics.fillRect(x + j * (5 + 1), y, 5, barHeight);
            }
            graphics.setColor(0);
            graphics.drawLine(x + j * (5 + 1), y, x + j * (5 + 1), y + barHeight - 1);
            graphics.drawLine(x + j * (5 + 1) + 5, y, x + j * (5 + 1) + 5, y + barHeight - 1);
        }
        graphics.setColor(0);
        graphics.drawLine(x + barWidth * 6 + 3 - 1 - 2, y - 1, x + barWidth * 6 + 3 - 1 - 2, y + barHeight);
        graphics.drawRect(x - 1, y - 1, barWidth * 6, barHeight + 1);
        // Restores the full-screen clip narrowed above.
        graphics.setClip(0, 0, 240, 307);
    }

    /**
     * Draws list of options.
     *
     * @param g
     * @param x
     * @param startY
     * @param optionsCount
     * @param menuIndex1 item index
     * @param labels
     * @param menuIndex2 horizontal offset of the labels
     */
    private static void drawOptionList(final Graphics g, final int x, final int startY, final int optionsCount, final int menuIndex1, final int[] labels, final int menuIndex2) {
        int y = startY;
        int i = 0;
        int CharHeight = 0;
        // Rows are 34 px apart for two options and 29 px otherwise.
        final int offset = (optionsCount == 2) ? 16 : 11;
        final int frameCount = finished ? Actor.ui.sprite.getFrameCount(3) : Actor.ui.sprite.getFrameCount(4);
        g.setClip(0, 0, 240, 307);

        // In list 101 drawing starts at item mapIndex2. Skipped items below take no vertical
        // space.
        i += keyCode == 101 ? mapIndex2 : 0;

        while (i < optionsCount) {
            if (!mapEnabled && (keyCode == 101) && i == 1) {
                i++;
                continue;
            }

            if (!Hud.hasAbility() && (keyCode == 101) && i == 4) {
                i++;
                continue;
            }
            if (!Hud.hasShield() && (keyCode == 101) && i == 5) {
                i++;
                continue;
            }

            CharHeight = y + (fontMetrics[1] / 3) + 4;
            if (hazardTicks != menuIndex1) {
                hazardTicks = menuIndex1;
            }
            if (i == focusSlot) {
                // The finished cursor animates every frame, the normal one every second frame.
                if (finished) {
                    Actor.ui.sprite.drawFrame(g, 3, frameCounter % frameCount, 12, y, 0, 0);
                } else {
                    Actor.ui.sprite.drawFrame(g, 4, (frameCounter >> 1) % frameCount, 12, y, 0, 0);
                }
            } else if ((keyCode == 101) && (i == 4 || i == 5)) {
                Actor.ui.sprite.drawFrame(g, 5, 0, 12, y, 0, 0);
            } else {
                Actor.ui.sprite.drawFrame(g, 2, 0, 12, y, 0, 0);
            }

            drawText(g, textTable[labels[i]], (menuIndex1 == i) ? x + menuIndex2 - 2 : x + menuIndex2, CharHeight - 2, 1, 1, (menuIndex1 == i) ? 0 : 0);

            // options 4 and 5 blink while they are not active
            if ((keyCode == 101) && (i == 4 && !Hud.isFirstActive()) || ((keyCode == 101) && (i == 5 && !Hud.isSecondActive()))) {
                // The icon shows while elapsedTimeMs % 7 is 0 to 3. Otherwise a 21 by 12 clip
                // repaints the background over it.
                if ((elapsedTimeMs % 7L) < 4L) {
                    g.drawImage(hudImage, x + fuelLeft + 165, CharHeight - 1, 0);
                } else {
                    g.setClip(x + fuelLeft + 165, CharHeight - 1, 21, 12);
                    g.drawImage(background, 0, 0, 0);
                }
            }
            if ((keyCode == 101) && (i == 1)) {
                Actor.ui.sprite.drawFrame(g, 44, 0, x + fuelLeft + 155, y, 0, 0);
            }

            y += 18 + offset;
            i++;
        }
    }

    private static void resetClipRegion() {
        graphics.setClip(0, 0, 240, 307);
    }

    private static void drawSimpleButton(final int x, final int y, final int width, final int height, final int shadowThickness, final int shadowColor2) {
        drawButton(x, y, width, height, shadowThickness, 0, shadowColor2, 0);
    }

    private static void drawBoxFramed(final int x, final int y, final int width, final int height, final int shadowThickness, final int shadowColor2, final boolean hasBorder) {
        drawBeveledBox(x, y, width, height, shadowThickness, shadowColor2, hasBorder);
    }

}
