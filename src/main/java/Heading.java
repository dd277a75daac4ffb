/*
 * Reads a compact definition file into arrays of part rectangles, palette colours and animation
 * steps, then turns every distinct colour and size into one solid image held in a Hashtable shared
 * by all definitions. load reads the whole file into locals, swaps them in, then builds images;
 * free and prepare drop and rebuild only those images. Every draw method ends in paint or
 * drawRegion: paint looks up the image by palette, places it by the part offset and mirrors it
 * about the hotspot. Only the drawFrame that takes a palette also passes the draw to
 * GameCanvas.queueEvent for the replay.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite, animation or font definition, loaded by {@link #load(String)} from the resource
 * that a text table entry names, plus the static table {@link #definitions} of the 18 shared
 * definitions (fonts at 15 + font).
 *
 * <p>Model. A definition has P parts. Part p is a rectangle placed relative to the point it is
 * drawn at: offset (offX, offY), size width x height. A "frame" is a part index: the frame that
 * {@code drawFrame(g, x, y, flipX, flipY, frame, palette)} and the replay record take, the glyph
 * of a font and the part of the bar sprite are all part indices. An animation is a list of steps,
 * each naming a frame and how many ticks it lasts. The file carries no pixels: a palette is one
 * colour, and every part is drawn as a plain rectangle of its size in the palette's colour (a
 * colour with alpha 0 draws nothing).
 *
 * <p>Resource layout (all multi-byte values big-endian, as DataInputStream reads them; s8 is a
 * signed byte, u8/u16 unsigned):
 * <pre>
 * size   field
 * 4      magic, the ASCII bytes "HDEF" (0x48 0x44 0x45 0x46)
 * 1      version, 1
 * 1      S, stat count (u8)
 * S      stats[0..S-1] (s8 each). Fonts (definitions 15..17) need S &gt;= 1: stats[0] is the
 *        glyph height in pixels. Other definitions may have S = 0.
 * 1      C, palette count (u8, 1..255)
 * 4*C    per palette its colour, ARGB (u32)
 * 2      P, part count (u16)
 * 4*P    per part, in order: offX (s8), offY (s8), width (u8), height (u8)
 * 2      A, animation count (u16)
 *        per animation, in order:
 * 1        N, step count (u8, may be 0)
 * 3*N      per step: frame (u16, a part index below P), time (u8, ticks, 1..255)
 *        end of file: nothing may follow the last animation
 * </pre>
 * A wrong magic or version, a value out of its range or a file that is shorter or longer than the
 * layout makes the reader throw an IOException, which {@link #load(String)} rethrows as a
 * RuntimeException (its callers declare no checked exceptions). Example, one stat (12), one
 * palette, one 8x12 part at offset (0, 0) and one animation of one 1-tick step showing it:
 * {@code 48 44 45 46 01 01 0C 01 FF FF FF FF 00 01 00 00 08 0C 00 01 01 00 00 01}
 * (the palette white).
 *
 * <p>What the callers need from the data: fonts need a part per glyph (177 glyphs, the order of
 * GameCanvas.glyphIndex) whose width is the advance; the bar sprite (text 467) needs parts 0..4
 * with widths and heights of at most 127 (callers keep them in bytes); the ball (definition 2)
 * needs at least 5 palettes (ballType 0..4); definition 7 needs animation 0 with 9 or more steps;
 * definition 9 steps every effect animation up to the step count of animation 0.
 * A palette number outside 0..C-1 draws with palette 0.
 */
public class Heading {

    /** The shared definitions, indexed by definition id; created by GameCanvas.createDefinition. */
    public static Heading[] definitions;

    /** Shared part images; slot 77 holds the ball's part 0 in the bot level's palette. */
    public static Image[] sharedFrames = new Image[78];

    /** Plain part images by colour and size, shared by all definitions. */
    public static Hashtable cache;

    /** Definition id: its index in {@link #definitions}, 50 for the bar sprite, 16 for the overlay. */
    public int id;

    /**
     * Signed bytes kept in file order; read checks neither their count nor their values.
     */
    public byte[] stats;

    /** Per part 4 bytes: offX, offY, width, height. For fonts [glyph * 4 + 2] is the advance. */
    public byte[] partRects;

