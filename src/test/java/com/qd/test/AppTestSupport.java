package com.qd.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.qd.api.MyApi;
import com.qd.api.RestApi;
import com.qd.jhtmsdriver.R;
import com.qd.ui.jhactivity.JhLoginActivity;
import com.qd.ui.jhdriveractivity.JhDriverHomeActivity;
import com.qd.server.BackendServer;
import com.qd.server.TmsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in for each test, clears the app's session, and runs the main looper
 * while the app's background calls answer.
 */
public abstract class AppTestSupport {
    protected BackendServer server;
    /** The TMS template service, where the jhtms.tms setting points the app. */
    protected TmsServer tms;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(18090).start();
        tms = new TmsServer(18091).start();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The last test's session ends, so that its screens' late calls change nothing here.
        Field instance = RestApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field token = RestApi.class.getDeclaredField("token");
            token.setAccessible(true);
            token.set(instance.get(null), null);
        }
        instance.set(null, null);
        Field apis = MyApi.class.getDeclaredField("apis");
        apis.setAccessible(true);
        ((Map<?, ?>) apis.get(MyApi.getInstance())).clear();
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    @After
    public void stopServer() {
        // Lets this test's answered calls finish here, then closes its screens, so that none of
        // them acts in the next test.
        server.stop();
        tms.stop();
        settle(300);
        for (ActivityController<?> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    /** Logs in through the launcher screen and opens the driver home that it starts. */
    protected JhDriverHomeActivity logInToHome(String phone) {
        if (server.account(phone) == null) {
            server.addAccount(phone, "secret1", "王五");
        }
        JhLoginActivity login = start(launchIntent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        return start(nextStarted(login));
    }

    /** A small JPEG photo of a card whose comment carries what recognition reads from it. */
    public static File cardPhoto(String name, String recognised) {
        try {
            BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            byte[] plain = jpeg.toByteArray();
            byte[] text = recognised.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(plain, 0, 2);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
            out.write(text);
            out.write(plain, 2, plain.length - 2);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), out.toByteArray());
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A JPEG photo of noise, larger than the 520 KB above which the app compresses. */
    public static File bigJpeg(String name) throws IOException {
        BufferedImage image = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(2);
        for (int x = 0; x < 1000; x++) {
            for (int y = 0; y < 1000; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Answers the picture picker that the activity opened with the given files. */
    public static void pickPicture(Activity activity, File... pictures) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode != PictureConfig.CHOOSE_REQUEST);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File picture : pictures) {
            LocalMedia media = new LocalMedia();
            media.setPath(picture.getPath());
            media.setAndroidQToPath(picture.getPath());
            picked.add(media);
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    /** Lets the app's background calls and posted work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, failing after twenty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's launcher intent, as the system starts it. */
    protected static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qd.jhtmsdriver");
    }

    /** Starts the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes an activity that start() opened, as the system does when it is done with it. */
    protected static void destroy(Activity activity) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The next activity that the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
