/*
 * Loads pictures into an ImageView off the main thread and keeps the last decoded bitmap. An Image
 * is built either from a position and a file name, which is resolved under DIR_CONTENT, or from a
 * full path. The caller sets the view, and the host address for server photos, then calls
 * attachImage or attachDefaultImage. Each attach starts a new thread that runs an AsyncTask: local
 * files are decoded downsampled, paths containing upload/activity_photo are downloaded over HTTP,
 * and EXIF rotation is then applied. On success the task shows the bitmap and stores it in
 * mBitmap, which displayImage and isBitMapEmpty read.
 */
package com.gallador.mobile.pandumudikpreview.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.gallador.mobile.pandumudikpreview.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class Image {

    private static final String TAG = "Image";
    private String mName;
    private int mPosition;
    private Bitmap mBitmap;
    private ImageView mIView;
    /**
     * Computed once at class load from the external storage root. Names given to the position/name
     * constructor are appended to it.
     */
    public static final String DIR_CONTENT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/petaMoedix/";
    private String mPath;
    private boolean mIsLoaded;
    private String ipAddress;
    /**
     * Returns true only for an existing regular file. Directories and missing paths give false,
     * which sends the loader to the HTTP branch or leaves it with no bitmap.
     */
    public static boolean checkFile(final String pathName) {
        final File dir = new File(pathName);
        return dir.isFile();
    }

    /**
     * Returns the smaller of the two rounded size ratios, so neither side is shrunk far below the
     * request. For example, an image 2000 wide and 1000 high requested at 250x250 gives widthRatio
     * 8 and heightRatio 4, so the result is 4. If the image already fits within both bounds, the
     * result stays 1.
     */
    public static int calculateInSampleSize(final String name, final BitmapFactory.Options options,
                                             final int reqWidth, final int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int heightRatio = 0, widthRatio = 0;
        // If a requested side is 0 while the image side is not, the division gives infinity and
        // Math.round turns that ratio into Integer.MAX_VALUE. The minimum then takes the other
        // ratio.
        if (height > reqHeight || width > reqWidth) {
            heightRatio = Math.round((float) height / reqHeight);
            widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        Log.d(TAG, "calculateInSampleSize: " +
                "name=" + name +
                "\nreqWidth=" + reqWidth +
                "\nreqHeight=" + reqHeight +
                "\nheight=" + height +
                "\nwidth=" + width +
                "\nheightRatio = height/reqHeight = " + heightRatio +
                "\nwidthRatio = width/reqWidth) = " + widthRatio +
                "\ninSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio =" + inSampleSize

        );

        return inSampleSize;
    }

    /**
     * Works in two passes. The first reads only the bounds into options, and the second decodes
     * using the computed sample size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(final String pathName,
                                                         final int reqWidth, final int reqHeight) {
// First decode with inJustDecodeBounds=true to check dimensions

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
// Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(pathName, options, reqWidth,
                reqHeight);
// Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);

    }

    /**
     * Performs the same two-pass decode, but only when the flag is true; otherwise it returns null
     * without reading the file. The loader passes !isCancelled(), so a cancelled task skips
     * decoding.
     */
    public static Bitmap decodeSampledBitmapFromResource(final String pathName,
                                                         final int reqWidth, final int reqHeight, boolean isCancel) {

        Bitmap bitmap = null;
        if (isCancel) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
// Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);
// Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(pathName, options);
        }
        return bitmap;

    }

    /**
     * Same computation as the overload that takes a name, with the name left out of the log.
     */
    public static int calculateInSampleSize(
            final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int heightRatio = 0, widthRatio = 0;
        if (height > reqHeight || width > reqWidth) {
            heightRatio = Math.round((float) height / reqHeight);
            widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        Log.d(TAG, "calculateInSampleSize: " +
                "reqWidth=" + reqWidth +
                "\nreqHeight=" + reqHeight +
                "\nheight=" + height +
                "\nwidth=" + width +
                "\nheightRatio = height/reqHeight = " + heightRatio +
                "\nwidthRatio = width/reqWidth) = " + widthRatio +
                "\ninSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio =" + inSampleSize

        );

        return inSampleSize;
    }

    /**
     * mPath stays null, so attachImage resolves the name under DIR_CONTENT.
     */
    public Image(final int position, final String name) {
        mName = name;
        mPosition = position;
        setLoaded(false);
    }

    /**
     * For full paths. mName stays null, and the loaded flag keeps its default of false.
     */
    public Image(final String path) {
        mPath = path;
    }

    public void setImageView(final ImageView iView) {
        mIView = iView;
    }
    public void setIpAddress (String ip){
        this.ipAddress = ip;
    }
    public ImageView getImageView() {
        return mIView;
    }

    /**
     * The view must be set first. Every call starts a new thread, with no check for a load already
     * running.
     */
    public void attachImage() {
        if (mPath == null){
            new RegionImageThread(mIView, DIR_CONTENT + mName).start();
        }
        else {
            new RegionImageThread(mIView, mPath).start();
        }
    }

    /**
     * Uses default.jpg at the external storage root when it exists, and records it as the name.
     * Otherwise it shows the bundled placeholder drawable.
     */
    public void attachDefaultImage() {
        final String defaultDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/default.jpg";
        final File df = new File(defaultDir);
        if (df.exists()) {
            mName = "default.jpg";
            new RegionImageThread(mIView, defaultDir).start();

        } else {
            new DefaultDisplayThread(mIView).start();
        }
    }


    public boolean isBitMapEmpty() {
        return mBitmap == null;
    }

    /**
     * Swallows the NullPointerException raised when no view was set. With no bitmap loaded, the
     * view is still made visible and shows whatever it already holds.
     */
    public void displayImage() {
        try {
            if (mBitmap != null) {
                mIView.setImageBitmap(mBitmap);
            }
            mIView.setVisibility(View.VISIBLE);
        } catch (final NullPointerException ex) {

        }
    }

    /**
     * Recycles the bitmap behind the current drawable only when the view has a drawing cache. The
     * cast assumes that drawable is a BitmapDrawable.
     */
    public void refreshBitmap() {
        if (getImageView().getDrawingCache() != null) {
            ((BitmapDrawable) getImageView().getDrawable()).getBitmap().recycle();
        }
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void setLoaded(final boolean isLoaded) {
        mIsLoaded = isLoaded;
    }

    /**
     * Each instance carries one view and one path and runs a single BitmapWorkerTask.
     */
    public class RegionImageThread extends Thread {
        private ImageView iV;
        private String path;

        public RegionImageThread(final ImageView iv, final String pt) {
            iV = iv;
            path = pt;
        }

        public void run() {
            // Gives this new thread a Looper before the task is created and executed from it.
            // loop() is not called, so the thread ends once run returns.
            Looper.prepare();

            final BitmapWorkerTask bwt = new BitmapWorkerTask(iV);
            bwt.execute(path);
        }

        class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
            /**
             * Held weakly so the task does not keep a discarded view alive; get() may return null.
             */
            private final WeakReference<ImageView> imageViewReference;
            private String data = "";

            public BitmapWorkerTask(final ImageView imageView) {
                imageViewReference = new WeakReference<ImageView>(imageView);

            }

            protected void onPreExecute() {
                final ImageView imageView = imageViewReference.get();
                try {
                    if (imageView.getDrawingCache() != null) {
                        ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
                    }
                } catch (NullPointerException ne) {

                }
                super.onPreExecute();
            }

            // Decode image in background.
            @Override
            protected Bitmap doInBackground(String... params) {
                final ImageView imageView = imageViewReference.get();
                Bitmap bitmap = null;
                try {

                    if (imageView.getDrawingCache() != null) {
                        ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
                    }
                    Log.d(TAG, imageViewReference.get().getLayoutParams().height + " " + imageViewReference.get().getLayoutParams().width);
                    // The path given to the thread. Later steps use it both as a file path and as
                    // a URL suffix.
                    data = params[0];
                    if (isCancelled()) {
                        return null;
                    }

                    Bitmap bitData = null;
                    // Local files are decoded at the view's current width and height. A view that
                    // has not been laid out yet reports 0 here; see calculateInSampleSize.
                    if (checkFile(data)) {
                        bitData = decodeSampledBitmapFromResource(data, imageViewReference.get().getWidth(),
                                imageViewReference.get().getHeight(), !isCancelled());
                    } else if(data.contains("upload/activity_photo")){
                        // Not a local file: fetch the photo from the server
                        HttpURLConnection connection = null;
                        try{
                            URL url = new URL("http://"+ipAddress+ "/" +data);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            try {
                                bitData = BitmapFactory.decodeStream(input);
                            } finally {
                                // Closed in finally so the stream is released even when decoding
                                // throws; the connection is then dropped in the outer finally.
                                input.close();
                            }

                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }

                    }

                    // EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degree rotations; other
                    // values leave the identity matrix. Any exception while reading EXIF is
                    // ignored, and the picture stays unrotated.
                    Matrix matrix = new Matrix();
                    try {
                        final ExifInterface exif = new ExifInterface(data);
                        final int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

                        Log.d(TAG, "Exif: " + orientation);
                        if (orientation == 6) {
                            matrix.postRotate(90);
                        } else if (orientation == 3) {
                            matrix.postRotate(180);
                        } else if (orientation == 8) {
                            matrix.postRotate(270);
                        }
                    } catch (final Exception e) {

                    }
                    bitmap = bitData;
                    // When neither branch produced a bitmap, bitmap is null here and getWidth
                    // throws. The catch below turns that into a cancelled task that returns null.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


                } catch (final NullPointerException ne) {
                    cancel(true);
                    // Inside this inner class, interrupt() refers to the enclosing
                    // RegionImageThread.
                    interrupt();
                }

                return bitmap;
            }

            // Once complete, see if ImageView is still around and set bitmap.
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (isCancelled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // The bitmap is stored in mBitmap even if the view has been collected, so
                // displayImage can still show it later.
                if (imageViewReference != null && bitmap != null) {
                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        Log.d("MainActivity", "onPostExecute: line 98");
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
                    mBitmap = bitmap;
                }
                cancel(true);
            }
        }

    }


    /**
     * Shows the bundled placeholder through a DefaultDisplay task started from a new thread.
     * Unlike RegionImageThread, it does not prepare a Looper.
     */
    public class DefaultDisplayThread extends Thread {
        private ImageView mImageView;

        public DefaultDisplayThread(final ImageView imageView) {
            mImageView = imageView;
        }

        public void run() {
            new DefaultDisplay(mImageView).execute();
        }


        class DefaultDisplay extends AsyncTask<Void, Void, Void> {
            private final WeakReference<ImageView> imageViewReference;


            public DefaultDisplay(final ImageView imageView) {
                imageViewReference = new WeakReference<ImageView>(imageView);

            }

            /**
             * Recycles the view's current bitmap when it has a drawing cache, before the
             * placeholder is set.
             */
            protected void onPreExecute() {
                final ImageView imageView = imageViewReference.get();
                if (imageView.getDrawingCache() != null) {
                    ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
                }

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                final ImageView imageView = imageViewReference.get();
                if (imageView.getDrawingCache() != null) {
                    ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
                }

                return null;
            }

            // Show the placeholder picture
            @Override
            protected void onPostExecute(final Void param) {
                final ImageView imageView = imageViewReference.get();

                // The content_picture drawable replaces whatever the view was showing.
                imageView.setImageResource(R.drawable.content_picture);

                imageView.setVisibility(View.VISIBLE);
            }
        }

    }


}