    /** Per part width and height (unsigned values stored in bytes). */
    public byte[] widths;
    /**
     * widths and heights are copies of bytes 2 and 3 of each partRects entry, made in read so that
     * buildImages, drawPart and image can index them by part alone.
     */
    public byte[] heights;

    /** Per animation its step count (read with & 255). */
    public byte[] stepCounts;

    /** Per animation and step: the frame (part index) and its duration in ticks. */
    public short[][] animFrames;
    /**
     * Indexed like animFrames; each time was read as 1..255 and lands in a signed byte, so a value
     * above 127 reads back negative unless masked with & 255.
     */
    public byte[][] animTimes;

    /** Part images by palette and part; null after {@link #free()}. */
    public Image[][] partImages;

    /** Palette used by the glyph drawPart, set by the text code for the font style. */
    public int glyphPalette;

    /** The colour of each palette. */
    private int[] colors;

    /**
     * Called on trophy screen 125 when lastTrophy is 0, always with
     * (0, -3, 0, 0, 0, 0, 0, false, false, -1, -1). No resource describes what it shows, so
     * it draws and changes nothing.
     */
    public static void show(int a, int b, int c, int d, int e, int f, int g, boolean flipX, boolean flipY,
            int frame, int palette) {
    }

    /**
     * Loads the definition from the resource {@code name} (a text table entry, which carries the
     * leading "/"; it is passed unchanged, as GameCanvas does with its resource names).
     */
    public void load(String name) {
        // A null stream means the resource was not found; it is turned into an IOException so that
        // the single catch reports it together with the name.
        InputStream stream = getClass().getResourceAsStream(name);
        try {
            if (stream == null) {
                throw new IOException("missing resource");
            }
            // read either finishes and replaces all the fields at once, or throws and leaves the
            // old ones as they were.
            read(new DataInputStream(stream));
        } catch (IOException e) {
            // The message carries the resource name and the IOException's text; the IOException
            // itself is not attached.
            throw new RuntimeException("Heading " + name + ": " + e.toString());
        } finally {
            // An error on close is ignored, so it cannot replace the outcome of read.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only when read succeeded, because any failure has already thrown out of the try;
        // every part image is rebuilt from the new colours and sizes.
        buildImages();
    }

    private void read(DataInputStream in) throws IOException {
        // The checks short-circuit, so the first wrong byte throws without reading the rest; an
        // empty stream fails here too, since readUnsignedByte throws EOFException at the end of
        // the stream.
        if (in.readUnsignedByte() != 'H' || in.readUnsignedByte() != 'D' || in.readUnsignedByte() != 'E'
                || in.readUnsignedByte() != 'F') {
            throw new IOException("bad magic");
        }
        int version = in.readUnsignedByte();
        if (version != 1) {
            throw new IOException("unsupported version " + version);
        }
        // The u8 count allows at most 255 stats; readFully throws EOFException when the file ends
        // sooner.
        byte[] newStats = new byte[in.readUnsignedByte()];
        in.readFully(newStats);
        int palettes = in.readUnsignedByte();
        // Zero palettes are rejected because image() falls back to palette 0, which must exist.
        if (palettes < 1) {
            throw new IOException("no palette");
        }
        int[] newColors = new int[palettes];
        for (int c = 0; c < palettes; c++) {
            // readInt is big-endian, so the first byte of each colour is its alpha.
            newColors[c] = in.readInt();
        }
        int parts = in.readUnsignedShort();
        // A u16 count allows up to 65535 parts, so at most 262140 bytes here.
        byte[] rects = new byte[parts * 4];
        in.readFully(rects);
        byte[] newWidths = new byte[parts];
        byte[] newHeights = new byte[parts];
        for (int p = 0; p < parts; p++) {
            // The bytes stay signed; readers mask them with & 255, so a width of 200, stored as
            // -56, reads back as 200.
            newWidths[p] = rects[p * 4 + 2];
            newHeights[p] = rects[p * 4 + 3];
        }
        int anims = in.readUnsignedShort();
        byte[] counts = new byte[anims];
        short[][] steps = new short[anims][];
        byte[][] times = new byte[anims][];
        for (int a = 0; a < anims; a++) {
            int n = in.readUnsignedByte();
            // A count of 255 is stored as -1; getFrameCount masks it back to 255.
            counts[a] = (byte) n;
            steps[a] = new short[n];
            times[a] = new byte[n];
            for (int i = 0; i < n; i++) {
                int frame = in.readUnsignedShort();
                // Every stored step must name an existing part, because image() throws
                // IllegalArgumentException for an out-of-range part at draw time.
                if (frame >= parts) {
                    throw new IOException("animation " + a + " step " + i + ": frame " + frame + " >= " + parts);
                }
                int ticks = in.readUnsignedByte();
                if (ticks < 1) {
                    throw new IOException("animation " + a + " step " + i + ": time 0");
                }
                steps[a][i] = (short) frame;
                times[a][i] = (byte) ticks;
            }
        }
        // read() returns -1 only at the end of the stream, so a single extra byte is enough to
        // reject the file.
        if (in.read() != -1) {
            throw new IOException("data after the last animation");
        }
        // Nothing is replaced until the whole file has been read.
        stats = newStats;
        colors = newColors;
        partRects = rects;
        widths = newWidths;
        heights = newHeights;
        stepCounts = counts;
        animFrames = steps;
        animTimes = times;
    }

    /** Builds the part images again after {@link #free()}; a loaded definition keeps its own. */
    public void prepare() {
        // A null partRects means no load has completed, so there is nothing to build from; a
        // definition that still has its images is left unchanged.
        if (partImages == null && partRects != null) {
            buildImages();
        }
    }

    /** Releases the part images. The metrics and animations stay, so sizes can still be read. */
    public void free() {
        // The Image objects stay referenced by cache, so this drops only this definition's
        // references to them.
        partImages = null;
    }

    private void buildImages() {
        // Created on the first build and shared by all definitions, so equal parts in different
        // definitions end up with the same Image.
        if (cache == null) {
            cache = new Hashtable();
        }
        int parts = widths.length;
        Image[][] images = new Image[colors.length][parts];
        for (int p = 0; p < parts; p++) {
            int w = widths[p] & 255;
            int h = heights[p] & 255;
            // An empty part gets no image and stays null in partImages; image() returns that null
            // and the draw methods then draw nothing.
            if (w == 0 || h == 0) {
                continue;
            }
            for (int c = 0; c < colors.length; c++) {
                // The colour is shifted up 16 bits with width and height in the low 16, so the key
                // is unique per colour and size: white (-1), 8 wide, 12 high gives
                // 0xFFFFFFFFFFFF080C.
                Long key = new Long((long) colors[c] << 16 | w << 8 | h);
                Image image = (Image) cache.get(key);
                if (image == null) {
                    // Every pixel gets the one colour; createRGBImage with processAlpha true keeps
                    // its alpha, so an alpha of 0 gives an image that shows nothing.
                    int[] pixels = new int[w * h];
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = colors[c];
                    }
                    image = Image.createRGBImage(pixels, w, h, true);
                    cache.put(key, image);
                }
                images[c][p] = image;
            }
        }
        // Published only after every part is built, so a draw never sees a half-filled table.
        partImages = images;
    }

