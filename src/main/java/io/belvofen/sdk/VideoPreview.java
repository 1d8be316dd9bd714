/*
 * Stands in for a camera by playing a video asset on the preview surface. prepareCamera opens the
 * asset into a MediaPlayer and a MediaMetadataRetriever and takes the preview size from the clip.
 * startPreview plays the clip in a loop and starts a timer. On each tick the timer grabs the frame
 * at the current playback position, converts it to NV21 and passes it to the listener's onFrame.
 * The timer thread and releaseCamera share the player and retriever under this object's monitor.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
class VideoPreview extends PreviewView2 {
    private static final String TAG2 = "io.belvofen.sdk.k";
    private final Context appContext;
    private final String videoAssetName;
    private MediaPlayer mediaPlayer;
    private MediaMetadataRetriever metadataRetriever;

    private Timer frameTimer;

    /**
     * Reads the asset name from the view's styled attributes; the TypedArray is recycled in
     * finally even if reading fails.
     */
    public VideoPreview(final Context context, final AttributeSet attrs, String expiryDate, final boolean evaluation) {
        // false selects a SurfaceView, which startPreview hands to the MediaPlayer as its display.
        super(context, attrs, false, expiryDate, evaluation);
        this.appContext = context;
        final TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.LeserView, 0, 0);
        try {
            videoAssetName = a.getString(R.styleable.LeserView_videoAssetName);
        } finally {
            a.recycle();
        }

    }

    public VideoPreview(final Context context, final String videoAssetName, final String expiryDate, final boolean evaluation) {
        super(context, false, expiryDate, evaluation);
        this.appContext = context;
        this.videoAssetName = videoAssetName;
    }

    @Override
    protected CameraState prepareCamera() {


        // A new retriever is created on each prepare, and releaseCamera releases it.
        this.metadataRetriever = new MediaMetadataRetriever();


        final AssetManager assets = appContext.getAssets();
        try {
            // openFd only works for assets stored uncompressed in the package. Otherwise it throws
            // an IOException and the result is NO_CAMERA.
            final AssetFileDescriptor afd = assets.openFd(videoAssetName);
            try {
                this.mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                metadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Both objects have taken the descriptor by the time it is closed here.
                afd.close();
            }

            final String widthString = metadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String heightString = metadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            previewHeight = Integer.parseInt(heightString);
            previewWidth = Integer.parseInt(widthString);
            final String rotationString = metadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // For 90 or 270 degrees, width and height are swapped. Example: a 1920 x 1080 clip
            // tagged with 90 becomes previewWidth 1080 and previewHeight 1920.
            if ("90".equals(rotationString) || "270".equals(rotationString)) {
                previewHeight = Integer.parseInt(widthString);
                previewWidth = Integer.parseInt(heightString);
            }
        } catch (final IOException e) {
            Log.e(TAG2, "Could not open media file", e);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        // Only a missing MediaPlayer counts as failure; after an IOException it has been released
        // and nulled, so NO_CAMERA is returned.
        return mediaPlayer == null ? CameraState.NO_CAMERA : CameraState.OK;

    }

    @Override
    protected void releaseCamera() {
        // Locks the same monitor the frame task takes, so a frame grab cannot run against a player
        // or retriever that is being released.
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (frameTimer != null) {
                frameTimer.cancel();
                frameTimer.purge();
                frameTimer = null;
            }
            if (metadataRetriever != null) {
                // A failure to release the retriever is only logged, and the field is cleared
                // either way.
                try {
                    metadataRetriever.release();
                } catch (final Exception e) {
                    Log.e(TAG2, "Could not release metadata retriever", e);
                }
                metadataRetriever = null;
            }
        }
    }

    @Override
    protected boolean startPreview() {
        try {
            // Needs a successful prepareCamera: the player must exist, and the SurfaceView chosen
            // in the constructor supplies the display.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            // prepare blocks until the clip is ready. Looping keeps frames coming for as long as
            // the preview runs.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();


            // A daemon timer delivers frames on its own thread, first after 120 ms and then every
            // 40 ms, about 25 frames per second.
            frameTimer = new Timer(true);
            frameTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (listener != null && previewWidth > 0 && previewHeight > 0) {

                        final Bitmap frame;
                        // Only the frame lookup holds the lock; conversion and the listener call
                        // run outside it.
                        synchronized (VideoPreview.this) {
                            if (mediaPlayer == null || metadataRetriever == null) {
                                return;
                            }
                            final int posMs = mediaPlayer.getCurrentPosition();
                            // The position is converted to microseconds as a long. OPTION_CLOSEST
                            // asks for the frame nearest that time rather than the nearest key
                            // frame.
                            frame = metadataRetriever.getFrameAtTime(posMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                        }

                        if (frame != null) {
                            final ByteBuffer yuvBuffer = bitmapToYuvBuffer(previewWidth, previewHeight, frame);

                            final YuvFrame yuvFrame = new YuvFrame(yuvBuffer, previewWidth, previewHeight, 0);
                            listener.onFrame(VideoPreview.this, yuvFrame);

                        }

                    }
                }

                // Reads the bitmap at the preview size and recycles it once converted. The result
                // is a direct buffer of width * height * 3 / 2 bytes; for example, 1280 x 960
                // gives 1,843,200.
                private ByteBuffer bitmapToYuvBuffer(final int width, final int height, final Bitmap bitmap) {
                    final int size = width * height;
                    final int[] rgb = new int[width * height];
                    bitmap.getPixels(rgb, 0, width, 0, 0, width, height);
                    final byte[] yuv = new byte[size*3/2];
                    encodeYuv420(yuv, rgb, width, height);
                    bitmap.recycle();

                    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(yuv.length);
                    byteBuffer.put(yuv);

                    return byteBuffer;
                }

                // Converts ARGB pixels to NV21: the Y plane followed by interleaved V/U samples.
                void encodeYuv420(byte[] output, int[] pixels, int width, int height) {
                    // Y is written for every pixel. One V,U pair is written for each pixel on an
                    // even row with an even running index, which gives one pair per 2 x 2 block
                    // when the width is even.
                    int Y, U=0, V=0, index = 0, pixelsIndex = 0;
                    int R, G, B;
                    final int frameSize = width*height;
                    int uvIndex = frameSize;
                    for(int i = 0; i < height; i++) {
                        for(int j = 0; j < width; j++) {
                            R = (pixels[pixelsIndex] & 0xff0000) >> 16;
                            G = (pixels[pixelsIndex] & 0xff00) >> 8;
                            B = (pixels[pixelsIndex] & 0xff);
                            // Fixed-point BT.601 formulas. Example: white (255, 255, 255) gives Y
                            // = ((56100 + 128) >> 8) + 16 = 235 and U = V = 128.
                            Y=((66*R+129*G+25*B+128)>>8)+16;
                            U=((-38*R-74*G+112*B+128)>>8)+128;
                            V=((112*R-94*G-18*B+128)>>8)+128;
                            // Results are clamped to 0..255 before being narrowed to bytes.
                            if(Y < 0)
                                Y = 0;
                            else if(Y > 255)
                                Y = 255;
                            if(U < 0)
                                U = 0;
                            else if(U > 255)
                                U = 255;
                            if(V < 0)
                                V = 0;
                            else if(V > 255)
                                V = 255;
                            output[index++] = (byte) Y;
                            // Example for a 4 x 2 frame: bytes 0 to 7 hold Y, and bytes 8 to 11
                            // hold V,U for pixels 0 and 2 of row 0. This fills all 4 * 2 * 3 / 2 =
                            // 12 bytes.
                            if( ((i % 2 )== 0) && ((pixelsIndex % 2) == 0)  ) {
                                output[uvIndex] = (byte)V;
                                uvIndex++;
                                output[uvIndex] = (byte)U;
                                uvIndex++;
                            }

                            pixelsIndex++;
                        }
                    }

                }


            }, 120, 40);


            return true;
        } catch (final IOException e) {
            Log.e(TAG2, "Could not start preview", e);
        }

        return false;
    }

    @Override
    protected void stopPreview() {
        // Stops playback and frame delivery but keeps both objects; releaseCamera, which runs next
        // when STOPPED is entered, frees them.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (frameTimer != null) {
            frameTimer.cancel();
        }
    }

    /**
     * A video source supports none of the camera features, so every capability check and setter
     * here reports false.
     */
    @Override
    boolean isZoomSupported() {
        return false;
    }

    @Override
    public boolean isTorchSupported() {
        return false;
    }

    @Override
    public boolean setTorch(final boolean torch) {
        return false;
    }

    @Override
    boolean isSnapshotSupported() {
        return false;
    }

    /**
     * Returning 0 keeps applyRotation from swapping, since the clip's rotation is already folded
     * into previewWidth and previewHeight.
     */
    @Override
    public int getDisplayRotation() {
        return 0;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return false;
    }

    @Override
    boolean applyFocusAreas(List<RectF> focusAreas) { return false; }

}
