/*
 * Generates every resource file the game loads into one output folder. Each writer builds its
 * bytes in that resource's format with the Bytes encoder and saves them under the resource name
 * minus its leading slash. main sets the output path first, since file() resolves against it. The
 * writers share nothing else, so their order does not matter. Names written into the text table
 * "/o" must match the files the other writers produce: the definitions "/s0" to "/s17", "/teams",
 * "/s_bar" and the images.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Writes the resources the game opens, in the plainest form its loaders in GameCanvas.java read:
 * blank one-colour art, placeholder texts (the entry number) and plain numbers.
 *
 * Run from the project folder: java tools/MakeResources.java src/main/resources
 *
 * Every constant names the loader it serves. Byte orders differ by loader and are kept as the
 * loaders read them: "/o" is big-endian (DataInputStream), "/a" is big-endian (readShort(byte[],int)),
 * images and the map containers are little-endian (readShortLE/readIntLE, readShort()/readInt()).
 */
public class MakeResources {

    /**
     * Set by main before any writer runs; file() resolves every name against it, so a null here
     * throws a NullPointerException.
     */
    static Path out;

    public static void main(String[] args) throws Exception {
        // Without an argument, the files go to src/main/resources, relative to the working folder.
        out = Paths.get(args.length > 0 ? args[0] : "src/main/resources");
        // Creates missing parent folders too; every file is written flat into this one folder.
        Files.createDirectories(out);
        writeTexts();
        writeImages();
        writeTileStrips();
        writeMaps();
        writeCrowdMask();
        writeDataBlock();
        writeTeams();
        writeDefinitions();
        writeSounds();
    }

    // ---------------------------------------------------------------- sounds (playSound)

    /** playSound(n) opens "/snd" + n as audio/x-wav: 10 menu music, 9 match crowd, 6 announcement, 3 click. */
    static final int[] SOUNDS = {3, 6, 9, 10};

    /** A tenth of a second of silence: 8 kHz, 8-bit unsigned mono PCM (silence is 128). */
    static void writeSounds() throws Exception {
        // 800 samples at 8000 per second last 0.1 s; at one byte each, the data chunk is 800
        // bytes.
        int samples = 800;
        byte[] silence = filled(samples, 128);
        for (int n : SOUNDS) {
            // The RIFF size counts everything after its own field: "WAVE", the 24-byte fmt chunk
            // and the 8-byte data header (36), plus 800 samples, making 836. The file is 844
            // bytes.
            Bytes wav = new Bytes().raw("RIFF".getBytes("US-ASCII")).le32(36 + samples)
                    .raw("WAVEfmt ".getBytes("US-ASCII")).le32(16)
                    .le16(1).le16(1)         // PCM, mono
                    .le32(8000).le32(8000)   // sample rate, byte rate
                    .le16(1).le16(8)         // block align, bits per sample
                    .raw("data".getBytes("US-ASCII")).le32(samples).raw(silence);
            // Each number gets its own extensionless file with the same silence: snd3, snd6, snd9,
            // snd10.
            write("/snd" + n, wav.toArray());
        }
    }

    // ---------------------------------------------------------------- text table "/o" (loadTexts)

    /**
     * The highest text id the code reads is 491 (updateDebugMenu); after it come the names of the
     * teams 0..91 (loadTeamNames, loadTeam: text 492 + team id), then the registration address
     * (text 584, read into emptyText at start-up step 1): this machine. The table holds 0..584.
     */
    static final int FIRST_TEAM_NAME = 492;
    static final int TEAM_COUNT = 92;
    /**
     * 492 + 92 = 584, so the address directly follows team name 91 (entry 583).
     */
    static final int ADDRESS_TEXT = FIRST_TEAM_NAME + TEAM_COUNT;
    static final String ADDRESS = "http://127.0.0.1/";
    /**
     * 585 entries; writeTexts fills each one, so no slot is null when writeUTF runs (writeUTF
     * throws on null).
     */
    static final int TEXT_COUNT = ADDRESS_TEXT + 1;

    /** Sprite definition i (createDefinition, load(textTable[444 + i])), i = 0..17; 15..17 are the fonts. */
    static final int FIRST_DEFINITION = 444;
    /**
     * Entries 444..461 hold "/s0".."/s17"; the resource names start right after, at 462.
     */
    static final int DEFINITION_COUNT = 18;

    /** The other resource names in the table: entry id and file name. */
    static final Object[][] RESOURCE_NAMES = {
        {462, "/img_trophy"},   // buttonImage: loadImage(String), state 5 step 25
        {463, "/teams"},        // team records: loadTeam, readUnitName (container, entry = team id)
        {464, "/img_bar"},      // barImage: loadImage(String) + copyImage, state 6 step 29
        {465, "/img_back"},     // backImage: loadImage(String), state 6 step 21 (not drawn anywhere)
        {466, "/img_badges"},   // badgeImage: Image.createImage (PNG), state 5 step 11
        {467, "/s_bar"},        // barSprites.load, state 6 step 15
        {468, "/img_scanline"}, // scanlineImage: loadImage(String), state 6 step 23
        {469, "/img_menuicon"}, // hudImage: loadImage(String), state 5 step 23 (slow devices only)
        {470, "/img_portrait"}, // panelImage: loadImage(String) + copyImage, state 6 step 27
        {471, "/img_portrait2"},// altPanelImage: loadImage(String) + copyImage, state 6 step 23
        {472, "/img_icons"},    // rankIconImage: loadImage(String), state 5 step 23 and state 6 step 35
        {473, "/img_flags"},    // flagImage: Image.createImage (PNG), state 5 step 11
        {474, "/img_splash"},   // titleImage (palette 0) and background (palette 1): loadImage strips, state 1 step 2
        {475, "/s_overlay"},    // overlayActor.sprite.load in drawOverlay
    };

