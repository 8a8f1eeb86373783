/* Stand-in for the Lebian small-package download service: downloads the full package (the app's assets) into its files folder and keeps the download state. */
package com.excelliance.lebianapi;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LebianApi {
    private static long sTotal = -1;
    private static volatile long sDone;
    private static volatile boolean sRunning;
    private static boolean sFullLoaded;

    private LebianApi() {
    }

    /** Bytes of the full package: the app's asset files. */
    public static synchronized long getTotalSize(Context context) {
        if (sTotal < 0) {
            long total = 0;
            for (String name : assetFiles(context)) {
                try (InputStream in = context.getAssets().open(name)) {
                    total += copy(in, null);
                } catch (IOException e) {
                    // a folder, not a file
                }
            }
            sTotal = total;
        }
        return sTotal;
    }

    public static long getCurrentDlSize(Context context) {
        return sDone;
    }

    public static boolean isDownloadFinished(Context context) {
        return sDone >= getTotalSize(context);
    }

    /** True until the downloaded full package has been loaded by twiceLoad. */
    public static synchronized boolean isSmallPkg(Context context) {
        return !sFullLoaded;
    }

    /** Starts the download in the background, or resumes it after closeDownload. */
    public static synchronized void openDownload(Context context) {
        if (sRunning || isDownloadFinished(context)) {
            return;
        }
        Context app = context.getApplicationContext();
        sRunning = true;
        new Thread(() -> download(app), "lebian-download").start();
    }

    /** Stops the download; finished files are kept. */
    public static synchronized void closeDownload(Context context) {
        sRunning = false;
    }

    /** Switches to the full package once it is downloaded. */
    public static synchronized void twiceLoad(Context context) {
        if (isDownloadFinished(context)) {
            sFullLoaded = true;
        }
    }

    private static void download(Context context) {
        File dir = new File(context.getFilesDir(), "lebian");
        dir.mkdirs();
        long done = 0;
        for (String name : assetFiles(context)) {
            File out = new File(dir, name);
            File part = new File(dir, name + ".part");
            part.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(name);
                 OutputStream os = out.isFile() ? null : new FileOutputStream(part)) {
                long n = copy(in, os);
                if (!sRunning) {
                    break;
                }
                if (os != null) {
                    part.renameTo(out);
                }
                done += n;
                sDone = done;
            } catch (IOException e) {
                // a folder, not a file
            }
        }
        sRunning = false;
    }

    private static String[] assetFiles(Context context) {
        try {
            String[] names = context.getAssets().list("");
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /** Reads the stream to its end, writing it to out when out is given; stops early when the download is closed. */
    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long n = 0;
        for (int r; (r = in.read(buf)) > 0; n += r) {
            if (out != null) {
                if (!sRunning) {
                    break;
                }
                out.write(buf, 0, r);
            }
        }
        return n;
    }
}
