/*
 * Collects files and directory trees into a flat list of archive entries. It then drives
 * format-specific writers and readers through shared compress and extract loops. prepareFiles or
 * prepareFileInfos must succeed before compress(), which needs the entries, outputPath and
 * finished flag they set. Subclasses supply canCompress and extract, and may supply openWriter and
 * openReader; the base loops report 1-based progress to the listener and stop between entries when
 * cancel() sets the shared cancelled flag. Before writing, extractEntries checks each destination
 * with isInsideDir.
 */
package com.obdarel.filemanager.archive;

import android.text.TextUtils;
import android.util.Log;

import com.obdarel.filemanager.utils.FileInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for archive compression/extraction operations.
 */
public abstract class CompressTask {

    /**
     * One archive entry: the source file and its path inside the archive, with "/" between levels,
     * such as photos/sub/y.jpg.
     */
    protected static class FileEntry {

        public File file;
        public String name;

        public FileEntry(File file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    /**
     * Archive file to write, set by a prepare that gets past its argument checks; compress() opens
     * it as a File.
     */
    protected String outputPath;
    /**
     * Raised by cancel() and read by the compress, extract and copy loops; each run clears it when
     * it starts, and again after it stops on a cancel.
     */
    protected boolean cancelled = false;
    /**
     * Filled by prepareFiles in walk order; compress() writes the entries in this same order.
     */
    protected ArrayList<FileEntry> entries = new ArrayList<>();
    /**
     * Sum of file.length() over the regular files collected; empty directories add nothing.
     */
    protected long totalSize;
    /**
     * True only after a prepare that collected at least one entry; compress() refuses to run while
     * it is false.
     */
    protected boolean finished = false;
    protected CompressListener listener;

    public interface CompressListener {

        /**
         * current runs from 1 to total in both callbacks.
         */
        void onFileStart(File file, int current, int total);

        void onFileDone(File file, int current, int total);
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    /**
     * Maps 1 to ZipCompressTask, 2 to SevenZipCompressTask and 3 to RarExtractor; any other value
     * returns null, so callers must check the result.
     */
    public static CompressTask create(int formatType) {
        CompressTask task = null;
        switch (formatType) {
            case 1:
                task = new ZipCompressTask();
                break;
            case 2:
                task = new SevenZipCompressTask();
                break;
            case 3:
                task = new RarExtractor();
                break;
        }
        return task;
    }

    /**
     * Top-level files keep their bare names, and directories are walked by addFile with their own
     * name as the prefix. With notes.txt and a folder photos holding x.jpg and sub/y.jpg, the
     * entries are notes.txt, photos/x.jpg and photos/sub/y.jpg.
     */
    public boolean prepareFiles(File[] files, final String outputPath) {
        // Fails without touching outputPath, totalSize or the entry list; otherwise it replaces all three.
        if (TextUtils.isEmpty(outputPath) || files == null) {
            Log.e("FileManager_YY",
                    "CommonCompress->prepare:  failed to prepare. Please check.");
            finished = false;
            return finished;
        }

        cancelled = false;
        this.outputPath = outputPath;
        totalSize = 0;
        entries.clear();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Anything that is not a regular file is treated as a directory; listFiles() returns
            // null for non-directories and on read errors, and such items are skipped and add no
            // entry.
            if (file.isFile()) {
                entries.add(new FileEntry(file, file.getName()));
                totalSize += file.length();
            } else {
                File[] items = file.listFiles();
                if (items == null) {
                    continue;
                }
                // An empty directory is kept as its own entry, so the archive can hold it.
                if (items.length <= 0) {
                    entries.add(new FileEntry(file, file.getName()));
                } else {
                    final String path = file.getName() + "/";
                    for (int j = 0; j < items.length; j++) {
                        File child = items[j];
                        addFile(child, path);
                    }
                }
            }
        }

        // A list made only of unreadable directories ends empty and fails here.
        finished = (entries.size() != 0);
        return finished;
    }

    public boolean prepareFileInfos(List<FileInfo> filesInfo, final String outputPath) {
        if (filesInfo == null || filesInfo.size() == 0) {
            Log.e("FileManager_YY",
                    "CommonCompress->prepare(filesInfo):  No need to compress.");
            return false;
        }

        final int size = filesInfo.size();

        File[] files = new File[filesInfo.size()];
        for (int i = 0; i < size; i++) {
            FileInfo info = filesInfo.get(i);
            File file = info.getFile();
            // One FileInfo without a file aborts the whole batch before prepareFiles runs, so the
            // earlier entries and flags stay as they were.
            if (file == null) {
                return false;
            }
            files[i] = file;
        }
        return prepareFiles(files, outputPath);
    }

    /**
     * Recursive walk: path is the prefix built so far, ending in "/", and each directory level
     * appends its own name to it.
     */
    private void addFile(File dir, String path) {
        if (!dir.isDirectory()) {
            entries.add(new FileEntry(dir, path + dir.getName()));
            totalSize += dir.length();
            return;
        }
        File[] items = dir.listFiles();
        if (items == null) {
            return;
        }
        if (items.length <= 0) {
            entries.add(new FileEntry(dir, path + dir.getName()));
        } else {
            final String currentPath = path + dir.getName() + "/";
            for (int k = 0; k < items.length; k++) {
                File file = items[k];
                addFile(file, currentPath);
            }
        }
    }

    /**
     * False makes compress() return false without opening a writer.
     */
    public abstract boolean canCompress();

    /** Extract an archive to the given directory. Returns true on success. */
    public abstract boolean extract(String archivePath, String outputPath);

    /** One format's archive open for writing: the shared compress loop hands it each entry. */
    protected interface ArchiveWriter extends Closeable {

        /**
         * Writes one entry's data under entry.name; an IOException stops the loop and fails the
         * run.
         */
        void write(FileEntry entry) throws IOException;
    }

    /** One format's archive open for reading: the shared extract loop walks its entries in order. */
    protected abstract static class ArchiveReader implements Closeable {

        /** The current entry, set by next(). */
        protected String name;
        /**
         * True when the current entry is a directory; extractEntries then creates the directory
         * instead of copying data.
         */
        protected boolean directory;

        /**
         * Entry count used as the total in listener progress.
         */
        public abstract int size();

        /** Moves to the next entry; false after the last one. */
        public abstract boolean next() throws IOException;

        /** Copies the current entry's data to out. */
        public abstract void copyTo(OutputStream out) throws IOException;
    }

    /** The format's writer step; only formats whose canCompress() is true give one. */
    protected ArchiveWriter openWriter(File outFile) throws IOException {
        // If this is reached, compress() treats it like any other write failure and deletes
        // outFile.
        throw new IOException("No writer for this format");
    }

    /** The format's reader step, for extractors that use extractEntries. */
    protected ArchiveReader openReader(String archivePath) throws IOException {
        throw new IOException("No reader for this format");
    }

    /**
     * Writes the entries collected by prepareFiles/prepareFileInfos to outputPath. Returns true on
     * success. Only formats whose canCompress() is true write anything. A cancel or a failed entry
     * deletes the partial archive.
     */
    public boolean compress() {
        // canCompress is checked first, so extract-only formats never touch outputPath.
        if (!canCompress() || !finished || outputPath == null) {
            return false;
        }
        // Clears any cancel left from before this call, so cancel() only affects a run that is in
        // progress.
        cancelled = false;
        File outFile = new File(outputPath);
        boolean ok = true;
        int total = entries.size();
        ArchiveWriter writer = null;
        try {
            writer = openWriter(outFile);
            // Cancel is checked before each entry; an entry already being written runs to the end
            // unless its writer also reads the flag.
            for (int i = 0; i < total && !cancelled; i++) {
                FileEntry entry = entries.get(i);
                if (listener != null) {
                    listener.onFileStart(entry.file, i + 1, total);
                }
                writer.write(entry);
                if (listener != null) {
                    listener.onFileDone(entry.file, i + 1, total);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        } finally {
            // A failed close also fails the run, and the file is then deleted below.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    ok = false;
                }
            }
        }
        // Resetting cancelled here lets the same task be used for another run.
        if (cancelled || !ok) {
            cancelled = false;
            outFile.delete();
            return false;
        }
        return true;
    }

    /**
     * Extracts every entry of the format's reader below outputDir. An entry whose path resolves
     * outside outputDir (such as ../x) is skipped and fails the run; the others still extract.
     */
    protected boolean extractEntries(String archivePath, String outputDir) {
        cancelled = false;
        boolean anyEntryFailed = false;
        File destDir = new File(outputDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        ArchiveReader reader = null;
        try {
            reader = openReader(archivePath);
            // total comes from size() before any reading, while currentIndex counts only entries
            // that pass the inside check, so the last index can end below total.
            int total = reader.size();
            int currentIndex = 1;
            while (!cancelled && reader.next()) {
                File destFile = new File(destDir, reader.name);
                if (!RarExtractor.isInsideDir(destDir, destFile)) {
                    anyEntryFailed = true;
                    continue;
                }
                if (listener != null) {
                    listener.onFileStart(destFile, currentIndex, total);
                }
                try {
                    // An IOException on one entry marks failure and moves on; only failures from
                    // openReader or next() end the loop.
                    if (reader.directory) {
                        destFile.mkdirs();
                    } else {
                        // destFile lies at or under destDir because the inside check passed, so it
                        // has a parent path to create.
                        destFile.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(destFile);
                        try {
                            reader.copyTo(out);
                        } finally {
                            out.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    anyEntryFailed = true;
                }
                if (listener != null) {
                    listener.onFileDone(destFile, currentIndex++, total);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            anyEntryFailed = true;
        } finally {
            // A close failure is only printed and does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A cancel returns false even when every entry handled so far succeeded; files already
        // written stay on disk.
        if (cancelled) {
            cancelled = false;
            return false;
        }
        return !anyEntryFailed;
    }

    /** Copies in to out until the end or a cancel, then closes in. */
    protected void copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read() runs before the cancel check, so after a cancel one more chunk is read and
            // dropped. out is left open for the caller, while in is closed on every path.
            while ((count = in.read(buffer)) != -1 && !cancelled) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }

    /** Cancel a running task. */
    public void cancel() {
        // Takes effect only at the loops' next check, between entries or between copied chunks.
        cancelled = true;
        Log.e("FileManager_YY",
                "CommonCompress->cancel:  User cancel process.");
    }

    /**
     * Reflects the last prepare that got past its argument checks.
     */
    public int getEntryCount() {
        return entries.size();
    }
}
