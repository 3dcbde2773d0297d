/*
 * Starts IControl through a launcher intent and checks its toolbar title and that its fragments'
 * key views exist. It then draws the whole window into a bitmap saved as a PNG and prints every
 * visible text found by walking the views. The NATIVE graphics mode is what lets draw() paint real
 * pixels into the bitmap.
 */
package com.velvanex.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches IControl as the launcher would, writes a picture of its screen to
 * target/icontrol.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherStartShowsTitleAndFragments() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IControl activity = Robolectric.buildActivity(IControl.class, launch).setup().get();

        assertEquals("IOS 10 Control Center", ((Toolbar) activity.findViewById(R.id.tooledge)).getTitle());
        assertNotNull(activity.findViewById(R.id.checkBox));   // OneT
        assertNotNull(activity.findViewById(R.id.checkBox3));  // ThrreT
        assertNotNull(activity.findViewById(R.id.brightbar));  // ct and cm
        assertNotNull(activity.findViewById(R.id.btnPlay));    // cm

        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view that setup has laid out; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream fails if no target folder exists
        // there.
        File out = new File("target/icontrol.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 is ignored; compress returns false if writing
            // fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("IControl screen -> " + out.getAbsolutePath() + "\n" + String.join("\n", texts));
    }

    /**
     * Pre-order walk: a view's text is added before its children's, so texts follow the view
     * tree's order, and hidden views and empty texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
