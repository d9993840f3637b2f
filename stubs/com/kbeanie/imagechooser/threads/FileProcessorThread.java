// Stand-in for kbeanie image chooser's FileProcessorThread: copies the content at a content:// or file:// URI into
// the app's files folder <folderName> and reports the copy with onProcessedFile on this thread, or onError on the
// main thread.
package com.kbeanie.imagechooser.threads;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.kbeanie.imagechooser.api.ChosenFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileProcessorThread extends Thread {
    private static final long OLD_FILE_AGE = 24L * 60 * 60 * 1000;

    private final String uriString;
    private final String folderName;
    private Context context;
    private boolean clearOldFiles;
    private FileProcessorListener listener;

    // createThumbnails: ChosenFile has no thumbnail getter, so no thumbnail is made.
    public FileProcessorThread(String uriString, String folderName, boolean createThumbnails) {
        this.uriString = uriString;
        this.folderName = folderName;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void clearOldFiles(boolean clearOldFiles) {
        this.clearOldFiles = clearOldFiles;
    }

    public void setListener(FileProcessorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final File file;
        try {
            File base = context.getExternalFilesDir(null);
            File folder = new File(base != null ? base : context.getCacheDir(), folderName);
            folder.mkdirs();
            if (clearOldFiles) {
                clearOldFiles(folder);
            }
            Uri uri = Uri.parse(uriString);
            file = new File(folder, displayName(uri));
            if (!file.getAbsolutePath().equals(uri.getPath())) {
                copy(uri, file);
            }
        } catch (final Exception e) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onError("文件读取失败: " + e.getMessage()));
            }
            return;
        }
        if (listener != null) {
            listener.onProcessedFile(new ChosenFile(file.getAbsolutePath()));
        }
    }

    private void clearOldFiles(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            long now = System.currentTimeMillis();
            for (File old : files) {
                if (now - old.lastModified() > OLD_FILE_AGE) {
                    old.delete();
                }
            }
        }
    }

    private String displayName(Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } else {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.length() == 0) {
            name = "file_" + System.currentTimeMillis();
        }
        return name.replace('/', '_');
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
