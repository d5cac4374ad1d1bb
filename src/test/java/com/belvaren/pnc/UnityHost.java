package com.belvaren.pnc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start of the app here: Robolectric plays Android, this class plays the device and the Unity
 * game. It launches LaunchActivity as the launcher does, then makes each call of the calls file
 * (lines "Class method arg…") as the game does, by class and method name, and prints what comes
 * back. Run: mvn -q test -Dtest=UnityHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final String[] PACKAGES = {"pnc", "keyboard", "googlepay", "pay", "sdk", "browser"};
    static final String ANDROID_ID = "5f2b9c1e7a3d4068";
    private final Map<Class<?>, Object> instances = new HashMap<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = words(line);
            try {
                Object value = call(words.get(0), words.get(1), words.subList(2, words.size()));
                List<Intent> intents = settle();
                System.out.println("= " + value);
                for (Intent intent : intents) {
                    System.out.println("intent: " + intent.getAction() + " " + intent.getData() + " " + intent.getPackage());
                }
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
        }
    }

    /** A fresh device launches the app from the launcher; returns the running game. */
    static MainActivity launch() throws Exception {
        device();
        Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        settle();
        return MainActivity.activityContext;
    }

    /**
     * What a device has and Robolectric lacks: an Android id (Settings.System forwards it to
     * Settings.Secure on a device) and the exact-alarm grant. No game runs yet.
     */
    static void device() {
        MainActivity.activityContext = null;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Lets the app's background tasks and the main looper finish, starts each activity of this app
     * that the app asked for, and returns the other intents that it handed to the system.
     */
    static List<Intent> settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> outside = new ArrayList<>();
        while (true) {
            FutureTask<Void> backgroundDone = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(backgroundDone);
            backgroundDone.get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                return outside;
            }
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
            } else {
                outside.add(intent);
            }
        }
    }

    /** What the game received through UnityPlayer.UnitySendMessage for this method. */
    static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            String[] parts = item.msg.split(" ", 3);
            if (parts[1].equals(method)) {
                messages.add(parts[2]);
            }
        }
        return messages;
    }

    private Object call(String className, String methodName, List<String> args) throws Exception {
        Class<?> cls = find(className);
        for (Method method : cls.getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = convert(method.getParameterTypes()[i], args.get(i));
            }
            method.setAccessible(true);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(cls);
            Object value = method.invoke(target, values);
            return method.getReturnType() == void.class ? "(void)" : value;
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.size() + " arguments");
    }

    private Object instance(Class<?> cls) throws Exception {
        if (cls == MainActivity.class) {
            return MainActivity.activityContext;
        }
        if (!instances.containsKey(cls)) {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            instances.put(cls, constructor.newInstance());
        }
        return instances.get(cls);
    }

    private static Class<?> find(String simpleName) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName("com.belvaren." + pkg + "." + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(simpleName);
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        }
        if (type == long.class) {
            return Long.parseLong(word);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        if (type == String[].class) {
            return word.split(",");
        }
        return word;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return words;
    }
}
