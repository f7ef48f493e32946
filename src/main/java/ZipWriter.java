/*
 * Writes a ZIP archive to a file path with every entry stored uncompressed, and separately scales
 * images by box averaging. Archive calls must run as createArchive, then addFile once per entry,
 * then closeArchive. zipStream is null before the first of these and after the last, and addFile
 * throws while it is null. The image helpers share no state with the archive methods.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public class ZipWriter {
    private ZipOutputStream zipStream;
    private String path;

    /** Construct a new zip writer */
    public ZipWriter(String path) {
        this.path=path;
    }

    /** Create archive file */
    public final void createArchive() throws IOException {
        // Opened read-write so the file can be deleted, created and written through the same
        // connection.
        FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);

        try {
            // An existing file is removed rather than appended to, so every archive starts empty.
            if (fc.exists()) {
                fc.delete();
            }

            fc.create();
            zipStream= new ZipOutputStream(fc.openOutputStream());
        } finally {
            // The stream opened from the connection stays open until closeArchive closes it.
            fc.close();
        }
    }

    /**
     * Adds data as a single stored entry named filename, with its size, CRC-32, method and time
     * all set on the entry before putNextEntry.
     */
    public final void addFile(byte[] data, String filename) throws IOException {
        if (zipStream == null) {
            throw new NullPointerException("Zip Output Stream cannot be null.\nMay be, will not called createZip or openZip methods.\nAccessor: addFile(byte[] data, String filename)");
        }

        // Here, we writes store(nocompressed) data
        final ZipEntry zipEntry = new ZipEntry(filename);
        zipEntry.setSize(data.length);
        // Calculate CRC32 for file
        final CrcCalculator crcCalculator = new CrcCalculator();
        crcCalculator.update(data);
        zipEntry.setCrc(crcCalculator.getValue());
        // In our case, method is always "store"
        zipEntry.setMethod(0);
        // Each entry carries the time it was added, not the time of the source file.
        zipEntry.setTime(System.currentTimeMillis());

        // Level 0 matches method 0, so the bytes are written unchanged.
        zipStream.setLevel(0);
        zipStream.putNextEntry(zipEntry);
        zipStream.write(data);
        zipStream.closeEntry();
        System.gc();
    }

    /** Finish work with archive */
    public final void closeArchive() throws IOException {
        // A second call, or a call before createArchive, does nothing, so error paths can close
        // without checking state first.
        if (zipStream != null) {
            zipStream.finish();
            zipStream.close();
            zipStream = null;
        }
    }

    public static Image toIconSize(final Image source) {
        // Icons become 16x16 whatever their original size or aspect ratio.
        return scaleImage(source, 16, 16);
    }

    /**
     * Resizes with a box filter in two passes: rows are resized to newWidth into scaleBuf, then
     * columns to newHeight into newBuf. Each output pixel averages w (or h) samples from a virtual
     * row in which every source pixel is repeated newWidth (or newHeight) times. With w=3 and
     * newWidth=2, the outputs are (2p0+p1)/3 and (p1+2p2)/3 per channel, truncated.
     */
    public static Image scaleImage(final Image src, final int newWidth, final int newHeight) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] srcBuf   = new int[w * h];

        src.getRGB(srcBuf, 0, w, 0, 0, w, h);

        int[] scaleBuf = new int[newWidth * h];
        int[] newBuf   = new int[newWidth * newHeight];

        // scaling horizontally
        for (int y = 0; y < h; y ++) {
            int j = y * w;
            // Alpha uses the unsigned shift so that values above 127 stay positive.
            int a = srcBuf[j] >>> 24;
            int r = (srcBuf[j] >> 16) & 0xff;
            int g = (srcBuf[j] >>  8) & 0xff;
            int b =  srcBuf[j] & 0xff;
            int rv = newWidth;
            int p;

            for (int x = 0; x < newWidth; x ++) {
                int aa = 0, rr = 0, gg = 0, bb = 0;

                for (int k = 0; k < w; k ++) {
                    aa += a;
                    rr += r;
                    gg += g;
                    bb += b;

                    // rv counts down the repeats left for the current source pixel, and at zero j
                    // moves to the next pixel.
                    if (-- rv == 0) {
                        rv = newWidth;
                        j ++;
                        
                        // After the final sample of the last row, j reaches w*h, and this guard
                        // stops a read past the buffer. On other rows the pixel read at the row's
                        // end is never summed, because the row loop ends there.
                        if (j < w * h) {
                            a = srcBuf[j] >>> 24;
                            r = (srcBuf[j] >> 16) & 0xff;
                            g = (srcBuf[j] >>  8) & 0xff;
                            b = srcBuf[j] & 0xff;
                        }
                    }
                }

                aa /= w;
                rr /= w;
                gg /= w;
                bb /= w;

                p = (aa << 24) | (rr << 16) | (gg << 8) | bb;
                scaleBuf[x + y * newWidth] = p;
            }
        }

        // scaling vertically
        for (int x = 0; x < newWidth; x ++) {
            // The column pass steps through scaleBuf by newWidth and otherwise mirrors the row
            // pass.
            int j = x;
            int a = scaleBuf[j] >>> 24;
            int r = (scaleBuf[j] >> 16) & 0xff;
            int g = (scaleBuf[j] >> 8) & 0xff;
            int b = scaleBuf[j] & 0xff;
            int rv = newHeight;
            int p;

            for (int y = 0; y < newHeight; y ++) {
                int aa = 0, rr = 0, gg = 0, bb = 0;

                for (int k = 0; k < h; k ++) {
                    aa += a;
                    rr += r;
                    gg += g;
                    bb += b;

                    if (-- rv == 0) {
                        rv = newHeight;
                        j += newWidth;
                        
                        // Stops a read past scaleBuf once the column's final sample moves j beyond
                        // the last row.
                        if (j < newWidth * h) {
                            a = scaleBuf[j] >>> 24;
                            r = (scaleBuf[j] >> 16) & 0xff;
                            g = (scaleBuf[j] >> 8) & 0xff;
                            b = scaleBuf[j] & 0xff;
                        }
                    }
                }

                aa /= h;
                rr /= h;
                gg /= h;
                bb /= h;

                p = (aa << 24) | (rr << 16) | (gg << 8)| bb;

                newBuf[x + y * newWidth] = p;
            }
        }

        // true keeps the averaged alpha channel in the resulting image.
        return Image.createRGBImage(newBuf, newWidth, newHeight, true);
    }

    public ZipWriter() {
    }
}
