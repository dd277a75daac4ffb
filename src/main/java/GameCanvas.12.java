import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static long frameClock = 0L;
    public static int mode = 1;
    public static int frameCounter = 0;
    public static boolean running2 = true;
    private static Graphics graphics;
    public static boolean dirty;
    public static String[] textTable;
    public static byte[][] tileData;
    public static int[][] cupPixels;
    public static int imageWidth;
    public static int keyCode;
    public static int mapIndex2 = 0;
    private static Heading barSprites;
    private static Image frameImage;
    private static Image backgroundImage;
    private static Image panelImage;
    private static Image overlayImage;
    private static Image cursorImage2;
    public static Graphics bufferGraphics;
    public static int levelCount = 0;
    private static int clipHeight;
    public static int textY = 0;
    public static int hitCount = 0;
    public static int bannerHeight;
    public static int cursorX = 0;
    public static int cursorY = 0;
    private static int blinkFrame;
    private static int[] selected = new int[2];
    public static String[] helpText = new String[2];
    public static int leftMargin = 22;
    public static int battleMode;
    public static int cameraX;
    public static int cameraY;
    public static int currentCacheIndex = 0;
    public static int cacheCount = 8;
    public static int cityCount;
    public static int itemIndex;
    public static int audioPosition;
    public static int audioLength;
    public static String currentMessage = null;
    public static int holdTicks;
    public static int bonusCount;
    public static int animFrame;
    public static int barX = 0;
    public static boolean barForward = true;
    public static int barLeft = 10;
    public static int barTop = 271;
    public static int barWidth;
    public static boolean barVisible = false;
    public static int helpIndex;
    public static int helpPage;
    public static boolean exitRequested;
    public static byte[] fontMetrics;
    public static byte[] altLineHeights;
    public static int anchorX;
    public static String[] categoryNames;
    public static String[][] cardNames;
    public static byte[][] dialogBytes;
    private static byte[] iconIds;
    private static byte[] flags;
    private static int layoutMode;
    public static boolean flip;

    private static void drawShadowBox(Graphics graphics, int x, int y, int color, int anchor) {
        // Anchor bit 16 moves the box up 7 pixels, half the 14-pixel badge height.
        if ((anchor & 16) != 0) {
            y -= 7;
        }
        graphics.setClip(x, y, 23, 15);
        graphics.setColor(color);
        graphics.drawLine(x + 1, y + 14, 21 + x, y + 14);
        graphics.fillRect(21 + x, y + 1, 2, 14);
    }

    private static void drawFramedBadge(Graphics graphics, int badge, int x, int y) {
        // Sets a full-screen clip first, so the offset fill and frame are not cut off by a clip
        // left by an earlier draw.
        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, 23, 16);
        graphics.drawRect(x - 1, y - 1, 22, 15);
        drawAnimFrame(graphics, badge, x, y);
    }

    private static void drawBadgeFrame(Graphics graphics, int x, int y) {
        graphics.setClip(x - 1, y - 1, 23, 16);
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 22, 15);
    }

    private static void drawFlag(Graphics graphics, int flag, int x, int y) {
        graphics.setClip(x, y, 9, 7);
        // Flag f is taken from the (f+1)th 7-pixel row of flagStrip, so this method never shows
        // row 0. Values of 199 or more only leave the clip set.
        if (flag < 199) {
            graphics.drawImage(cursorImage2, x, y - (flag + 1) * 7, 0);
        }
    }

    private static void drawTeamFlag(Graphics graphics, int index, int x, int y) {
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 10, 8);
        graphics.setClip(x, y, 9, 7);
        graphics.drawImage(overlayImage, x, y - index * 7, 0);
    }

    private static void drawTeamBadge(int index, int x, int y) {
        drawBadgeFrame(graphics, x, y);
        drawBadgeImage(index, x, y, 0);
    }

    private static void drawBadgeImage(int index, int x, int y, int anchor) {
        if ((anchor & 16) != 0) {
            y -= 7;
        }
        // teamBadges holds exactly two 14-pixel rows, so only index 0 or 1 shows a badge.
        graphics.setClip(x, y, 21, 14);
        graphics.drawImage(backgroundImage, x, y - index * 14, 0);
    }

    // Prerenders both teams' badges and flags into small strips
    private static void buildTeamImages() {
        if (anchorX == 2) {
            return;
        }
        backgroundImage = Image.createImage(21, 28);
        bufferGraphics = backgroundImage.getGraphics();
        // Badge mode 0 uses the team ids directly. Any other mode maps them through badgeMap
        // first.
        if (layoutMode == 0) {
            drawAnimFrame(bufferGraphics, selected[0], 0, 0);
            drawAnimFrame(bufferGraphics, selected[1], 0, 14);
        } else {
            drawAnimFrame(bufferGraphics, iconIds[selected[0]], 0, 0);
            drawAnimFrame(bufferGraphics, iconIds[selected[1]], 0, 14);
        }
        overlayImage = Image.createImage(9, 14);
        bufferGraphics = overlayImage.getGraphics();
        // The flag strip is filled first because drawFlag draws nothing for values of 199 or more.
        // That cell then keeps this colour.
        bufferGraphics.setColor(3804419);
        bufferGraphics.setClip(0, 0, 9, 14);
        bufferGraphics.fillRect(0, 0, 9, 14);
        if (layoutMode == 0) {
            drawFlag(bufferGraphics, selected[0], 0, 0);
            drawFlag(bufferGraphics, selected[1], 0, 7);
        } else {
            drawFlag(bufferGraphics, iconIds[selected[0]], 0, 0);
            drawFlag(bufferGraphics, iconIds[selected[1]], 0, 7);
        }
    }

    private static void drawArrowPair(int x, int y, int spread, int gamemode, int playerNum) {
        Actor actor;
        if (playerNum == 0) {
            actor = Actor.marker;
            actor.setAnimation(29, false);
        } else {
            switch (gamemode) {
                case 0:
                case 5:
                case 6:
                case 7:
                    actor = Actor.verticalArrows;
                    actor.setAnimation(26, false);
                    break;
                case 1:
                    actor = Actor.horizontalArrows;
                    actor.setAnimation(28, false);
                    break;
                case 2:
                    actor = Actor.ui;
                    actor.setAnimation(30, false);
                    break;
                // Unlisted modes keep the pointer's current animation, and only modes 3 and 4 draw
                // anything for it.
                default:
                    actor = Actor.pointer;
                    break;
            }
        }
        // Mode 7 shows the arrows on a fixed frame without advancing the animation.
        if (gamemode != 7) {
            actor.update();
        }
        if (gamemode == 1) {
            actor.sprite.drawFrame(graphics, x - spread, y, true, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, x + spread, y, false, false, actor.frame, 0);
            return;
        }
        if (gamemode == 0) {
            actor.sprite.drawFrame(graphics, x, y - spread, false, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, x, y + spread, false, true, actor.frame, 0);
            return;
        }
        if (gamemode == 7) {
            actor.sprite.drawFrame(graphics, x - 7, (y - spread) - 4, false, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, x + 7, (y - spread) + 4, false, true, actor.frame, 0);
            return;
        }
        if (gamemode == 2) {
            actor.sprite.drawFrame(graphics, x - spread, y, false, false, actor.frame, 0);
            actor.sprite.drawFrame(graphics, 31, actor.subFrame, x + spread, y, 0, 0);
            return;
        }
        if (gamemode == 3 || gamemode == 4) {
            actor.sprite.drawFrame(graphics, (gamemode == 3 ? -spread : spread) + x, y, gamemode == 3, false, actor.frame, 0);
        } else if (gamemode == 5 || gamemode == 6) {
            actor.sprite.drawFrame(graphics, x, (gamemode == 5 ? -spread : spread) + y, false, gamemode != 5, actor.frame, 0);
        }
    }

    private static void drawArrows(int x, int y, int spread, int gamemode) {
        drawArrowPair(x, y, spread, gamemode, 1);
    }

    private static void drawMatchIntro(int page) {
        if (page == 2) {
            return;
        }
        if (page != 0) {
            drawSoftKeys(179, false);
            int menuNum = 0;
            // While the timer is between 316 and 587, the step count restarts at timer - 315.
            // Otherwise page 1 counts from timer - 14.
            if (GameState.timer > 315 && GameState.timer < 588) {
                menuNum = GameState.timer - 301 - 14;
            } else if (page == 1) {
                menuNum = GameState.timer - 14;
            }
            // Steps 24 to 43 show two text lines, so the box is one font height taller.
            if (menuNum >= 24 && menuNum < 44) {
                graphics.setClip(0, 0, 240, 307);
                graphics.setColor(1604357);
                graphics.fillRect(0, 242, 240, 24 + fontMetrics[2]);
                graphics.setColor(0);
                graphics.drawRect(-1, 242, 242, 23 + fontMetrics[2]);
            } else if (GameState.timer > 9 && GameState.timer < 293 || GameState.timer > 311 && GameState.timer < 594) {
                graphics.setClip(0, 0, 240, 307);
                graphics.setColor(1604357);
                graphics.fillRect(0, 242, 240, 24);
                graphics.setColor(0);
                graphics.drawRect(-1, 242, 242, 23);
            }
            if (GameState.timer > 9 && GameState.timer < 301) {
                drawScrollingLine(53, 254, 0, 3, 272);
            }
            if (GameState.timer - 301 == 0) {
                resetScroll();
            }
            if (GameState.timer > 311) {
                drawScrollingLine(53, 254, 0, 3, 272);
            }
        }
        // Outside timer 14..287 the team pages draw nothing more. The exception is the second
        // window, 316..587, which always shows page 2.
        if ((GameState.timer < 14 || GameState.timer > 287) && page != 0) {
            if (GameState.timer <= 315 || GameState.timer >= 588) {
                return;
            }
            page = 2;
        }
        if (page == 0) {
            if (GameState.timer >= 13 && GameState.timer < 90) {
                Actor.ui.sprite.drawFrame(graphics, 17, 0, 101, 109, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 32, 0, 44, 67, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 13, 0, 54, 69, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 32, 0, 44, 178, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 13, 0, 92, 180, 0, 0);
                drawText(graphics, categoryNames[GameState.homeTeam.id], 99, 76, 1, 18, 0);
                drawTeamBadge(GameState.homeTeam.id, 165, 70);
                drawText(graphics, categoryNames[GameState.awayTeam.id], 140, 183, 1, 2, 0);
                drawTeamBadge(GameState.awayTeam.id, 52, 180);
                return;
            }
            if (GameState.timer == 90) {
                resetScroll();
                return;
            }
            if (GameState.timer > 90) {
                drawIntroBars(230, bannerHeight + 6, 80, 1604357);
                if (hitCount > 6 && hitCount < 75) {
                    int lines = hitCount - 4;
                    currentMessage = fitText(currentMessage, 50, 223);
                    int fullLines = countLines(currentMessage);
                    byte height = fontMetrics[2];
                    // h2 is the number of ticks spent on each commentary line. The check keeps the
                    // divisor from being zero when there are exactly 2 lines.
                    int h2 = 62 / (fullLines - 2 == 0 ? 1 : fullLines - 2);
                    graphics.setClip(0, 232, 240, bannerHeight + 1);
                    graphics.setColor(1604357);
                    graphics.fillRect(0, 231, 240, bannerHeight + 1);
                    textY = 235;
                    // Scrolls the commentary up one line at a time after a short delay
                    drawTextLines(currentMessage, 50,
                            235 - (lines <= 10 ? 0
                            : (lines - 10) % h2 < height ? (lines - 10) % h2 + (lines - 10) / h2 * height : (lines - 10) / h2 * height + height),
                            height, 1, 0, 3, false, true);
                    drawHighlight(5, 234 - clipHeight + 20, 0);
                }
            }
            return;
        }
        // With no swap, page 1 shows team 1 and page 2 shows team 0. swapSides reverses this.
        int team = flip ? page - 1 : 2 - page;
        // Below 64 steps the lineup list is shown. From 64 on, the pitch view is shown.
        int menuNum2 = page == 1 ? GameState.timer - 14 : GameState.timer - 301 - 14;
        if (menuNum2 == 1) {
            drawPanel(0, 50, 55, 140, 180);
        } else if (menuNum2 == 64) {
            drawPanel(1, 8, 51, 222, 159);
        }
        if (menuNum2 < 64) {
            drawPanel(0, 50, 55, 140, 180);
            int rowY = 60;
            drawTeamBadge(team, 34, 32);
            drawText(graphics, categoryNames[team], 130, 34, 1, 2, 0);
            for (int n = 0; n < 11; n++) {
                Unit player = GameState.teams[team].units[n];
                drawText(graphics, textTable[181 + player.role] + textTable[396] + cardNames[team][n], 70, rowY, 2, 1, 0);
                rowY += 16;
            }
        } else {
            setPanel(-13, 55, 260, 170);
            graphics.setClip(0, 0, 240, 307);
            drawPanel(1, 8, 51, 222, 159);
        }
        int y22 = 254 - ((fontMetrics[2] - altLineHeights[2]) >> 1);
        if (menuNum2 >= 0 && menuNum2 < 12) {
            drawText(graphics, categoryNames[team], 73, y22, 2, 1, 0);
        } else if (menuNum2 >= 12 && menuNum2 < 24) {
            drawText(graphics, textTable[177] + ": " + helpText[team], 73, y22, 2, 1, 0);
        } else if (menuNum2 >= 24 && menuNum2 < 44) {
            drawText(graphics, textTable[75] + ": ", 73, y22, 2, 1, 0);
            drawText(graphics, textTable[68 + attributeLevel(dialogBytes[team][6], 6)], 73, y22 + fontMetrics[2], 2, 1, 0);
        } else if (menuNum2 >= 44 && menuNum2 < 64) {
            drawText(graphics, textTable[72 + attributeLevel(dialogBytes[team][7], 7)], 73, y22, 2, 1, 0);
        }
        if (menuNum2 >= 64) {
            drawText(graphics, categoryNames[team], 40, 34, 1, 1, 0);
            drawText(graphics, helpText[team], 200, 34, 1, 4, 0);
            for (int n = 0; n < 11; n++) {
                Unit player = GameState.teams[team].units[n];
                // Halves the distance from -16 and scales by 32 for project. Example: posX 48
                // gives a2 16, projected at -512.
                int a2 = -16 + (player.gridX + 16) / 2;
                // Reveals one more player every 19 steps. Example: step 102 gives shown 2, so
                // players 0 to 2 are drawn and player 2 blinks.
                int shown = menuNum2 < 64 ? -1 : (menuNum2 - 64) / 19;
                projectPoint(-(a2 << 5), player.gridY << 5);
                if (n <= shown) {
                    drawPlayerFigure(cursorX, cursorY, player.role,
                            shown == n && (team == 0 ? GameState.timer % 10 < 5 : (GameState.timer - 301) % 10 < 5));
                    drawText(graphics, truncate(cardNames[team][n], 7), cursorX, cursorY + 8, 2, 2, 0);
                }
                if (shown == n) {
                    drawText(graphics, textTable[181 + player.role] + textTable[396] + cardNames[team][n], 73, y22, 2, 1, 0);
                }
            }
        }
        if (GameState.screen - 11 > 0 && menuNum2 < 287) {
            drawTeamBadge(team, 49, y22 - 3);
            graphics.setClip(49, y22 - 4, 22, 15);
            graphics.setColor(0);
            drawHighlight(5, 242 - clipHeight + 20, 0);
        }
    }

    private static void drawPlayerFigure(int x, int y, int role, boolean highlighted) {
        Actor actor = Actor.figure;
        if (mode == 2) {
            actor = Actor.ui;
            actor.setAnimation(22 + role, true);
            // On screen 2, role 0 is drawn 2 pixels lower.
            if (role == 0) {
                y += 2;
            }
        } else if (role == 0) {
            actor.setAnimation(highlighted ? 1 : 6, false);
        } else if (role == 1) {
            actor.setAnimation(highlighted ? 4 : 9, false);
        } else if (role == 2) {
            actor.setAnimation(highlighted ? 3 : 8, false);
        } else {
            actor.setAnimation(highlighted ? 2 : 7, false);
        }
        // Only highlighted figures animate. On screen 2 they also need blink % 4 > 1 and animState
        // 51.
        if (highlighted && (mode != 2 || blinkFrame % 4 > 1 && keyCode == 51)) {
            actor.update();
        }
        actor.sprite.drawFrame(graphics, x, y, false, false, actor.frame, 0);
    }

    private static void drawPanel(int type, int x, int y, int w, int h) {
        graphics.setColor(16777215);
        drawDoubleRect(x, y, w, h);
        switch (type) {
            case 0:
                Actor.ui.sprite.drawFrame(graphics, 16, 0, 18, 29, 0, 0);
                Actor.ui.sprite.drawFrame(graphics, 14, 0, 66, 31, 0, 0);
                return;
            case 1:
                Actor.ui.sprite.drawFrame(graphics, 42, 0, 18, 28, 0, 0);
                drawDoubleRect(x + 45, y, 132, 60);
                drawDoubleRect(x + 84, y, 54, 18);
                graphics.drawArc(x + 87, y + 47, 50, 22, 0, -180);
                graphics.drawArc(x + 81, y + h - 27 - 1, 60, 54, 0, 180);
                break;
            default:
                break;
        }
    }

    private static void drawDoubleRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    private static int drawText(Graphics graphics, String text, int x, int y, int font, int anchor, int style) {
        // A null text draws nothing and returns 0.
        if (text == null) {
            return 0;
        }
        return drawStyledText(graphics, text, 0, text.length(), x, y, anchor, font, style);
    }

    // Lines are separated by '^' (94)
    private static int countLines(String text) {
        // Text without a '^' separator, including the empty string, counts as 1 line.
        int lines = 1;
        int index = -1;
        while ((index = text.indexOf(94, index + 1)) > 0) {
            lines++;
        }
        return lines;
    }

    private static void drawMessage() {
        drawSoftKeys(levelCount < 2 ? 63 : 64, false);
        // promptBlink cycles from 0 to 15.
        animFrame++;
        if (animFrame > 15) {
            animFrame = 0;
        }
        String message = textTable[GameState.currentEvent];
        int textX = panelImage.getWidth() + 10;
        String prompt = fitText(message, textX, 223);
        // Box height is one extra font line above the wrapped text.
        int h2 = (countLines(prompt) + 1) * fontMetrics[2];
        if (hitCount < 44) {
            drawIntroBars(245 - h2 + 22, h2, 50, 1604357);
            if (hitCount >= 44) {
                hitCount = 43;
            }
        }
        drawText(prompt, textX, 252 - h2 + 20, 8, 1, 1, 0, -1);
        drawHighlight(5, 274 - clipHeight - h2 + 15, 0);
    }

    private static void drawSoftKeys(int textId, boolean tall) {
        graphics.setClip(0, 0, 240, 307);
        graphics.setColor(0);
        if (mode != 9) {
            graphics.fillRect(0, 0, 240, 24);
            // The bottom bar is 24 pixels when tall and 25 otherwise. Screen 9 draws no bars.
            graphics.fillRect(0, 307 - (tall ? 24 : 25), 240, tall ? 24 : 25);
        }
        if (textId != -1) {
            // These three soft-key texts go on the right. All others go on the left.
            if (textId == 63 || textId == 64 || textId == 179) {
                drawText(graphics, textTable[textId], 232, 300, 2, 12, 0);
            } else {
                drawText(graphics, textTable[textId], 8, 300, 2, 9, 0);
            }
        }
        if (textId == 64 || GameState.roundOver || (anchorX == 6 && (GameState.currentEvent == 369 || GameState.currentEvent == 358))) {
            drawText(graphics, textTable[386], 8, 300, 2, 9, 0);
        }
    }

    private static void drawStateKeys() {
        if (GameState.screen == 11 || GameState.screen == 16) {
            drawSoftKeys(-1, true);
        } else if (GameState.screen == 12) {
            drawSoftKeys(-1, false);
        }
    }

    // Shot power bar with a marker sweeping back and forth across it
    private static void drawPowerBar() {
        int q = 0;
        if (anchorX == 6) {
            // In gameMode 6 the whole bar is drawn 20 pixels higher.
            q = 20;
        }
        barVisible = (GameState.screen == 0 && battleMode != 99 || GameState.replay)
                && (Unit.active == null || Unit.active.move.frames == 0)
                && Unit.striker != null && Unit.striker.isReady()
                && Unit.rangeMin != Unit.rangeMax;
        if (anchorX == 6 && GameState.event != 11 && GameState.event != 29) {
            barVisible = false;
        }
        if (!barVisible) {
            // While hidden in state 0, the marker waits at the bar centre and next moves forward.
            if (GameState.screen == 0) {
                barForward = true;
                barX = barLeft + 45;
            }
            return;
        }
        int innerHeight = barSprites.heights[2] - 2;
        barWidth = 90;
        if (GameState.isTraining() && GameState.compactBar) {
            // The compact bar is 54 pixels wide. The +18 added below centres it inside the
            // 90-pixel frame.
            barWidth -= 36;
        }
        int range = Unit.rangeMax - Unit.rangeMin;
        if (range == 0) {
            range = 1;
        }
        // Maps the value window -9216..9216 (18432 wide) from the range scale onto bar pixels.
        // Example: range -18432..18432 with width 90 gives span 45 and start barX + 22.
        int span = 18432 * barWidth / range;
        int start = barLeft + (-9216 - Unit.rangeMin) * barWidth / range;
        if (GameState.isTraining() && GameState.compactBar) {
            start += 18;
        }
        // Clips the window to the bar's right end, barX + 90.
        int width = start + span <= barLeft + 90 ? span : barLeft + 90 - start;
        if (start < barLeft) {
            width = start + width - barLeft;
            start = barLeft;
        }
        // The window is always at least 2 pixels wide, so it stays visible.
        int shownWidth = width < 2 ? 2 : width;
        int shownStart = start - barLeft > 90 ? 90 + barLeft : start;
        if (GameState.screen != 6 && GameState.screen != 7) {
            graphics.setClip(barLeft, barTop - q, barSprites.widths[2], barSprites.heights[2]);
            barSprites.drawPart(graphics, 2, barLeft, barTop - q, 0);
            graphics.setClip(0, 0, 240, 307);
            graphics.setColor(0);
            // Black fills cover the frame on both sides of the window, leaving only the window
            // lit.
            graphics.fillRect(barLeft + 1, barTop + 1 - q, shownStart - barLeft - 1, innerHeight);
            graphics.fillRect(shownStart + shownWidth, barTop + 1 - q,
                    barLeft + barSprites.widths[2] - (shownStart + shownWidth + 1), innerHeight);
            byte markerWidth = barSprites.widths[4];
            barSprites.drawPart(graphics, 4, barX - (markerWidth + 1) / 2, barTop - 2 - q, 0);
        }
        // The marker moves even in states 6 and 7, where the bar is not drawn.
        if (Unit.phase != 3 && (Unit.striker == null || Unit.striker.mode != 4)
                || GameState.screen != 0 && GameState.phase != 10) {
            // The marker moves 9 pixels per call, so it crosses the 90-pixel bar in 10 steps and
            // bounces at each end.
            barX += barForward ? 9 : -9;
            if (barX >= barLeft + 90) {
                barX = barLeft + 90;
                barForward = false;
            } else if (barX <= barLeft) {
                barX = barLeft;
                barForward = true;
            }
        }
    }

    private static void drawHints() {
        if (GameState.subState == 0) {
            int[] strings = {0, 0, 0, 0};
            int count = 0;
            switch (GameState.phase) {
                case 5:
                    if (GameState.isTraining()) {
                        strings[count++] = 245;
                        strings[count++] = 246;
                        strings[count++] = 247;
                        strings[count++] = 248;
                    }
                    break;
                case 6:
                    strings[count++] = 253;
                    strings[count++] = 254;
                    if (GameState.isTraining()) {
                        strings[count++] = 250;
                        break;
                    }
                    // Side effect: outside training, a pending player is selected once here, then
                    // cleared to -1.
                    if (GameState.pendingPlayer != -1) {
                        selectPlayer(GameState.playerTeam.units[GameState.pendingPlayer], true);
                        GameState.pendingPlayer = -1;
                    }
                    break;
                case 9:
                    strings[count++] = 251;
                    strings[count++] = 249;
                    break;
                default:
                    break;
            }
            if (count > 0) {
                // Hints are stacked upward so the last one ends above y 270. Example: with count 2
                // the header is at 231 and the hints at 244 and 257.
                drawText(graphics, textTable[207], 4, 270 - (count + 1) * 13, 2, 1, 0);
                for (int n = 0; n < count; n++) {
                    drawText(graphics, textTable[strings[n]], 4, 270 + (n - count) * 13, 2, 1, 0);
                }
            }
        }
    }

    private static void drawEffect() {
        // Draws the effect for one frame only. It shows again only if effectPending is set again.
        if (exitRequested) {
            Actor.effect.targetX = helpIndex;
            Actor.effect.targetY = helpPage;
            Actor.effect.draw(graphics, cameraX, cameraY);
            Actor.effect.update();
            exitRequested = false;
        }
    }

    private static String truncate(String str, int maxLength) {
        if (str.length() <= maxLength) {
            return str;
        }
        // The result is exactly maxLength characters, ending in '.'. Example: "abcdefghij" with 7
        // gives "abcdef.". maxLength must be at least 1.
        return str.substring(0, maxLength - 1) + ".";
    }

}
