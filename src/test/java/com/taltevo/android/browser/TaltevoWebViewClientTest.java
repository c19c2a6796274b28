/*
 * Checks which URLs TaltevoWebViewClient serves from the offline folder on external storage. A
 * file present under the folder comes back with its bytes and type. A missing file, a URL without
 * the token, or a path climbing out of the folder each return null.
 */
package com.taltevo.android.browser;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.taltevo.android.browser.wrscheme.impl.OfflineWRSchemeCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TaltevoWebViewClientTest {
    /**
     * Ends with the token, so appending a relative path forms an intercepted URL whose tail is
     * looked up under offlineDir.
     */
    private static final String PAGE = "https://m.example.com/app/" + OfflineWRSchemeCompat.INJECTION_TOKEN;

    private TaltevoWebViewClient client;
    private WebView webView;
    private File offlineDir;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new TaltevoWebViewClient(activity);
        webView = new WebView(activity);
        offlineDir = new File(Environment.getExternalStorageDirectory(), "taltevo/Android_DaShaHeJianTou");
    }

    private static void write(File file, String text) throws Exception {
        // Parents are made first so nested paths like js/main.js can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void offlineFileIsServedWithItsBytesAndType() throws Exception {
        write(new File(offlineDir, "js/main.js"), "var a = 1;");
        WebResourceResponse response = client.shouldInterceptRequest(webView, PAGE + "js/main.js");
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("utf-8", response.getEncoding());
        assertArrayEquals("var a = 1;".getBytes(StandardCharsets.UTF_8), response.getData().readAllBytes());
    }

    @Test
    public void missingFileAndOtherUrlsAreLeftToTheWebView() {
        assertNull(client.shouldInterceptRequest(webView, PAGE + "js/missing.js"));
        // The same path without the token: the client returns null before any file is looked up.
        assertNull(client.shouldInterceptRequest(webView, "https://m.example.com/app/js/main.js"));
    }

    @Test
    public void pathLeavingTheFolderNeverServesTheFileOutside() throws Exception {
        // The file sits beside offlineDir, so "../secret.js" points at a real file, and only the
        // client's refusal keeps the result null.
        write(new File(offlineDir.getParentFile(), "secret.js"), "secret");
        assertNull(client.shouldInterceptRequest(webView, PAGE + "../secret.js"));
    }
}