    /**
     * Definition 0 gives "/s0" and the last font, 17, gives "/s17".
     */
    static String definitionName(int i) {
        return "/s" + i;
    }

    /**
     * loadTexts: u16 n1, n1 x 4 skipped bytes, u16 count, count x 4 skipped bytes, then count
     * strings in DataInputStream.readUTF form. Every entry that is not a resource name is its own
     * number (entries 0..443 are upper-cased by the loader, which leaves digits alone).
     */
    static void writeTexts() throws Exception {
        String[] texts = new String[TEXT_COUNT];
        // Every entry first holds its own number, so any id read resolves to a text; the later
        // loops overwrite the definition, resource and address entries.
        for (int i = 0; i < TEXT_COUNT; i++) {
            texts[i] = String.valueOf(i);
        }
        for (int i = 0; i < DEFINITION_COUNT; i++) {
            texts[FIRST_DEFINITION + i] = definitionName(i);
        }
        for (Object[] entry : RESOURCE_NAMES) {
            // Entry ids are boxed Integers in the Object table; the cast unboxes them.
            texts[(Integer) entry[0]] = (String) entry[1];
        }
        texts[ADDRESS_TEXT] = ADDRESS;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(0);                 // n1: no entries in the first skipped table
        data.writeShort(TEXT_COUNT);        // count
        // 585 x 4 = 2340 zero bytes, so the strings start at byte 2 + 2 + 2340 = 2344.
        data.write(new byte[TEXT_COUNT * 4]); // the second skipped table (zeros)
        for (String text : texts) {
            // writeUTF prefixes each string with a 2-byte length in modified UTF-8; these texts
            // are ASCII, so each character is one byte.
            data.writeUTF(text);
        }
        write("/o", bytes.toByteArray());
    }

    // ------------------------------------------------ paletted images (loadImage String and byte[])

    /** Image format ids of loadImage; only the run-length one, 25840 (0x64F0), is written. */
    static final int FORMAT_RUNS = 25840;

    /**
     * loadImage format, little-endian: 8 skipped bytes, u16 width, u16 height, 10 skipped bytes,
     * u8 palette count, u8 colour count, palette count x colour count u32 ARGB (alpha 0 =
     * transparent), u16 format, u16 data length, data. Here every palette has one colour, so the
     * index takes 0 bits and each data byte b draws b + 1 pixels; the runs end exactly at
     * width x height, as the String loader requires. The colour count is never 0 (the String loader
     * loops forever on 0) and at most 4 palettes are used (state 5 reuses int[4][256] in place).
     */
    static byte[] pagedImage(int width, int height, int... paletteColors) {
        // Runs are built first because the header's data length needs their byte count.
        byte[] runs = runs(width * height);
        Bytes b = new Bytes();
        // 8 + 2 + 2 + 10 = 22 bytes come before the palette count.
        b.zeros(8).le16(width).le16(height).zeros(10);
        // One colour per palette, so one ARGB word follows per palette: the two-palette splash has
        // 8 colour bytes.
        b.u8(paletteColors.length).u8(1);
        for (int color : paletteColors) {
            b.le32(color);
        }
        // le16 limits the run data to 65535 bytes; the largest image, 240 x 307, needs 288.
        b.le16(FORMAT_RUNS).le16(runs.length).raw(runs);
        return b.toArray();
    }

    /** Run bytes for a one-colour image of the given pixel count: each byte b is b + 1 pixels. */
    static byte[] runs(int pixels) {
        Bytes b = new Bytes();
        // Each 255 byte stands for 256 pixels. The loop stops while more than 256 remain, so the
        // last byte always covers 1..256. Example: 73680 pixels (240 x 307) give 287 bytes of 255
        // and a last byte of 207 (208 pixels). Precondition: pixels >= 1.
        for (; pixels > 256; pixels -= 256) {
            b.u8(255);
        }
        // 35 x 5 = 175 pixels is the single byte 174; exactly 256 pixels is the single byte 255.
        b.u8(pixels - 1);
        return b.toArray();
    }

    // Colours (ARGB). Blank art: one plain colour, or transparent where the code draws over it.
    static final int TITLE_GREEN = 0xFF1E5A1E;   // splash palette 0: title screen (state 8)
    static final int MENU_GREEN = 0xFF0F3C14;    // splash palette 1: menu background
    static final int GRASS = 0xFF2E8B2E;         // tile strips "/4"
    static final int GREY = 0xFF808080;          // badges, flags, icons, trophy, portraits
    static final int DARK = 0xFF202020;          // logo "/l1" (drawn on white)
    static final int HALF_BLACK = 0x80000000;    // scan-line overlay drawn over the world

