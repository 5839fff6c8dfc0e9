/*
 * The start (stubs/run): the backend replacement on a free port, the app's setting pointed at it, and the
 * app under Robolectric from its launcher InitActivity, following each activity it starts.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lormemex.apps.InitActivity;
import com.lormemex.apps.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import togo.server.TogoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static TogoServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = TogoServer.start(0);
        System.setProperty("TOGO_API_SERVER", server.baseUrl());
    }

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(InitActivity.class).setup().get();
        for (Activity next = Screens.next(20000); next != null; next = Screens.next(10000)) {
            screen = next;
            System.out.println("== " + screen.getClass().getSimpleName() + "\n" + Screens.visibleText(screen));
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen saved to target/last-screen.png");
        server.stop();
    }
}
