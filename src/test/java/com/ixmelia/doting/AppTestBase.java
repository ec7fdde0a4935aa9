package com.ixmelia.doting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.activity.DoudingActivity;
import com.ixmelia.doting.activity.FristJoinAppActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.MultiImageSelectorActivity;
import com.ixmelia.doting.activity.SettingMainActivity;
import com.ixmelia.doting.activity.SettingNewActivity;
import com.ixmelia.doting.activity.WelcomeActivity;
import com.ixmelia.doting.utils.Bimp;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.Md5Utils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in, as a user would: screens, clicks, waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Each test is a fresh install on a phone with its storage mounted: the app's singletons forget the previous
     * test's context, MainActivity its WebSocket binder, the photo selection (Bimp) is empty, and FileUtils' storage
     * root (a static) is this test's.
     */
    @Before
    public void freshInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field root = FileUtils.class.getDeclaredField("mSdRootPath");
        root.setAccessible(true);
        root.set(null, Environment.getExternalStorageDirectory().getAbsolutePath());
        for (Class<?> c : new Class<?>[]{SharePreferenceUtils.class, DBUtils.class, NetWorkUtils.class, MainActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        SCREENS.clear();
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /** A fresh suffix, so each test has its own users, phones and watches at the one stand-in. */
    protected static String unique() {
        return String.valueOf(SEQ.incrementAndGet());
    }

    /**
     * A fresh IMEI whose 6th character is not '2', so the app takes the server path; with a '2' there it treats the
     * watch as a C-net one (DoudingActivity.isCNet) and sends SMS instead.
     */
    protected static String imei() {
        return "864210" + unique();
    }

    /** A fresh mobile number for the phone rule. */
    protected static String phone() {
        return "138" + String.format("%08d", Integer.parseInt(unique()));
    }

    // ---- waiting

    /** Lets the main looper (its clock going on with real time) and the network run until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForText(final Activity a, final int id, final String want) {
        waitFor(want, new Callable<Boolean>() {
            public Boolean call() {
                return want.equals(text(a, id));
            }
        });
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the latest toast says the text or, when no toast had said it before, one since has said it: the map's
     * polling may put its own toast over it at any time.
     */
    protected static void waitForToast(final String text) {
        final boolean shownBefore = ShadowToast.showedToast(text);
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast()) || !shownBefore && ShadowToast.showedToast(text);
            }
        });
    }

    /** The text SVProgressHUD shows over the screen, or null. */
    protected static String hud(Activity a) {
        View v = a.findViewById(android.R.id.content).findViewWithTag("SVProgressHUD.status");
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected static void waitForHud(final Activity a, final String text) {
        waitFor("HUD " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(hud(a));
            }
        });
    }

    protected static void waitForFinish(final Activity a) {
        waitFor(a.getClass().getSimpleName() + " closed", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Waits until the list shows n rows, and returns it. */
    protected static ListView waitForRows(final ListView list, final int n) {
        waitFor(n + " rows shown", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == n;
            }
        });
        return list;
    }

    /**
     * Waits until the list's rows have not changed for half a second, so a tap lands on rows that an answer of the
     * server no longer redraws.
     */
    protected static void waitForListToSettle(ListView list) {
        final long[] changed = {System.currentTimeMillis()};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = System.currentTimeMillis();
            }
        };
        list.getAdapter().registerDataSetObserver(observer);
        try {
            waitFor("the list settled", new Callable<Boolean>() {
                public Boolean call() {
                    return System.currentTimeMillis() - changed[0] > 500;
                }
            });
        } finally {
            list.getAdapter().unregisterDataSetObserver(observer);
        }
    }

    // ---- screens

    /** The screens started so far; the system destroys the ones that finished when the next one starts. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        for (ActivityController<?> screen : new ArrayList<ActivityController<?>>(SCREENS)) {
            if (screen.get().isFinishing()) {
                SCREENS.remove(screen);
                screen.pause().stop().destroy();
            }
        }
        ActivityController<T> screen = Robolectric.buildActivity(c, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Waits for the app to start the given screen, then starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(final Class<T> c) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + c.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return start(c, found[0]);
    }

    /** The launcher's way into the app: the loading page, then the screen it hands on to. */
    protected static <T extends Activity> T launchTo(Class<T> screen) {
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("firststart", true);
        start(FristJoinAppActivity.class);
        return next(screen);
    }

    /** Stores the login as the login screen does, so the welcome page logs in by itself. */
    protected static void storeLogin(String name, String password) {
        SharePreferenceUtils sp = SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.saveString("userName", name);
        sp.saveString("passWord", Md5Utils.encodeMD5(password));
    }

    /** A registered user with its login stored, started from the launcher through the welcome page's auto-login. */
    protected static MainActivity loginToMain(String name, String password) {
        storeLogin(name, password);
        launchTo(WelcomeActivity.class);
        return next(MainActivity.class);
    }

    /** Main's Me tab. */
    protected static void meTab(MainActivity main) {
        main.onTabClicked(main.findViewById(R.id.re_profile));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Me tab → the app's settings. */
    protected static SettingMainActivity openSettings(MainActivity main) {
        meTab(main);
        click(main, R.id.txt_smail);
        return next(SettingMainActivity.class);
    }

    /** From the launcher to the main page, then Home's first tile: the map. */
    protected static DoudingActivity openMap(String name) {
        MainActivity main = loginToMain(name, "secret1");
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return next(DoudingActivity.class);
    }

    /** The map once it has stored the kid as the current one, which the screens it opens go by. */
    protected static DoudingActivity openMap(String name, final JSONObject kid) {
        DoudingActivity map = openMap(name);
        waitFor("current kid", new Callable<Boolean>() {
            public Boolean call() {
                return SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).readInteger("CurrentKidId")
                        == kid.getIntValue("id");
            }
        });
        return map;
    }

    /** Taps item i of the map's expandable menu, after opening it (item i is child count - 1 - i). */
    protected static void tapMapMenu(DoudingActivity map, int item) {
        ViewGroup menu = (ViewGroup) map.findViewById(R.id.es_icons);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(menu.getChildCount() - 1 - item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map's settings button: the kid's settings, with the map left paused behind them. */
    protected static SettingNewActivity openKidSettings(DoudingActivity map) {
        click(map, R.id.img_right);
        SettingNewActivity settings = next(SettingNewActivity.class);
        leaveMap(map);
        return settings;
    }

    /** The map is left as on a phone when another screen opens: paused, its polling stops and does not reach later tests. */
    protected static void leaveMap(DoudingActivity map) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
    }

    /** The intent of the app's newest start of the service. */
    protected static Intent startedService(Class<? extends Service> service) {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (int n = started.size() - 1; n >= 0; n--) {
            Intent i = started.get(n);
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("no start of " + service.getSimpleName());
    }

    /** Starts the service the app asked for, with its intent, as the system would. */
    protected static <T extends Service> ServiceController<T> startService(Class<T> service) {
        return Robolectric.buildService(service, startedService(service)).create().startCommand(0, 1);
    }

    // ---- views

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        click(v);
    }

    /** Taps the view; one the user can't see is refused. */
    protected static void click(View v) {
        assertTrue("view " + v + " shown", v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the cell of a list or grid at the adapter position; one the user can't see is refused. */
    protected static void tapCell(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View cell = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("cell " + position + " shown", cell != null && cell.isShown());
        list.performItemClick(cell, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every view of the type in the tree under root. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Presses the dialog's positive button. */
    protected static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the wheels of the open picker dialog (hour, minute; year, month, day; or its one wheel) and confirms. */
    protected static void pick(int... values) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        List<NumberPicker> wheels = views(d.getWindow().getDecorView(), NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        confirm(d);
    }

    /** Taps the screen's save button; the stand-in takes it (操作成功) and the screen closes a second later. */
    protected static void save(Activity a, int button) {
        click(a, button);
        waitForHud(a, "操作成功");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }

    /** The adapter's view of a swipe-menu row, counted from the first shown. */
    protected static View row(ListView list, int i) {
        return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
    }

    /** Once the list has settled, swipes a swipe-menu row (counted from the first shown) open to the left, then taps its delete button. */
    protected static void deleteRow(ListView list, int i) {
        waitForListToSettle(list);
        View row = list.getChildAt(i);
        int y = row.getTop() + row.getHeight() / 2;
        drag(list, list.getWidth() - 10, y, list.getWidth() / 2, y);
        click(((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0));
    }

    /** All texts the list's rows show (header and footer rows included). */
    protected static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (TextView t : views(list.getAdapter().getView(i, null, list), TextView.class)) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** For waitFor: the rows of the screen's list show the text. */
    protected static Callable<Boolean> rowsShow(final Activity a, final int listId, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rowTexts((ListView) a.findViewById(listId)).contains(text);
            }
        };
    }

    /** A finger drawn down the view from one height to another, then lifted. */
    protected static void pullDown(View v, int from, int to) {
        drag(v, 50, from, 50, to);
    }

    /** A finger drawn over the view from one point to another in steps of 50 pixels, then lifted. */
    protected static void drag(View v, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        int steps = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 50);
        for (int i = 0; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera app on the phone, so the app's capture intent finds one. */
    protected static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Takes "album" in the screen's open photo menu; in the picker, which shows the phone's photos, taps the grid's
     * cells (cell 0 is the camera), then 完成 where it is shown; the system hands the picker's answer back to the
     * screen. Returns the picker.
     */
    protected static MultiImageSelectorActivity pickPhotos(Activity a, int... cells) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        click(menu.getContentView().findViewById(R.id.item_popupwindows_second));
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), asked.getComponent().getClassName());
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, asked);
        for (int cell : cells) {
            tapCell((GridView) picker.findViewById(R.id.grid_image_selector), cell);
        }
        if (picker.findViewById(R.id.txt_right).isShown()) {
            click(picker, R.id.txt_right);
        }
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /** A private field of an object (declared in its class or a superclass). */
    protected static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(name, e);
            }
        }
        throw new AssertionError("no field " + name + " in " + o.getClass());
    }

    // ---- the stand-in

    protected static String get(String url) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    protected static JSONObject post(String path, JSONObject body) {
        try {
            Request r = new Request.Builder().url(CommonURL.BASE_URL + path)
                    .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body.toJSONString())).build();
            return JSONObject.parseObject(new OkHttpClient().newCall(r).execute().body().string());
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /**
     * A multipart form to the stand-in, as the app uploads: the fields (name, value pairs), then the files (name to
     * content) in their order as the parts file, file1, file2 ...; returns the answer.
     */
    protected static JSONObject upload(String path, Map<String, byte[]> files, String... fields) {
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        int i = 0;
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            body.addFormDataPart(i == 0 ? "file" : "file" + i, f.getKey(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            i++;
        }
        try {
            Request r = new Request.Builder().url(CommonURL.BASE_URL + path).post(body.build()).build();
            return JSONObject.parseObject(new OkHttpClient().newCall(r).execute().body().string());
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    private static JSONObject json(Object... namesAndValues) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            j.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return j;
    }

    /** Registers a user at the stand-in (as the register screen does) and returns its JSON. */
    protected static JSONObject registerUser(String name, String phone, String password) {
        JSONObject j = new JSONObject();
        j.put("userName", name);
        j.put("phone", phone);
        j.put("password", Md5Utils.encodeMD5(password));
        JSONObject r = post("/user/app/regist/test", j);
        assertNotNull(r.getJSONObject("data"));
        return r.getJSONObject("data");
    }

    /**
     * Binds a watch to the user at the stand-in (as the add-watch screen does) and returns the kid's JSON; further
     * fields of the kid (icon, sex, birthday, height, weight) come as name, value pairs.
     */
    protected static JSONObject addKid(JSONObject user, String kidName, String imei, int kidRel, Object... fields) {
        JSONObject kid = json(fields);
        kid.put("kidName", kidName);
        kid.put("imei", imei);
        kid.put("phone", phone());
        kid.put("kidRel", kidRel);
        return post("/kid/save/" + user.getIntValue("id"), kid).getJSONObject("data");
    }

    /** The watch stand-in reports a point; further fields (battery, signal, preci, time, pointType, shifting) come as name, value pairs. */
    protected static void report(String imei, String lat, String lng, Object... fields) {
        JSONObject point = json(fields);
        point.put("imei", imei);
        point.put("lat", lat);
        point.put("lng", lng);
        assertEquals(0, post("/watch/report", point).getIntValue("status"));
    }

    /** What the watch stand-in received for an IMEI. */
    protected static JSONObject commands(String imei) {
        return JSONObject.parseObject(get(CommonURL.BASE_URL + "/watch/commands?imei=" + imei));
    }

    protected static void waitForCommand(final String imei, final String content) {
        waitFor(content, new Callable<Boolean>() {
            public Boolean call() {
                return commands(imei).toJSONString().contains("\"" + content + "\"");
            }
        });
    }

    /** Publishes an app version at the stand-in, as the server's operator would. */
    protected static void publish(String version, String note) {
        JSONObject v = new JSONObject();
        v.put("newVersion", version);
        v.put("note", note);
        post("/apkversion/publish", v);
    }

    // ---- files

    protected static void write(File f, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new AssertionError(f.getPath(), e);
        }
    }

    protected static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** n photos taken with the phone's camera, each a second after the one before, in the card's DCIM folder. */
    protected static List<String> photos(int n) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            File f = new File(dcim, "p" + unique() + ".png");
            write(f, png(300, 200));
            f.setLastModified(System.currentTimeMillis() + 1000 * i);
            paths.add(f.getPath());
        }
        return paths;
    }

    /** The system's media store of images (the picker's album): the photos in the card's DCIM folder. */
    public static class MediaStoreImages extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
            List<File> photos = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
            Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
            photos.sort(sortOrder != null && sortOrder.endsWith(" DESC") ? byDate.reversed() : byDate);
            MatrixCursor rows = new MatrixCursor(projection != null ? projection
                    : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            for (File f : photos) {
                MatrixCursor.RowBuilder row = rows.newRow();
                row.add(MediaStore.Images.Media.DATA, f.getPath());
                row.add(MediaStore.Images.Media.DATE_ADDED, f.lastModified() / 1000);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }
}
