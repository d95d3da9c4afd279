/*
 * Parses the result of a WebView script evaluation into a count, and acts only on counts from 0 to
 * 7: it either reloads the page or shows a message, using a retry flag kept on the activity.
 */
package app.web;

import android.webkit.ValueCallback;
import android.webkit.WebView;

// Reloads the page once when the delayed page check reports a small count; on a second failure it shows a message.
public final class ReloadCallback implements ValueCallback<String> {
    public final ArmanWebViewClient client;
    public final WebView webView;

    public ReloadCallback(ArmanWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void onReceiveValue(String text) {
        int count;
        try {
            // The result arrives as JSON text, so the quotes are stripped first. For example,
            // "\"3\"" parses to 3 and triggers handling. Null or unparsable text becomes -1, which
            // falls outside the 0 to 7 window and does nothing.
            String raw = text == null ? "-1" : text.replace("\"", "").trim();
            count = Integer.parseInt(raw);
        } catch (Exception exception) {
            count = -1;
        }
        if (count >= 0 && count < 8) {
            // The flag lives on the activity, so every callback instance shares it. Once it is
            // set, any later low count shows the message instead of reloading again.
            if (!client.activity.reloadAttempted) {
                client.activity.reloadAttempted = true;
                webView.reload();
            } else {
                client.activity.showMessage(
                        "صفحه سایت نمایش داده نشد",
                        "سامانه باز شد اما محتوایی داخل WebView دیده نشد. «باز کردن سایت در مرورگر» را امتحان کنید."
                );
            }
        }
    }
}
