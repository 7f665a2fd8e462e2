package best.entphoto.jewelleryphotoditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

// Temporary (helper res): pictures of screens for a visual check.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResShots {
    static void shot(Activity a, String name) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/res-gen/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        Activity t = Robolectric.buildActivity(Best_Photo_AddTextActivity.class).setup().get();
        shot(t, "addtext");
        t.findViewById(R.id.lay_txtbg).performClick();
        shot(t, "addtext-bg");
        t.findViewById(R.id.lay_txtcolor).performClick();
        shot(t, "addtext-color");
        shot(Robolectric.buildActivity(Best_Photo_SplashActivity.class).setup().get(), "splash");
        shot(Robolectric.buildActivity(Best_Photo_Image_EditorActivity.class).setup().get(), "editor");
        shot(Robolectric.buildActivity(Best_Photo_AppMy_WorkActivity.class).setup().get(), "mywork");
    }
}
