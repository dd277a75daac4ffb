import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    public static long         frameClock            = 0L;
    public static int          mode         = 1;
    public static int          frameCounter         = 0;
    private static Graphics    graphics;
    public static String[]     textTable;
    private static int         counter       = 0;
    public static boolean      compactLayout     = false;
    public static byte[][]     tileData;
    public static int[][]      cupPixels;
    public static int[]        cupHeights;
    public static int[]        cupOffsets;
    public static Actor        focus;
    public static int[][]      palette;
    public static int          imageWidth;
    public static int          imageHeight;
    public static byte[][]     animFrames;
    public static int          frameStep;
    private static int[]       fieldTable       = new int[4];
    private static byte[]      bufA;
    private static byte[]      bufB;
    private static boolean     hasSelection;
    public static int          mapIndex2          = 0;
    public static int          cameraY2          = 0;
    private static Heading    barSprites;
    private static Image       cursorImage;
    private static Image       arrowImage;
    private static Image       bgImage;
    private static Image       frameImage2;
    private static Image       panelImage;
    private static Image       backImage;
    private static Image       barImage;
    private static Image       bannerImage;
    private static Image       cursorImage2;
    public static Graphics     bufferGraphics;
    public static Graphics     screenGraphics;
    public static int          levelCount       = 0;
    public static boolean      paused2         = false;
    private static boolean     active      = false;
    public static byte[]       costTable        = { 3, 3 };
    public static String       statusText;
    private static int         clipWidth;
    private static int         clipHeight;
    public static int          bossHealth;
    public static int          textY             = 0;
    public static byte[][][]   levelData;
    public static int          bannerHeight;
    private static int[]       selected      = new int[2];
    public static int          fireCount      = 0;
    public static int          iceCount     = 0;
    private static boolean     redrawNeeded         = true;
    public static Image        backBuffer;
    public static Graphics     activeGame;
    private static int[]       chunkSizes = new int[2];
    private static Image[]     chunkImages      = new Image[2];
    /**
     * Three entries per venue. Entries 1 and 2 select the strips loaded in steps 6 and 9.
     */
    public static byte[]       keyMap     = { 2, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2 };
    public static int          currentCacheIndex      = 0;
    public static int          cityCount;
    public static Image[]      frameImages;
    public static int          gameMode        = 0;
    /**
     * 6 means a random venue; load step 1 replaces it.
     */
    public static int          cursorSlot       = 6;
    /**
     * One flag per venue. A flag of 1 enables definition 10 and the marker in load step 13.
     */
    public static int[]        cursorLimits       = { 1, 1, 1, 1, 1, 1 };
    /**
     * 4 means a random style; load step 13 replaces it.
     */
    public static int          botCount       = 4;
    /**
     * 5 means a random variant; load step 1 replaces it.
     */
    public static int          botLevel     = 5;
    public static int          ambientState;
    public static int          ambientLevel;
    public static int          ambientTarget;
    public static long         flashEndTime      = 0L;
    public static boolean      finished2      = false;
    public static int          holdTicks;
    public static byte[]       fontMetrics;
    public static byte[]       altLineHeights;
    public static int          checksumSeed;
    public static int          checksumBits;
    private static short[]     paletteA;
    public static int          hintX;
    public static int          hintY;
    public static int          animFrame2;
    public static int          keyHoldFrames;
    public static int          anchorX;
    public static byte[]       cardData;
    public static byte[]       pieceValues;
    private static String[]    names;
    private static String[]    dialogB;
    private static byte[]      levelBytes;
    private static byte[]      cellData;
    public static short[]      lookupDelays;
    private static byte[]      iconIds;
    private static int         layoutMode;
    public static int          attempts;

    // performs one step of the loading sequence selected by loadStep
    private static void runLoadStep()
    {
        try
        {
            prepareFrame();
            switch ( frameCounter )
            {
                case 1:
                    counter++;
                    GameState.clock = 0;
                    flashEndTime = 0L;
                    finished2 = false;
                    paused2 = false;
                    // 6 is one past the last venue and means pick one. venueFlags, paletteIndices
                    // and the three-per-venue sceneryTable cover six venues, so the value must be
                    // a real index before steps 6, 9, 11 and 13.
                    if ( cursorSlot == 6 )
                        cursorSlot = randomRange( 0, 5 );
                    if ( anchorX == 2 )
                        gameMode = 0;
                    else if ( gameMode == 3 )
                    {
                        // matchCount has already been incremented, so the first three matches are
                        // always type 0. After that, a roll of 1 gives type 1, a roll divisible by
                        // 5 gives type 2, and the variant follows the type.
                        if ( counter < 4 )
                            gameMode = 0;
                        else
                        {
                            int roll;
                            gameMode = ( roll = randomRange( 0, 9 ) ) == 1 ? 1 : roll % 5 == 0 ? 2 : 0;
                            if ( gameMode == 0 )
                                botLevel = 0;
                            else if ( gameMode == 1 )
                                botLevel = 4;
                            else
                                botLevel = 5;
                        }
                    }
                    // 5 means pick a variant. It must be a real index by step 17, which uses it to
                    // index frames.
                    if ( botLevel == 5 )
                        botLevel = randomRange( 0, 1 ) == 0 ? 0 : randomRange( 0, 4 );
                    chooseTeams();
                    if ( layoutMode == 0 )
                    {
                        dialogB[0] = names[selected[0]];
                        dialogB[1] = names[selected[1]];
                    }
                    else
                    {
                        // Here the picks index nameOrder, whose entries index teamNames.
                        dialogB[0] = names[iconIds[selected[0]]];
                        dialogB[1] = names[iconIds[selected[1]]];
                    }
                    checksumSeed = randomRange( 1, 5 );
                    checksumBits = gameMode == 0 ? randomRange( 20, 30 ) : gameMode == 1 ? randomRange( 0, 5 ) : randomRange( 6, 19 );
                    // The chosen names are copied first. After the list is cleared they are
                    // reachable only through selectedNames, and teamNames cannot be indexed again
                    // until it is refilled.
                    for ( int i = 0; i < names.length; i++ )
                        names[i] = null;
                    setupMatch();
                    setupRound();
                    prepareRound();
                    break;

                case 3:
                    backBuffer = Image.createImage( 256, 336 );
                    activeGame = backBuffer.getGraphics();
                    break;

                case 5:
                case 7:
                case 25:
                case 31:
                    break;

                case 6:
                    chunkImages[0] = loadTileImage( "/4", keyMap[cursorSlot * 3 + 1] + ( gameMode == 2 ? 6 : 0 ), 1 );
                    // Strip frames are 16 pixels wide; a strip 96 pixels wide holds 6 frames.
                    chunkSizes[0] = chunkImages[0].getWidth() / 16;
                    break;

                case 9:
                {
                    int[] paletteIndices = { 3, 4, 4, 3, 4, 3 };
                    // The venue's palette is shifted by 2 when primaryStyle is false.
                    chunkImages[1] = loadTileImage( "/4", keyMap[cursorSlot * 3 + 2], paletteIndices[cursorSlot] + ( compactLayout ? 0 : 2 ) );
                    chunkSizes[1] = chunkImages[1].getWidth() / 16;
                    break;
                }

                case 10:
                    ambientState = randomRange( 0, 9 ) < 5 ? -1 : 1;
                    ambientTarget = randomRange( 40, 60 );
                    // A decreasing mover starts at 2, an increasing one at its limit.
                    ambientLevel = ambientState == -1 ? 2 : ambientTarget;
                    break;

                case 11:
                    loadTileSet( cursorSlot );
                    break;

                case 13:
                    // Definitions 1, 3, 10, 13 and 14 are the ones createDefinition leaves without
                    // text, and they get it here. Definition 10 gets text only for venues whose
                    // flag is 1.
                    Heading.definitions[1].setText( textTable[445] );
                    if ( botCount == 4 )
                        botCount = randomRange( 0, 3 );
                    Heading.definitions[3].setText( textTable[447] );
                    Actor.primary.setAnimation( 1, true );
                    Actor.secondary.setAnimation( 0, true );
                    Heading.definitions[13].setText( textTable[457] );
                    Heading.definitions[14].setText( textTable[458] );
                    if ( cursorLimits[cursorSlot] == 1 )
                    {
                        Heading.definitions[10].setText( textTable[454] );
                        Actor.venueObject.targetX = 0;
                        Actor.venueObject.targetY = 655;
                        Actor.venueObject.animation = 0;
                    }
                    // These kinds are skipped by assignDefinitions and get their first state here,
                    // after their text is set. Kind 10 is included only on flagged venues.
                    for ( int i = 0; i < Actor.count; i++ )
                    {
                        if ( Actor.all[i].kind == 3 || Actor.all[i].kind == 1 || Actor.all[i].kind == 13 || Actor.all[i].kind == 14
                                || ( Actor.all[i].kind == 10 && cursorLimits[cursorSlot] == 1 ) || Actor.all[i].kind == 12 )
                            Actor.all[i].setAnimation( Actor.all[i].animation, true );
                    }
                    break;

                case 15:
                    if ( null == barSprites )
                        barSprites = new Heading();
                    barSprites.time = 50;
                    barSprites.setText( textTable[467] );
                    break;

                case 17:
                    paletteA = new short[2580];
                    Heading.definitions[1].prepare();
                    Heading.sharedFrames[77] = Heading.definitions[2].frames[botLevel][0];
                    break;

                case 19:
                    if ( anchorX != 0 && anchorX != 3 && anchorX != 6 )
                        break;
                    loadIndexedImage( "/t" );
                    buildTileImages();
                    break;

                case 21:
                    backImage = loadImage( textTable[465], 0 );
                    break;

                case 23:
                    bgImage = loadImage( textTable[468], 0 );
                    frameImage2 = copyImage( loadImage( textTable[471], 0 ) );
                    break;

                case 27:
                    panelImage = copyImage( loadImage( textTable[470], 0 ) );
                    // This must be read straight after loadImage, since lastImageWidth and
                    // lastImageHeight describe the most recent decode. copyImage keeps the same
                    // size.
                    clipWidth = imageWidth;
                    clipHeight = imageHeight;
                    break;

                case 29:
                    barImage = copyImage( loadImage( textTable[464], 0 ) );
                    break;

                case 35:
                    bannerImage = loadImage( textTable[472], 0 );
                    break;

                case 37:
                {
                    cursorImage = Image.createImage( 32, 26 );
                    bufferGraphics = cursorImage.getGraphics();
                    bufferGraphics.setClip( 0, 0, 32, 26 );
                    bufferGraphics.setColor( 0 );
                    bufferGraphics.fillRect( 0, 0, 32, 26 );
                    Image.createImage( "/nt" );
                    arrowImage = Image.createImage( 87, 6 );
                    screenGraphics = arrowImage.getGraphics();
                    screenGraphics.setColor( 0 );
                    screenGraphics.fillRect( 0, 0, 87, 6 );
                    break;
                }

                case 39:
                    fireCount = GameState.homeTeam.score;
                    iceCount = GameState.awayTeam.score;
                    GameState.homeTeam.setPoints( fireCount );
                    GameState.awayTeam.setPoints( iceCount );
                    // Only in the first round, with playerLevel at most 1, does the match switch
                    // to mode 6.
                    if ( attempts <= 1 && levelCount < 1 )
                    {
                        GameState.mode = 2;
                        anchorX = 6;
                        GameState.playerLevel = attempts;
                    }
                    setState( 10 );
                    // 38 has no case of its own, so a further call runs only the default pause.
                    frameCounter = 38;
                    break;

                // Steps with no work collect garbage and yield the thread for 10 ms.
                default:
                    System.gc();
                    Thread.sleep( 10L );
                    break;
            }
        }
        catch ( Exception exception )
        {
            // A failing step is only printed, and the fields it should have set keep their
            // previous values.
            exception.printStackTrace();
        }
    }

    // copies an image into a new mutable image
    private static Image copyImage( Image source )
    {
        // createImage with a size gives a mutable image, which MIDP makes opaque and white, so
        // transparent source pixels come out white in the copy.
        Image image = Image.createImage( source.getWidth(), source.getHeight() );
        Graphics graphics = image.getGraphics();
        // 20 is TOP | LEFT.
        graphics.drawImage( source, 0, 0, 20 );
        return image;
    }

    private static void drawOverlay( int mode )
    {
        // The overlay actor is rebuilt whenever the shared field holds an actor of another kind.
        if ( focus == null || focus.kind != 16 )
        {
            focus = new Actor();
            focus.kind = 16;
            focus.sprite = new Heading();
            focus.sprite.time = 16;
            focus.sprite.setText( textTable[475] );
        }
        // Mode 0 restarts the animation before drawing.
        if ( mode == 0 )
        {
            focus.setAnimation( 1, false );
            focus.restart();
        }
        else
            focus.setAnimation( 0, true );
        focus.sprite.drawFrame( graphics, 120, 123, false, false, focus.frame, mode );
    }

    private static Image loadImage( String path, int paletteIndex ) throws Exception
    {
        return loadImage( path, paletteIndex, false );
    }

    // decodes a paletted, run-length packed image resource; "cup" resources are only cached raw
    private static Image loadImage( String path, int paletteIndex, boolean inStrips ) throws Exception
    {
        DataInputStream stream = new DataInputStream( path.getClass().getResourceAsStream( path ) );
        stream.skipBytes( 8 );
        int width = readShortLE( stream );
        int height = readShortLE( stream );
        stream.skipBytes( 10 );
        int stripHeight = height;
        // big images are decoded in horizontal strips to keep the pixel buffer small
        if ( inStrips && width * stripHeight > 4800 )
            stripHeight = 4800 / width;
        int bufferSize = stripHeight * width;
        int[] pixels = new int[bufferSize];
        Image image = null;
        if ( inStrips )
            image = Image.createImage( width, height );
        int paletteCount = stream.readUnsignedByte();
        int colorCount = stream.readUnsignedByte();
        // The loop counts the bits a colour index needs. With 16 colours colorMask ends at 15 and
        // runShift at 4, so a format 25840 byte 0x35 gives colour 5 for four pixels. With 256
        // colours runShift is 8 and every byte is one pixel.
        int bits = colorCount - 1;
        int colorMask = 1;
        int runShift = 0;
        while ( bits != 0 )
        {
            bits >>= 1;
            colorMask <<= 1;
            runShift++;
        }
        colorMask--;
        // In appState 5 the arrays kept from an earlier load are overwritten in place. That load
        // must have run in state 5 or 6 and had at least as many palettes and colours.
        if ( mode != 5 )
            palette = new int[paletteCount][];
        // A resource name of 13 characters with "cup" after the slash takes its slot from the
        // fifth character, '1' giving slot 0. All of its palettes are also kept flat, palette i
        // starting at i * colorCount.
        if ( path.length() == 13 && path.substring( 1, 4 ).equals( "cup" ) )
        {
            int cup = path.charAt( 4 ) - 49;
            cupPixels[cup] = new int[paletteCount * colorCount];
            cupHeights[cup] = colorCount;
        }
        for ( int i = 0; i < paletteCount; i++ )
        {
            if ( mode != 5 )
                palette[i] = new int[colorCount];
            for ( int j = 0; j < colorCount; j++ )
            {
                int color;
                // a colour without alpha is fully transparent
                if ( ( ( color = readIntLE( stream ) ) & ~0xffffff ) == 0 )
                    color = 0;
                palette[i][j] = color;
                if ( path.length() == 13 && path.substring( 1, 4 ).equals( "cup" ) )
                    cupPixels[path.charAt( 4 ) - 49][i * colorCount + j] = color;
            }
        }
        int format = readShortLE( stream );
        int dataLength = readShortLE( stream );
        // Cup resources stop here. The packed pixel bytes and runShift are cached and null is
        // returned, so the result must not be used. On this path palettes stays set and
        // lastImageWidth and lastImageHeight are not updated.
        if ( path.length() == 13 && path.substring( 1, 4 ).equals( "cup" ) )
        {
            int cup = path.charAt( 4 ) - 49;
            cupOffsets[cup] = runShift;
            tileData[cup] = new byte[dataLength];
            stream.readFully( tileData[cup] );
            stream.close();
            return null;
        }
        int pos = 0;
        int total = width * height;
        int stripY = 0;
        if ( inStrips )
        {
            if ( format == 25840 )
            {
                while ( pos < total )
                {
                    int value = stream.readUnsignedByte() & 0xff;
                    int color = palette[paletteIndex][value & colorMask];
                    // The loop writes the high part plus one, so a zero high part still draws one
                    // pixel.
                    for ( int run = value >> runShift; run-- >= 0; )
                    {
                        // The pixel buffer is reused for each strip through pos modulo bufferSize.
                        // A strip is drawn when the buffer is full or the last pixel is written.
                        // The last strip may keep old pixels after total; those land below the
                        // image height and are clipped.
                        int index = pos % bufferSize;
                        pixels[index] = color;
                        pos++;
                        if ( index != bufferSize - 1 && pos != total )
                            continue;
                        Image strip = Image.createRGBImage( pixels, width, stripHeight, true );
                        image.getGraphics().drawImage( strip, 0, stripY, 0 );
                        stripY += stripHeight;
                    }
                }
            }
        }
        else if ( format == 25840 )
        {
            // colour index in the low bits, repeat count in the high bits
            while ( pos < total )
            {
                int value = stream.readUnsignedByte() & 0xff;
                int color = palette[paletteIndex][value & colorMask];
                for ( int run = value >> runShift; run-- >= 0; )
                    pixels[pos++] = color;
            }
        }
        else if ( format == 10225 )
        {
            // values above 127 are a run length followed by one colour index
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    int colorIndex = stream.readUnsignedByte() & 0xff;
                    int color = palette[paletteIndex][colorIndex];
                    // 0x85 0x02 draws five pixels of colour 2, while 0x80 consumes its index byte
                    // and draws nothing. A byte up to 127 is one pixel of that index.
                    int count = value - 128;
                    while ( true )
                    {
                        if ( count-- <= 0 )
                            continue runs;
                        pixels[pos++] = color;
                    }
                }
                pixels[pos++] = palette[paletteIndex][value];
            }
        }
        else if ( format == 22258 )
        {
            // values above 127 are a count of literal colour indices, else a run length
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    value -= 128;
                    while ( true )
                    {
                        if ( value-- <= 0 )
                            continue runs;
                        pixels[pos++] = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                    }
                }
                // 0x83 a b c draws three literal pixels, and 0x04 c draws c four times. 0x00 still
                // consumes its colour byte.
                int color = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                while ( value-- > 0 )
                    pixels[pos++] = color;
            }
        }
        // Palettes survive only in states 5 and 6, where a later load reuses them.
        if ( mode != 5 && mode != 6 )
            palette = null;
        stream.close();
        imageWidth = width;
        imageHeight = height;
        if ( !inStrips )
            image = Image.createRGBImage( pixels, width, height, true );
        System.gc();
        return image;
    }

    // decodes a paletted, run-length packed image held in memory
    private static Image loadImage( byte[] data, int paletteIndex ) throws Exception
    {
        DataInputStream stream = new DataInputStream( new ByteArrayInputStream( data ) );
        stream.skipBytes( 8 );
        int width = readShortLE( stream );
        int height = readShortLE( stream );
        stream.skipBytes( 10 );
        int[] pixels = new int[width * height];
        int paletteCount = stream.readUnsignedByte();
        int colorCount;
        // A stored count of 0 means 256 colours, which the one-byte field cannot hold.
        if ( ( colorCount = stream.readUnsignedByte() ) == 0 )
            colorCount = 256;
        int bits = colorCount - 1;
        int colorMask = 1;
        int runShift = 0;
        while ( bits != 0 )
        {
            bits >>= 1;
            colorMask <<= 1;
            runShift++;
        }
        colorMask--;
        if ( mode != 5 )
            palette = new int[paletteCount][];
        for ( int i = 0; i < paletteCount; i++ )
        {
            if ( mode != 5 )
                palette[i] = new int[colorCount];
            for ( int j = 0; j < colorCount; j++ )
            {
                int color;
                if ( ( ( color = readIntLE( stream ) ) & ~0xffffff ) == 0 )
                    color = 0;
                palette[i][j] = color;
            }
        }
        int format = readShortLE( stream );
        // The data length is read only to move past it.
        readShortLE( stream );
        int pos = 0;
        int total = width * height;
        if ( format == 25840 )
        {
            while ( pos < total )
            {
                int value = stream.readUnsignedByte() & 0xff;
                int color = palette[paletteIndex][value & colorMask];
                for ( int run = value >> runShift; run-- >= 0; )
                    pixels[pos++] = color;
            }
        }
        else if ( format == 10225 )
        {
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    int colorIndex = stream.readUnsignedByte() & 0xff;
                    int color = palette[paletteIndex][colorIndex];
                    int count = value - 128;
                    while ( true )
                    {
                        if ( count-- <= 0 )
                            continue runs;
                        pixels[pos++] = color;
                    }
                }
                pixels[pos++] = palette[paletteIndex][value];
            }
        }
        else if ( format == 22258 )
        {
            runs:
            while ( pos < total )
            {
                int value;
                if ( ( value = stream.readUnsignedByte() & 0xff ) > 127 )
                {
                    value -= 128;
                    while ( true )
                    {
                        if ( value-- <= 0 )
                            continue runs;
                        pixels[pos++] = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                    }
                }
                int color = palette[paletteIndex][stream.readUnsignedByte() & 0xff];
                while ( value-- > 0 )
                    pixels[pos++] = color;
            }
        }
        if ( mode != 5 && mode != 6 )
            palette = null;
        stream.close();
        Image image = Image.createRGBImage( pixels, width, height, true );
        System.gc();
        return image;
    }

    // reads the string table; the first 444 entries are stored upper case
    private static void loadTexts() throws Exception
    {
        DataInputStream stream = new DataInputStream( "/o".getClass().getResourceAsStream( "/o" ) );
        // The first count gives four-byte entries that are skipped. The second count is the number
        // of strings, and its four-byte entries are skipped too before the strings start.
        int skip = stream.readUnsignedShort() * 4;
        stream.skipBytes( skip );
        int count = stream.readUnsignedShort();
        stream.skipBytes( count * 4 );
        textTable = null;
        textTable = new String[count];
        for ( int i = 0; i < count; i++ )
        {
            // Entries 0 to 443 are upper-cased. From 444 on they are definition texts, read by
            // createDefinition as 444 + index.
            if ( i >= 0 && i <= 443 )
                textTable[i] = stream.readUTF().toUpperCase();
            else
                textTable[i] = stream.readUTF();
        }
        stream.close();
    }

    private static void createDefinition( int index )
    {
        if ( Heading.definitions == null )
            Heading.definitions = new Heading[18];
        Heading.definitions[index] = new Heading();
        Heading.definitions[index].time = index;
        if ( 444 + index != 447 && 444 + index != 445 && 444 + index != 457 && 444 + index != 458 && 444 + index != 454 )
        {
            Heading.definitions[index].setText( textTable[444 + index] );
            // Indices 15 to 17 fill line slots 0 to 2. The height is stats[0] * 4 / 3, plus 3 for
            // slot 2, and the gap is height minus stats[0]. A stats[0] of 12 gives 16 and 4, or 19
            // and 7 in slot 2. Results above 127 wrap in the byte.
            if ( index >= 15 )
            {
                fontMetrics[index - 18 + 3] = ( byte ) ( Heading.definitions[index].stats[0] * 4 / 3 + ( index - 18 + 3 == 2 ? 3 : 0 ) );
                altLineHeights[index - 18 + 3] = ( byte ) ( fontMetrics[index - 18 + 3] - Heading.definitions[index].stats[0] );
            }
        }
    }

    private static void assignDefinitions()
    {
        // This needs lineHeights[2], which createDefinition(17) sets; a height of 19 gives 63.
        bannerHeight = fontMetrics[2] * 3 + 6;
        for ( int i = 0; i < Actor.count; i++ )
        {
            // An actor's kind selects its definition, so every kind must be below 18.
            Actor.all[i].sprite = Heading.definitions[Actor.all[i].kind];
            if ( Actor.all[i].kind != 3 && Actor.all[i].kind != 1 && Actor.all[i].kind != 13 && Actor.all[i].kind != 14 && Actor.all[i].kind != 10
                    && Actor.all[i].kind != 12 )
                Actor.all[i].setAnimation( Actor.all[i].animation, true );
        }
    }

    // reads one section of a packed data block; the header holds the section offsets
    private static void readSection( byte[] data, int section )
    {
        // The block starts with a count N followed by N offsets. Section 0 begins right after
        // them, and section k begins at that point plus offset k - 1.
        int pos = 2 + readShort( data, 0 ) * 2;
        if ( section != 0 )
            pos += readShort( data, 2 + ( section - 1 ) * 2 );
        if ( section == 0 )
        {
            byte groupCount;
            // Counts and lengths are single signed bytes, so each is at most 127.
            levelData = new byte[groupCount = data[pos++]][][];
            for ( int i = 0; i < groupCount; i++ )
            {
                byte recordCount = data[pos++];
                levelData[i] = new byte[recordCount][];
                for ( int j = 0; j < recordCount; j++ )
                {
                    levelData[i][j] = new byte[8];
                    System.arraycopy( data, pos, levelData[i][j], 0, 8 );
                    pos += 8;
                }
            }
        }
        else if ( section == 1 )
        {
            byte rowCount;
            animFrames = new byte[rowCount = data[pos++]][];
            for ( int i = 0; i < rowCount; i++ )
            {
                byte length = data[pos++];
                animFrames[i] = new byte[length];
                System.arraycopy( data, pos, animFrames[i], 0, length );
                pos += length;
            }
        }
        else if ( section >= 2 && section <= 7 )
        {
            byte length;
            byte[] table = new byte[length = data[pos++]];
            System.arraycopy( data, pos, table, 0, length );
            if ( section == 2 )
            {
                cardData = table;
                return;
            }
            if ( section == 3 )
            {
                pieceValues = table;
                return;
            }
            if ( section == 4 )
            {
                levelBytes = table;
                return;
            }
            if ( section == 5 )
            {
                cellData = table;
                return;
            }
            if ( section == 6 )
            {
                bufA = table;
                return;
            }
            if ( section == 7 )
            {
                bufB = table;
                return;
            }
        }
        else if ( section == 8 )
        {
            byte count;
            lookupDelays = new short[count = data[pos++]];
            for ( int i = 0; i < count; i++ )
            {
                lookupDelays[i] = readShort( data, pos );
                pos += 2;
            }
        }
    }

    // little-endian unsigned 16-bit value
    private static int readShortLE( DataInputStream stream ) throws Exception
    {
        // Bytes 0x34 0x12 give 0x1234.
        return ( stream.readByte() & 0xff ) | ( stream.readByte() & 0xff ) << 8;
    }

    // little-endian 32-bit value
    private static int readIntLE( DataInputStream stream ) throws Exception
    {
        // The fourth byte lands in the top eight bits, so the result is negative when that byte is
        // 0x80 or more. In a palette entry the top byte is alpha.
        return ( stream.readByte() & 0xff ) | ( stream.readByte() & 0xff ) << 8
                | ( stream.readByte() & 0xff ) << 16 | ( stream.readByte() & 0xff ) << 24;
    }

    private static int wrap( int value, int size )
    {
        redrawNeeded = true;
        // This gives the right result for values from -size upward: with size 5, -1 gives 4 and 5
        // gives 0.
        return ( value + size ) % size;
    }

    // moves index one step down or up when the matching key is held, wrapping inside size
    private static int stepIndex( int decreaseKey, int increaseKey, int index, int size, boolean flag )
    {
        // When both keys are held, the decrease key wins.
        if ( isKeyDown( decreaseKey ) || isKeyDown( increaseKey ) )
        {
            int next;
            if ( isKeyDown( decreaseKey ) )
            {
                index--;
                next = index;
            }
            else
            {
                index++;
                next = index;
            }
            index = wrap( next, size );
            redrawNeeded = flag ? true : redrawNeeded;
        }
        return index;
    }
}
