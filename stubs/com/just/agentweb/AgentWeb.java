// Replacement of AgentWeb's com.just.agentweb.AgentWeb (AgentWeb is not served here), built on
// Android's WebView with only the members the app calls: a WebView added to a parent with a thin
// progress indicator, an error page for main-frame load errors, http(s) links kept inside, other
// schemes blocked when asked, back-key navigation and the WebView's pause/resume/destroy.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    public interface IAgentWebSettings {
        WebSettings getWebSettings();
    }

    public interface WebLifeCycle {
        void onPause();

        void onResume();

        void onDestroy();
    }

    private final Activity activity;
    private final FrameLayout container;
    private final WebView webView;
    private final ProgressBar indicator;
    private final int errorLayout;
    private final int reloadViewId;
    private View errorView;

    private AgentWeb(AgentBuilder b) {
        activity = b.activity;
        errorLayout = b.errorLayout;
        reloadViewId = b.reloadViewId;
        container = new FrameLayout(activity);
        webView = new WebView(activity);
        container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (b.indicatorHeightDp > 0) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setProgressDrawable(new ClipDrawable(new ColorDrawable(b.indicatorColor), Gravity.START, ClipDrawable.HORIZONTAL));
            int height = (int) (b.indicatorHeightDp * activity.getResources().getDisplayMetrics().density + 0.5f);
            container.addView(indicator, new FrameLayout.LayoutParams(-1, Math.max(1, height), Gravity.TOP));
            indicator.setVisibility(View.GONE);
        } else {
            indicator = null;
        }
        if (b.parent != null) {
            if (b.layoutParams != null) {
                b.parent.addView(container, b.layoutParams);
            } else {
                b.parent.addView(container);
            }
        }
        // The settings stay at the WebView's own defaults, so JavaScript remains off unless the
        // caller turns it on through getAgentWebSettings(); the library's default settings switch
        // it on.
        WebSettings settings = webView.getSettings();
        if (b.securityType == SecurityType.STRICT_CHECK) {
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
        }
        // With ASK, the builder's default, no dialog appears and no other app is started: a
        // non-http(s) link is handed back to the WebView, whereas the library asks the user before
        // opening another app.
        final boolean blockOtherSchemes = b.interceptUnknownUrl || b.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl() == null ? null : request.getUrl().getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                return blockOtherSchemes;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hideErrorPage();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request == null || request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private void showErrorPage() {
        // Without a layout from setMainFrameErrorView nothing is shown on a load error, unlike the
        // library, which falls back to its own default error page.
        if (errorLayout <= 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayout, container, false);
            View reload = reloadViewId > 0 ? errorView.findViewById(reloadViewId) : null;
            (reload != null ? reload : errorView).setOnClickListener(v -> webView.reload());
            container.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    AgentWeb load(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return webView::getSettings;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            // Only WebView.onPause() and onResume() are called here; the library's lifecycle also
            // pauses and resumes the WebView timers.
            @Override
            public void onPause() {
                webView.onPause();
            }

            @Override
            public void onResume() {
                webView.onResume();
            }

            @Override
            public void onDestroy() {
                ViewGroup parent = (ViewGroup) container.getParent();
                if (parent != null) {
                    parent.removeView(container);
                }
                webView.destroy();
            }
        };
    }

    /** the back key goes back in the page history while there is one */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeightDp;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private int errorLayout;
        private int reloadViewId = -1;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        private boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** @param heightDp the indicator's height in dp */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        /** @param reloadViewId the view of the error page that reloads; -1: the whole page */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int reloadViewId) {
            this.errorLayout = layoutRes;
            this.reloadViewId = reloadViewId;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            return agentWeb.load(url);
        }
    }
}