    static void writeImages() throws Exception {
        // Screen size: the canvas is drawn as 240 x 307 everywhere (fillScreen, clips).
        write("/img_splash", pagedImage(240, 307, TITLE_GREEN, MENU_GREEN));
        // hudImage: blinking 21 x 12 icon of main-menu entries 4/5 (drawOptionList, clip 21 x 12).
        write("/img_menuicon", pagedImage(21, 12, GREY));
        // rankIconImage: strip of 12 x 12 cells drawn with a 12 x 12 clip at y - 12 * cell
        // (cell = badge byte, or rank + 3); 8 cells.
        write("/img_icons", pagedImage(12, 12 * 8, GREY));
        // buttonImage: trophy, drawn at (slideX - 39, 80) (78 wide around slideX) and under a
        // 20 x 22 clip in drawBracketTree.
        write("/img_trophy", pagedImage(78, 22, GREY));
        // backImage: loaded but drawn nowhere; 21 x 28 like the badge pair of buildMosaics.
        write("/img_back", pagedImage(21, 28, GREY));
        // scanlineImage: one row drawn on every second screen row over the world (drawBackground).
        write("/img_scanline", pagedImage(240, 1, HALF_BLACK));
        // altPanelImage / panelImage: the portrait beside the commentary band; message text starts at
        // panelImage.getWidth() + 10 = 50, and clipWidth/clipHeight come from panelImage.
        write("/img_portrait", pagedImage(40, 40, GREY));
        write("/img_portrait2", pagedImage(40, 40, GREY));
        // barImage: drawn at (216 - width, 43) above the 40-pixel band at y 52.
        write("/img_bar", pagedImage(100, 40, GREY));

        // PNGs (Image.createImage(String)).
        // Logo, centred at (120, 153) on white in states 1 and 5.
        writePng("/l1", 96, 48, DARK);
        // Badge strip (drawBadge): 21 x 14 cells, team id f at rows (f + 1) * 14, row 0 for
        // the locked badge (-1). Team ids 0..93 (teamCounters holds 3 bytes for 94 ids): 95 cells.
        writePng("/img_badges", 21, 14 * 95, GREY);
        // Flag strip (drawFlag): 9 x 7 cells, team id f at rows (f + 1) * 7: 95 cells.
        writePng("/img_flags", 9, 7 * 95, GREY);
        // "/nt": the flag strip again, reloaded into flagImage at state 6 step 37 for the match
        // (releaseMatchResources drops the menus' copy).
        writePng("/nt", 9, 7 * 95, GREY);
    }

    static void writePng(String name, int width, int height, int argb) throws Exception {
        // TYPE_INT_ARGB keeps the alpha channel; all colours here are opaque, so the PNG is too.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        // ImageIO picks its PNG writer by format name; the file keeps the bare resource name, with
        // no .png extension.
        ImageIO.write(image, "png", file(name));
    }

    // --------------------------------------- indexed containers "/4", "/2", "/1" (openResource)

    /**
     * Container read by openPack / seekToEntry (little-endian), written as one block so no
     * "NAME.k" files are needed: u16 total entries, u16 block count (1), u16 first entry of block 0
     * (0), (total + 1) u32 absolute offsets (the last is the end), then each entry as one dropped
     * leading byte + payload. A null entry gets no bytes (equal offsets): the loader returns null
     * for it, and no code reads those entries.
     */
    static byte[] container(byte[]... entries) {
        // 6 bytes of counts, then one u32 per entry and one for the end: 12 entries make 6 + 13 x
        // 4 = 58.
        int headerSize = 2 + 2 + 2 + (entries.length + 1) * 4;
        Bytes b = new Bytes();
        b.le16(entries.length).le16(1).le16(0);
        int pos = headerSize;
        for (byte[] entry : entries) {
            b.le32(pos);
            // Offsets are absolute from the file start. A present entry adds its payload plus the
            // one leading byte, and a null entry leaves the next offset equal.
            pos += entry == null ? 0 : 1 + entry.length;
        }
        // The closing offset equals the file length, which bounds the last entry.
        b.le32(pos);
        for (byte[] entry : entries) {
            if (entry != null) {
                // The leading 0 is the byte the loader drops before the payload.
                b.u8(0).raw(entry);
            }
        }
        return b.toArray();
    }

    /**
     * "/4" tile strips (loadTileImage -> loadImage(byte[], palette)). prepareMatchStep step 6 reads entry
     * venueTileSheets[v*3+1] (+6 in weather mode 2) = 0..11 with palette 1; step 9 reads entry venueTileSheets[v*3+2]
     * = 0..2 with palette paletteIndices[v] (+2) = 3..6. So 12 entries, each a 16 x 16 sheet (one
     * 16 x 16 tile, tile 0; tileSheetColumns = width / 16 = 1) with 7 palettes.
     */
    static final int TILE_STRIP_ENTRIES = 12;
    static final int TILE_STRIP_PALETTES = 7;

    static void writeTileStrips() throws Exception {
        // All 7 palettes are grass, so a tile looks the same whichever palette is chosen.
        int[] palettes = new int[TILE_STRIP_PALETTES];
        java.util.Arrays.fill(palettes, GRASS);
        byte[][] entries = new byte[TILE_STRIP_ENTRIES][];
        for (int i = 0; i < TILE_STRIP_ENTRIES; i++) {
            // Each entry is a complete pagedImage: 256 pixels as the single run byte 255.
            entries[i] = pagedImage(16, 16, palettes);
        }
        write("/4", container(entries));
    }

