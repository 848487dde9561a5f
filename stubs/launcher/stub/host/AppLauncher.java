package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.crm.CrmServer;

/**
 * The start command's launcher (the host's part, not app code): with the CRM server stand-in
 * running, it launches ActHome as a phone's launcher would, prints the toolbar title and the
 * visible drawer entries, and writes a PNG of the screen (-Dscreen=path, default target/screen.png).
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("CRM server stand-in: " + CrmServer.shared().url());
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        WebView page = home.findViewById(R.id.wvHome);
        while (shadowOf(page).getLastLoadData() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + home.getTitle());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) entries.add(menu.getItem(i).getTitle().toString());
        }
        System.out.println("Drawer: " + String.join(", ", entries));

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String path = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + path);
    }
}
