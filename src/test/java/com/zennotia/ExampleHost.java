/*
 * A single Robolectric test that plays a script of JS-style calls against uni-app plugin modules.
 * The plugin file in assets supplies two things: the hook classes, run once up front, and a map
 * from module name to module class. Each script line is matched, its module is built on first use
 * and cached, and its argument text is parsed as JSON and cast to the chosen @JSMethod's parameter
 * types. After every call the main looper is idled and each intent the page started is opened and
 * printed. The modules map and the shared page carry state from one line to the next.
 */
package com.zennotia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.drabevia.sdk.mduisdk.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.dcloud.weex.AppHookProxy;

/**
 * Example uni-app host (uni-app itself is not served by any registry): under Robolectric it reads
 * the plugin file, runs each hooksClass's onCreate, then the JS calls of the file named by -Dcalls,
 * one a line such as MDUISdkWX.init("app1", "key1", "ch1", "user7", cb), on a page's
 * WXSDKInstance. It prints what each callback gets, the log lines, and each screen a call opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Matches Module.method(args) on a trimmed line; for example, MDUISdkWX.init("app1", cb) gives
     * MDUISdkWX, init and "app1", cb. Group 3 is greedy up to the last parenthesis, so nested
     * parentheses stay inside it. Lines that do not match are skipped.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    /**
     * Put in place of a bare cb so it survives JSON parsing and can later be swapped for a
     * printing callback; a literal "<cb>" string argument would be swapped the same way.
     */
    private static final String CB = "<cb>";

    /**
     * Module instances by plugin name, so every call to one name in a run reaches the same object
     * and keeps its state.
     */
    private final Map<String, WXModule> modules = new HashMap<>();
    private Activity page;

    @Test
    public void run() throws Exception {
        // Log lines are printed to stdout, except lines containing the LifecycleMonitor tag.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (!line.contains("/LifecycleMonitor: ")) {
                    super.println(line);
                }
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // a device has its id from the system
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Map<String, String> moduleClasses = new HashMap<>();
        // The \A delimiter makes Scanner return the whole stream as one token; an empty file would
        // make next() throw.
        InputStream in = app.getAssets().open("dcloud_uniplugins.json");
        JSONObject file = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        for (Object item : file.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) item;
            // Each hooksClass is built with its no-arg constructor and given the Application
            // before any module call, as the module tests do in setUp.
            if (plugin.containsKey("hooksClass")) {
                System.out.println("hook: " + plugin.getString("hooksClass") + ".onCreate");
                ((AppHookProxy) Class.forName(plugin.getString("hooksClass")).newInstance()).onCreate(app);
            }
            // A later plugin with the same module name replaces the earlier class name.
            for (Object module : plugin.getJSONArray("plugins")) {
                moduleClasses.put(((JSONObject) module).getString("name"), ((JSONObject) module).getString("class"));
            }
        }
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // One WXSDKInstance over an Activity is shared by all modules, so calls that need an
        // Activity context have one.
        WXSDKInstance instance = new WXSDKInstance(page);
        // The script path comes from -Dcalls, defaulting to examples/calls.txt relative to the
        // working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8)) {
            Matcher call = CALL.matcher(line.trim());
            if (!call.matches()) {
                continue;
            }
            System.out.println("\n> " + line.trim());
            WXModule module = modules.get(call.group(1));
            // The first use of a name builds and caches its module. A name missing from the plugin
            // file gives a null class name, and Class.forName then throws, ending the run.
            if (module == null) {
                module = (WXModule) Class.forName(moduleClasses.get(call.group(1))).newInstance();
                module.mWXSDKInstance = instance;
                modules.put(call.group(1), module);
            }
            invoke(module, call.group(2), call.group(3));
            // Two seconds of main-looper time let posted work, such as video ad events, fire
            // before started screens are collected.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent intent;
            // Drains the intents the page started during this call; intents started by the opened
            // screens themselves are not read here.
            while ((intent = shadowOf(page).getNextStartedActivity()) != null) {
                open(intent);
            }
        }
    }

    private void invoke(WXModule module, String name, String argText) throws Exception {
        // Wraps the text in brackets after replacing each bare cb with the quoted marker. For
        // example, "app1", cb becomes ["app1","<cb>"]. A quoted "cb" is left alone, because the
        // regex needs cb alone between commas or line ends.
        JSONArray args = JSON.parseArray("[" + argText.replaceAll("(^|,)\\s*cb\\s*(?=,|$)", "$1\"" + CB + "\"") + "]");
        for (Method method : module.getClass().getMethods()) {
            // The first public @JSMethod with this name and argument count is used; overloads are
            // told apart only by count.
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    // Other values are cast to the parameter type by fastjson, such as a JSON
                    // number to an int parameter.
                    values[i] = CB.equals(args.get(i)) ? printer(name)
                            : TypeUtils.cast(args.get(i), method.getParameterTypes()[i], ParserConfig.getGlobalInstance());
                }
                method.invoke(module, values);
                return;
            }
        }
        // Reached only when no method matched; the mismatch is printed and the script goes on.
        System.out.println("no @JSMethod " + name + " with " + args.size() + " arguments");
    }

    /**
     * Both callback forms print the method name and the data as JSON, so a kept-alive callback
     * prints each time it fires.
     */
    private static JSCallback printer(final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("cb " + name + ": " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** Starts the screen as Android would and prints its class, title, look and web address. */
    private void open(Intent intent) throws Exception {
        // Intents without a component, such as scheme links, are printed rather than started.
        if (intent.getComponent() == null) {
            System.out.println("intent: " + intent);
            return;
        }
        // The target is resolved by class name, so it must be an Activity on the test classpath.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("screen: " + screen.getClass().getName() + " title: " + screen.getTitle());
        // Bar details are printed only for screens with rl_title. The casts expect a ColorDrawable
        // background and a back image created from a resource.
        View bar = screen.findViewById(R.id.rl_title);
        if (bar != null) {
            TextView title = (TextView) screen.findViewById(R.id.tv_title);
            ImageView back = (ImageView) screen.findViewById(R.id.iv_back);
            // Masking with 0xffffff drops alpha so %06x prints six digits; for example, 0xff3366cc
            // prints #3366cc.
            System.out.printf("  title bar: #%06x, title text: #%06x, back button: %s%n",
                    ((ColorDrawable) bar.getBackground()).getColor() & 0xffffff, title.getCurrentTextColor() & 0xffffff,
                    screen.getResources().getResourceName(shadowOf(back.getDrawable()).getCreatedFromResId()));
        }
        WebView webView = find(screen.getWindow().getDecorView());
        System.out.println("  web view loads: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