    /**
     * Maps (loadTileSet): 180 x 68 tiles (camera limits maxCameraX 2639, maxCameraY 780 reach tile
     * column 179 and row 67). A layer is a tile table (one byte per tile, row-major, 255 = none)
     * and, two entries later, a flag table (2 bits per tile, 4 tiles per byte; 0 = no flip).
     * Layer 0 is "/2" entries 3 and 5 for every venue; layer 1 is "/1" entries 6 and 8 (venues
     * 0, 3, 5) or "/2" entries 9 and 11 (venues 1, 2, 4). Layer 0 is tile 0 everywhere (nothing
     * clears the buffer under it), layer 1 is empty.
     */
    static final int MAP_WIDTH = 180;
    static final int MAP_HEIGHT = 68;
    static final int NO_TILE = 255;

    static void writeMaps() throws Exception {
        // 180 x 68 = 12240 tiles: 12240 bytes of tile ids and 12240 / 4 = 3060 flag bytes.
        int tiles = MAP_WIDTH * MAP_HEIGHT;
        byte[] ground = new byte[tiles];                // tile 0
        byte[] empty = filled(tiles, NO_TILE);
        byte[] flags = new byte[tiles / 4];             // no flips
        // 12 entries reach index 11; entries 0..2, 4, 6..8 and 10 stay null and take no bytes.
        // Example: entry 3 starts at offset 58 and ends at 58 + 12241 = 12299, where entry 5
        // begins.
        byte[][] map2 = new byte[12][];
        map2[3] = ground;
        // One flag array serves both layers, since neither flips a tile.
        map2[5] = flags;
        map2[9] = empty;
        map2[11] = flags;
        write("/2", container(map2));
        // 9 entries cover indices 6 and 8; the header is 6 + 10 x 4 = 46 bytes.
        byte[][] map1 = new byte[9][];
        map1[6] = empty;
        map1[8] = flags;
        write("/1", container(map1));
    }

    // --------------------------------------------------------------- "/t" (loadIndexedImage)

    /**
     * Crowd mask read by loadIndexedImage (state 6 step 19) and tinted by encodeMosaics into
     * three 11 x 5 frames: a 35 x 5 image, little-endian: 8 skipped bytes, u16 width, u16 height,
     * 10 skipped bytes, 1 skipped byte, u8 colour count, colours (u32; only green counts, and one
     * opaque colour must have green > 0), 4 skipped bytes, run bytes as in pagedImage.
     */
    static final int MASK_WHITE = 0xFFFFFFFF;

    static void writeCrowdMask() throws Exception {
        Bytes b = new Bytes();
        // The same 22-byte lead as pagedImage.
        b.zeros(8).le16(35).le16(5).zeros(10);
        // The first u8 fills the skipped byte. One white colour follows, opaque and with green
        // above 0 as required.
        b.u8(1).u8(1).le32(MASK_WHITE);
        byte[] runs = runs(35 * 5);
        // The format word and length fill the 4 bytes the loader skips; then the 175 pixels follow
        // as the one run byte 174.
        b.le16(FORMAT_RUNS).le16(runs.length).raw(runs);
        write("/t", b.toArray());
    }

    // ------------------------------------------------------------------ "/a" (readSection)

    /** readResource("/a", new byte[900]) then readSection(buffer, n): the file fills the 900 bytes. */
    static final int DATA_BLOCK_SIZE = 900;

    /** Section 0, tipSprites: one group of tip sprites per tip text 275 + n, n = 0..21 (setState(6)). */
    static final int TIP_COUNT = 22;

    /**
     * Section 1, teamGrid: the team grid, 4 rows x 56 columns, 7 pages of 8 columns, each page
     * numbered row by row. changeMode(103) opens a window of columns per competition, and each
     * page holds what its competitions read:
     * page 0 (columns 0..7, competition 1): teams 0..31, since fillSlots(false) makes slot i team i and
     * takes the picked team id as the player's slot;
     * pages 2..3 (columns 16..31, variants 2, 4 and the career 8): the 40 clubs 52..91 and nothing
     * else, since initSlots draws ids 52 + (0 .. cells in the window - 1) into the career's 40 slots
     * and the player's club must be one of them;
     * pages 5..6 (columns 40..55, variants 0 and 3): teams 0..51, the 32 teams of fillSlots(true)
     * drawn from them;
     * page 1: teams 32..51 (teams 43..51 stay hidden while locked); pages 0..3 (and 4 when
     * extended) are the quick match's.
     */
    static final int GRID_ROWS = 4;
    /**
     * 56 columns = 7 pages x 8; each page holds 4 x 8 = 32 cells.
     */
    static final int GRID_COLUMNS = 56;
    static final int NATION_COUNT = 52;
    /**
     * 52 + 40 = 92, the team count.
     */
    static final int CLUB_COUNT = 40;

