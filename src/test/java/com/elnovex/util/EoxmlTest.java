/*
 * Exercises `Eoxml` containers with plain and AES-encrypted entries, and the zip reader underneath
 * them. `writeFile` produces the shared fixture: two entries written plain, then the image and the
 * closing `document.xml` written after the method and password are set. The tests cover reading
 * with the right password, the wrong one and tampered data, and reading an unencrypted file with
 * `java.util.zip`. They also cover recovering a file whose tail is cut off, updating a file
 * through a temp file, and streaming an encrypted entry to its end.
 */
package com.elnovex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnovex.util.eoxml.EoxmlConst;
import com.elnovex.util.zip.ZipFactory;
import com.elnovex.util.zip.ZipReader;
import com.elnovex.util.zip.ZipWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class EoxmlTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private final byte[] mMain = "main ink data".getBytes();
    /**
     * Ten thousand bytes filled in `writeFile`, large enough that the byte flipped at offset 5000
     * lands in this entry's data.
     */
    private final byte[] mImage = new byte[10000];
    private final Date mCreated = new Date(1300000000000L);

    /**
     * Writes ink/main and recovery/recovery.txt plain, then ink/image/0 (and document.xml at
     * close) encrypted.
     */
    private File writeFile(String password) throws IOException {
        // Seed 1 makes the image contents the same on every run while staying random-looking data.
        new Random(1).nextBytes(mImage);
        File file = new File(mTmp.getRoot(), "a.eoxml");
        Eoxml eoxml = new Eoxml((String) null, EoxmlConst.APP_ENOTE, file.getPath());
        eoxml.setTitle("title");
        eoxml.setAuthor("me");
        eoxml.setDateCreated(mCreated);
        eoxml.write("ink/main", mMain);
        eoxml.write(EoxmlConst.FILE_RECOVERY, "text".getBytes());
        if (password != null) {
            // Method and password are set only after the first two entries, so those stay plain
            // and everything written later is encrypted.
            eoxml.setMethod(ZipWriter.AES);
            eoxml.setPassword(password);
        }
        eoxml.write("ink/image/0", mImage);
        eoxml.close();
        return file;
    }

    @Test
    public void writesAndReadsBackEntriesAndPropertiesWithPassword() throws IOException {
        File file = writeFile("secret");
        Eoxml eoxml = new Eoxml(file, null, null);
        // True because some entries are encrypted, even though `ink/main` is not.
        assertTrue(eoxml.isEncrypt());
        eoxml.setPassword("secret");
        assertArrayEquals(mMain, eoxml.read("ink/main"));
        assertArrayEquals(mImage, eoxml.read("ink/image/0"));
        assertEquals("title", eoxml.getDoucmentValue(EoxmlConst.TITLE));
        assertEquals("me", eoxml.getDoucmentValue(EoxmlConst.AUTHOR));
        assertEquals(mCreated, eoxml.getDateCreated());
        assertEquals(1.0f, eoxml.getVersion(), 0f);
        assertEquals("DocumentInfo", com.elnovex.util.eoxml.EoxmlUtils.getFormatName(
                eoxml.getDocumentInfo().get(EoxmlConst.TAG_DOCUMENT)));
        eoxml.close();
    }

    @Test
    public void wrongPasswordOrChangedDataFailOnTheEncryptedEntryOnly() throws IOException {
        File file = writeFile("secret");
        Eoxml eoxml = new Eoxml(file, null, null);
        eoxml.setPassword("wrong");
        // Plain entries are read without any password check, so the wrong password only shows on
        // the encrypted entry.
        assertArrayEquals(mMain, eoxml.read("ink/main"));
        try {
            eoxml.read("ink/image/0");
            fail();
        } catch (IOException e) {
            assertEquals("password is error", e.getMessage());
        }
        // `document.xml` is encrypted, so with the wrong password the document info comes back
        // null instead of throwing.
        assertNull(eoxml.getDocumentInfo());
        eoxml.close();

        // a changed byte of the cipher text fails the HMAC check at the end of the entry
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.seek(5000);
        int b = raf.read();
        raf.seek(5000);
        // XOR with 1 flips the lowest bit of one byte, which changes the data without changing the
        // file's length.
        raf.write(b ^ 1);
        raf.close();
        eoxml = new Eoxml(file, null, null);
        eoxml.setPassword("secret");
        try {
            eoxml.read("ink/image/0");
            fail();
        } catch (IOException e) {
            assertEquals("check entry error", e.getMessage());
        }
        eoxml.close();
    }

    @Test
    public void fileWithoutPasswordIsAPlainZip() throws IOException {
        File file = writeFile(null);
        ZipFile zip = new ZipFile(file);
        List<String> names = new ArrayList<String>();
        for (java.util.zip.ZipEntry e : Collections.list(zip.entries()))
            names.add(e.getName());
        // Four entries: `ink/main`, the recovery file, the image and `document.xml` added at
        // close.
        assertEquals(4, names.size());
        assertTrue(names.containsAll(java.util.Arrays.asList("ink/main", "ink/image/0", "document.xml")));
        assertArrayEquals(mImage, zip.getInputStream(zip.getEntry("ink/image/0")).readAllBytes());
        zip.close();
    }

    @Test
    public void recoveryReadsTheEntriesOfAFileWithoutCentralDirectory() throws IOException {
        File file = writeFile(null);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // Cutting the last 250 bytes removes the end of the archive, so the normal reader below
        // must throw.
        raf.setLength(file.length() - 250);
        raf.close();
        try {
            ZipFactory.getReader(file);
            fail();
        } catch (IOException e) {
        }
        // `RECOVERY` mode finds all four entries from the data left in the file and reads them in
        // full.
        ZipReader reader = ZipFactory.getReader(file, ZipReader.RECOVERY);
        assertEquals(4, reader.size());
        assertArrayEquals(mMain, reader.read("ink/main"));
        assertArrayEquals(mImage, reader.read("ink/image/0"));
        reader.close();
    }

    @Test
    public void updateMovesBackKeptEntriesAndProperties() throws IOException {
        File file = writeFile("secret");
        File tmp = new File(mTmp.getRoot(), "a.tmp");
        // Opens the existing file for update through a temp file; after `close` the kept entries
        // are back in the original path and the temp file is gone.
        Eoxml eoxml = new Eoxml(file.getPath(), EoxmlConst.APP_ENOTE, tmp.getPath(), Eoxml.RECOVER_DELETE);
        eoxml.setMethod(ZipWriter.AES);
        eoxml.setPassword("secret");
        assertTrue(eoxml.deleteEntry(EoxmlConst.FILE_RECOVERY));
        Map<String, String> config = new HashMap<String, String>();
        config.put("Pen", "red");
        // A map is written as an entry and read back with the `read` overload that takes a map.
        eoxml.write("config.xml", config);
        eoxml.close();
        assertFalse(tmp.exists());

        eoxml = new Eoxml(file, null, null);
        eoxml.setPassword("secret");
        assertNull(eoxml.getEntry(EoxmlConst.FILE_RECOVERY));
        // Kept entries are rewritten with the AES method set above, so `ink/main`, plain in the
        // original, is now encrypted.
        assertTrue(eoxml.getEntry("ink/main").isEncrypt());
        assertArrayEquals(mMain, eoxml.read("ink/main"));
        assertArrayEquals(mImage, eoxml.read("ink/image/0"));
        assertEquals("red", eoxml.read("config.xml", (Map<String, String>) null).get("Pen"));
        assertEquals("title", eoxml.getDoucmentValue(EoxmlConst.TITLE));
        assertEquals(mCreated, eoxml.getDateCreated());
        eoxml.close();
    }

    /** The stream of an encrypted entry reads to its end like any InputStream. */
    @Test
    public void encryptedEntryStreamReadsToItsEnd() throws Exception {
        File file = writeFile("secret");
        Eoxml eoxml = new Eoxml(file, null, null);
        eoxml.setPassword("secret");
        InputStream in = eoxml.getInputStream(eoxml.getEntry("ink/image/0"));
        // A stream that never reports its end would loop, so the read gets its own thread.
        FutureTask<byte[]> read = new FutureTask<>(in::readAllBytes);
        Thread thread = new Thread(read);
        thread.setDaemon(true);
        thread.start();
        // `readAllBytes` finishes only once the stream returns -1, so a timeout here means the
        // stream never ended.
        assertArrayEquals(mImage, read.get(10, TimeUnit.SECONDS));
        eoxml.close();
    }
}
