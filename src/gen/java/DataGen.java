/*
 * DataGen: the generator of the placeholder data files.
 *
 * The game reads every image, sound, table and text from extension-less files at the jar root
 * (/i .. /v, /x, /y, /0 .. /5 and the optional /disclaimer), at fixed offsets and lengths, and
 * GameCanvas.readBytes loops for ever on a missing or short file. This program writes all of them
 * with placeholder content: flat-colour PNG images of exactly the length each read passes, silent
 * MIDI sounds, fonts whose glyphs are flat boxes, the least team, player and formation data that
 * lets every job run, and string tables whose entries are their own numbers.
 *
 *   java src/gen/java/DataGen.java <outputDir>
 *
 * The build runs it in generate-resources with <outputDir> = target/classes, so the files land at
 * the jar root. Plain Java 8+, java.* only; no generated file is committed.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class DataGen {

    static File outDir;

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java DataGen.java <outputDir>");
            System.exit(2);
        }
        outDir = new File(args[0]);
        // The result of mkdirs is not checked. If the directory cannot be made, the first write
        // throws and the run fails.
        outDir.mkdirs();
        fileI();
        fileJ();
        fileK();
        fileL();
        teamFiles();
        fileN();
        fileQ();
        formationFiles();
        fileT();
        fileU();
        fileV();
        stringFiles();
    }

    // ---------------------------------------------------------------- helpers

    /** Places blob at off; it must be exactly len bytes, the length the reader passes. */
    static void put(byte[] f, int off, int len, byte[] blob) {
        // A wrong length would leave a short or shifted resource for a reader that loops for ever,
        // so the build stops here instead.
        if (blob.length != len || off + len > f.length) {
            throw new IllegalStateException("blob at " + off + " is " + blob.length + " bytes, the read takes " + len);
        }
        System.arraycopy(blob, 0, f, off, len);
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(outDir, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** Truecolour PNG of w x h in the flat colour rgb, padded to exactly len bytes. */
    static byte[] png(int w, int h, int rgb, int len) {
        return png(w, h, null, rgb, len);
    }

    /**
     * Indexed PNG (8 bits per pixel) of w x h, every pixel palette entry px, padded to exactly len
     * bytes. PLTE follows the 13-byte IHDR, so it starts at byte 33 and its entries at byte 41, as
     * GameCanvas.loadImageAt expects; the palette size fixes where its CRC lies (41 + 3 * entries).
     */
    static byte[] pngIndexed(int w, int h, int[] palette, int px, int len) {
        return png(w, h, palette, px, len);
    }

    static byte[] png(int w, int h, int[] palette, int value, int len) {
        boolean indexed = palette != null;
        int bpp = indexed ? 1 : 3;
        // Each scanline is one filter byte plus w pixels of 1 or 3 bytes. Example: 74 x 40
        // truecolour gives 40 * 223 = 8920 raw bytes.
        byte[] raw = new byte[h * (1 + w * bpp)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0; // filter type None
            for (int x = 0; x < w; x++) {
                if (indexed) {
                    raw[p++] = (byte) value;
                } else {
                    raw[p++] = (byte) (value >> 16);
                    raw[p++] = (byte) (value >> 8);
                    raw[p++] = (byte) value;
                }
            }
        }
        // Bit depth 8; colour type 3 is indexed and 2 is truecolour; compression, filter and
        // interlace methods are 0. With the 8-byte signature, this chunk ends at byte 33.
        byte[] ihdr = { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h,
                8, (byte) (indexed ? 3 : 2), 0, 0, 0 };
        // The padding chunk needs at least 12 bytes; another compression level changes the size
        // when the slack would be 1..11.
        for (int level = 9; level >= 0; level--) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
            chunk(out, "IHDR", ihdr);
            if (indexed) {
                byte[] plte = new byte[palette.length * 3];
                for (int i = 0; i < palette.length; i++) {
                    plte[i * 3] = (byte) (palette[i] >> 16);
                    plte[i * 3 + 1] = (byte) (palette[i] >> 8);
                    plte[i * 3 + 2] = (byte) palette[i];
                }
                chunk(out, "PLTE", plte);
            }
            chunk(out, "IDAT", deflate(raw, level));
            // The 12 reserved bytes are the empty IEND chunk (length, type, CRC). A padding chunk
            // costs 12 bytes of framing plus its data, so a slack of 1..11 cannot be filled and
            // the next, weaker level is tried.
            int slack = len - out.size() - 12;
            if (slack == 0 || slack >= 12) {
                if (slack > 0) {
                    // Example: for 216 bytes with 180 written so far, slack is 24 and the padding
                    // chunk carries 12 zero bytes.
                    chunk(out, "paDd", new byte[slack - 12]); // private ancillary chunk: padding
                }
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            }
        }
        throw new IllegalStateException("no PNG of " + w + "x" + h + " fits " + len + " bytes");
    }

    static byte[] deflate(byte[] raw, int level) {
        Deflater d = new Deflater(level);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            // deflate returns how many bytes it filled, so the loop drains output of any size
            // through the 4096-byte buffer.
            out.write(buf, 0, d.deflate(buf));
        }
        // end releases the native zlib state at once instead of leaving it to the collector.
        d.end();
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = ascii(type);
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length field, as PNG requires.
        crc.update(t, 0, 4);
        crc.update(data, 0, data.length);
        out.write(int32(data.length), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        // getValue holds the unsigned 32-bit CRC in a long; the int cast keeps those 32 bits for
        // int32.
        out.write(int32((int) crc.getValue()), 0, 4);
    }

    static byte[] int32(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    static byte[] ascii(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            // One byte per char: only codes below 256 survive the cast.
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    /** Palette of n entries, all in colour rgb. */
    static int[] palette(int n, int rgb) {
        int[] p = new int[n];
        for (int i = 0; i < n; i++) {
            p[i] = rgb;
        }
        return p;
    }

    /**
     * Sound entry of exactly len bytes (MusicMidlet.createPlayer): byte 0 is the format tag, 0 for
     * MIDI, then a silent standard MIDI file: format 0, one track holding only a text meta event
     * (the padding) and End of Track one beat later.
     */
    static byte[] sound(int len) {
        int n = len - 32; // 1 tag + 14 MThd + 8 MTrk header + 00 FF 01 + 2-byte length + n + 60 FF 2F 00
        // The padding length is written as a two-byte variable-length quantity (0x80 | high 7
        // bits, then the low 7 bits), which holds 128..16383. The fixed 32 bytes assume exactly
        // two length bytes, so len must lie in 160..16415. Example: len 807 gives n = 775, written
        // 0x86 0x07.
        if (n < 128 || n >= 16384) {
            throw new IllegalStateException("sound of " + len + " bytes");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(ascii("MThd"), 0, 4);
        out.write(new byte[] { 0, 0, 0, 6, 0, 0, 0, 1, 0, 96 }, 0, 10); // format 0, 1 track, 96 ticks a beat
        out.write(ascii("MTrk"), 0, 4);
        // The track length counts the 3 event bytes, the 2 length bytes, the n text bytes and the
        // 4 End of Track bytes: n + 9.
        out.write(int32(n + 9), 0, 4);
        out.write(new byte[] { 0, (byte) 0xFF, 1, (byte) (0x80 | n >> 7), (byte) (n & 0x7F) }, 0, 5);
        for (int i = 0; i < n; i++) {
            out.write(' ');
        }
        // Delta 96 is one beat at 96 ticks a beat, and it fits one variable-length byte because it
        // is below 128.
        out.write(new byte[] { 96, (byte) 0xFF, 0x2F, 0 }, 0, 4);
        return out.toByteArray();
    }

    /** String table read by readUTF, count times (GameCanvas.loadStrings). */
    static byte[] strings(String[] s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < s.length; i++) {
            // writeUTF puts a 2-byte length before the modified UTF-8 bytes, so "P0" becomes 00 02
            // 'P' '0'.
            out.writeUTF(s[i]);
        }
        out.flush();
        return bytes.toByteArray();
    }

    static byte[] utf(String s) throws IOException {
        return strings(new String[] { s });
    }

    static byte[] u16s(int[] v) {
        byte[] b = new byte[v.length * 2];
        for (int i = 0; i < v.length; i++) {
            // Big-endian; values above 65535 lose their high bits.
            b[i * 2] = (byte) (v[i] >> 8);
            b[i * 2 + 1] = (byte) v[i];
        }
        return b;
    }

    /** Rect table (Sprite rectTables): n rects of 4 unsigned bytes x, y, w, h, all (0, 0, w, h). */
    static byte[] rects(int n, int w, int h) {
        byte[] b = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            // x and y stay 0; w and h are single bytes, so boxes go up to 255.
            b[i * 4 + 2] = (byte) w;
            b[i * 4 + 3] = (byte) h;
        }
        return b;
    }

    /** One layer of a Sprite frame: 13-bit rect index, then x and y offsets (signed bytes). */
    static byte[] layer(int rect, int x, int y) {
        // The 13-bit index splits into its high 5 bits in byte 0 and its low 8 in byte 1, so rect
        // 300 becomes 1, 44. Offsets outside -128..127 wrap.
        return new byte[] { (byte) (rect >> 8 & 31), (byte) rect, (byte) x, (byte) y };
    }

    /** Copies frame over the whole of a buffer of len bytes (every frame of every sequence alike). */
    static byte[] repeat(byte[] frame, int len) {
        if (len % frame.length != 0) {
            throw new IllegalStateException(len + " is no whole number of " + frame.length + "-byte frames");
        }
        byte[] b = new byte[len];
        for (int i = 0; i < len; i += frame.length) {
            System.arraycopy(frame, 0, b, i, frame.length);
        }
        return b;
    }

    static byte[] concat(byte[][] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i++) {
            out.write(parts[i], 0, parts[i].length);
        }
        return out.toByteArray();
    }

    /**
     * Bitmap font (GameCanvas.loadCharMap, Sprite with 1 layer, GameCanvas.drawText): char map with
     * one character code per glyph, one 4-byte frame per glyph (its rect; a font with fewer rects
     * than glyphs gives the last glyphs the last rect), a flat sheet, and a rect table whose every
     * rect is the whole w x h box. Glyph 0's height is the line height.
     */
    static void font(byte[] f, int mapOff, String chars, int frameOff, int sheetOff, int sheetLen,
            int rectOff, int rectCount, int w, int h, int rgb) {
        int glyphs = chars.length();
        byte[] map = new byte[glyphs];
        byte[] frames = new byte[glyphs * 4];
        for (int i = 0; i < glyphs; i++) {
            // The cast keeps the low 8 bits, so font A's codes 0xC0..0xDC are stored as those
            // single bytes.
            map[i] = (byte) chars.charAt(i);
            // Font A has 123 glyphs on 119 rects, so glyphs 119..122 all use rect 118.
            System.arraycopy(layer(Math.min(i, rectCount - 1), 0, 0), 0, frames, i * 4, 4);
        }
        put(f, mapOff, glyphs, map);
        put(f, frameOff, glyphs * 4, frames);
        put(f, sheetOff, sheetLen, png(w, h, rgb, sheetLen));
        put(f, rectOff, rectCount * 4, rects(rectCount, w, h));
    }

    // ---------------------------------------------------------------- /i

    /**
     * Characters of the fonts. Every map holds 'Z' (the fallback of drawText and stringWidth) and the
     * HUD's ':' and '-' (Arena.initHudLayout calls charWidth, which has no fallback). Font B begins
     * with font C's 42 codes and font A with font B's 52, so a map paired with another of the three
     * fonts still names glyphs that exist for every code the placeholder texts use.
     */
    static final String FONT_C = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ:-.!/+";
    static final String FONT_B = FONT_C + "(),'*%?#&=";

    static String fontA() {
        StringBuffer s = new StringBuffer(FONT_B).append("abcdefghijklmnopqrstuvwxyz");
        // Only characters not yet present are appended, so each code appears once in the map.
        for (char c = ' '; c <= '~'; c++) {
            if (s.toString().indexOf(c) < 0) {
                s.append(c);
            }
        }
        // Up to here font A holds font B's 52 codes, the 26 lower-case letters and the 17 other
        // printable ASCII characters, 95 in all. The 28 codes 0xC0..0xDC, skipping 0xD7, bring it
        // to 123, the glyph count fileI passes.
        for (char c = 0xC0; s.length() < 123; c++) {
            if (c != 0xD7) {
                s.append(c);
            }
        }
        return s.toString();
    }

    /**
     * Pairs of (offset, length) for 11 entries; each entry starts where the one before ends, from
     * 5286 (the end of font C's rects) to 35628. Every length must stay within 160..16415 for
     * sound().
     */
    static final int[] SOUNDS = { 5286, 807, 6093, 871, 6964, 830, 7794, 697, 8491, 3174, 11665, 3207,
            14872, 2279, 17151, 193, 17344, 5095, 22439, 5173, 27612, 8016 };

    static void fileI() throws IOException {
        // The file is packed without gaps. Font A runs 635..2913, font B ..4221 and font C ..5286,
        // each as map, frames, sheet and rects. The sounds follow, and the last image ends at
        // 36447, the file length.
        byte[] f = new byte[36447];
        // GameCanvas state 3 entry: splash background and logo.
        put(f, 0, 216, png(74, 40, 0x406080, 216));
        put(f, 216, 419, png(74, 40, 0xC0C0C0, 419));
        // GameCanvas state 3 entry (and GameCanvas loadDisclaimer): font A, the default text,
        // 123 glyphs of 5x7 on 119 rects.
        font(f, 635, fontA(), 758, 1250, 1187, 2437, 119, 5, 7, 0x000000);
        // Font B, titles and scores: 52 glyphs of 6x8.
        font(f, 2913, FONT_B, 2965, 3173, 840, 4013, 52, 6, 8, 0x203060);
        // Font C, the match messages: 42 glyphs of 7x10.
        font(f, 4221, FONT_C, 4263, 4431, 687, 5118, 42, 7, 10, 0xFFFF00);
        // MusicMidlet.loadSounds: ten sounds and the music (soundTable), all silent MIDI.
        for (int i = 0; i < SOUNDS.length; i += 2) {
            put(f, SOUNDS[i], SOUNDS[i + 1], sound(SOUNDS[i + 1]));
        }
        // GameCanvas state 3 exit: titleImage and backdrop2.
        put(f, 35628, 536, png(100, 20, 0x808080, 536));
        put(f, 36164, 283, png(130, 20, 0x606060, 283));
        write("i", f);
    }

    // ---------------------------------------------------------------- /j /k /l

    static void fileJ() throws IOException {
        // GameCanvas state 3 exit.
        byte[] f = new byte[1394];
        // Entries are back to back from 0; each offset is the one before plus its length, up to
        // the file length 1394.
        put(f, 0, 143, png(10, 6, 0xFFFFFF, 143));     // arrowStrip: two 5x6 arrows
        put(f, 143, 148, png(34, 12, 0x404040, 148));  // promptImage: soft key plate, 34x12 region
        put(f, 291, 112, png(12, 14, 0xB28003, 112));  // selectedRowLeft: slider left end (rows are 14 high)
        put(f, 403, 107, png(12, 14, 0xB28003, 107));  // selectedRowRight: slider right end
        put(f, 510, 112, png(12, 14, 0x657165, 112));  // rowLeftImage: row left end
        put(f, 622, 107, png(12, 14, 0x657165, 107));  // rowRightImage: row right end
        put(f, 729, 112, png(12, 14, 0x3B413B, 112));  // disabledRowLeft (demo version only)
        put(f, 841, 107, png(12, 14, 0x3B413B, 107));  // disabledRowRight (demo version only)
        put(f, 948, 128, png(12, 12, 0xA0ACA0, 128));  // stepBarCap: 12x12 region
        put(f, 1076, 140, png(60, 14, 0x2020A0, 140)); // busyIcon
        put(f, 1216, 178, png(6, 16, 0xFFFFFF, 178));  // Arena.statImage: four 6x4 markers
        write("j", f);
    }

    static void fileK() throws IOException {
        byte[] f = new byte[10898];
        // GameCanvas state 22 entry.
        put(f, 0, 2253, png(44, 26, 0x8080C0, 2253));
        // GameCanvas.loadMenuData: smallChartImage, lockedOverlay (demo version, 20x8 stamps over a
        // 20x24 cell), markerIcon. Bytes 2527..2647 are read by nothing and stay zero.
        put(f, 2253, 167, png(40, 40, 0x60A060, 167));
        put(f, 2420, 107, png(20, 8, 0x000000, 107));
        put(f, 2648, 1323, png(40, 40, 0xE0E0E0, 1323));
        // GameCanvas state 30 entry: five 28x32 frames stacked.
        put(f, 3971, 960, png(28, 160, 0xC0A040, 960));
        // GameCanvas.loadTrophyPage and the trophy screens of GameCanvas: trophies (trophyImageRanges).
        int[] trophies = { 4931, 648, 5579, 689, 6268, 612, 6880, 413, 7293, 718, 8011, 629, 8640, 424,
                9064, 528, 9592, 608, 10200, 482, 10682, 216 };
        for (int i = 0; i < trophies.length; i += 2) {
            put(f, trophies[i], trophies[i + 1], png(40, 50, 0xD0B040, trophies[i + 1]));
        }
        write("k", f);
    }

    static void fileL() throws IOException {
        // GameCanvas.loadMenu, GameCanvas.resetGame, GameCanvas state 4 exit.
        byte[] f = new byte[5458];
        put(f, 0, 4409, png(130, 104, 0x507050, 4409)); // backdrop: bottom-anchored, top 26 rows reused
        put(f, 4409, 169, png(8, 8, 0x808080, 169));    // decoded and dropped
        put(f, 4578, 105, png(8, 8, 0x808080, 105));    // decoded and dropped
        put(f, 4683, 123, png(20, 12, 0xA0ACA0, 123));  // headerEndImage: 20x12 region
        put(f, 4806, 131, png(28, 16, 0x3B413B, 131));  // pitchCorner: 28x16 region
        put(f, 4937, 166, png(25, 5, 0xE02020, 166));   // pipIcon: five 5x5 frames
        put(f, 5103, 193, png(24, 8, 0x2040E0, 193));   // staminaIcons: three 8-wide frames
        put(f, 5296, 162, png(30, 30, 0xC0C0C0, 162));  // largeChartImage
        write("l", f);
    }

    // ---------------------------------------------------------------- /m /o /p

    static final int TEAMS = 128;
    static final int[] KITS = { 0xE02020, 0x2040E0, 0xF0F0F0, 0xF0D020, 0x20A040, 0x202020, 0xF08020, 0x80C0F0 };

    static int[] range(int from, int count) {
        int[] r = new int[count];
        for (int i = 0; i < count; i++) {
            r[i] = from + i;
        }
        return r;
    }

    /**
     * /o team records (GameCanvas.loadTeam, loadTeamList, loadPlayers; kits GameCanvas states 38
     * and load step 15), /p player records (GameCanvas.loadPlayers) and /m (GameCanvas.loadMenuData:
     * section offsets and crest; the section block: GameCanvas.loadMatch, loadTeamList,
     * unlockedTeamNames, GameCanvas state 29).
     */
    static void teamFiles() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        int[] teamOffset = new int[TEAMS];
        for (int t = 0; t < TEAMS; t++) {
            teamOffset[t] = o.size();
            int group = t % 10;
            byte[] r = new byte[149];
            // t % 32 stays within the 32 rows of the flag strip.
            r[0] = (byte) (t % 32); // row of the /n flag strip
            for (int i = 0; i < 11; i++) { // T+1 kit 0 and T+34 kit 1: 11 RGB colours each
                int c0 = KITS[t % 8];
                // The step 1 + t / 8 % 7 is 1..7 and never a multiple of 8, so kit 1's colour
                // always differs from kit 0's. Example: t = 9 gives KITS[1] and KITS[3].
                int c1 = KITS[(t % 8 + 1 + t / 8 % 7) % 8];
                r[1 + i * 3] = (byte) (c0 >> 16);
                r[2 + i * 3] = (byte) (c0 >> 8);
                r[3 + i * 3] = (byte) c0;
                r[34 + i * 3] = (byte) (c1 >> 16);
                r[35 + i * 3] = (byte) (c1 >> 8);
                r[36 + i * 3] = (byte) c1;
            }
            // T+67..111 are read and dropped. T+112 formation code: bits 2-5 group, bits 0-1 variant
            // (GameCanvas.formationIndex after loadPlayers sets bit 12 of code << 6).
            r[112] = (byte) (group << 2);
            int ratings = 0; // T+113 five 4-bit ratings, also the match-simulation strength (> 0)
            for (int k = 0; k < 5; k++) {
                // Each rating is 4..11, so no nibble and no total is zero. Example: t = 0 gives
                // 0x87654.
                ratings |= (4 + (t + k) % 8) << (k * 4);
            }
            r[113] = (byte) (ratings >> 16);
            r[114] = (byte) (ratings >> 8);
            r[115] = (byte) ratings;
            int[] roles = playerRoles(group);
            for (int k = 0; k < 16; k++) { // T+116 offsets of the 16 players in /p
                int pOff = p.size();
                // Offsets into /p are 16-bit. The player data here comes to 23466 bytes, below
                // both 65536 and the 27962-byte file.
                r[116 + k * 2] = (byte) (pOff >> 8);
                r[117 + k * 2] = (byte) pOff;
                int n = t * 16 + k;
                int attributes = 0; // P+0 six 4-bit attributes
                for (int a = 0; a < 6; a++) {
                    // Each attribute is 5..12, and six nibbles fill the 3 bytes exactly. Example:
                    // n = 0 gives 0xA98765.
                    attributes |= (5 + (n + a) % 8) << (a * 4);
                }
                // write(int) keeps the low 8 bits, so these three calls emit the attribute word
                // big-endian.
                p.write(attributes >> 16);
                p.write(attributes >> 8);
                p.write(attributes);
                // Roles are 0..7 and head sheets 0..2, so each fits its bit field.
                p.write(roles[k] << 4 | (n % 3) << 2); // P+3 role (positionBit 1 << role), head sheet 0..2
                p.write(0);                           // P+4 skill bits
                byte[] name = utf("P" + n);            // P+5 name
                p.write(name, 0, name.length);
            }
            r[148] = 0x21; // kit clash classes: kit 0 class 1, kit 1 class 2
            o.write(r, 0, r.length);
            byte[] names = concat(new byte[][] { utf("T" + t), utf("TEAM " + t) }); // short, full name
            o.write(names, 0, names.length);
        }
        // The records fill the start of fixed-size files, and the rest stays zero. The team data
        // comes to 20900 of the 23037 bytes; put throws if the records outgrow a file.
        byte[] oFile = new byte[23037];
        byte[] pFile = new byte[27962];
        put(oFile, 0, o.size(), o.toByteArray());
        put(pFile, 0, p.size(), p.toByteArray());
        write("o", oFile);
        write("p", pFile);

        // A section is a count and that many team offsets, then a second list read in order by the
        // sequential draws (GameCanvas state 29) once a section holds more teams than slots, or
        // always in the 10-slot type. The random draws repeat until they find an unused team other
        // than the player's: 31 for 32 slots (section 0), 19 for 20 slots (league) and for the
        // 10-slot type (two draws of 10), 15 for 16 slots; sections 1..4 joined serve competitionCategory 5, 6.
        // 0: the 32-team cup; 1..4: cups and leagues; 5: the 16 unlockable teams (featureFlags bits,
        // GameCanvas.unlockedTeamNames); 6: competitionCategory 8; 7: the demo layout, which shares section 1.
        int[] s1 = range(32, 20);
        int[] s6 = new int[16];
        for (int i = 0; i < 16; i++) {
            // These are the first four teams of each of sections 1..4: 32..35, 52..55, 72..75 and
            // 92..95. Example: i = 5 gives 53.
            s6[i] = 32 + (i / 4) * 20 + i % 4;
        }
        int[][] ids = { range(0, 32), s1, range(52, 20), range(72, 20), range(92, 20), range(112, 16), s6 };
        int[][] more = { range(0, 20), s1, range(52, 20), range(72, 20), range(92, 20), s1, s1 };
        // The seven sections take 575 bytes: 105 for section 0, 81 each for 1..4 and 73 each for 5
        // and 6. The rest of the 642 stays zero.
        byte[] block = new byte[642];
        int[] sectionOffset = new int[8];
        int pos = 0;
        for (int s = 0; s < ids.length; s++) {
            sectionOffset[s] = pos;
            // Counts are single bytes; the largest here is 32.
            block[pos++] = (byte) ids[s].length;
            for (int pass = 0; pass < 2; pass++) {
                int[] list = pass == 0 ? ids[s] : more[s];
                for (int i = 0; i < list.length; i++) {
                    block[pos++] = (byte) (teamOffset[list[i]] >> 8);
                    block[pos++] = (byte) teamOffset[list[i]];
                }
            }
        }
        // Section 7 has no entries of its own, only section 1's offset.
        sectionOffset[7] = sectionOffset[1];
        byte[] m = new byte[1430];
        // Section offsets count from the start of the block. The block begins at byte 788, after
        // the 16-byte offset table and the 772-byte crest strip.
        put(m, 0, 16, u16s(sectionOffset));
        put(m, 16, 772, png(20, 144, 0x6080A0, 772)); // crest strip: six 20x24 frames
        put(m, 788, 642, block);
        write("m", m);
    }

    // ---------------------------------------------------------------- /n /q

    static void fileN() throws IOException {
        byte[] f = new byte[5115];
        // GameCanvas.loadBadgeSheet, GameCanvas state 26 entry: flag strip, 32 rows of 12x7 (team byte 0).
        put(f, 0, 2891, png(12, 224, 0x3060C0, 2891));
        // GameCanvas load step 15: smallBadgeStrip. Its size is a guess: no first-commit code draws
        // it. The step then calls Arena.loadBackground, which the first commit lacks; nothing implies
        // that it reads more of /n, so the file ends here (to be extended when that reader exists).
        put(f, 2891, 2224, png(130, 40, 0x208020, 2224));
        write("n", f);
    }

    static void fileQ() throws IOException {
        byte[] f = new byte[8123];
        // GameCanvas state 38: loadImageChunk(59, .., 33) writes kit colours over palette entries
        // 6..16 (CRC at 92): 17 entries. Six 10x18 frames; pixels take the first kit colour.
        put(f, 0, 430, pngIndexed(10, 108, palette(17, 0x808080), 6, 430));
        // loadImageChunk(50, .., 27): entries 3..11 (CRC at 77): 12 entries; drawn as an 11x16 region.
        put(f, 430, 194, pngIndexed(11, 16, palette(12, 0x808080), 3, 194));
        // GameCanvas load step 15: loadImageSlice(47, .., 33, 36) makes the home and away kit
        // sheets, entries 2..12 (CRC at 83): 14 entries. Sheet of the player layers 1 and 2.
        put(f, 624, 6191, pngIndexed(8, 9, palette(14, 0x808080), 2, 6191));
        // Its 327 rects: 0 the shirt (8x9), 1 the legs (6x7), the others as 0.
        byte[] r = rects(327, 8, 9);
        // Bytes 6 and 7 are rect 1's w and h.
        r[6] = 6;
        r[7] = 7;
        put(f, 6815, 1308, r);
        write("q", f);
    }

    // ---------------------------------------------------------------- /r /s

    /** Formation groups (D, M, F lines), also the 3 bytes kept per group in formationFigures. */
    static final int[][] SHAPES = { { 4, 4, 2 }, { 4, 3, 3 }, { 3, 5, 2 }, { 5, 3, 2 }, { 4, 5, 1 },
            { 3, 4, 3 }, { 5, 4, 1 }, { 3, 6, 1 }, { 3, 3, 4 }, { 4, 4, 2 } };
    /**
     * Variants per group; 24 entries in all (808 = 40 + 24 * 32). Arena.updateFormations forces
     * codes 9, 25, 38 and 29: group 2 variant 1, group 6 variant 1, group 9 variant 2, group 7 variant 1.
     */
    static final int[] VARIANTS = { 2, 2, 2, 2, 2, 2, 3, 3, 3, 3 };

    /** Role of each formation slot 1..10 (flags 1 << role: 1-2 defence, 3-5 midfield, 6-7 attack). */
    static int[] slotRoles(int group) {
        // Index 0 stays 0, the keeper's role. Example: group 0 (4, 4, 2) gives slots 1..10 the
        // roles 2, 1, 1, 2, 3, 4, 4, 5, 6, 6.
        int[] roles = new int[11];
        int slot = 1;
        for (int line = 0; line < 3; line++) {
            int n = SHAPES[group][line];
            for (int i = 0; i < n; i++) {
                boolean outer = i == 0 || i == n - 1;
                if (line == 0) {
                    roles[slot++] = n >= 4 && outer ? 2 : 1;
                } else if (line == 1) {
                    roles[slot++] = n >= 3 && i == 0 ? 3 : n >= 3 && i == n - 1 ? 5 : 4;
                } else {
                    roles[slot++] = n > 1 && outer ? 6 : 7;
                }
            }
        }
        return roles;
    }

    /** Roles of a team's 16 players: 0 keeper, 1..10 as the team's formation, bench keeper and four. */
    static int[] playerRoles(int group) {
        int[] roles = new int[16];
        System.arraycopy(slotRoles(group), 1, roles, 1, 10);
        roles[11] = 0;
        roles[12] = 1;
        roles[13] = 3;
        roles[14] = 4;
        roles[15] = 6;
        return roles;
    }

    /**
     * /r formations (GameCanvas.loadGameData; GameCanvas.fillFormationPips; Unit.loadFormation): 10 x
     * [3 bytes, variant count], then per formation 10 x (x, y, role) for slots 1..10 and a 16-bit
     * offset of its link list. Slot 1 and slot 10 differ in x (loadFormation divides by that span).
     *
     * /s link lists (Arena.loadResources, Arena.updateFormations: loadResource(0, 366), then the
     * decodeChunk that the first commit lacks, then Unit.loadFormation, which reads count + count link
     * bytes, low and high nibble a slot each, at the offset from /r in the buffer that still holds
     * /s). Plainest form those callers imply: one list of at most 14 links per formation, 15 bytes
     * apart (24 * 15 = 360), the last 6 bytes zero. To adjust once decodeChunk is written.
     */
    static void formationFiles() throws IOException {
        byte[] r = new byte[808];
        byte[] s = new byte[366];
        // Byte 40 follows the ten 4-byte group headers. Each of the 24 formations then takes 10 *
        // 3 + 2 = 32 bytes, 808 in all.
        int pos = 40;
        int entry = 0;
        for (int g = 0; g < 10; g++) {
            int[] shape = SHAPES[g];
            r[g * 4] = (byte) shape[0];
            r[g * 4 + 1] = (byte) shape[1];
            r[g * 4 + 2] = (byte) shape[2];
            r[g * 4 + 3] = (byte) VARIANTS[g];
            int[] roles = slotRoles(g);
            // The slot number of each line's first player; 4-4-2 gives 1, 5 and 9.
            int[] first = new int[3];
            first[0] = 1;
            first[1] = 1 + shape[0];
            first[2] = 1 + shape[0] + shape[1];
            for (int v = 0; v < VARIANTS[g]; v++) {
                int slot = 1;
                for (int line = 0; line < 3; line++) {
                    int n = shape[line];
                    // Slot 1 is always at x -80 and slot 10 at 40 + 8 * v, so their span is never
                    // zero.
                    int x = line == 0 ? -80 : line == 1 ? -20 + 8 * v : 40 + 8 * v;
                    for (int i = 0; i < n; i++) {
                        r[pos++] = (byte) x;
                        // Spreads a line symmetrically within -100..100, which fits a signed byte.
                        // Example: n = 4 gives -75, -25, 25, 75, and n = 1 gives 0.
                        r[pos++] = (byte) ((2 * i + 1 - n) * 100 / n);
                        r[pos++] = (byte) roles[slot++];
                    }
                }
                // Lists sit 15 bytes apart, so the last is at 345; offsets above 255 need both
                // bytes.
                int links = entry * 15;
                r[pos++] = (byte) (links >> 8);
                r[pos++] = (byte) links;
                // Links: neighbours within each line, each defender and each forward to a midfielder.
                int k = links + 1;
                for (int line = 0; line < 3; line++) {
                    // A line of n players has n - 1 neighbour links, 7 across the three lines.
                    for (int i = 1; i < shape[line]; i++) {
                        s[k++] = (byte) ((first[line] + i) << 4 | first[line] + i - 1);
                    }
                }
                for (int line = 0; line < 3; line += 2) {
                    for (int i = 0; i < shape[line]; i++) {
                        // Spreads a line over the midfield: four defenders to three midfielders go
                        // to midfield indexes 0, 0, 1, 2. Slots are at most 10, so each fits a
                        // nibble.
                        s[k++] = (byte) ((first[1] + i * shape[1] / shape[line]) << 4 | first[line] + i);
                    }
                }
                // The count is 7 neighbour links plus every defender and forward. Shapes 5-3-2 and
                // 3-3-4 reach the 14 that a 15-byte slot holds.
                if (k - links - 1 > 14) {
                    throw new IllegalStateException("formation " + entry + " has too many links");
                }
                s[links] = (byte) (k - links - 1);
                entry++;
            }
        }
        if (pos != 808) {
            throw new IllegalStateException("/r holds " + pos + " bytes");
        }
        write("r", r);
        write("s", s);
    }

    // ---------------------------------------------------------------- /t /u /v

    /** Every layer sheet of a player (kit, keeper, head, ball, feet, label) is at least this box. */
    static final int PART_W = 8, PART_H = 9;

    static void fileT() throws IOException {
        byte[] f = new byte[1511];
        // Arena.loadPanels: HUD shot-power icon and bar (bar width hudLayout[20] * kickPower >> 8),
        // marker.
        put(f, 0, 112, png(31, 3, 0x000000, 112));
        put(f, 112, 98, png(130, 1, 0xF0D020, 98));
        put(f, 210, 135, png(7, 7, 0xFFFF00, 135));
        // Arena.initSprites: two-layer sprite (goal and corner flag), 2 rects, one frame, 3 sequences.
        put(f, 345, 522, png(16, 24, 0xFFFFFF, 522));
        // Two rects: 0 the whole 16x24 sheet and 1 a 3x10 box at its corner.
        put(f, 867, 8, new byte[] { 0, 0, 16, 24, 0, 0, 3, 10 });
        // Rect 0 is drawn at (-8, -24), so the sprite's anchor is its bottom centre.
        put(f, 875, 8, concat(new byte[][] { layer(0, -8, -24), layer(1, 0, -10) }));
        // Three sequences, each starting at 0 with one frame.
        put(f, 883, 12, u16s(new int[] { 0, 1, 0, 1, 0, 1 }));
        // Arena.loadPanels (first load): player layer 0 sheet (labelImages) and its 14 rects.
        put(f, 895, 196, png(PART_W, PART_H, 0xFFFFFF, 196));
        put(f, 1091, 56, rects(14, 3, 2));
        // Arena.loadPanels (reload, nextPeriodLabel 267) and Arena.chooseStartState: gauges, 14x7, 52x9, 20x9.
        put(f, 1147, 123, png(14, 7, 0xFFFFFF, 123));
        put(f, 1270, 121, png(52, 9, 0x40C040, 121));
        put(f, 1391, 120, png(20, 9, 0xC04040, 120));
        write("t", f);
    }

    static void fileU() throws IOException {
        byte[] f = new byte[622];
        // RaceScene.initialize: ball sheet, its 11 rects (also player layer 4), five 1-layer frames,
        // one sequence (start 0, 5 frames). Bytes 162..176 are read by nothing.
        put(f, 0, 162, png(PART_W, PART_H, 0xFFFFFF, 162));
        put(f, 177, 44, rects(11, 5, 5));
        byte[] frames = new byte[20];
        for (int i = 0; i < 5; i++) {
            // The five frames use rects 0..4, each drawn at (-2, -4).
            System.arraycopy(layer(i, -2, -4), 0, frames, i * 4, 4);
        }
        put(f, 221, 20, frames);
        put(f, 241, 4, u16s(new int[] { 0, 5 }));
        // Ball shadow: shadowFrames 4 frames of shadowWidth 5 x 3.
        put(f, 245, 108, png(20, 3, 0x204020, 108));
        // Arena.runStateMachine: portrait, 32x21 (four 8x21 columns); createImage(83) means 14
        // palette entries, and loadSecondResource(616, 6) replaces entries 12 and 13 (bytes 77..82).
        int[] pal = palette(14, 0x000000);
        pal[12] = 0xF0E000;
        pal[13] = 0xF0E000;
        // Pixels use entry 12, one of the two entries the 6 bytes at 616 replace; 14 entries put
        // the CRC at 41 + 42 = 83.
        put(f, 353, 263, pngIndexed(32, 21, pal, 12, 263));
        // Two RGB triples, for entries 12 and 13.
        put(f, 616, 6, new byte[] { (byte) 0xE0, 0x10, 0x10, (byte) 0xE0, 0x10, 0x10 });
        write("u", f);
    }

    /** Sequences (start 0, frame count) of a player model; count 4 unless an action needs more. */
    static byte[] sequences(int count) {
        int[] seq = new int[count * 2];
        for (int i = 0; i < count; i++) {
            int frames = 4;
            if (i == 14) {
                frames = 8;  // action 14 runs to elapsed 15 (3 ticks a frame)
            } else if (i == 35) {
                frames = 5;  // action 19 acts at elapsed 6
            } else if (i == 57 || i == 58) {
                frames = 10; // keeper dives 32/33: 20-tick rows, catches from tick 11, 10 segments
            } else if (i == 56 || i == 59) {
                frames = 8;  // keeper dives 34/35: 16-tick rows, 8 segments
            }
            seq[i * 2 + 1] = frames;
        }
        return u16s(seq);
    }

    static void fileV() throws IOException {
        byte[] f = new byte[51494];
        // Unit.loadStepOffsets: curve tables, count then per table frames, values, values. updateState
        // moves by values 0 and 1 (here 0) of table action2 (0..13) for each elapsed tick and ends
        // the action at the last frame, so each table outlasts its action's events and animation.
        int[] lengths = { 8, 8, 8, 8, 16, 16, 8, 8, 8, 8, 16, 16, 16, 16 };
        int pos = 0;
        // A 16-bit count of 14, then per table 16-bit frames, 16-bit value count 2 and frames * 4
        // zero bytes. The tables take 698 bytes, and the rest up to 866 stays zero.
        f[pos++] = 0;
        f[pos++] = (byte) lengths.length;
        for (int t = 0; t < lengths.length; t++) {
            f[pos++] = 0;
            f[pos++] = (byte) lengths[t];
            f[pos++] = 0;
            f[pos++] = 2;
            pos += lengths[t] * 4;
        }
        if (pos > 866) {
            throw new IllegalStateException("curve tables too long");
        }
        // Arena.buildPlayerList: selectionOrder. Bytes 0..107 step the keeper dives 32/33 (3 rows of
        // 20) and 34/35 (3 rows of 16); then per frame of sequences 57, 58, 56 and 59 (3 rows of 10,
        // 10, 8 and 8 frames) a reach segment of two end points (x, depth, height).
        byte[] order = new byte[756];
        for (int i = 0; i < 108; i++) {
            order[i] = 40;
        }
        // The 108 segments (36 frames x 3 rows) each run from (-8, 0, 4) to (8, 0, 18).
        for (int i = 108; i < 756; i += 6) {
            order[i] = -8;
            order[i + 2] = 4;
            order[i + 3] = 8;
            order[i + 5] = 18;
        }
        put(f, 866, 756, order);
        // GameCanvas load step 13: player layers 5 and 6 (feet) sheet and its 98 rects.
        put(f, 1622, 179, png(PART_W, PART_H, 0x101010, 179));
        put(f, 1801, 392, rects(98, 3, 2));
        // Heads (layer 3): 3 palette entries; loadImageSlice(44, 0|3, 3, 6) replaces entry 1 from
        // the 6 bytes at 2409, which gives three skin tones. 31 rects.
        put(f, 2193, 216, pngIndexed(PART_W, PART_H, new int[] { 0x000000, 0xF0C090, 0x000000 }, 1, 216));
        put(f, 2409, 6, new byte[] { (byte) 0xC0, (byte) 0x80, 0x50, 0x60, 0x40, 0x20 });
        put(f, 2415, 124, rects(31, 5, 5));
        // Keeper layer 2 sheet and its 70 rects. Bytes 3866..3913 are read by nothing.
        put(f, 2539, 1047, png(PART_W, PART_H, 0x40C0C0, 1047));
        put(f, 3586, 280, rects(70, 8, 9));
        // Unit.loadModel (via GameCanvas.initPitchPlayers): 7-layer frames and (start, count) sequences,
        // outfield (46) then keeper (61). Every frame but the thrower's (below) is the same figure,
        // so every other sequence starts at 0 and any 5 facings x count frames lie inside the data.
        // Layers: 0 label (not drawn by renderAt), 1 legs, 2 shirt, 3 head, 4 ball at the feet
        // (drawn while linked), 5 and 6 feet.
        byte[] frame = concat(new byte[][] { layer(0, -4, -28), layer(1, -3, -9), layer(0, -4, -17),
                layer(0, -2, -22), layer(0, 3, -5), layer(0, -4, -2), layer(0, 1, -2) });
        // Outfield sequences 22 (a thrower standing, modes 5 and 25) and 23 (the throw) hold the
        // ball over the head: the throw-in lifts the ball to height 512 (17 pixels), and
        // Unit.placeHeldBall moves a linked ball's y by the gap between that lift and layer
        // 4's centre (-113 here). With layer 4 at the feet the held ball went 956 inwards, inside
        // the far touchline, and state 9 ended before the throw. Their 5 facings x 4 frames start
        // at byte 1400, past every other sequence's frames.
        byte[] held = concat(new byte[][] { layer(0, -4, -28), layer(1, -3, -9), layer(0, -4, -17),
                layer(0, -2, -22), layer(0, -2, -18), layer(0, -4, -2), layer(0, 1, -2) });
        // 31612 bytes is 1129 frames of 28 (7 layers of 4 bytes).
        byte[] body = repeat(frame, 31612);
        // 1400 is 50 frames of 28, the most a sequence at 0 can span: 5 facings x 10 frames. The
        // 20 held frames take bytes 1400..1959 and differ only in layer 4.
        System.arraycopy(repeat(held, 20 * held.length), 0, body, 1400, 20 * held.length);
        put(f, 3914, 31612, body);
        byte[] outfield = sequences(46);
        // Sequence i's start is the 16-bit value at byte i * 4; 1400 is written as 5 and 120.
        outfield[22 * 4] = outfield[23 * 4] = 1400 >> 8;
        outfield[22 * 4 + 1] = outfield[23 * 4 + 1] = (byte) 1400;
        put(f, 35526, 184, outfield);
        // 555 frames of 28 bytes.
        put(f, 35710, 15540, repeat(frame, 15540));
        put(f, 51250, 244, sequences(61));
        write("v", f);
    }

    // ---------------------------------------------------------------- strings

    /** Entries numbered 0..n-1, each its own number as text. */
    static String[] numbered(int n) {
        String[] s = new String[n];
        for (int i = 0; i < n; i++) {
            s[i] = String.valueOf(i);
        }
        return s;
    }

    static void stringFiles() throws IOException {
        // GameCanvas.loadMenuData: /x 12 and /y 34 entries (/y 22..27 name the languages).
        write("x", strings(numbered(12)));
        write("y", strings(numbered(34)));
        // GameCanvas states 0, 3 and 58 (loadLanguage): /0 .. /5, one per language, 306 labels. Labels 114 and
        // 245 are split on '*' into a short form, the form without the last part, and the whole.
        String[] labels = numbered(306);
        labels[114] = "114A*114B*114C";
        labels[245] = "245A*245B*245C";
        // The one table goes to all six language files, so every language shows the same labels.
        byte[] table = strings(labels);
        for (int lang = 0; lang < 6; lang++) {
            write(String.valueOf(lang), table);
        }
        // GameCanvas.loadDisclaimer: optional raw text, wrapped at spaces (no '|', no newline).
        write("disclaimer", ascii("DISCLAIMER PLACEHOLDER TEXT"));
    }
}
