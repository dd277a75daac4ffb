import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static long frameTime = 0L;
    public static int screen = 1;
    public static int subScreen = 0;
    public static boolean active = true;
    private static Graphics gfx;
    public static boolean dirty;
    public static String[] texts;
    public static byte[][] byteTables;
    public static int[][] intTables;
    public static int animMode;
    public static int animState;
    public static int level = 0;
    private static Heading headingSprite;
    private static Image background;
    private static Image teamBadges;
    private static Image portrait;
    private static Image teamFlags;
    private static Image flagStrip;
    public static Graphics bufferGfx;
    public static int menuDepth = 0;
    private static int offsetY;
    public static int textTop = 0;
    public static int animTicks = 0;
    public static int boxHeight;
    public static int screenX = 0;
    public static int screenY = 0;
    private static int blink;
    private static int[] teamIds = new int[2];
    public static String[] teamLabels = new String[2];
    public static int rowHeight = 22;
    public static int popupId;
    public static int effectX;
    public static int effectY;
    public static int padX = 0;
    public static int padY = 8;
    public static int clipX;
    public static int clipY;
    public static int clipW;
    public static int clipH;
    public static String commentary = null;
    public static int scrollX;
    public static int scrollY;
    public static int promptBlink;
    public static int markerX = 0;
    public static boolean markerForward = true;
    public static int barX = 10;
    public static int barY = 271;
    public static int barWidth;
    public static boolean barVisible = false;
    public static int effectTargetX;
    public static int effectTargetY;
    public static boolean effectPending;
    public static byte[] fontHeights;
    public static byte[] fontBaselines;
    public static int gameMode;
    public static String[] teamNames;
    public static String[][] playerNames;
    public static byte[][] teamStats;
    private static byte[] badgeMap;
    private static byte[] colorMap;
    private static int badgeMode;
    public static boolean swapSides;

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
        drawBadge(graphics, badge, x, y);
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
            graphics.drawImage(flagStrip, x, y - (flag + 1) * 7, 0);
        }
    }

    private static void drawTeamFlag(Graphics graphics, int index, int x, int y) {
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 10, 8);
        graphics.setClip(x, y, 9, 7);
        graphics.drawImage(teamFlags, x, y - index * 7, 0);
    }

    private static void drawTeamBadge(int index, int x, int y) {
        drawBadgeFrame(gfx, x, y);
        drawBadgeImage(index, x, y, 0);
    }

    private static void drawBadgeImage(int index, int x, int y, int anchor) {
        if ((anchor & 16) != 0) {
            y -= 7;
        }
        // teamBadges holds exactly two 14-pixel rows, so only index 0 or 1 shows a badge.
        gfx.setClip(x, y, 21, 14);
        gfx.drawImage(teamBadges, x, y - index * 14, 0);
    }

    // Prerenders both teams' badges and flags into small strips
    private static void buildTeamImages() {
        if (gameMode == 2) {
            return;
        }
        teamBadges = Image.createImage(21, 28);
        bufferGfx = teamBadges.getGraphics();
        // Badge mode 0 uses the team ids directly. Any other mode maps them through badgeMap
        // first.
        if (badgeMode == 0) {
            drawBadge(bufferGfx, teamIds[0], 0, 0);
            drawBadge(bufferGfx, teamIds[1], 0, 14);
        } else {
            drawBadge(bufferGfx, badgeMap[teamIds[0]], 0, 0);
            drawBadge(bufferGfx, badgeMap[teamIds[1]], 0, 14);
        }
        teamFlags = Image.createImage(9, 14);
        bufferGfx = teamFlags.getGraphics();
        // The flag strip is filled first because drawFlag draws nothing for values of 199 or more.
        // That cell then keeps this colour.
        bufferGfx.setColor(3804419);
        bufferGfx.setClip(0, 0, 9, 14);
        bufferGfx.fillRect(0, 0, 9, 14);
        if (badgeMode == 0) {
            drawFlag(bufferGfx, teamIds[0], 0, 0);
            drawFlag(bufferGfx, teamIds[1], 0, 7);
        } else {
            drawFlag(bufferGfx, badgeMap[teamIds[0]], 0, 0);
            drawFlag(bufferGfx, badgeMap[teamIds[1]], 0, 7);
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
                    actor = Actor.hud;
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
            actor.sprite.drawFrame(gfx, x - spread, y, true, false, actor.frame, 0);
            actor.sprite.drawFrame(gfx, x + spread, y, false, false, actor.frame, 0);
            return;
        }
        if (gamemode == 0) {
            actor.sprite.drawFrame(gfx, x, y - spread, false, false, actor.frame, 0);
            actor.sprite.drawFrame(gfx, x, y + spread, false, true, actor.frame, 0);
            return;
        }
        if (gamemode == 7) {
            actor.sprite.drawFrame(gfx, x - 7, (y - spread) - 4, false, false, actor.frame, 0);
            actor.sprite.drawFrame(gfx, x + 7, (y - spread) + 4, false, true, actor.frame, 0);
            return;
        }
        if (gamemode == 2) {
            actor.sprite.drawFrame(gfx, x - spread, y, false, false, actor.frame, 0);
            actor.sprite.drawModule(gfx, 31, actor.subFrame, x + spread, y, 0, 0);
            return;
        }
        if (gamemode == 3 || gamemode == 4) {
            actor.sprite.drawFrame(gfx, (gamemode == 3 ? -spread : spread) + x, y, gamemode == 3, false, actor.frame, 0);
        } else if (gamemode == 5 || gamemode == 6) {
            actor.sprite.drawFrame(gfx, x, (gamemode == 5 ? -spread : spread) + y, false, gamemode != 5, actor.frame, 0);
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
            if (Match.timer > 315 && Match.timer < 588) {
                menuNum = Match.timer - 301 - 14;
            } else if (page == 1) {
                menuNum = Match.timer - 14;
            }
            // Steps 24 to 43 show two text lines, so the box is one font height taller.
            if (menuNum >= 24 && menuNum < 44) {
                gfx.setClip(0, 0, 240, 307);
                gfx.setColor(1604357);
                gfx.fillRect(0, 242, 240, 24 + fontHeights[2]);
                gfx.setColor(0);
                gfx.drawRect(-1, 242, 242, 23 + fontHeights[2]);
            } else if (Match.timer > 9 && Match.timer < 293 || Match.timer > 311 && Match.timer < 594) {
                gfx.setClip(0, 0, 240, 307);
                gfx.setColor(1604357);
                gfx.fillRect(0, 242, 240, 24);
                gfx.setColor(0);
                gfx.drawRect(-1, 242, 242, 23);
            }
            if (Match.timer > 9 && Match.timer < 301) {
                drawTicker(53, 254, 0, 3, 272);
            }
            if (Match.timer - 301 == 0) {
                resetScreen();
            }
            if (Match.timer > 311) {
                drawTicker(53, 254, 0, 3, 272);
            }
        }
        // Outside timer 14..287 the team pages draw nothing more. The exception is the second
        // window, 316..587, which always shows page 2.
        if ((Match.timer < 14 || Match.timer > 287) && page != 0) {
            if (Match.timer <= 315 || Match.timer >= 588) {
                return;
            }
            page = 2;
        }
        if (page == 0) {
            if (Match.timer >= 13 && Match.timer < 90) {
                Actor.hud.sprite.drawModule(gfx, 17, 0, 101, 109, 0, 0);
                Actor.hud.sprite.drawModule(gfx, 32, 0, 44, 67, 0, 0);
                Actor.hud.sprite.drawModule(gfx, 13, 0, 54, 69, 0, 0);
                Actor.hud.sprite.drawModule(gfx, 32, 0, 44, 178, 0, 0);
                Actor.hud.sprite.drawModule(gfx, 13, 0, 92, 180, 0, 0);
                drawText(gfx, teamNames[Match.homeTeam], 99, 76, 1, 18, 0);
                drawTeamBadge(Match.homeTeam, 165, 70);
                drawText(gfx, teamNames[Match.awayTeam], 140, 183, 1, 2, 0);
                drawTeamBadge(Match.awayTeam, 52, 180);
                return;
            }
            if (Match.timer == 90) {
                resetScreen();
                return;
            }
            if (Match.timer > 90) {
                drawTextBox(230, boxHeight + 6, 80, 1604357);
                if (animTicks > 6 && animTicks < 75) {
                    int lines = animTicks - 4;
                    commentary = wrapText(commentary, 50, 223);
                    int fullLines = countLines(commentary);
                    byte height = fontHeights[2];
                    // h2 is the number of ticks spent on each commentary line. The check keeps the
                    // divisor from being zero when there are exactly 2 lines.
                    int h2 = 62 / (fullLines - 2 == 0 ? 1 : fullLines - 2);
                    gfx.setClip(0, 232, 240, boxHeight + 1);
                    gfx.setColor(1604357);
                    gfx.fillRect(0, 231, 240, boxHeight + 1);
                    textTop = 235;
                    // Scrolls the commentary up one line at a time after a short delay
                    drawScrollingText(commentary, 50,
                            235 - (lines <= 10 ? 0
                            : (lines - 10) % h2 < height ? (lines - 10) % h2 + (lines - 10) / h2 * height : (lines - 10) / h2 * height + height),
                            height, 1, 0, 3, false, true);
                    drawPortrait(5, 234 - offsetY + 20, 0);
                }
            }
            return;
        }
        // With no swap, page 1 shows team 1 and page 2 shows team 0. swapSides reverses this.
        int team = swapSides ? page - 1 : 2 - page;
        // Below 64 steps the lineup list is shown. From 64 on, the pitch view is shown.
        int menuNum2 = page == 1 ? Match.timer - 14 : Match.timer - 301 - 14;
        if (menuNum2 == 1) {
            drawPanel(0, 50, 55, 140, 180);
        } else if (menuNum2 == 64) {
            drawPanel(1, 8, 51, 222, 159);
        }
        if (menuNum2 < 64) {
            drawPanel(0, 50, 55, 140, 180);
            int rowY = 60;
            drawTeamBadge(team, 34, 32);
            drawText(gfx, teamNames[team], 130, 34, 1, 2, 0);
            for (int n = 0; n < 11; n++) {
                Player player = Match.teams[team].players[n];
                drawText(gfx, texts[181 + player.role] + texts[396] + playerNames[team][n], 70, rowY, 2, 1, 0);
                rowY += 16;
            }
        } else {
            drawPitch(-13, 55, 260, 170);
            gfx.setClip(0, 0, 240, 307);
            drawPanel(1, 8, 51, 222, 159);
        }
        int y22 = 254 - ((fontHeights[2] - fontBaselines[2]) >> 1);
        if (menuNum2 >= 0 && menuNum2 < 12) {
            drawText(gfx, teamNames[team], 73, y22, 2, 1, 0);
        } else if (menuNum2 >= 12 && menuNum2 < 24) {
            drawText(gfx, texts[177] + ": " + teamLabels[team], 73, y22, 2, 1, 0);
        } else if (menuNum2 >= 24 && menuNum2 < 44) {
            drawText(gfx, texts[75] + ": ", 73, y22, 2, 1, 0);
            drawText(gfx, texts[68 + attributeLevel(teamStats[team][6], 6)], 73, y22 + fontHeights[2], 2, 1, 0);
        } else if (menuNum2 >= 44 && menuNum2 < 64) {
            drawText(gfx, texts[72 + attributeLevel(teamStats[team][7], 7)], 73, y22, 2, 1, 0);
        }
        if (menuNum2 >= 64) {
            drawText(gfx, teamNames[team], 40, 34, 1, 1, 0);
            drawText(gfx, teamLabels[team], 200, 34, 1, 4, 0);
            for (int n = 0; n < 11; n++) {
                Player player = Match.teams[team].players[n];
                // Halves the distance from -16 and scales by 32 for project. Example: posX 48
                // gives a2 16, projected at -512.
                int a2 = -16 + (player.posX + 16) / 2;
                // Reveals one more player every 19 steps. Example: step 102 gives shown 2, so
                // players 0 to 2 are drawn and player 2 blinks.
                int shown = menuNum2 < 64 ? -1 : (menuNum2 - 64) / 19;
                project(-(a2 << 5), player.posY << 5);
                if (n <= shown) {
                    drawPlayerFigure(screenX, screenY, player.role,
                            shown == n && (team == 0 ? Match.timer % 10 < 5 : (Match.timer - 301) % 10 < 5));
                    drawText(gfx, truncate(playerNames[team][n], 7), screenX, screenY + 8, 2, 2, 0);
                }
                if (shown == n) {
                    drawText(gfx, texts[181 + player.role] + texts[396] + playerNames[team][n], 73, y22, 2, 1, 0);
                }
            }
        }
        if (Match.state - 11 > 0 && menuNum2 < 287) {
            drawTeamBadge(team, 49, y22 - 3);
            gfx.setClip(49, y22 - 4, 22, 15);
            gfx.setColor(0);
            drawPortrait(5, 242 - offsetY + 20, 0);
        }
    }

    private static void drawPlayerFigure(int x, int y, int role, boolean highlighted) {
        Actor actor = Actor.figure;
        if (screen == 2) {
            actor = Actor.hud;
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
        if (highlighted && (screen != 2 || blink % 4 > 1 && animState == 51)) {
            actor.update();
        }
        actor.sprite.drawFrame(gfx, x, y, false, false, actor.frame, 0);
    }

    private static void drawPanel(int type, int x, int y, int w, int h) {
        gfx.setColor(16777215);
        drawDoubleRect(x, y, w, h);
        switch (type) {
            case 0:
                Actor.hud.sprite.drawModule(gfx, 16, 0, 18, 29, 0, 0);
                Actor.hud.sprite.drawModule(gfx, 14, 0, 66, 31, 0, 0);
                return;
            case 1:
                Actor.hud.sprite.drawModule(gfx, 42, 0, 18, 28, 0, 0);
                drawDoubleRect(x + 45, y, 132, 60);
                drawDoubleRect(x + 84, y, 54, 18);
                gfx.drawArc(x + 87, y + 47, 50, 22, 0, -180);
                gfx.drawArc(x + 81, y + h - 27 - 1, 60, 54, 0, 180);
                break;
            default:
                break;
        }
    }

    private static void drawDoubleRect(int x, int y, int w, int h) {
        gfx.drawRect(x, y, w, h);
        gfx.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    private static int drawText(Graphics graphics, String text, int x, int y, int font, int anchor, int style) {
        // A null text draws nothing and returns 0.
        if (text == null) {
            return 0;
        }
        return drawTextRange(graphics, text, 0, text.length(), x, y, anchor, font, style);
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
        drawSoftKeys(menuDepth < 2 ? 63 : 64, false);
        // promptBlink cycles from 0 to 15.
        promptBlink++;
        if (promptBlink > 15) {
            promptBlink = 0;
        }
        String message = texts[Match.messageId];
        int textX = portrait.getWidth() + 10;
        String prompt = wrapText(message, textX, 223);
        // Box height is one extra font line above the wrapped text.
        int h2 = (countLines(prompt) + 1) * fontHeights[2];
        if (animTicks < 44) {
            drawTextBox(245 - h2 + 22, h2, 50, 1604357);
            if (animTicks >= 44) {
                animTicks = 43;
            }
        }
        drawTextBlock(prompt, textX, 252 - h2 + 20, 8, 1, 1, 0, -1);
        drawPortrait(5, 274 - offsetY - h2 + 15, 0);
    }

    private static void drawSoftKeys(int textId, boolean tall) {
        gfx.setClip(0, 0, 240, 307);
        gfx.setColor(0);
        if (screen != 9) {
            gfx.fillRect(0, 0, 240, 24);
            // The bottom bar is 24 pixels when tall and 25 otherwise. Screen 9 draws no bars.
            gfx.fillRect(0, 307 - (tall ? 24 : 25), 240, tall ? 24 : 25);
        }
        if (textId != -1) {
            // These three soft-key texts go on the right. All others go on the left.
            if (textId == 63 || textId == 64 || textId == 179) {
                drawText(gfx, texts[textId], 232, 300, 2, 12, 0);
            } else {
                drawText(gfx, texts[textId], 8, 300, 2, 9, 0);
            }
        }
        if (textId == 64 || Match.roundOver || (gameMode == 6 && (Match.messageId == 369 || Match.messageId == 358))) {
            drawText(gfx, texts[386], 8, 300, 2, 9, 0);
        }
    }

    private static void drawStateKeys() {
        if (Match.state == 11 || Match.state == 16) {
            drawSoftKeys(-1, true);
        } else if (Match.state == 12) {
            drawSoftKeys(-1, false);
        }
    }

    // Shot power bar with a marker sweeping back and forth across it
    private static void drawPowerBar() {
        int q = 0;
        if (gameMode == 6) {
            // In gameMode 6 the whole bar is drawn 20 pixels higher.
            q = 20;
        }
        barVisible = (Match.state == 0 && popupId != 99 || Match.replay)
                && (Player.active == null || Player.active.move.frames == 0)
                && Player.striker != null && Player.striker.isReady()
                && Player.rangeMin != Player.rangeMax;
        if (gameMode == 6 && Match.event != 11 && Match.event != 29) {
            barVisible = false;
        }
        if (!barVisible) {
            // While hidden in state 0, the marker waits at the bar centre and next moves forward.
            if (Match.state == 0) {
                markerForward = true;
                markerX = barX + 45;
            }
            return;
        }
        int innerHeight = headingSprite.frameHeights[2] - 2;
        barWidth = 90;
        if (Match.isTraining() && Match.compactBar) {
            // The compact bar is 54 pixels wide. The +18 added below centres it inside the
            // 90-pixel frame.
            barWidth -= 36;
        }
        int range = Player.rangeMax - Player.rangeMin;
        if (range == 0) {
            range = 1;
        }
        // Maps the value window -9216..9216 (18432 wide) from the range scale onto bar pixels.
        // Example: range -18432..18432 with width 90 gives span 45 and start barX + 22.
        int span = 18432 * barWidth / range;
        int start = barX + (-9216 - Player.rangeMin) * barWidth / range;
        if (Match.isTraining() && Match.compactBar) {
            start += 18;
        }
        // Clips the window to the bar's right end, barX + 90.
        int width = start + span <= barX + 90 ? span : barX + 90 - start;
        if (start < barX) {
            width = start + width - barX;
            start = barX;
        }
        // The window is always at least 2 pixels wide, so it stays visible.
        int shownWidth = width < 2 ? 2 : width;
        int shownStart = start - barX > 90 ? 90 + barX : start;
        if (Match.state != 6 && Match.state != 7) {
            gfx.setClip(barX, barY - q, headingSprite.frameWidths[2], headingSprite.frameHeights[2]);
            headingSprite.draw(gfx, 2, barX, barY - q, 0);
            gfx.setClip(0, 0, 240, 307);
            gfx.setColor(0);
            // Black fills cover the frame on both sides of the window, leaving only the window
            // lit.
            gfx.fillRect(barX + 1, barY + 1 - q, shownStart - barX - 1, innerHeight);
            gfx.fillRect(shownStart + shownWidth, barY + 1 - q,
                    barX + headingSprite.frameWidths[2] - (shownStart + shownWidth + 1), innerHeight);
            byte markerWidth = headingSprite.frameWidths[4];
            headingSprite.draw(gfx, 4, markerX - (markerWidth + 1) / 2, barY - 2 - q, 0);
        }
        // The marker moves even in states 6 and 7, where the bar is not drawn.
        if (Player.phase != 3 && (Player.striker == null || Player.striker.mode != 4)
                || Match.state != 0 && Match.phase != 10) {
            // The marker moves 9 pixels per call, so it crosses the 90-pixel bar in 10 steps and
            // bounces at each end.
            markerX += markerForward ? 9 : -9;
            if (markerX >= barX + 90) {
                markerX = barX + 90;
                markerForward = false;
            } else if (markerX <= barX) {
                markerX = barX;
                markerForward = true;
            }
        }
    }

    private static void drawHints() {
        if (Match.subState == 0) {
            int[] strings = {0, 0, 0, 0};
            int count = 0;
            switch (Match.phase) {
                case 5:
                    if (Match.isTraining()) {
                        strings[count++] = 245;
                        strings[count++] = 246;
                        strings[count++] = 247;
                        strings[count++] = 248;
                    }
                    break;
                case 6:
                    strings[count++] = 253;
                    strings[count++] = 254;
                    if (Match.isTraining()) {
                        strings[count++] = 250;
                        break;
                    }
                    // Side effect: outside training, a pending player is selected once here, then
                    // cleared to -1.
                    if (Match.pendingPlayer != -1) {
                        selectPlayer(Match.userTeam.players[Match.pendingPlayer], true);
                        Match.pendingPlayer = -1;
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
                drawText(gfx, texts[207], 4, 270 - (count + 1) * 13, 2, 1, 0);
                for (int n = 0; n < count; n++) {
                    drawText(gfx, texts[strings[n]], 4, 270 + (n - count) * 13, 2, 1, 0);
                }
            }
        }
    }

    private static void drawEffect() {
        // Draws the effect for one frame only. It shows again only if effectPending is set again.
        if (effectPending) {
            Actor.effect.targetX = effectTargetX;
            Actor.effect.targetY = effectTargetY;
            Actor.effect.draw(gfx, effectX, effectY);
            Actor.effect.update();
            effectPending = false;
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