    /** The team in cell k (row * 8 + column) of a page, -1 for an empty cell. */
    static int gridTeam(int page, int k) {
        // page = column / 8, and cell k = row * 8 + column % 8, from 0 to 31.
        switch (page) {
            case 0: return k;
            // Page 1 cells 0..19 hold teams 32..51; cells 20..31 are empty.
            case 1: return k < NATION_COUNT - 32 ? 32 + k : -1;
            // Pages 2 and 3 share one numbering, 0..63, of which only 0..39 exist, so page 3 ends
            // at cell 7 with club 52 + 39 = 91.
            case 2: case 3: { int n = (page - 2) * 32 + k; return n < CLUB_COUNT ? NATION_COUNT + n : -1; }
            // Page 5 gives teams 0..31; page 6 cells 0..19 give 32..51.
            case 5: case 6: { int n = (page - 5) * 32 + k; return n < NATION_COUNT ? n : -1; }
            // Only page 4 lands here: (128 + k) % 52, so cell 0 is team 24.
            default: return (page * 32 + k) % NATION_COUNT;
        }
    }

    /**
     * Section 2, chartIndexData, split by initRecords before the first load frees it: the stat indices
     * of the two hexagon charts, teamChartIndices (team bytes 0..5) then playerChartIndices (the player
     * record's six stat bytes 0, 1, 2, 3, 10, 11).
     */
    static final byte[] STAT_INDICES = {0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 10, 11};

    /** Section 3, teamStrengths: team strength by team id (slotStats[][0], playMatch), ids 0..93. */
    static final int TEAM_IDS = 94;
    static final int STRENGTH = 50;

    /** Section 4, matchMinutes: match length in minutes per duration setting matchLengthIndex 0..4; each >= 2 (changeMode(106) divides by value / 2). */
    static final byte[] MATCH_MINUTES = {2, 4, 6, 8, 10};

    /** Section 5, roundOffsets: first bracket cell of each knockout round (16, 8, 4, 2 teams, winner). */
    static final byte[] ROUND_STARTS = {0, 16, 24, 28, 30};

    /**
     * Section 6, matchMenuTargets: changeMode target of each in-match menu entry (paintScreen case 3, labels
     * 149, 151, 152, 150, 153, 154, 155). Entry 0 resumes and is not read; 5 and 6 are the
     * confirmation 124 (quitChoice 0/1, titles 154/155). The table is byte[], so every target is a
     * screen id <= 127. 1..4 are the screens that the code lets open over a running match:
     * team menu 108 (squad 109, line-up 51 and tactics 105, whose swapLineupSlots and header follow
     * menuOverMatch), replay 107, match settings 102 (packSaveData and unpackSaveData leave its rows
     * out of "game_sav" while menuOverMatch is set), options 120 (its rows shrink over a match). The
     * short list of shoot-outs and practice drops entries 1 and 3, the team and its settings.
     */
    static final byte[] MATCH_MENU_TARGETS = {0, 108, 107, 102, 120, 124, 124};
    /** Section 7, replayMenuTargets: the same for the menu opened over the replay (labels 149, 154, 155). */
    static final byte[] REPLAY_MENU_TARGETS = {0, 124, 124};

    /**
     * Section 8, bracketLayout (drawBracketTree): [0..3] cells per side in the rounds of 2, 4, 8 and
     * 16 teams; [4..8] row spacing per round, in the units that lineY = offset * 24 / 18 turns
     * into pixels: 18 puts the 16-team lines on the 24-pixel team rows, each round doubles it.
     */
    static final short[] BRACKET_LAYOUT = {1, 2, 4, 8, 18, 36, 72, 144, 288};

    /**
     * Layout: s16 N = 8, then N s16 offsets of sections 1..8 counted from the start of section 0
     * (which follows the header), all big-endian. Counts and lengths are signed bytes (<= 127).
     */
    static void writeDataBlock() throws Exception {
        // Nine sections, built one by one, then placed back to back after an 18-byte header.
        byte[][] sections = new byte[9][];

        // One count byte, then one zero per tip: 1 + 22 = 23 bytes.
        Bytes tips = new Bytes().u8(TIP_COUNT);
        for (int i = 0; i < TIP_COUNT; i++) {
            tips.u8(0);                          // no sprite records (8 bytes each) in any group
        }
        sections[0] = tips.toArray();

        // 4 rows of a length byte plus 56 team bytes: 1 + 4 x 57 = 229 bytes.
        Bytes grid = new Bytes().u8(GRID_ROWS);
        for (int row = 0; row < GRID_ROWS; row++) {
            grid.u8(GRID_COLUMNS);
            for (int column = 0; column < GRID_COLUMNS; column++) {
                // Column 19 of row 2 is page 2, cell 2 x 8 + 3 = 19, so team 52 + 19 = 71; an
                // empty cell, -1, is stored as 255.
                grid.u8(gridTeam(column / 8, row * 8 + column % 8));
            }
        }
        sections[1] = grid.toArray();

        sections[2] = new Bytes().u8(STAT_INDICES.length).raw(STAT_INDICES).toArray();
        sections[3] = new Bytes().u8(TEAM_IDS).raw(filled(TEAM_IDS, STRENGTH)).toArray();
        sections[4] = new Bytes().u8(MATCH_MINUTES.length).raw(MATCH_MINUTES).toArray();
        sections[5] = new Bytes().u8(ROUND_STARTS.length).raw(ROUND_STARTS).toArray();
        sections[6] = new Bytes().u8(MATCH_MENU_TARGETS.length).raw(MATCH_MENU_TARGETS).toArray();
        sections[7] = new Bytes().u8(REPLAY_MENU_TARGETS.length).raw(REPLAY_MENU_TARGETS).toArray();
        // The count is 9 values, not bytes; each is a big-endian 16-bit word, since 288 does not
        // fit a byte, 19 bytes in all.
        Bytes bracket = new Bytes().u8(BRACKET_LAYOUT.length);
        for (short value : BRACKET_LAYOUT) {
            bracket.be16(value);
        }
        sections[8] = bracket.toArray();

        // The header is the count 8, then 8 offsets: 18 bytes.
        Bytes b = new Bytes().be16(8);
        // Offsets count from section 0. Section 1 sits at 23, section 2 at 23 + 229 = 252, and so
        // on up to section 8 at 384; the data ends at 403.
        int offset = sections[0].length;
        for (int k = 1; k <= 8; k++) {
            b.be16(offset);
            offset += sections[k].length;
        }
        for (byte[] section : sections) {
            b.raw(section);
        }
        byte[] block = b.toArray();
        // The block comes to 18 + 403 = 421 bytes; the check stops a grown table from exceeding
        // the 900-byte buffer.
        if (block.length > DATA_BLOCK_SIZE) {
            throw new IllegalStateException("/a is larger than its 900-byte buffer");
        }
        // copyOf pads with zeros to exactly 900 bytes.
        write("/a", java.util.Arrays.copyOf(block, DATA_BLOCK_SIZE));
    }

