// Stand-in for im.years' ImagePickerManager: starts the platform's camera or gallery from the host Activity or
// support Fragment; on the host's forwarded result it copies the image into the "MuGuo" files folder, makes a
// smaller re-encoded copy and hands both to onImageChosen on a worker thread (onError on the main thread).
package im.years.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.threads.FileProcessorListener;
import com.kbeanie.imagechooser.threads.FileProcessorThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImagePickerManager {
    private static final int REQUEST_CHOOSE = 0x5A01;
    private static final int REQUEST_CAPTURE = 0x5A02;
    private static final int THUMBNAIL_SIZE = 480;

    public interface ImagePickerListener {
        void onImageChosen(ChosenImage image);

        void onError(String reason);
    }

    private final Activity activity;
    private final Fragment fragment;
    private ImagePickerListener listener;

    public ImagePickerManager(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ImagePickerManager(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity activity() {
        return activity != null ? activity : fragment.getActivity();
    }

    public void pickImage(final ImagePickerListener l) {
        new AlertDialog.Builder(activity())
                .setItems(new String[]{"拍照", "相册"}, (dialog, which) -> {
                    if (which == 0) {
                        takePicture(false, l);
                    } else {
                        chooseImage(false, l);
                    }
                })
                .show();
    }

    public void takePicture(boolean crop, ImagePickerListener l) {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE, l);
    }

    public void chooseImage(boolean crop, ImagePickerListener l) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_CHOOSE, l);
    }

    private void start(Intent intent, int requestCode, ImagePickerListener l) {
        listener = l;
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (android.content.ActivityNotFoundException e) {
            listener = null;
            l.onError("没有可用的应用");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CHOOSE && requestCode != REQUEST_CAPTURE) || listener == null) {
            return;
        }
        final ImagePickerListener l = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        final Context context = activity();
        Uri uri = data != null ? data.getData() : null;
        if (uri == null && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // A camera given no output file returns a small bitmap in the "data" extra.
            try {
                File file = new File(context.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                save((Bitmap) data.getExtras().get("data"), file);
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                l.onError("图片保存失败");
                return;
            }
        }
        if (uri == null) {
            l.onError("没有取到图片");
            return;
        }
        FileProcessorThread thread = new FileProcessorThread(uri.toString(), "MuGuo", true);
        thread.setContext(context);
        thread.setListener(new FileProcessorListener() {
            @Override
            public void onProcessedFile(ChosenFile file) {
                String original = file.getFilePath();
                File thumbnail = new File(new File(original).getParentFile(),
                        "thumb_" + new File(original).getName() + ".jpg");
                try {
                    Bitmap bitmap = decodeSmall(original);
                    if (bitmap == null) {
                        throw new IOException("not an image");
                    }
                    save(bitmap, thumbnail);
                    bitmap.recycle();
                } catch (IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> l.onError("图片读取失败"));
                    return;
                }
                l.onImageChosen(new ChosenImage(original, thumbnail.getAbsolutePath()));
            }

            @Override
            public void onError(String reason) {
                l.onError(reason);
            }
        });
        thread.start();
    }

    private static Bitmap decodeSmall(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }
}
