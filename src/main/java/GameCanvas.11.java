import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int fontSize = 12;
 
    public static long flashEndTime = 0L;
 
    public static boolean finished2 = false;
    
    private static byte[]   entries;
    private static byte[]   currentType;
    
    /**
     * 40 entries are ten groups of four.
     */
    public static int[]  effectSlots = new int[40];
    
    public static boolean enemyAlive;
        
    private static int    frameRate;
    
    private static boolean holdState = false;
    private static boolean toggleState;
    private static boolean selectionLocked = false;
    private static boolean autoPlay = true;
    private static boolean comboActive;
    private static boolean wasOnGround;
    
    public static int[] scoreTable = new int[6];

    public static boolean flip;

    public static int levelCount = 0;

    public static int currentCacheIndex = 0;

    public static int cacheBase = 0;

    public static int pendingAction = -1;

    private static boolean hasItemB = true;

    public static long    elapsedMillis;
  
    public static int hitCount = 0;
  
    public static int deathCount;
    public static int anchorX;
    public static int anchorY;

    public static boolean overlayActive = false;

    private static boolean hasItemC = true;

    public static Graphics activeGame;

    public static int cursorOffsetX;
    public static int cursorX2 = 7;
  
    public static int cursorX3;
 
    public static int cursorY3;
    public static int frameTick;
    public static int keyHoldFrameCount;

    // weather: 1 = snow, 2 = rain
    public static int gameMode = 0;

    // weather intensity cycle: -1 idle, 0 rising, 1 holding, 2 falling
    public static int ambientState;
    public static int ambientLevel;
    public static int ambientTarget;

    /**
     * effectSlots holds ten groups of four ints, and only the first int of each group is marked
     * −1. Each team's eleven players are unassigned.
     */
    private static void clearCells() {
        for (int i = 0; i < 10; i++) {
            effectSlots[(i * 4)] = -1;
        }

        for (int i = 0; i < 11; i++) {
            GameState.homeTeam.units[i].assignedCell   = -1;
            GameState.awayTeam.units[i].assignedCell = -1;
        }
    }

    private static void drawFooter() {
        // draw footer
        Heading.definitions[4].drawFrame(graphics, 23, 0, 8, 298, 2, 0, 0);
    }

    private static int lastDelay;

    private static int clipWidth;

    public static int mode = 1;

    public static int listHeight = 281;

    public static String currentMessage = null;

    public static int cellGap = 0;

    public static byte[] cellValues;

    public static int frameCounter;

    public static int actionValue;

    public static int seconds;

    public static int remaining;

    public static int fadeLevel = 101;
 
    public static long frameClock = 0L;

    /**
     * Draws the in-game screen for the current state: weather, state-specific
     * overlays, the header, the energy bar and the gauge.
     */
    private static void updateFrame2() {
        // update weather (if any)
        if ( (gameMode != 0) ) {
            // start building up?
            if ( ((ambientState == -1) && ((frameClock % (frameRate / 1800)) == 0L)
             && (randomRange(0, 100) < 15) )) {
                // frameRate / 1800 must not be zero, so frameRate has to be at least 1800. Below
                // that the modulo throws ArithmeticException. The check lets a build-up start only
                // on ticks that are a multiple of that quotient, and only when the roll is below
                // 15.
                ambientState = 0;
                ambientTarget    = randomRange(40, 60);
            }

            // start dying down?
            if ( ((ambientState == 1) && ((frameClock % (frameRate / 1800)) == 0L)
              && (randomRange(0, 100) < 10) )) {
                // Dying down uses the same tick spacing but a lower roll threshold (10), so a held
                // state tends to last longer than an idle one.
                ambientState = 2;
            }

            // rising?
            if ( (ambientState == 0)) {
                if (ambientLevel < ambientTarget) {
                    // The level rises one step per frame until it reaches the 40–60 target. So a
                    // build-up to a target of 50 takes about 48 frames from the floor of 2.
                    ambientLevel++;
                }
                else {
                    // now hold!
                    ambientState = 1;
                }
            }
            else {
                // falling?
                if ( (ambientState == 2)) {
                    // The level falls only to 2, not to 0, before going back to idle. The next
                    // build-up therefore starts from 2.
                    if (ambientLevel > 2) {
                        ambientLevel--;
                    }
                    else {
                        // back to idle
                        ambientState = -1;
                    }
                }
            }

            // Particles are skipped on screens 11, 12, 13 and 16, on screen 1 until the phase is
            // past 4, and on screen 9 once the round is over.
            if ( ((GameState.screen != 11) && (GameState.screen != 12) && (GameState.screen != 13)
              && (GameState.screen != 16)
                 && ((GameState.screen != 1) || (GameState.phase > 4))
             && ((GameState.screen != 9) || (!isRoundOver()))) ) {
                // need to reinitialize particles?
                if (enemyAlive) {
                    // enemyAlive works as a one-shot request. It is cleared right after
                    // initParticles so the particles are set up only once.
                    initParticles();

                    enemyAlive = false;
                }

                // snowing?
                if (gameMode == 1) {
                    drawSnow();
                }
                else {
                    // raining?
                    if (gameMode == 2) {
                        drawRain();
                    }
                }
            }
        }

        if ( ((GameState.screen != 11) && (GameState.screen != 13) && (GameState.screen != 12) && (GameState.screen != 16)
             && (GameState.screen != 9) && ((GameState.screen != 1)
              || (GameState.phase != 0)) && (anchorX != 6)) ) {
            // draw footer
            drawFooter();
        }

        // anchorX 6 replaces the normal screen with a black bottom panel. Only the bars are drawn,
        // each raised 20 px, and the per-screen overlays are skipped.
        if ( (anchorX == 6)) {
            // draw panel
            graphics.setColor(0);
            graphics.setClip(0, 282, 240, 25);
            graphics.fillRect(0, 282, 240, 25);

            // Text 63 is used while levelCount is below 2, and 64 after that.
            drawText(graphics, textTable[ (levelCount < 2) ? 63 : 64 ], 232, 300, 2, 12, 0);
            drawText(graphics, textTable[241], 8, 300, 2, 9, 0);

            // draw health bar
            drawHealthBar();

            drawGauge();

            // don't handle the rest
            return;
        }
        else {
            // anchorX 2 also skips the per-screen overlays, but keeps the normal bar positions.
            if ( (anchorX == 2)) {
                // draw health bar
                drawHealthBar();
                drawGauge();

                // don't handle the rest
                return;
            }
        }

        // do not draw the common overlays by default
        introShown = false;

        // Cases that set introShown get the clock, scoreboard and health bar drawn after the
        // switch. Screen 8, screens 11–13 and 16, and screen 9 after its first tick leave it false
        // and are handled by the else branch.
        switch (GameState.screen) {
        case 1:
            if (GameState.phase == 2) {
                drawMessagePanel();
            }
            else {
                if ( (GameState.phase == 0) && (Unit.focusActor != null)
                    && (Unit.focusActor.team.id != GameState.activeSide) ) {
                        drawUnitName(Unit.focusActor, false);
                }

                updateAmbientEffect();

                if ( (GameState.phase <= 4) && (GameState.timer > 8) ) {

                    // draw weather
                    graphics.setClip(0, 0, 240, 307);
                    drawConfetti();

                    // draw scoreboard
                    drawScoreboard(graphics);
                }

                // Up to tick 85 the banner or dialog is shown, and message selection happens at
                // tick 85. From then until tick 200 the intro bars carry that message.
                if ( (GameState.phase <= 4) && (GameState.timer <= 85) ) {
                 
                        if ( (GameState.timer == 50) ) {
                            updateStatus();
                        }

                        drawSlideBanner();
       
                        if ( (GameState.timer == 85) ) {
                            // The round is the total score minus one, and each round owns six
                            // bytes of currentType. With scores 2 and 1 the row starts at 12, so
                            // bytes 12 and 14 are compared. A total score of zero gives index −6
                            // and throws ArrayIndexOutOfBoundsException.
                            currentMessage = null;
                            cellGap = 320;

                            // get round
                            int level = ((GameState.homeTeam.score + GameState.awayTeam.score) - 1) * 6;

                            // pick the message for this round
                            if ( (entries[level] != entries[level + 2]) ) {
                                // When bytes 0 and 2 of the round's row differ, message 328 is
                                // used. Otherwise the message starts from 320 with randomRange(0,
                                // 3) added.
                                cellGap = 328;
                            }
                            else {
                                cellGap += randomRange(0, 3);
                            }

                            currentMessage = textTable[cellGap];
                            resetScroll();
                        }
                }
                else if ( (GameState.phase <= 4) && (GameState.timer < 200) ) {
                    drawIntroBars(208, bannerHeight + 6, 55, 1604357);

                    // hitCount 7–29 shows the scrolling message, and 30–49 shows the status icon
                    // and text.
                    if ((hitCount > 6) && (hitCount < 50)) {
                        // show message?
                        if (hitCount < 30) {
                           
                            graphics.setClip(0, 211, 240, (bannerHeight - 2));
                            graphics.setColor(1604357);
                            graphics.fillRect(0, 211, 240, (bannerHeight - 2));
                            textY = 213;
                            drawText(currentMessage, 50, 213, 9, 1, 1, 0, 3);
                        }
                        else {

                            // draw status
                            drawBadgeImage(pendingAction, 53, 227, 16);
                            drawText(graphics, statusText, 84, 227, 2, 17, 0);
                        }

                        drawHighlight(5, 205 + bannerHeight - clipHeight, 0);
                    }
                }
            }

            introShown = true;
            break;

        case 2:
            if ( (GameState.phase == 5)) {
                drawScoreRow();
            }

            introShown  = true;
            break;

        case 3:
            if ( (GameState.phase == 5) || (GameState.phase == 12)) {
 
                if ( (!GameState.transitioning)) {
                    drawMessagePanel();
                }
            }

            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[173]);
            }

            introShown    = true;
            break;

        case 4:
            if ( (GameState.phase == 3) || (GameState.phase == 5) ) {
                new StringBuffer().append(textTable[224]).append(' ').append(textTable[225]).toString();

                // draw prompt string
                drawMessagePanel();
            }
         
            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[170]);
            }

            introShown    = true;
            break;

        case 5:
            if ( (GameState.phase == 3)) {
                drawMessagePanel();
            }

            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[171]);
            }

            introShown    = true;

            drawSoftKeyLabels();
            break;

        case 6:
            if ( ((GameState.phase == 1) || (GameState.phase == 12)) ) {

                if ( (!GameState.transitioning)) {
                    drawMessagePanel();
                }
            }

            if ( (GameState.phase == 2) ) {
                drawMessagePanel();
            }

            drawSoftKeyLabels();

            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[175]);
            }

            introShown    = true;
            break;

        case 7:
            if ( ((GameState.phase == 1) || (GameState.phase == 12) || (GameState.phase == 2)) && (!GameState.transitioning)) {
                drawMessagePanel();
            }
      
            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // display message
                drawAnnouncement(textTable[176]);
            }

            drawSoftKeyLabels();

            introShown    = true;
            break;

        case 8:
            if ( (GameState.phase == 0) && (GameState.timer > 8) ) {

                // in shootout mode only before the first shot
                if ( ((battleMode != 99) || ((battleMode == 99) && (GameState.shotCount == 0))) ) {
                    graphics.setColor(0);

                    drawAnnouncement(textTable[174]);
                }
            }

            if ( (GameState.phase == 2) && (!GameState.transitioning) ) {
                drawMessagePanel();
            }

            // draw direction arrows
            if ( (GameState.phase == 5) && (GameState.activeSide == 1) ) {
                // Both arrows are placed relative to the first home player. The vertical offset is
                // −7680 for attack direction −1 and +5120 for direction 1.
                Actor lightActor = GameState.homeTeam.units[0];
                if ( (GameState.attackDirection == -1) ) {
                    // draw left arrow
                    projectToScreen( (lightActor.posX - 1280), (lightActor.posY - 7680), 0);

                    // The second arrow appears only outside mode 99, and only when the kicker's
                    // team is not leftSide.
                    if ( (battleMode != 99) && (!GameState.kickTaker.team.facingRight)) {
                        // draw right arrow
                        projectToScreen( (lightActor.posX + 1280), (lightActor.posY - 7680), 0);
                    }

                    // prepare up arrow!
                    Actor.marker.screenX   = frameTick;
                    Actor.marker.screenY   = keyHoldFrameCount;
                    // setAnimation is called only when the animation changes, so it is not set
                    // again on every frame.
                    if ( (Actor.marker.animation != 37) ) {
                        Actor.marker.setAnimation(37, true);
                    }

                    // draw arrow
                    Actor.marker.draw(graphics, cameraX, cameraY);
                    Actor.marker.update();
                }
                else {
                    if ( (GameState.attackDirection == 1) ) {
                        // draw left arrow
                        projectToScreen( (lightActor.posX - 1280), (lightActor.posY + 5120), 0);

                        if ( (battleMode != 99) && (!GameState.kickTaker.team.facingRight)) {
                            // draw right arrow
                            projectToScreen( (lightActor.posX + 1280), (lightActor.posY + 5120), 0);
                        }

                        // prepare down arrow!
                        Actor.marker.screenX  = frameTick;
                        Actor.marker.screenY = keyHoldFrameCount;
                        if ( (Actor.marker.animation != 38) ) {
                            Actor.marker.setAnimation(38, true);
                        }

                        // draw arrow
                        Actor.marker.draw(graphics, cameraX, cameraY);
                        Actor.marker.update();
                    }
                }
                }

            if ((battleMode == 99) && (GameState.shotCount != 0) && (GameState.phase == 0)) {
                    // draw panel
                    graphics.setClip(0, 0, 240, 307);

                    drawButton(62, 195, 116, 36, 0, 6710886, 8962835, 1);

                    drawButton(62, 231, 116, 20, 0, 0, 8962835, 1);

                    // draw grid
                    graphics.setClip(0, 0, 240, 307);
                    graphics.setColor(3355443);

                    graphics.drawLine(88, 213, 176, 213);

                    for (int i = 0; i < 5; i++) {
                        graphics.drawLine(88 + (18 * i), 196, 88 + (18 * i), 229);
                    }

                    // draw side icons
                    drawTeamBadge(0, 65, 197);
                    drawBadgeFrame(graphics, 65, 197);
                    drawTeamBadge(1, 65, 215);
                    drawBadgeFrame(graphics, 65, 215);
                    drawText(graphics, textTable[174], 120, 241, 2, 18, 0);

                    // draw shot results
                    for (int i = 0; i < ((GameState.shotCount - 1) % 10) + 1; i++) {
                        Actor.marker.setAnimation(GameState.shotScored[i] ? 32 : 31, false);
                        Actor.marker.sprite.drawFrame(graphics, 97 + (18 * (i / 2)), 204 + (18 * (i % 2)), false, false,
                            Actor.marker.frame, 0);
                    }  
                }
            break;

        case 9:
            if (isRoundOver() && (GameState.timer > 30)) {

                // draw weather
                drawConfetti();
            }

            if ( (GameState.timer == 1) ) {
                introShown    = true;
            }

            if ( (mode == 5) ) {
                redrawViewport(cameraX, cameraY);

                drawActors();
            }

            // display dialog bar
            if ( (GameState.timer < 74) ) {
                drawScoreRow();
            }
            else {
                // begin line scroll?
                if ( (GameState.timer == 74) ) {
                    resetScroll();
                }
                else {
                    drawIntroBars(206, bannerHeight + 6, 80, 1604357);

                    if ((hitCount > 6) && (hitCount < 75)) {
   
                            drawText(currentMessage, 53, 211, 9, 1, 1, 0, -1);

                            drawHighlight(5, 202 + bannerHeight - clipHeight, 0);
                        
                    }
                }
            }
            break;

        case 11:
        case 12:
        case 13:
            if ( ((GameState.screen == 11) || (GameState.screen == 13)) ) {
                updateAmbientEffect();

                // start delay
                int type = (cursorLimits[cursorSlot] == 0) ? 0 : 100;

                if (GameState.screen == 11) {
                    updateTileCache(false);
                    drawTileGrid(534 - cameraX, 130 - cameraY, 2, audioBufferA);
                    updateTileCache(false);
                    drawTileGrid(779 - cameraX, 58 - cameraY, 2, audioBufferB);
                }
                else if ( (GameState.timer > type) && (GameState.timer < (140 + type)) ) {
                    // flip swaps tile windows (1, 2) and (5, 2) between the two grid positions.
                    if (flip) {
                        setTileWindow(1, 2);
                    }
                    else {
                        setTileWindow(5, 2);
                    }

                    drawTileGrid(752 - cameraX, 470 - cameraY, 1, audioBufferA);

                    if (flip) {
                        setTileWindow(5, 2);
                    }
                    else {
                        setTileWindow(1, 2);
                    }

                    drawTileGrid(960 - cameraX, 400 - cameraY, 1, audioBufferA);
                }

                drawSoftKeys(179, true);

                graphics.setClip(0, 24, 240, 259);
                drawConfetti();

                if ( (GameState.screen == 11) && (GameState.timer <= 70) ) {
                    // draw warning!
                    graphics.setColor(1604357);
                    graphics.fillRect(0, 262, 240, 18);
                    graphics.setColor(8962934);
                    graphics.drawLine(0, 261, 240, 261);
                    graphics.drawLine(0, 280, 240, 280);

                    drawChecksumPanel();
                }
            }

            // draw menu
            drawMatchIntro(GameState.screen - 11);
            break;

        case 16:
            updateAmbientEffect();

            // which side is shown depends on where the ball is
            int mode;
            // This local mode hides the static field mode for the rest of the switch block. Case 9
            // reads the field only because it comes earlier in the text. Any code added after this
            // declaration inside the switch reads the local instead.
            if ( (Actor.ball.posX > 0) ) {
                // A ball with positive x shows the kickoff side. The other side's view uses
                // audioBufferB.
                mode = GameState.kickoffSide;
            }
            else {
                mode = (1 - GameState.kickoffSide);
            }

            // update tile cache
            updateTileCache(mode != 0);

            // draw tile cache
            drawTileGrid(534 - cameraX, 130 - cameraY, 2, mode == 0 ? audioBufferA : audioBufferB);

            // draw weather
            graphics.setClip(0, 0, 240, 307);
            drawConfetti();
            drawSoftKeys(179, true);

            // This path leaves the screen and returns early. drawGauge and the final setClip are
            // skipped for this frame, so the clip is left as set above.
            if ( ((GameState.timer >= 60) || isKeyPressed(4352)) ) {

                // return to the match
                setState(2);
                changeMode(107);
                resetScroll();
                GameState.screen    = 1;
                GameState.phase = 4;
                return;
            }
            break;

        default:
            introShown    = true;
            break;
        }

        // In mode 99 only the health bar is added.
        if (  (introShown == true) ) {
            graphics.setClip(0, 0, 240, 307);
            if ( (battleMode != 99)) {
                if ( ((Actor.setPieceType == 1) || (Actor.setPieceType == 10)) && !Actor.setPieceDone ) {
                    projectToScreen(Actor.setPieceTargetX, Actor.setPieceTargetY, 0);

                    Actor.marker.screenX   = frameTick;
                    Actor.marker.screenY  = keyHoldFrameCount;
                    Actor.marker.setAnimation(20, true);
                    Actor.marker.draw(graphics, cameraX, cameraY);
                }

                // draw clock and scoreboard
                drawHeaderIcon();
                drawScoreboard(graphics);
                
                drawHealthBar();
                
                // draw overlay
                drawOverlaySprite();
                
                if (GameState.showDistance() ) {
                    // The distance is divided by ten and rounded to the nearest whole value for
                    // non-negative input. 247 gives 25 and 244 gives 24.
                    int distance           = (GameState.distanceToGoal() + 5) / 10;
                    drawText(graphics, new StringBuffer().append(distance).append(" m").toString(), 120, 65, 1, 18, 0);
                }
            }
            else {
                
                // draw health bar
                drawHealthBar();
            }
        }
        else {
            // On screen 8 the header appears after phase 3 even though introShown is false.
            if ( ((GameState.screen == 8) && (GameState.phase > 3))){

                graphics.setClip(0, 0, 240, 307);

                if ( (battleMode != 99)) {
                    drawHeaderIcon();

                    // draw scoreboard
                    drawScoreboard(graphics);
                }

                drawHealthBar();
            }
            else {
                // Screens 3–7 show the header only after phase 5.
                if ( (((GameState.screen == 7) || (GameState.screen == 3)) || (GameState.screen == 6))
                     || (GameState.screen == 5) || (GameState.screen == 4)) {

                    if ( (GameState.phase > 5)) {
                        // draw scoreboard
                        drawHeaderIcon();
                        drawScoreboard(graphics);

                        // draw health bar
                        drawHealthBar();
                    }
                }
            }
        }

        // draw gauge
        drawGauge();

        // Paths that reach the end always leave the full 240×307 clip set.
        graphics.setClip(0, 0, 240, 307);
    }

    private static void drawFadeTransition() {
        // pixelation fade?
        if ( (GameState.transitioning) ) {
            graphics.setColor(0, 0, 0);

            if ( (GameState.fadeStep > 0) ) {
                // determine block size
                int rect    = ( ((GameState.fadeStep % 16) < 8)) ? ((GameState.fadeStep % 16) * 2) : (32 - ((GameState.fadeStep % 16) * 2));

                // draw a block centred in each 16x16 cell
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 20; y++) {
                        // The block is centred at cell offset 8. For rect 8 in cell (1, 2), that
                        // is the square (20, 36) to (28, 44).
                        graphics.fillRect( (x * 16) + 8 - (rect >> 1), (y * 16) + 8 - (rect >> 1), rect, rect);
                    }
                }
            }

            GameState.advanceFade();
        }
    }

    private static void drawGauge() {
        int next = 0;

        // The panel layout of anchorX 6 lifts the gauge 20 px. drawHealthBar applies the same
        // shift.
        if ( (anchorX == 6) ) {
            next  = 20;
        }

        if (  ((((Unit.actionType == 5) && (Unit.charge >= 3)) || (Unit.actionType == 7))
             || (Unit.actionType == 2) || (Unit.actionType == 3)) || ((Unit.carrier != null)
             && ((Unit.carrier.action == 3) || (Unit.carrier.action == 4))) || (frameClock < Unit.gaugeVisibleUntil) ) {
            if ( ((Unit.carrier != null)
                 && ((Unit.carrier.action == 3) || (Unit.carrier.action == 4))) ) {
                if ( !(Unit.carrier.team.facingRight)) {
                    // While the carrier is in action state 3 or 4 beyond ±48128 on its side of
                    // play, no gauge is drawn.
                    if ( (Unit.carrier.posX >= 48128) ) {
                        return;
                    }
                }
                else {
                    if ( (Unit.carrier.posX <= -48128) ) {
                        return;
                    }
                }
            }

            // full gauge width
            byte w = barSprites.widths[1];

            // Charge is scaled against 15 for action type 7 and against 12 otherwise. With w 60
            // and charge 6 of 12, the filled length is 30.
            int max = (Unit.actionType == 2) ? 12 : ((Unit.actionType == 7) ? 15 : 12);

            // filled length
            int length    = (w * Unit.charge) / max;

            graphics.setClip(fontSize, listHeight - next, length, barSprites.heights[1]);

            barSprites.drawPart(graphics, 1, fontSize, listHeight - next, 0);

            if (  (Unit.secondaryCharge != 0) ) {
                int reflection                   = (w * Unit.secondaryCharge) / ((Unit.actionType == 2) ? 12 : 12);
                // The marker position is capped at the gauge width and then shifted by fontSize −
                // 5. With fontSize 12 and a value of 30, the marker sits at x 37.
                reflection    = reflection > w ? w : reflection;

                reflection                  = (fontSize + reflection) - 5;

                // draw blinking marker
                Heading.definitions[4].drawFrame(graphics, 42, blinkPhase, reflection, listHeight - 7, 0, 0);

                // The marker alternates between two frames on every frame in which it is drawn.
                blinkPhase = (blinkPhase == 0) ? 1 : 0;
            }
        }
    }

    private static void drawScoreboard(Graphics graphics) {
        // The scoreboard is drawn only in mode 4, and drawHeaderIcon follows the same rule.
        if (mode != 4) {
            return;
        }

        graphics.setClip(0, 0, 240, 307);

        // flip swaps which team's score and tile appear on the left.
        int flag = flip ? 0 : 1;
        int x    = 0;

        int scoreA = 0;
        int scoreB = 0;

        if ( (flip) ) {
            scoreA = GameState.homeTeam.score;
            scoreB = GameState.awayTeam.score;
        }
        else {
            scoreB = GameState.homeTeam.score;
            scoreA = GameState.awayTeam.score;
        }

        // field widths
        int aW            = (scoreA > 9) ? 13 : 9;
        int bW            = (scoreB > 9) ? 18 : 14;

        graphics.setColor(0xffffff);
        graphics.setClip(x, 0, 240, 307);
        graphics.fillRect(x + 36, 9, 13, 13);

        drawTeamFlag(graphics, flag,  36 + x + 2,            13 - 1);

        graphics.setColor(0xffffff);
        graphics.setClip(x, 0, 240, 307);
        graphics.fillRect(x + 49, 9, aW, 13);

        drawText(graphics, new StringBuffer().append("").append(scoreA).toString(), 36 + x + 13 + (aW >> 1), 15, 2, 18, 0);

        graphics.setClip(x, 0, 240, 307);
        graphics.setColor(0xffffff);
        graphics.fillRect((x + 62) + aW - 13, 9, bW + 8, 13);
        drawText(graphics, new StringBuffer().append(" - ").append(scoreB).toString(),  62 + x + aW + (bW >> 1) - 11, 15, 2, 18, 0);

        graphics.setColor(0xffffff);
        graphics.setClip(x, 0, 240, 307);
        graphics.fillRect(
          ((x + 62) + aW) + (bW >> 1) - 11 + 13, 9, 13, 13);

        drawTeamFlag(graphics, (1 - flag),  62 + x + aW + (bW >> 1) - 11 + 13 + 2,
            13 - 1);

        graphics.setColor(0);
    }

    private static StringBuffer messageBuffer = new StringBuffer();

    public static void drawClock() {
        // initialize
        bufferGraphics.setClip(0, 0, 32, 26);
        bufferGraphics.setColor(43, 62, 77);
        bufferGraphics.fillRect(0, 0, 32, 13);
        bufferGraphics.setColor(0);
        bufferGraphics.drawRect(0, 0, 31, 12);

        // draw added time?
        if ( (onGround == true) ) {
            bufferGraphics.setColor(291267);
            bufferGraphics.fillRect(0, 13, 32, 13);
            bufferGraphics.setColor(0);
            bufferGraphics.drawRect(0, 13, 31, 12);

            messageBuffer.delete(0, messageBuffer.length());
            // The added-time text is '0', then remaining − 1 (clamped at 0), then ':', then
            // seconds padded to two digits. With remaining 3 and extraSeconds 7 this gives
            // "02:07".
            messageBuffer.append(new StringBuffer().append('0').append(String.valueOf((remaining - 1) < 0 ? 0 : (remaining - 1))).append(':').toString());

            // add leading zero?
            if ( (extraSeconds < 10) ) {
                messageBuffer.append('0');
            }

            messageBuffer.append(extraSeconds);
            drawText(bufferGraphics, messageBuffer.toString(), 16, 19, 2, 18, 0);
        }

        // draw time
        messageBuffer.delete(0, messageBuffer.length());
        // A half lasts 45 minutes in battleMode 1 and 90 otherwise. At or past that limit the
        // clock stays at "45:00" or "90:00". Below it the value is padded to mm:ss, so 7 and 5
        // give "07:05".
        if ( (actionValue >= ((battleMode == 1) ? 45 : 90)) ) {
            // draw full-time
            messageBuffer.append( new StringBuffer().append(String.valueOf( (battleMode == 1) ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
        }
        else {
            // add leading zero?
            if ( (actionValue < 10) ) {
                messageBuffer.append('0');
            }

            messageBuffer.append(actionValue);
            messageBuffer.append(':');

            // add leading zero?
            if ( (seconds < 10) ) {
                messageBuffer.append('0');
            }

            messageBuffer.append(seconds);
        }

        drawText(bufferGraphics, messageBuffer.toString(), 16, 6, 2, 18, 0);
    }

    private static void drawHeaderIcon() {
        if ( (mode != 4)) {
            return;
        }

        // draw clock background
        graphics.setClip(4, 9, 32, 13);
        graphics.drawImage(cursorImage, 4, 9, 0);

        // slide in added time
        if (  (onGround == true) ) {
            // pixelShift grows by 2 each frame, and the clip top moves from y 33 up to y 22 once
            // the shift reaches 13. The clip then shows rows 13–25 of cursorImage, which is the
            // lower half of the clock buffer, just under the clock.
            groundLevel   += 2;

            graphics.setClip(4, 35 - ( (groundLevel > 13) ? 13 : groundLevel), 32, 13);
            graphics.drawImage(cursorImage, 4, 9, 0);
        }

        if (  (actionValue == 39) || (actionValue == 84) ) {
            // animPhase is reset to 240 on every frame drawn during minute 39 or 84, not only
            // once.
            animPhase   = 240;
        }

        // announce added time near the end of each half
        if (  (( (actionValue > 39) && (actionValue < 45)) || ((actionValue > 84)
             && (actionValue < 90))  ) && (!landed) ) {
            cachedName   = new StringBuffer().append(textTable[413]).append(remaining).append(textTable[414]).toString();
        	drawTicker();
        }
    }

    private static void drawSlideBanner() {
        if (GameState.timer < 50) {
            // slide in, hold, slide out
            if (GameState.timer < 5) {
                // The banner moves 40 px per tick. It goes from x 360 at tick 0 to 200 at tick 4,
                // holds at 120 for ticks 5–23, then leaves and reaches −280 at tick 34. Ticks
                // 35–49 keep that off-screen value. From tick 50 the dialog replaces the banner.
                slideX = 360 - GameState.timer * 40;
            }
            else if (GameState.timer < 24) {
                slideX = 120;
            }
            else if (GameState.timer < 35) {
                slideX = 120 - (GameState.timer - 24) * 40;
            }

            graphics.setClip(0, 0, 240, 307);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so slideX − 39 is the image's left edge.
            graphics.drawImage(buttonImage, slideX - 39, 80, 20);
            return;
        }

        drawScoreRow();
    }

    private static void drawHealthBar() {
        if (anchorX == 3) {
            return;
        }

        int next = 0;

        if (anchorX == 6) {
            next = 20;
        }

        // draw frame
        graphics.setClip(10, 280 - next, barSprites.widths[3], barSprites.heights[3]);
        barSprites.drawPart(graphics, 3, 10, 280 - next, 0);

        byte width  = barSprites.widths[0];
        byte height = barSprites.heights[0];

        // draw filled part
        barWidth2 = GameState.homeTeam.energy * width / 110;
        graphics.setClip(11, 286 - next, barWidth2, barSprites.heights[0]);
        barSprites.drawPart(graphics, 0, 11, 286 - next, 0);

        // full bar starts flashing
        if (!finished2 && GameState.homeTeam.energy > 107) {
            finished2 = true;
            flashEndTime = frameClock + 300L;
        }

        if (finished2) {
            if (frameClock < flashEndTime) {
                graphics.setClip(11, 286 - next, width, height);

                if (frameClock % 2L == 0L) {
                    graphics.setColor(5009376);
                }
                else {
                    graphics.setColor(75421);
                }

                graphics.fillRect(11, 286 - next, width, height);
            }
            else {
                finished2 = false;
                GameState.homeTeam.energy = 0;
            }
        }

        String label = lastError;

        if (GameState.screen == 1 && GameState.phase < 4 && anchorX != 6 && anchorX != 2) {
            int round;

            // The round is capped at 99, so the index round * 6 + 2 is at most 596. A total score
            // of zero gives round −1 and index −4, which throws.
            if ((round = GameState.homeTeam.score + GameState.awayTeam.score - 1) > 99) {
                round = 99;
            }

            label = lookupName(round, entries[round * 6 + 2]);
        }

        drawText(graphics, label, 10 + (width >> 1), 285 + (height >> 1) - next, 2, 18, 0);
    }

    private static void drawOverlaySprite() {
        if (hasItemC && overlayActive) {
            Actor.overlay.screenX = cameraX + 120;
            Actor.overlay.screenY = 54 + cameraY;
            Actor.overlay.update();
            Actor.overlay.draw(graphics, cameraX, cameraY);

            // hide once the animation has finished
            if (((Actor) Actor.overlay).finished) {
                overlayActive = false;
            }
        }
    }

    public static void setBarLabel(String label) {
        lastError = label;
    }

    private static int      clipHeight;

    private static String   cachedName;

    private static int      groundLevel;

    private static boolean  onGround;

    private static boolean landed;

    private static int      barWidth2;

    public static String    lastError = null;

    public static int[]  cursorLimits = { 1, 1, 1, 1, 1, 1 };

    public static int       cursorSlot = 6;

    public static int     lastSeconds;

    public static int       cursorRow = 5;

    public static int fuelLeft = 0;

    public static byte[]  costTable = { 3, 3 };

    public static int      cameraX;

    public static int      cameraY;

    public static int     animFrame2;

    public static String  statusText;

    public static int   textY = 0;

    public static byte[][] tileData;

    public static int[][] cupPixels;

    private static int      gaugeMax = 101;

    private static int      animPhase = 0;

    public static int   battleMode;

    public static int leftMargin = 22;

    public static int     extraSeconds;

    public static int         bannerHeight;

    private static int      slideX = 0;
  
    private static int      blinkPhase = 0;

    private static boolean  pendingDelay = false;

    private static boolean  clipEnabled = false;

    public static Image[] frameImages;

    private static Heading barSprites;

    public static byte[]    audioBufferA = new byte[1400];
    public static byte[]    audioBufferB = new byte[1400];

    private static Image    cursorImage;
    private static Image    backImage;

    private static Image    frameImage, backgroundImage,  frameImage2;

    private static Image    buttonImage;

    private static boolean  introShown = true;

    public static boolean  musicOn  = true;

    private static Graphics graphics;

    public static Graphics  screenGraphics;

    public static Graphics bufferGraphics;

    private static byte[] bufA;
    private static byte[]   bufB;

    public static String[] textTable;

    /**
     * Draws one frame of a vertical animation strip.
     */
    private static void drawAnimFrame(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x, y, 21, 14);

        // draw animation
        if (frame < 199) {
            // Frames are 14 px tall and stacked vertically. Frame n is drawn at (n + 1) × 14 above
            // y, so frame 0 shows image rows 14–27 and frame 2 shows rows 42–55. Frames 199 and up
            // draw nothing.
            graphics.drawImage(frameImage, x, y - ((frame + 1) * 14), 0);
        }
    }

}
