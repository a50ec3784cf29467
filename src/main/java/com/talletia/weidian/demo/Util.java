/*
 * Reads local images from the media store grouped by folder and decodes small thumbnails on a
 * background pool. LocalImgFileList runs its query on the calling thread and returns the whole
 * list, while imgExcute returns at once and later delivers the bitmap on the main thread through
 * ImgCallBack.
 */
package com.talletia.weidian.demo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地图片：按文件夹列出，异步加载缩略图
 */
public class Util {

    /**
     * Target edge in pixels; decoding keeps halving while both sides stay at or above this.
     */
    private static final int THUMB_SIZE = 120;

    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * 媒体库中的图片按所在文件夹分组
     */
    public List<FileTraversal> LocalImgFileList() {
        // Insertion order is kept, so folders appear in the order their newest image appears in
        // the date-descending cursor.
        LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Media entries whose file no longer exists are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // Grouping uses the folder's name only, so two folders with the same name in
                // different places share one entry.
                String folder = new File(path).getParentFile().getName();
                FileTraversal ft = folders.get(folder);
                if (ft == null) {
                    ft = new FileTraversal();
                    ft.filename = folder;
                    folders.put(folder, ft);
                }
                ft.filecontent.add(path);
            }
            cursor.close();
        }
        return new ArrayList<FileTraversal>(folders.values());
    }

    /**
     * 后台解码缩略图，完成后在主线程回调
     */
    public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
        // Runs on the thread pool executor so several thumbnails decode in parallel instead of one
        // after another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Example: a 1000x800 image halves to 500x400, then 250x200, both at least 120, so
                // sample becomes 4; at 125x100 the height falls below 120 and the loop stops,
                // decoding about 250x200.
                int sample = 1;
                while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
                // Returns null when the file cannot be decoded; onPostExecute then makes no
                // callback.
                return BitmapFactory.decodeFile(path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    callBack.resultImgCall(imageView, bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
