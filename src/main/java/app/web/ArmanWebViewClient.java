/*
 * Steers a WebView for the activity it holds. Every navigation passes through handleUrl, which
 * keeps internal pages in place, refuses plain HTTP to the first configured host and hands common
 * schemes to other apps. Page start and finish drive the activity's progress bar and error layout.
 * A finished internal page also gets a JavaScript bridge injected, an update check and a delayed
 * follow-up task. Main-frame HTTP errors, load errors, certificate errors and Safe Browsing hits
 * each end in the activity's showMessage.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.ui.PermissionRequestRunnable;
import ir.emamhassan.arman.MainActivity;

import java.util.Locale;

public final class ArmanWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public ArmanWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    // Internal pages stay in the WebView; plain HTTP to the site is blocked and other links go to external apps.
    public final boolean handleUrl(Uri uri) {
        // Returning true cancels the load, so a null URI is simply dropped.
        if (uri == null) return true;
        // The scheme is lower-cased with the root locale so that comparisons do not depend on the
        // device language. A missing scheme becomes empty and ends at the final return true.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        // The internal check runs before any scheme test, so anything isInternalUrl accepts loads
        // in the WebView even if its scheme appears below.
        if (MainActivity.isInternalUrl(uri)) return false;
        if ("http".equals(scheme)) {
            String host = uri.getHost();
            // Only the first entry of SiteConfig.HOSTS is matched, case-insensitively. Plain HTTP
            // links to any other host fall through to an external app.
            if (host != null && host.equalsIgnoreCase(SiteConfig.HOSTS[0])) {
                activity.showMessage("اتصال ناامن مسدود شد", "سامانه آرمان فقط از طریق HTTPS باز می‌شود.");
                return true;
            }
        }
        if ("https".equals(scheme) || "http".equals(scheme) || "mailto".equals(scheme)
            || "tel".equals(scheme) || "sms".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme)) {
            try {
                // startActivity throws when no app can handle the intent. That case shows a toast,
                // and the WebView load is still cancelled.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception exception) {
                Toast.makeText(activity, "امکان باز کردن این لینک وجود ندارد.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // blob, data and about URLs stay in the WebView. Any other scheme is cancelled without
        // opening anything.
        if ("blob".equals(scheme) || "data".equals(scheme) || "about".equals(scheme)) return false;
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads route to handleUrl. The String form is the deprecated callback used by
        // older Android releases.
        return handleUrl(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(Uri.parse(url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each new load hides any earlier error view and starts the progress bar at a small
        // nonzero value so it appears at once.
        activity.errorLayout.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(5);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.refreshState();
        // Cookies are written to persistent storage after every page, so a session survives the
        // process being killed.
        CookieManager.getInstance().flush();
        // Everything below runs only for internal pages, so external pages never receive the
        // bridge or the follow-up tasks.
        if (!MainActivity.isInternalUrl(url == null ? null : Uri.parse(url))) return;

        MainActivity.setNativeAppVersion("1.2.2");
        // The script tags the document and sets window flags the site can read. It then posts
        // either the sessionStorage token with its session kind or a logout to
        // ArmanAndroid.postMessage, and fires arman:native-ready. A capturing click listener reads
        // blob download links inside the page, turns them into data URLs and posts saveDataUrl, or
        // downloadFailed on error.
        String bridge = "(()=>{document.documentElement.classList.add('arman-android-app');"
            + "window.__ARMAN_ANDROID_APP__=true;window.__ARMAN_ANDROID_APP_VERSION__='1.2.2';"
            + "window.__ARMAN_NATIVE_MEDIA_PERMISSION__=true;window.__ARMAN_NATIVE_UPDATER__=true;"
            + "const send=o=>{try{if(window.ArmanAndroid&&typeof ArmanAndroid.postMessage==='function'){ArmanAndroid.postMessage(JSON.stringify(o));}}catch(_){}};"
            + "const syncAuth=()=>{const t=String(sessionStorage.getItem('arman_v4_token')||'').trim();const k=String(sessionStorage.getItem('arman_session_kind')||'user');send(t?{action:'notificationAuth',token:t,session_kind:k}:{action:'notificationLogout'});};"
            + "syncAuth();window.dispatchEvent(new Event('arman:native-ready'));"
            + "document.addEventListener('click',e=>{const a=e.target.closest&&e.target.closest('a[download]');if(a&&a.href&&a.href.startsWith('blob:')){e.preventDefault();"
            + "fetch(a.href).then(r=>r.blob()).then(b=>{const fr=new FileReader();fr.onloadend=()=>send({action:'saveDataUrl',dataUrl:fr.result,fileName:a.download||'arman-download',mimeType:b.type||'application/octet-stream'});fr.readAsDataURL(b);}).catch(()=>send({action:'downloadFailed'}));}},true);})()";
        activity.webView.evaluateJavascript(bridge, null);
        activity.checkForUpdate();
        // After 1.2 seconds a PermissionRequestRunnable, built with this client, the view and the
        // value 10, runs on the view's message queue.
        view.postDelayed(new PermissionRequestRunnable(10, this, view), 1200L);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        // Only main-frame responses with status 400 or above reach the user. Failing subresources
        // such as images are ignored.
        if (request.isForMainFrame() && response != null && response.getStatusCode() >= 400) {
            activity.showMessage("خطای سرور", "HTTP " + response.getStatusCode() + " هنگام باز کردن سامانه دریافت شد.");
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            // The error may be null, and its description is a CharSequence, hence String.valueOf.
            String details = error == null ? "خطای نامشخص" : String.valueOf(error.getDescription());
            activity.showMessage("خطا در باز کردن سامانه", details);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is cancelled whenever a handler is given. SSL_UNTRUSTED gets a dedicated
        // explanation, and any other error shows the SslError text.
        if (handler != null) handler.cancel();
        String message;
        if (error != null && error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
            message = "گواهی SSL سامانه توسط مرجع مورد اعتماد اندروید تأیید نشد. لطفاً تنظیمات SSL هاست بررسی شود.";
        } else {
            message = error == null ? "گواهی SSL معتبر نیست." : error.toString();
        }
        activity.showMessage("خطای امنیتی SSL", message + "\n\nبرای امنیت حساب‌ها، برنامه از خطای SSL عبور نمی‌کند.");
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse response) {
        // backToSafety(true) leaves the flagged page and reports the URL to Safe Browsing.
        if (response != null) response.backToSafety(true);
        activity.showMessage("هشدار امنیتی", "Android System WebView این نشانی را ناامن تشخیص داد و بارگذاری آن متوقف شد.");
    }
}
