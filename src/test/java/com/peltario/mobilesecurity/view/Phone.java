/*
 * Shapes the Robolectric device like a phone before a screen starts. storage() comes first: it
 * makes a fresh shared-storage folder with its statistics and a MediaProvider bound to the
 * MediaStore authority. After it, sdCard(), file(), media(), app() and ownApk() add a card, sized
 * files, media rows and installed packages. media() writes through the content resolver into the
 * provider that storage() registered, and sdCard() relies on the Volumes shadow to report a files
 * folder for each volume. Volume folders carry the nano time, so no test sees another's files.
 */
package com.peltario.mobilesecurity.view;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sets the Robolectric device up as a phone has it: shared storage with files, an SD card,
 * storage figures, MediaStore rows and installed apps.
 */
public class Phone {

    public static final int GB_BLOCKS = 1024 * 1024 / 4; // blocks of 4 KB in one GB

    /** The shared storage (/storage/emulated/0, whose $EXTERNAL_STORAGE link is /sdcard) with its media provider. */
    public static File storage(int totalGb, int freeGb) {
        File root = ShadowEnvironment.addExternalDir(System.nanoTime() + "/emulated/0"); // a new one each test
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        // Stats go on the /sdcard path rather than on root; 16 GB becomes 16 × 262144 = 4194304
        // blocks, and as the product is an int, totals must stay below 8192 GB.
        ShadowStatFs.registerStats("/sdcard", totalGb * GB_BLOCKS, freeGb * GB_BLOCKS, freeGb * GB_BLOCKS);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registering the provider under MediaStore.AUTHORITY makes content resolver calls on
        // MediaStore URIs reach MediaProvider, so media() has to come after this.
        Robolectric.buildContentProvider(MediaProvider.class).create(media);
        // Each storage() call makes a new root, so the file provider's remembered folders are
        // dropped here too.
        forgetFileProviderRoots();
        return root;
    }

    /** The file provider keeps the folders it read first for the whole run; each test has new ones. */
    public static void forgetFileProviderRoots() {
        // Swaps the private static cache by reflection, which ties this line to the field's name
        // inside the library.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** A removable SD card volume; call after storage(), in a test that has @Config(shadows = Phone.Volumes.class). */
    public static File sdCard(int totalGb, int freeGb) {
        File root = ShadowEnvironment.addExternalDir(System.nanoTime() + "/ABCD-1234");
        // With Volumes in place this returns one files folder per volume, primary first; index 1
        // is this card only when storage() alone added a volume before it.
        File[] dirs = RuntimeEnvironment.getApplication().getExternalFilesDirs(null);
        // Only this volume is marked removable; a folder added with addExternalDir alone stays
        // non-removable.
        ShadowEnvironment.setExternalStorageRemovable(dirs[1], true);
        ShadowStatFs.registerStats(root, totalGb * GB_BLOCKS, freeGb * GB_BLOCKS, freeGb * GB_BLOCKS);
        return root;
    }

    /**
     * Creates a file of exactly the given length under dir, making missing parent folders; the
     * length is set without writing data, an existing file is resized, and an IOException is
     * rethrown unchecked.
     */
    public static File file(File dir, String path, long bytes) {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    /** A MediaStore row (e.g. MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) for a file, with extra columns as name/value pairs. */
    public static void media(Uri table, File file, Object... columns) {
        ContentValues values = new ContentValues();
        // DATA and SIZE are taken from the file itself, so the row matches what file() made.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Extra columns come as name/value pairs: the name is cast to String, the value stored in
        // its String form, and an odd count throws at columns[i + 1].
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** An installed app whose APK has the given size; launchable ones have a launcher activity. */
    public static ApplicationInfo app(String pkg, String label, long apkBytes, boolean launchable, boolean system) {
        // APKs go under the cache dir in apps/, named by package, so two calls for one package
        // share a file.
        File apk = file(RuntimeEnvironment.getApplication().getCacheDir(), "apps/" + pkg + ".apk", apkBytes);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // Either FLAG_SYSTEM or no flag at all is set.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Launchable apps get an activity named pkg + ".Main" answering MAIN with the LAUNCHER
        // category, so queries for launcher activities find them.
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info.applicationInfo;
    }

    /** Gives each storage volume its app files dir, as the framework does (Robolectric's device has one volume only). */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Volumes extends ShadowContextImpl {
        /**
         * The ContextImpl this shadow belongs to, to which the reflector is bound.
         */
        @RealObject
        Object realContext;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Calls the framework's own method through the @Direct reflector, skipping
            // Robolectric's ShadowContextImpl version, so the real per-volume lookup runs.
            return reflector(ContextImplReflector.class, realContext).getExternalFilesDirs(type);
        }

        @ForType(className = "android.app.ContextImpl")
        interface ContextImplReflector {
            @Direct
            File[] getExternalFilesDirs(String type);
        }
    }

    /** This app's own APK file, of the given size. */
    public static void ownApk(long bytes) {
        // Points this app's package info at a new APK of the given size by editing the package
        // manager's own copy, so later reads see the new path.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        File apk = file(RuntimeEnvironment.getApplication().getCacheDir(), "apps/" + pkg + ".apk", bytes);
        ApplicationInfo own = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo;
        own.sourceDir = apk.getPath();
        own.publicSourceDir = apk.getPath();
    }

    /** The phone's media provider: rows stored per table, read back with the asked columns. */
    public static class MediaProvider extends ContentProvider {
        /**
         * tables and rows are parallel: index i of both describes one inserted row.
         */
        private final List<Uri> tables = new ArrayList<>();
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            tables.add(uri);
            rows.add(values);
            // Returns the table URI itself rather than a row URI.
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Without a projection, the columns are the union of the keys of every row in
            // first-seen order, across all tables.
            Set<String> columns = new LinkedHashSet<>();
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
            String[] names = projection != null ? projection : columns.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(names);
            // Selection, arguments and sort order are not applied: rows come back in insertion
            // order, only those of the asked table, and a column a row lacks reads as null.
            for (int i = 0; i < rows.size(); i++) {
                if (!tables.get(i).equals(uri)) continue;
                Object[] values = new Object[names.length];
                for (int c = 0; c < names.length; c++) {
                    values[c] = rows.get(i).get(names[c]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