    // ------------------------------------------------------------ "/teams" (loadTeam, text 463)

    /**
     * Team records: a container as "/4" (one block), entry = team id 0..91. Record bytes:
     * 0..7 team bytes (teamAttributes: 0..5 the chart stats, 0..4, read through teamChartIndices; 6 and 7
     * the two style values on the 0..9 scale that ratingLevel turns into texts 68..71 / 72..74),
     * 8..9 the colour ids of kits 0 and 1 (kitColors), 10..42 the 11 formation places (role,
     * gridX, gridY as signed bytes), 43..250 the 16 player records of 13 bytes (playerStats), then
     * the formation name (formationNames) and the 16 player names (playerNames), each a length byte and
     * its characters. Every team is the same: plain stats, placeholder names.
     */
    static final int TEAM_STAT = 2;         // team chart stats and the six player stats (0..4 fit both scales)
    static final int TEAM_STYLE = 5;        // team bytes 6 and 7
    static final byte[] KIT_COLOURS = {0, 1};
    static final String FORMATION_NAME = "4-4-2";
    /** {role, gridX, gridY} of squad members 0..10: gridX -16..16 from own goal up, gridY -10..10 across. */
    static final int[][] FORMATION = {
        {0, -13, 0},
        {1, -9, -7}, {1, -9, -2}, {1, -9, 2}, {1, -9, 7},
        {2, -1, -7}, {2, -1, -2}, {2, -1, 2}, {2, -1, 7},
        {3, 7, -3}, {3, 7, 3},
    };
    /** Roles of the five on the bench (11 is the second keeper: slots 0 and 11 swap only with each other). */
    static final int[] BENCH_ROLES = {0, 1, 2, 2, 3};
    /**
     * 11 formation places plus the 5 bench roles.
     */
    static final int SQUAD = 16;

    static void writeTeams() throws Exception {
        byte[][] teams = new byte[TEAM_COUNT][];
        for (int t = 0; t < TEAM_COUNT; t++) {
            Bytes b = new Bytes();
            // Six chart stats, team bytes 0..5.
            for (int i = 0; i < 6; i++) {
                b.u8(TEAM_STAT);
            }
            b.u8(TEAM_STYLE).u8(TEAM_STYLE).raw(KIT_COLOURS);
            for (int[] place : FORMATION) {
                // Negative grid values pass through u8, which keeps the low 8 bits: -13 is stored
                // as 0xF3 and reads back as the signed byte -13.
                b.u8(place[0]).u8(place[1]).u8(place[2]);
            }
            for (int p = 0; p < SQUAD; p++) {
                // Members 0..10 take their formation place's role and 11..15 the bench roles, so
                // member 11 is a keeper.
                int role = p < 11 ? FORMATION[p][0] : BENCH_ROLES[p - 11];
                byte[] player = new byte[13];
                for (int stat : new int[] {0, 1, 2, 3, 10, 11}) {
                    player[stat] = TEAM_STAT;  // stored inverted: shown as (9 - v) * 10 + digit
                }
                player[4] = -1;                // no badge cell
                // Role r > 0 sets bit r - 1: role 1 gives 1, role 2 gives 2 and role 3 gives 4; a
                // keeper sets no bit.
                player[7] = (byte) (role == 0 ? 0 : 1 << (role - 1)); // position bits: texts 181 + role
                player[8] = (byte) p;          // player id (goal records, findScorerName)
                b.raw(player);
            }
            text(b, FORMATION_NAME);
            for (int p = 0; p < SQUAD; p++) {
                // Squad member p is named p + 1, so readUnitName(t, 10) gives "11".
                text(b, String.valueOf(p + 1));
            }
            teams[t] = b.toArray();
        }
        write("/teams", container(teams));
    }

