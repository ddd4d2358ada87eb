package com.obdarel.filemanager.stub;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarel.filemanager.activity.FileBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app the way the host does. Robolectric creates FileManagerApplication
 * from the manifest; the emulated external storage is a copy of the folder named by -Dstart.storage
 * (left as Robolectric's empty one without it), with the storage permissions granted, StatFs
 * reporting the disk it lies on and the MediaStore stand-in over it; then the launcher activity (or -Dstart.activity, a class name, or
 * one relative to the app's package such as .setting.SettingActivity) starts. It prints the
 * screen's visible texts and writes a PNG of it to -Dstart.png (default target/start.png).
 * Not a test of the suite: surefire runs it only when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("start.storage");
        String activity = System.getProperty("start.activity", FileBrowserActivity.class.getName());
        File png = new File(System.getProperty("start.png", "target/start.png"));
        Activity shown = start(storage == null ? null : new File(storage), activity);
        for (String text : visibleTexts(shown.getWindow().getDecorView())) {
            System.out.println(text);
        }
        writePng(shown, png);
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    /** Sets up the host over a copy of storage (null: the empty one) and starts the activity. */
    public static Activity start(File storage, String activityClass) throws Exception {
        if (storage != null) {
            File copy = Files.createTempDirectory("storage").toFile();
            copy(storage, copy);
            ShadowEnvironment.setExternalStorageDirectory(copy.toPath());
        }
        Environment.getExternalStorageDirectory().mkdirs();
        // the native graphics look up their Java classes once, from the thread that first needs
        // them; a thumbnail worker thread cannot, so the main thread does it first
        Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        warm.copyPixelsToBuffer(ByteBuffer.allocate(4));
        // StatFs reports the disk the emulated storage lies on (Robolectric's has no blocks)
        File disk = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProviderStub.setUp();
        String name = activityClass.startsWith(".") ? "com.obdarel.filemanager" + activityClass : activityClass;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main thread's work until the background work (listings, pictures) has settled, or
     * for at most 10 s of the main thread's clock (a running animation never settles).
     */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int round = 0; quiet < 5 && round < 200; round++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews, in view order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void writePng(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = png.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            throw new IOException("not a folder: " + from);
        }
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copy(child, target);
            } else {
                InputStream in = new FileInputStream(child);
                try {
                    Files.copy(in, target.toPath());
                } finally {
                    in.close();
                }
                target.setLastModified(child.lastModified());
            }
        }
        to.setLastModified(from.lastModified());
    }
}
