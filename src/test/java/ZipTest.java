/*
 * Checks the program's zip and deflate code against java.util.zip: ZipWriter's stored archives on
 * a phone drive, deflated entries written by the program's own ZipOutputStream and ZipEntry
 * (unqualified here, unlike java.util.zip.ZipEntry), and the length limit in HuffmanTree.
 * ThemeExporterTest shares read, which fails when an entry's bytes do not match its recorded CRC.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import org.junit.Test;

public class ZipTest {

    static byte[] read(final ZipFile zip, final String name) throws Exception {
        final java.util.zip.ZipEntry entry = zip.getEntry(name);
        final InputStream in = zip.getInputStream(entry);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        // Copies until read returns a count that is not positive, so an empty entry gives an empty
        // array.
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);

        final byte[] data = out.toByteArray();
        final CRC32 crc = new CRC32();
        crc.update(data);
        assertEquals(name, crc.getValue(), entry.getCrc());
        return data;
    }

    @Test
    public void zipWriterStoresFilesOnADrive() throws Exception {
        Phone.start();
        final byte[] picture = new byte[3000];
        new Random(1).nextBytes(picture);

        // ZipWriter takes a drive path, so Phone.start must first map E: to the temporary folder.
        final ZipWriter writer = new ZipWriter("E:/out.nth");
        writer.createArchive();
        writer.addFile(picture, "bg.png");
        writer.addFile("<theme/>".getBytes("UTF-8"), "theme_descriptor.xml");
        writer.closeArchive();

        try (ZipFile zip = new ZipFile(new File(Phone.drives, "E:/out.nth"))) {
            assertEquals(2, zip.size());
            // bg.png must be written STORED, without compression.
            assertEquals(java.util.zip.ZipEntry.STORED, zip.getEntry("bg.png").getMethod());
            assertArrayEquals(picture, read(zip, "bg.png"));
            assertEquals("<theme/>", new String(read(zip, "theme_descriptor.xml"), "UTF-8"));
        }
    }

    @Test
    public void deflatedEntriesRoundTrip() throws Exception {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; text.length() < 200000; i++) {
            text.append("<colors text=\"#").append(i % 97).append("\" highlight=\"hex\"/>\n");
        }
        final byte[] random = new byte[70000];
        new Random(2).nextBytes(random);
        // There are four cases: long repetitive text, a two-byte entry, 70000 random bytes and an
        // empty entry.
        final byte[][] data = { text.toString().getBytes("UTF-8"), "ab".getBytes("UTF-8"), random, new byte[0] };

        final File file = Files.createTempFile("deflate", ".zip").toFile();
        final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.setLevel(6);
        for (int i = 0; i < data.length; i++) {
            final ZipEntry entry = new ZipEntry("entry" + i);
            // Method 8 is deflate, which the DEFLATED check below confirms on read.
            entry.setMethod(8);
            out.putNextEntry(entry);
            out.write(data[i]);
            out.closeEntry();
        }
        out.finish();
        out.close();

        try (ZipFile zip = new ZipFile(file)) {
            for (int i = 0; i < data.length; i++) {
                assertEquals(java.util.zip.ZipEntry.DEFLATED, zip.getEntry("entry" + i).getMethod());
                assertArrayEquals("entry" + i, data[i], read(zip, "entry" + i));
            }
            // Repeated text shrinks, random bytes go into stored blocks.
            assertEquals(true, zip.getEntry("entry0").getCompressedSize() < data[0].length / 5);
            // Random bytes barely compress, so the bound allows only about 100 bytes above their
            // length for block framing.
            assertEquals(true, zip.getEntry("entry2").getCompressedSize() < random.length + 100);
        }
    }

    @Test
    public void huffmanLengthsStayWithinTheMaximumAndFormACompleteCode() {
        // There are 19 symbols, and their code lengths must stay between 1 and 7, as the checks
        // below require.
        final HuffmanTree tree = new HuffmanTree(new DeflateEncoder(new BitWriter()), 19, 4, 7);
        // Fibonacci counts would give an unlimited code 18 bits deep.
        int a = 1;
        int b = 1;
        // Each symbol's count is the next Fibonacci number (1, 1, 2, 3, 5, and so on), which
        // drives an unlimited Huffman code deepest.
        for (int i = 0; i < 19; i++) {
            tree.frequencies[i] = a;
            b += a;
            a = b - a;
        }
        tree.build();

        long kraft = 0;
        for (int i = 0; i < 19; i++) {
            assertEquals(true, tree.lengths[i] >= 1 && tree.lengths[i] <= 7);
            // This is the Kraft sum scaled by 2^7: a code of length L adds 2^(7-L), for example 64
            // for length 1, and the total is 128 only when the lengths form a complete prefix
            // code.
            kraft += 1 << (7 - tree.lengths[i]);
        }
        assertEquals(1 << 7, kraft);
    }
}
