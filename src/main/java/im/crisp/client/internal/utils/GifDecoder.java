// Stands in for the part of the Crisp chat SDK that is missing here: the GIF decoder (first frame only).
package im.crisp.client.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    private static final int FRAME_DURATION_MS = 1000;

    private Bitmap frame;

    /** Reads the picture; answers STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR. */
    public int read(InputStream stream, int length) {
        // A null stream counts as an open error. A stream the platform cannot decode counts as a
        // format error.
        if (stream == null) return STATUS_OPEN_ERROR;
        frame = BitmapFactory.decodeStream(stream);
        return frame != null ? STATUS_OK : STATUS_FORMAT_ERROR;
    }

    /**
     * Width and height need a successful read first, since the frame is null before that.
     */
    public int getWidth() { return frame.getWidth(); }
    public int getHeight() { return frame.getHeight(); }
    /** This decoder shows the first frame of an animation only. */
    public int getFrameCount() { return 1; }
    /**
     * The single frame always lasts one second, and advance does nothing.
     */
    public int getDuration() { return FRAME_DURATION_MS; }
    public void advance() { }
    public Bitmap getCurrentFrame() { return frame; }
}
