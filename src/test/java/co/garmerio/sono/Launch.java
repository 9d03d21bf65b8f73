/*
 * Launch renders the decor view of a freshly set-up MainActivity into a bitmap and writes it to
 * target/screen.png. NATIVE graphics mode makes drawing produce real pixels.
 */
package co.garmerio.sono;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: builds MainActivity as the launcher does and writes its screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void start() throws Exception {
    View screen = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
    // The size comes from the layout pass that setupActivity runs. A zero width or height would
    // make createBitmap throw.
    Bitmap image = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888); screen.draw(new android.graphics.Canvas(image));
    // PNG is lossless, so the quality argument of 100 has no effect.
    try (FileOutputStream output = new FileOutputStream("target/screen.png")) { image.compress(Bitmap.CompressFormat.PNG, 100, output); }
  }
}