    /**
     * The length is one byte, so a text can hold at most 255 characters.
     */
    static void text(Bytes b, String s) throws Exception {
        byte[] chars = s.getBytes("US-ASCII");
        b.u8(chars.length).raw(chars);
    }

    // ------------------------------------------------------ sprite definitions (Heading.load)

    /**
     * Heading.load format (Heading.java class javadoc), big-endian: "HDEF", version 1, u8 S,
     * S stats (s8), u8 palette count C, C x colour (ARGB u32), u16 part count P, P x (offX s8,
     * offY s8, width u8, height u8), u16 animation count A, per animation u8 step count N and N x
     * (u16 part, u8 ticks). The file has no pixels: every part is a plain rectangle in the colour of
     * its palette (alpha 0: nothing is drawn).
     *
     * Plain form used here: every animation of a definition has the same number of steps, each
     * showing part 0 for 1 tick, and every part is a 16 x 16 rectangle at offset (0, 0).
     */
    static final String MAGIC = "HDEF";
    static final int VERSION = 1;
    static final int PART_SIZE = 16;

    /**
     * Sprite definitions 0..14 (kind k actors get definitions[k], see Actor.preload):
     * {animations, steps per animation, parts, palettes}. Animation ids are those GameCanvas and
     * Actor/Unit select; the match engine's own ids are not known yet, so raise a count when it
     * selects more.
     */
    static final int[][] SPRITES = {
        {166, 1, 1, 2},  // 0 players (Unit) and the kit figure Actor.kitFigure: anims 64..68 and 161..165 (paintScreen 104); palette = side
        {4, 1, 1, 1},    // 1 kick-off markers: anims 0..3 (startGame); loaded at state 6 step 13
        {15, 1, 1, 5},   // 2 ball: anim 0, trail anims 1..7 and 8..14 (drawActors); 5 palettes: frames[ballType], ballType 0..4
        {2, 1, 1, 1},    // 3 goals: anims 0, 1 (state 6 step 13)
        {47, 2, 1, 1},   // 4 UI/HUD actors: anims up to 46; anim 42 is drawn at steps 0 and 1, 31 in step with 30, 34 with 33
        {10, 1, 1, 1},   // 5 role figure: anims 1..9 (drawPlayerFigure)
        {1, 1, 1, 1},    // 6 not used by GameCanvas
        {1, 9, 1, 1},    // 7 confetti: anim 0 drawn at steps 0..8 (drawConfetti)
        {1, 1, 1, 1},    // 8 not used by GameCanvas
        {64, 1, 195, 1}, // 9 effects: sequence ids are 6 bits (0..63), each as long as anim 0 (drawEffects); parts 177..194 (drawDebugFrames)
        {1, 1, 1, 1},    // 10 venue object: anim 0 (state 6 step 13)
        {1, 1, 1, 1},    // 11 overlay actor: anim 0 (drawOverlaySprite)
        {5, 1, 1, 1},    // 12 conditions panel: anims 1..4 = weather + 1 (drawConditionsPanel)
        {1, 1, 1, 1},    // 13 no actor of this kind yet (state 6 step 13)
        {1, 1, 1, 1},    // 14 crowd flash: anim 0 (updateAmbientEffect)
    };

    /**
     * The colour of each sprite definition's palettes (alpha 0 draws nothing); the players' second
     * palette, side 1, is AWAY.
     */
    static final int[] SPRITE_COLOR = {
        0xFFD03030, 0xFFE0E040, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFE0C040, 0xFFC0C0C0, 0, 0xFFE0E040,
        0, 0, 0xFFA0A0A0, 0, 0, 0, 0,
    };
    static final int AWAY = 0xFF3050D0;
    static final int FONT_COLOR = 0xFF909090;
    static final int BAR_COLOR = 0xFFF0A000;
    static final int OVERLAY_COLOR = 0xFFC0C0C0;

    /** Overlay sprite (text 475, drawOverlay): anims 0 and 1; its palette argument falls back to 0. */
    static final int[] OVERLAY = {2, 1, 1, 1};

    /**
     * Fonts 15..17 (font = definition - 15): one part per glyph in the order of
     * GameCanvas.glyphIndex (177 glyphs), width = advance (glyphAdvance, a signed byte), height =
     * stats[0]. createDefinition makes line height stats[0] * 4 / 3 (+3 for font 2).
     */
    static final int GLYPH_COUNT = 177;
    /**
     * Line heights come to 12 x 4 / 3 = 16, 10 x 4 / 3 = 13 and 6 x 4 / 3 + 3 = 11.
     */
    static final int[] FONT_HEIGHT = {12, 10, 6};
    static final int[] FONT_ADVANCE = {8, 7, 5};

    /**
     * Bar sprite (text 467, barSprites), parts {width, height}, all <= 127:
     * 0 energy fill (drawn at 11, 286, clip energy * width / 110), 1 charge gauge (clip
     * width * charge / 12), 2 power bar (marker travel 90 px, inner height = height - 2),
     * 3 energy frame (at 10, 280), 4 power-bar marker (drawn 2 px above the bar).
     */
    static final int[][] BAR_PARTS = {{60, 5}, {60, 5}, {92, 8}, {62, 12}, {5, 12}};

