package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ntunisdk.SdkCcMoment;
import com.netease.ntunisdk.SdkXdglobal;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.Log;
import standin.server.PassportServer;

/**
 * The example host: does the host framework's and the game's part around the two plug-ins. It
 * creates the game's (plain) Activity, sets the framework properties, creates SdkXdglobal and the
 * cc_moment plug-in, starts the passport server stand-in on loopback, then runs one command a line
 * and prints, after each, every callback and visible effect it caused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    /** A started activity, the activity that started it and the request code it waits on. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity parent;
        int requestCode;
    }

    private final List<Screen> screens = new ArrayList<>();
    private List<String> printed = new ArrayList<>();
    private final Map<WebView, String> webUrls = new HashMap<>();
    public Activity game;
    public SdkXdglobal xdglobal;
    public PassportServer server;
    private int toastsSeen;
    private int dialogsSeen;
    private Object lastInventory;

    @Test
    public void runHost() throws Exception {
        String[] args = System.getProperty("example.args", "").split("\u0000");
        String config = "examples/host.properties";
        String commands = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--config")) config = args[++i];
            else if (!args[i].isEmpty()) commands = args[i];
        }
        start(config);
        BufferedReader in = commands == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : new BufferedReader(new FileReader(commands, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            exec(line);
        }
        close();
    }

    /** Runs one command and returns the lines it printed. */
    public List<String> exec(String line) {
        printed = new ArrayList<>();
        try {
            run(line);
            settle();
        } catch (Exception e) {
            print("error: " + e);
        }
        return printed;
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    /** Reads the settings file, starts the passport server stand-in and creates both plug-ins. */
    public void start(String config) throws Exception {
        Properties props = new Properties();
        try (FileReader r = new FileReader(config, StandardCharsets.UTF_8)) {
            props.load(r);
        }
        SdkMgr.getInst().reset();
        server = new PassportServer(Integer.parseInt(props.getProperty("server.port", "18443")),
                props.getProperty("APPID", ""), props.getProperty("APP_KEY", ""));
        List<String> keys = new ArrayList<>(props.stringPropertyNames());
        keys.sort(java.util.Comparator.comparing(k -> k.startsWith("server.captcha."))); // after the accounts they name
        for (String key : keys) {
            String value = props.getProperty(key);
            if (key.startsWith("server.account.")) server.addAccount(key.substring(15), value);
            else if (key.startsWith("server.phone.")) server.addPhone(key.substring(13), value);
            else if (key.startsWith("server.captcha.")) server.setCaptcha(key.substring(15), value);
            else if (key.equals("server.payment")) {
                String[] p = value.split(",");
                server.setPaymentSettings(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
            } else if (key.equals("catalog")) {
                System.setProperty("billing.catalog", value);
                JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(value)), StandardCharsets.UTF_8));
                for (int i = 0; i < products.length(); i++) server.addProduct(products.getJSONObject(i).toString());
            } else if (!key.startsWith("server.")) SdkMgr.getInst().setPropStr(key, value);
        }
        server.start();
        // the platform's definition of the manifest's runtime permission (Robolectric's table lacks it)
        PermissionInfo audio = new PermissionInfo();
        audio.name = "android.permission.RECORD_AUDIO";
        audio.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app().getPackageManager()).addPermissionInfo(audio);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        xdglobal = new SdkXdglobal(game);
        new SdkCcMoment(game);
        printed = new ArrayList<>();
        settle();
    }

    public void close() {
        server.stop();
    }

    private void run(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String cmd = w[0];
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (cmd) {
            case "init": xdglobal.init(code -> Log.line("finishInit " + code)); break;
            case "login": xdglobal.login(); break;
            case "logout": xdglobal.logout(); break;
            case "switch": xdglobal.switchAccount(); break;
            case "uid": Log.line("uid: \"" + xdglobal.getLoginUid() + "\""); break;
            case "session": Log.line("session: " + xdglobal.getLoginSession()); break;
            case "manager": xdglobal.openManager(); break;
            case "userinfo": xdglobal.upLoadUserInfo(); break;
            case "achievement": xdglobal.updateAchievement(a[0], Integer.parseInt(a[1])); break;
            case "pay": {
                OrderInfo order = new OrderInfo(a[0]);
                if (a.length > 1) order.setOrderId(a[1]);
                xdglobal.checkOrder(order);
                break;
            }
            case "query": xdglobal.querySkuDetails("inapp", new ArrayList<>(Arrays.asList(a[0].split(",")))); break;
            case "extend": xdglobal.extendFunc(rest); break;
            case "share": {
                String[] s = rest.split("\\s+", 5);
                ShareInfo share = new ShareInfo();
                share.setShareChannel(Integer.parseInt(s[0]));
                share.setType(s[1]);
                share.setText(s[2]);
                share.setLink(s[3]);
                if (s.length > 4) share.setImage(s[4]);
                xdglobal.share(share);
                break;
            }
            case "result": SdkMgr.getInst().handleOnActivityResult(Integer.parseInt(a[0]), Integer.parseInt(a[1]), new Intent()); break;
            case "permissions": SdkMgr.getInst().handleOnRequestPermissionsResult(Integer.parseInt(a[0]), new String[0], new int[0]); break;
            case "resume": SdkMgr.getInst().handleOnResume(); break;
            case "stop": SdkMgr.getInst().handleOnStop(); break;
            case "exit": SdkMgr.getInst().ntExit(); break;
            case "set": SdkMgr.getInst().setPropStr(a[0], a.length > 1 ? rest.substring(a[0].length()).trim() : ""); break;
            case "grant": shadowOf(app()).grantPermissions(a[0]); break;
            case "deny": shadowOf(app()).denyPermissions(a[0]); break;
            case "moment": moment(rest); break;
            case "tap": tap(rest); break;
            case "click": click(rest); break;
            case "back": top().onBackPressed(); break;
            case "screen": screen(rest); break;
            case "call": call(a); break;
            case "wait": pause(Long.parseLong(a[0])); break;
            default: print("error: unknown command " + cmd);
        }
    }

    private void moment(String rest) throws Exception {
        String json = rest;
        Object[] objects = new Object[0];
        Method[] slot = null;
        int handleSize = 16;
        String[] tail = rest.substring(rest.lastIndexOf('}') + 1).trim().split("\\s+");
        if (!tail[0].isEmpty()) {
            json = rest.substring(0, rest.lastIndexOf('}') + 1);
            if (tail[0].equals("handle")) {
                slot = new Method[1];
                objects = new Object[]{slot};
                if (tail.length > 1) handleSize = Integer.parseInt(tail[1]);
            } else {
                objects = new Object[]{new byte[Integer.parseInt(tail[1])]};
            }
        }
        SdkMgr.getInst().ntExtendFunc(json, objects);
        settle();
        if (slot != null && slot[0] != null) {
            Object result = slot[0].invoke(null, new byte[handleSize], handleSize);
            Log.line("handle: " + slot[0].getName() + " -> " + result);
        }
    }

    private void tap(String url) {
        WebView web = visibleWebView(top().getWindow().getDecorView());
        if (web == null) {
            print("error: no web page on screen");
            return;
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                    Button b = ((AlertDialog) dialog).getButton(which);
                    if (b != null && text.contentEquals(b.getText())) {
                        b.performClick();
                        return;
                    }
                }
            }
            View v = find(dialog.getWindow().getDecorView(), text);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        View v = find(top().getWindow().getDecorView(), text);
        // a tap on a text that takes no clicks goes to the nearest view around it that does
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null) print("error: nothing to click named " + text);
        else v.performClick();
    }

    private View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v.getId() > 0) {
            try {
                if (text.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (Exception ignored) {
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void screen(String file) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Log.line("screen: " + file + " " + width + "x" + height);
    }

    /** A static call of SDKTxwyPassport; Activity and listener parameters are supplied here. */
    private void call(String[] a) throws Exception {
        String[] given = Arrays.copyOfRange(a, 1, a.length);
        for (Method m : SDKTxwyPassport.class.getMethods()) {
            if (!m.getName().equals(a[0]) || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            int wanted = 0;
            for (Class<?> t : types) if ((!t.isInterface() || t == List.class) && !Activity.class.isAssignableFrom(t) && !t.getName().endsWith("Inventory")) wanted++;
            if (wanted != given.length) continue;
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (Activity.class.isAssignableFrom(t)) values[i] = top();
                else if (t.getName().endsWith("Inventory")) values[i] = lastInventory;
                else if (t.isInterface() && t != List.class) values[i] = listener(t);
                else values[i] = parse(t, given[next++]);
            }
            Object result = m.invoke(null, values);
            if (m.getReturnType() != void.class) Log.line("return: " + describe(result));
            return;
        }
        print("error: no SDKTxwyPassport." + a[0] + " with " + given.length + " arguments");
    }

    private Object parse(Class<?> t, String s) throws Exception {
        if (s.equals("null")) return null;
        if (t == String.class) return s.equals("\"\"") ? "" : s;
        if (t == int.class || t == Integer.class) return Integer.parseInt(s);
        if (t == long.class || t == Long.class) return Long.parseLong(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
        if (t == List.class) return new ArrayList<>(Arrays.asList(s.split(",")));
        if (t == URL.class) return new URL(s);
        if (t == Bitmap.class) {
            Bitmap b = Files.exists(Paths.get(s)) ? BitmapFactory.decodeFile(s) : null;
            return b != null ? b : Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        }
        throw new IllegalArgumentException("cannot pass " + t.getSimpleName());
    }

    private Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            List<String> shown = new ArrayList<>();
            if (args != null) {
                for (Object arg : args) {
                    if (arg != null && arg.getClass().getName().endsWith("Inventory")) lastInventory = arg;
                    shown.add(describe(arg));
                }
            }
            Log.line("callback: " + method.getName() + "(" + String.join(", ", shown) + ")");
            return null;
        });
    }

    private static String describe(Object o) {
        if (o instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) o) items.add(describe(item));
            return items.toString();
        }
        if (o != null && o.getClass().getName().equals("com.soldevel.passport.sdk.billing.SkuDetails")) {
            com.soldevel.passport.sdk.billing.SkuDetails s = (com.soldevel.passport.sdk.billing.SkuDetails) o;
            return s.getSku() + " " + s.getDisplayPrice() + " " + s.getCur();
        }
        if (o != null && o.getClass().getName().equals("com.soldevel.passport.sdk.SDKTxwyPassportInfo")) {
            com.soldevel.passport.sdk.SDKTxwyPassportInfo p = (com.soldevel.passport.sdk.SDKTxwyPassportInfo) o;
            return "uid=" + p.uid + " sid=" + p.sid;
        }
        return String.valueOf(o);
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        return screens.isEmpty() ? game : screens.get(screens.size() - 1).controller.get();
    }

    private void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Runs posted work and waits for background work, printing what appears, until nothing has
     * changed for a while.
     */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long giveUp = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < giveUp) {
            shadowOf(Looper.getMainLooper()).idle();
            if (observe() || backgroundBusy()) quietSince = System.currentTimeMillis();
            Thread.sleep(20);
        }
        for (String l : Log.take()) print(l);
    }

    /** True while another thread runs the project's or a stand-in's code (a request, a worker's job), not waiting. */
    private static boolean backgroundBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("com.soldevel.") || c.startsWith("com.netease.") || c.startsWith("standin.server.")) return true;
            }
        }
        return false;
    }

    private boolean observe() {
        boolean changed = false;
        for (String l : Log.take()) {
            print(l);
            changed = true;
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            print("toast: " + toastText(toasts.get(toastsSeen)).replace('\n', ' '));
            changed = true;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            print("dialog: " + describe(dialogs.get(dialogsSeen)));
            changed = true;
        }
        // Robolectric keeps one list of the intents started for a result, whichever activity started
        // them; the screen on top started them
        Map<Intent, ShadowActivity.IntentForResult> forResult = new HashMap<>();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) forResult.put(started.intent, started);
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            started = forResult.get(intent);
            launch(top(), intent, started != null ? started.requestCode : -1);
            changed = true;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen s = screens.get(i);
            if (s.controller.get().isFinishing()) {
                finish(s);
                changed = true;
            }
        }
        if (!screens.isEmpty()) {
            WebView web = visibleWebView(top().getWindow().getDecorView());
            if (web != null) {
                String url = shadowOf(web).getLastLoadedUrl();
                if (url != null && !url.equals(webUrls.get(web))) {
                    webUrls.put(web, url);
                    print("web: " + url);
                    // the page loads, as the WebView engine would report
                    if (url.startsWith("http")) shadowOf(web).getWebViewClient().onPageFinished(web, url);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** The text of one shown toast (Robolectric keeps it in the toast's shadow). */
    private static String toastText(Toast toast) {
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            return ShadowToast.getTextOfLatestToast();
        }
    }

    private String describe(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            List<String> buttons = new ArrayList<>();
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button b = ((AlertDialog) dialog).getButton(which);
                if (b != null && b.getText() != null && b.getText().length() > 0) buttons.add(b.getText().toString());
            }
            return shadow.getTitle() + " | " + shadow.getMessage() + " | " + buttons;
        }
        List<String> texts = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), texts);
        return dialog.getClass().getSimpleName() + " " + texts;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Activity parent, Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the device answers a permission request with what grant/deny set
            ShadowActivity.PermissionsRequest asked = shadowOf(parent).getLastRequestedPermission();
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) results[i] = parent.checkSelfPermission(asked.requestedPermissions[i]);
            print("permissions: " + Arrays.toString(asked.requestedPermissions) + " " + Arrays.toString(results));
            parent.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            return;
        }
        StringBuilder line = new StringBuilder("started: ");
        line.append(intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + (intent.getPackage() != null ? " " + intent.getPackage() : "")
                + (intent.getData() != null ? " " + intent.getData() : ""));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            List<String> keys = new ArrayList<>(extras.keySet());
            java.util.Collections.sort(keys);
            List<String> shown = new ArrayList<>();
            for (String k : keys) shown.add(k + "=" + (extras.get(k) instanceof String[] ? Arrays.toString((String[]) extras.get(k)) : extras.get(k)));
            line.append(" ").append(shown);
        }
        if (requestCode >= 0) line.append(" (for result ").append(requestCode).append(")");
        print(line.toString());
        if (intent.getComponent() == null) return;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Screen s = new Screen();
            s.parent = parent;
            s.requestCode = requestCode;
            s.controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(s);
        } catch (ClassNotFoundException e) {
            // another app's screen: only shown as started
        }
    }

    private void finish(Screen s) {
        ShadowActivity shadow = shadowOf(s.controller.get());
        int resultCode = shadow.getResultCode();
        Intent data = shadow.getResultIntent();
        screens.remove(s);
        s.controller.pause().stop().destroy();
        print("finished: " + s.controller.get().getClass().getName() + " result " + resultCode);
        if (s.requestCode < 0) return;
        if (s.parent == game) {
            // the game hands activity results to the framework
            SdkMgr.getInst().handleOnActivityResult(s.requestCode, resultCode, data);
        } else {
            shadowOf(s.parent).receiveResult(s.controller.getIntent(), resultCode, data);
        }
    }

    private static WebView visibleWebView(View v) {
        if (!v.isShown()) return null;
        if (v instanceof WebView) return (WebView) v;
        WebView found = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = visibleWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) found = w;
            }
        }
        return found;
    }
}