    public int getFrameCount(int anim) {
        // The mask undoes the signed storage: a stored -1 returns 255.
        return stepCounts[anim] & 255;
    }

    /**
     * Draws frame (part) {@code frame} with its hotspot at screen point (x, y) and records the draw
     * for the replay. GameCanvas.queueEvent stores it only while a match is recorded (mode 4);
     * playback runs in other modes, so redrawing a record does not record it again. Only table
     * definitions are recorded, because playback finds the sprite as definitions[id].
     */
    public void drawFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int palette) {
        paint(g, frame, x, y, flipX, flipY, palette);
        // An id past the array's end fails the range test, and a definition that shares an id with
        // a table entry, such as the overlay at 16, fails the identity test unless it is the
        // object stored there.
        if (definitions != null && id >= 0 && id < definitions.length && definitions[id] == this) {
            GameCanvas.queueEvent(id, x, y, flipX, flipY, frame, palette);
        }
    }

    /**
     * Draws step {@code frame} of animation {@code anim} at (x - hx, y - hy) in palette 0. Flags bit
     * 0 mirrors horizontally and bit 1 vertically.
     */
    public void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int hx, int hy) {
        // Calls paint directly rather than the recording drawFrame, so these draws are never
        // queued for the replay. anim and frame index the arrays unchecked, so frame must be below
        // getFrameCount(anim).
        paint(g, animFrames[anim][frame], x - hx, y - hy, (flags & 1) != 0, (flags & 2) != 0, 0);
    }

    /** The 8-argument drawFrame without its last argument. */
    public void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int hx) {
        // The vertical hotspot offset is 0, so only x is shifted.
        drawFrame(g, anim, frame, x, y, flags, hx, 0);
    }

    /** Draws frame {@code frame} in {@code palette}; flipX and flipY nonzero flip it like drawFrame. */
    public void drawAnimFrame(Graphics g, int frame, int palette, int x, int y, int flipX, int flipY) {
        // Goes through the recording drawFrame, so these draws are queued for the replay.
        drawFrame(g, x, y, flipX != 0, flipY != 0, frame, palette);
    }

    /**
     * Draws frame {@code frame} like drawFrame, mirrored when {@code mirrored}. The caller's step
     * index within the animation is not needed to draw it.
     */
    public void paintAnim(Graphics g, int x, int y, boolean mirrored, int frameIndex, int frame, int palette) {
        drawFrame(g, x, y, mirrored, false, frame, palette);
    }

    /**
     * Draws part {@code part} at (x, y) by the Graphics anchor (0 is TOP | LEFT), ignoring its
     * offset, so a clip of (x, y, widths[part], heights[part]) shows all of it.
     */
    public void drawPart(Graphics g, int part, int x, int y, int anchor) {
        // Always palette 0. A null image means the images are freed or the part is empty, and then
        // nothing is drawn.
        Image image = image(part, 0);
        if (image != null) {
            int w = widths[part] & 255;
            int h = heights[part] & 255;
            // The whole image is drawn untransformed; an anchor of 0 is passed as TOP | LEFT and
            // any other value goes to drawRegion unchanged.
            g.drawRegion(image, 0, 0, w, h, 0, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    /**
     * Draws part (glyph) {@code part} at (x - hx, y - hy) with its offset, in palette
     * {@link #glyphPalette}. Flags as in the 8-argument drawFrame.
     */
    public void drawPart(Graphics g, int part, int x, int y, int flags, int hx, int hy) {
        // Like the animation drawFrame, this skips the replay record.
        paint(g, part, x - hx, y - hy, (flags & 1) != 0, (flags & 2) != 0, glyphPalette);
    }

    private void paint(Graphics g, int part, int x, int y, boolean flipX, boolean flipY, int palette) {
        Image image = image(part, palette);
        if (image == null) {
            return;
        }
        int base = part * 4;
        // Read from partRects, which holds the same bytes as widths and heights.
        int w = partRects[base + 2] & 255;
        int h = partRects[base + 3] & 255;
        // A flip mirrors the part's rectangle about the hotspot.
        int left = flipX ? x - partRects[base] - w : x + partRects[base];
        int top = flipY ? y - partRects[base + 1] - h : y + partRects[base + 1];
        // Sprite transforms: 2 TRANS_MIRROR, 1 TRANS_MIRROR_ROT180 (vertical), 3 TRANS_ROT180 (both).
        int transform = (flipX ? 2 : 0) | (flipY ? 1 : 0);
        g.drawRegion(image, 0, 0, w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
    }

    /** The image of a part, or null when the part is empty or the images are freed. */
    private Image image(int part, int palette) {
        // Checked before the freed test, so a bad part index throws even when there are no images.
        if (part < 0 || part >= widths.length) {
            throw new IllegalArgumentException("part " + part + " of definition " + id);
        }
        if (partImages == null) {
            return null;
        }
        // A palette this definition lacks, such as 7 on a one-palette file, silently draws with
        // palette 0.
        if (palette < 0 || palette >= partImages.length) {
            palette = 0;
        }
        return partImages[palette][part];
    }
}