    static void writeDefinitions() throws Exception {
        for (int i = 0; i < SPRITES.length; i++) {
            // The palette count is the fourth layout value; every palette gets the definition's
            // colour.
            int[] colors = new int[SPRITES[i][3]];
            java.util.Arrays.fill(colors, SPRITE_COLOR[i]);
            // Definition 0 has two palettes, so index 1 exists, and side 1 gets AWAY.
            if (i == 0) {
                colors[1] = AWAY;
            }
            write(definitionName(i), sprite(SPRITES[i], colors));
        }
        // Fonts become definitions 15, 16 and 17: one glyph part per index, as wide as the advance
        // and as high as the font.
        for (int font = 0; font < 3; font++) {
            int[][] glyphs = new int[GLYPH_COUNT][];
            for (int g = 0; g < GLYPH_COUNT; g++) {
                glyphs[g] = new int[] {0, 0, FONT_ADVANCE[font], FONT_HEIGHT[font]};
            }
            // A font carries a single stat, its height, and no animations.
            write(definitionName(15 + font), definition(new int[] {FONT_HEIGHT[font]}, new int[] {FONT_COLOR}, glyphs, 0, 0));
        }
        int[][] bar = new int[BAR_PARTS.length][];
        for (int p = 0; p < BAR_PARTS.length; p++) {
            bar[p] = new int[] {0, 0, BAR_PARTS[p][0], BAR_PARTS[p][1]};
        }
        // The bar has no stats and no animations, only its five sized parts.
        write("/s_bar", definition(new int[0], new int[] {BAR_COLOR}, bar, 0, 0));
        write("/s_overlay", sprite(OVERLAY, new int[] {OVERLAY_COLOR}));
    }

    /** A sprite of {animations, steps, parts, palettes}, all parts PART_SIZE square. */
    static byte[] sprite(int[] layout, int[] colors) {
        // The part count is layout[2]; layout[0] and layout[1] go on as the animation and step
        // counts.
        int[][] parts = new int[layout[2]][];
        for (int p = 0; p < parts.length; p++) {
            parts[p] = new int[] {0, 0, PART_SIZE, PART_SIZE};
        }
        return definition(new int[0], colors, parts, layout[0], layout[1]);
    }

    /** One definition file; parts are {offX, offY, width, height}; every step shows part 0 for 1 tick. */
    static byte[] definition(int[] stats, int[] colors, int[][] parts, int animations, int steps) {
        Bytes b = new Bytes();
        // The four magic characters go out as one byte each.
        for (char c : MAGIC.toCharArray()) {
            b.u8(c);
        }
        b.u8(VERSION).u8(stats.length);
        for (int stat : stats) {
            b.u8(stat);
        }
        b.u8(colors.length);
        for (int color : colors) {
            // A colour is a big-endian u32 written as two be16 halves, high half first: 0xFF3050D0
            // becomes FF 30 50 D0.
            b.be16(color >>> 16).be16(color);
        }
        b.be16(parts.length);
        for (int[] part : parts) {
            // Each value keeps only its low 8 bits, so part sizes must stay below 256; the largest
            // here is 92.
            b.u8(part[0]).u8(part[1]).u8(part[2]).u8(part[3]);
        }
        // The animation count is 16 bits, so the 166 animations of definition 0 fit; each
        // animation takes 1 + 3 x steps bytes.
        b.be16(animations);
        for (int a = 0; a < animations; a++) {
            b.u8(steps);
            for (int s = 0; s < steps; s++) {
                // Part 0 for 1 tick, in every step.
                b.be16(0).u8(1);
            }
        }
        return b.toArray();
    }

    // ---------------------------------------------------------------------------------- helpers

    static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        // The cast keeps the low 8 bits, so 128 and 255 become -128 and -1.
        java.util.Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    static File file(String name) {
        // Drops the leading slash, so "/snd3" becomes the file snd3 inside out; every name passed
        // here begins with a slash.
        return out.resolve(name.substring(1)).toFile();
    }

    static void write(String name, byte[] bytes) throws Exception {
        // Files.write creates or truncates the file, so a rerun overwrites the earlier output.
        Files.write(file(name).toPath(), bytes);
    }

    /** A growing byte array with the few encoders the formats need. */
    static class Bytes {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /**
         * ByteArrayOutputStream.write(int) keeps only the low 8 bits, which every encoder below
         * relies on.
         */
        Bytes u8(int v) { bytes.write(v); return this; }
        Bytes zeros(int n) { for (int i = 0; i < n; i++) bytes.write(0); return this; }
        Bytes raw(byte[] b) { bytes.write(b, 0, b.length); return this; }
        /**
         * Low byte first: le16(836) gives 44 03.
         */
        Bytes le16(int v) { return u8(v).u8(v >> 8); }
        /**
         * Low 16 bits first, then the high 16, each half little-endian.
         */
        Bytes le32(int v) { return le16(v).le16(v >> 16); }
        /**
         * High byte first: be16(288) gives 01 20.
         */
        Bytes be16(int v) { return u8(v >> 8).u8(v); }
        byte[] toArray() { return bytes.toByteArray(); }
    }
}
