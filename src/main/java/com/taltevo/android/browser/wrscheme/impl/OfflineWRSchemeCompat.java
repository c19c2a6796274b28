/*
 * Serves local files from a fixed directory on external storage in place of web requests whose URL
 * carries the injection token. webResourceIntercept takes the text after the token as a relative
 * path. getJsFilePath resolves that path under the base directory and rejects it if its canonical
 * form falls outside. loadJsInputStream then opens the file as the response body. When no file is
 * found, the method returns null.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class OfflineWRSchemeCompat extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy {
    private static final String TAG = OfflineWRSchemeCompat.class.getSimpleName();

    public static final String INJECTION_TOKEN = "**taltevo_injection**";

    public OfflineWRSchemeCompat(Activity activity, WebResourceResponse response, String webViewType) {
        super(activity, response, webViewType);
    }

    @Override
    public WebResourceResponse webResourceIntercept() {

        int index = url.indexOf(INJECTION_TOKEN);
        String filePath = url.substring(index + INJECTION_TOKEN.length(), url.length());
        String jsFilePath = getJsFilePath(filePath);

        if (null != jsFilePath && new File(jsFilePath).exists()) {
            // The MIME type comes from the relative path rather than the resolved one, and the
            // charset is fixed to utf-8. The new response is also kept in the inherited field.
            response = new WebResourceResponse(FileUtils.getMimeType(filePath),
                    "utf-8", loadJsInputStream(url, jsFilePath));
            return response;
        }
        return null;
    }

    /**
     * Returns null, and logs it, when the path is empty, does not name a regular file, or cannot
     * be opened.
     */
    private InputStream loadJsInputStream(String url, String jsFilePath) {
        InputStream is = null;

        if (!Utils.isNullString(jsFilePath)) {
            File js = new File(jsFilePath);
            if (js.exists() && js.isFile()) {
                try {
                    is = new FileInputStream(js);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        if (null == is) {
            ELog.e(TAG, "loadJsInputStream null");
        }
        return is;
    }

    /**
     * 获取离线包文件路径
     * @param url 通过url获取离线包地址
     * @return 离线包文件路径
     */
    private String getJsFilePath(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator);
        sb.append("taltevo");
        sb.append(File.separator);
        sb.append("Android_DaShaHeJianTou");
        String basePath = sb.toString();
        sb.append(File.separator);
        sb.append(url);
        String path = sb.toString();
        try {
            String baseCanonical = new File(basePath).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // Comparing against the base plus a separator refuses a path that resolves to the base
            // itself. It also refuses a sibling that merely shares the prefix, such as
            // "Android_DaShaHeJianTou2".
            if (!canonical.startsWith(baseCanonical + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            // A path that cannot be resolved is treated the same as one outside the base, and the
            // caller sees no file.
            return null;
        }
        return path;
    }
}
