/*
 * Tests the archive code end to end. ArchiveTaskRunner runs a compress or extract job as an
 * AsyncTask which, when finished, starts CompressAndExtractActivity with a result tag. resultShown
 * waits for the task, drains the main looper, takes that started intent and builds the screen to
 * read its title. CompressTask is also driven directly, with type 1 used for .zip and type 2 for
 * .7z: create, then prepareFiles or prepareFileInfos, then compress, or create and then extract.
 * All files live in a TemporaryFolder, and rar() builds small RAR input in memory.
 */
package com.obdarel.filemanager.archive;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.CompressAndExtractActivity;
import com.obdarel.filemanager.utils.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent folders and writes the text as UTF-8.
     */
    private File file(String path, String text) throws IOException {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Waits for the runner's task and returns the title the result screen it opened shows. */
    private String resultShown(AsyncTask<Void, Void, Boolean> task, String expectedTag) throws Exception {
        // get blocks until the background work ends. idle then runs the task's completion on the
        // main looper, which starts the result activity.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        // If no activity was started, this is null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expectedTag, intent.getStringExtra(ArchiveTaskRunner.EXTRA_RESULT));
        CompressAndExtractActivity screen =
                Robolectric.buildActivity(CompressAndExtractActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Two files and a folder (one nested file, one empty subfolder) picked from the list. */
    private List<FileInfo> pickedFiles() throws IOException {
        // Going up twice from docs/sub/c.txt gives the docs folder that is picked.
        File docs = file("docs/sub/c.txt", "C").getParentFile().getParentFile();
        // An empty subfolder checks that folders with no files still produce an entry.
        new File(docs, "empty").mkdirs();
        return Arrays.asList(new FileInfo(app, file("a.txt", "A")), new FileInfo(app, file("b.txt", "B")),
                new FileInfo(app, docs));
    }

    @Test
    public void zipTwoFilesAndAFolderKeepsRelativeNamesAndShowsTheResult() throws Exception {
        File zip = new File(tmp.getRoot(), "out.zip");
        String title = resultShown(ArchiveTaskRunner.compress(app, 1, pickedFiles(), zip.getPath(), null),
                "compress_succeed");
        assertEquals("Compressed successfully", title);

        List<String> names = new ArrayList<>();
        ZipFile zipFile = new ZipFile(zip);
        for (ZipEntry entry : Collections.list(zipFile.entries())) {
            names.add(entry.getName());
        }
        zipFile.close();
        Collections.sort(names);
        // Names are relative to the picked items, with the folder's own name kept, and the empty
        // folder is an entry ending in "/". They are sorted because entry order is not part of the
        // check.
        assertEquals(Arrays.asList("a.txt", "b.txt", "docs/empty/", "docs/sub/c.txt"), names);
    }

    @Test
    public void aSecondPrepareOfTheSameTaskZipsOnlyTheNewSelection() throws Exception {
        File zip = new File(tmp.getRoot(), "again.zip");
        CompressTask task = CompressTask.create(1);
        assertTrue(task.prepareFiles(new File[]{file("a.txt", "A")}, zip.getPath()));
        // The second prepare replaces the first selection instead of adding to it, so the archive
        // holds only b.txt.
        assertTrue(task.prepareFiles(new File[]{file("b.txt", "B")}, zip.getPath()) && task.compress());
        ZipFile zipFile = new ZipFile(zip);
        // ZipEntry.toString returns the entry name, so the list prints as "[b.txt]".
        assertEquals("[b.txt]", Collections.list(zipFile.entries()).toString());
        zipFile.close();
    }

    @Test
    public void zipIntoAMissingFolderShowsTheFailureAndLeavesNoArchive() throws Exception {
        // The "missing" folder is never created, so the archive cannot be opened for writing.
        File zip = new File(tmp.getRoot(), "missing/out.zip");
        assertEquals("Compression failed", resultShown(
                ArchiveTaskRunner.compress(app, 1, pickedFiles(), zip.getPath(), null), "compress_unsucceed"));
        // The failed run leaves no partial archive behind.
        assertFalse(zip.exists());
    }

    @Test
    public void unzipThatArchiveRestoresTheTreeIntoAFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "out.zip");
        CompressTask task = CompressTask.create(1);
        assertTrue(task.prepareFileInfos(pickedFiles(), zip.getPath()) && task.compress());

        File dest = new File(tmp.getRoot(), "unzipped");
        String title = resultShown(ArchiveTaskRunner.extract(app, zip.getPath(), dest.getPath(), null),
                "uncompress_succeed");
        assertEquals("Extracted successfully", title);
        assertEquals("A", read(new File(dest, "a.txt")));
        assertEquals("B", read(new File(dest, "b.txt")));
        assertEquals("C", read(new File(dest, "docs/sub/c.txt")));
        assertTrue(new File(dest, "docs/empty").isDirectory());
    }

    @Test
    public void sevenZipRoundTripReportsProgressForEveryEntry() throws Exception {
        // commons-compress reads and writes 7z only with org.tukaani:xz on the class path.
        File archive = new File(tmp.getRoot(), "out.7z");
        CompressTask task = CompressTask.create(2);
        assertTrue(task.prepareFileInfos(pickedFiles(), archive.getPath()) && task.compress());

        final List<String> done = new ArrayList<>();
        CompressTask extractor = CompressTask.create(2);
        extractor.setListener(new CompressTask.CompressListener() {
            @Override
            public void onFileStart(File file, int current, int total) {
            }

            @Override
            public void onFileDone(File file, int current, int total) {
                done.add(current + "/" + total);
            }
        });
        File dest = new File(tmp.getRoot(), "un7z");
        assertTrue(extractor.extract(archive.getPath(), dest.getPath()));
        assertEquals("C", read(new File(dest, "docs/sub/c.txt")));
        assertTrue(new File(dest, "docs/empty").isDirectory());
        // Each of the four entries reports once, numbered from 1, with the total known from the
        // start.
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4"), done);
    }

    @Test
    public void rarFileIsExtractedWithBackslashNamesAsFolders() throws Exception {
        File rar = new File(tmp.getRoot(), "in.rar");
        // The first entry's name uses a backslash, which extraction turns into the folder notes.
        Files.write(rar.toPath(), rar("notes\\r.txt", "hello rar", "top.txt", "T"));
        File dest = new File(tmp.getRoot(), "unrar");
        String title = resultShown(ArchiveTaskRunner.extract(app, rar.getPath(), dest.getPath(), null),
                "uncompress_succeed");
        assertEquals("Extracted successfully", title);
        assertEquals("hello rar", read(new File(dest, "notes/r.txt")));
        assertEquals("T", read(new File(dest, "top.txt")));
    }

    @Test
    public void entriesClimbingOutOfTheTargetFolderAreRefused() throws Exception {
        File zip = new File(tmp.getRoot(), "slip.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        // "../evil.txt" would resolve outside the target folder, while "ok.txt" stays inside it.
        for (String name : new String[]{"../evil.txt", "ok.txt"}) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(name.getBytes("UTF-8"));
            zos.closeEntry();
        }
        zos.close();
        File rar = new File(tmp.getRoot(), "slip.rar");
        Files.write(rar.toPath(), rar("..\\evil.txt", "x", "ok.txt", "ok"));

        for (File archive : new File[]{zip, rar}) {
            File dest = new File(tmp.getRoot(), "dest-" + archive.getName());
            // The run as a whole reports failure, yet the entry that stays inside is still
            // extracted.
            assertEquals("Extraction failed",
                    resultShown(ArchiveTaskRunner.extract(app, archive.getPath(), dest.getPath(), null),
                            "uncompress_unsucceed"));
            assertTrue(new File(dest, "ok.txt").exists());
            // The temporary root is the parent of each target folder, which is where "../evil.txt"
            // would have landed.
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }

    /** A stored (method 0x30) RAR 4 archive: marker, main header, one file header + data per pair, end block. */
    public static byte[] rar(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        block(out, 0x73, 0, new byte[6]);
        // Arguments come in name/text pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // i + 1.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            byte[] name = namesAndTexts[i].getBytes("US-ASCII");
            byte[] data = namesAndTexts[i + 1].getBytes("UTF-8");
            CRC32 crc = new CRC32();
            crc.update(data);
            // 25 fixed bytes come before the name: 4 + 4 + 1 + 4 + 4 + 1 + 1 + 2 + 4.
            ByteBuffer h = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            // Both size fields are data.length because the data is stored as is. The CRC32 of the
            // data is kept as an int.
            h.putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue())
                    .putInt(0x00210000).put((byte) 20).put((byte) 0x30).putShort((short) name.length)
                    .putInt(0x20).put(name);
            block(out, 0x74, 0x8000, h.array());
            // The entry's data follows its header block directly.
            out.write(data);
        }
        block(out, 0x7B, 0x4000, new byte[0]);
        return out.toByteArray();
    }

    /** One block: CRC16 (low half of the CRC32 from the type byte on), type, flags, size, body. */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        // The CRC field starts as 0. The size field counts the 7 header bytes plus the body, so an
        // empty body gives 7.
        b.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // The checksum covers everything after the two CRC bytes, for example 5 bytes for an empty
        // body.
        crc.update(b.array(), 2, b.capacity() - 2);
        // The short cast keeps the low 16 bits of the CRC32, written over the placeholder at
        // offset 0.
        b.putShort(0, (short) crc.getValue());
        out.write(b.array(), 0, b.capacity());
    }
}
