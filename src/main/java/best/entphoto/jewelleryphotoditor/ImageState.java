/*
 * Static holders for two image Uris, an opacity progress value and an alpha starting at 0.90.
 */
package best.entphoto.jewelleryphotoditor;

import android.net.Uri;

public class ImageState
{
    public static Uri outputUri;
    public static Uri imageUri;
    public static int opacityProgress;
    public static float crownAlpha = 0.90f;
}
