/*
 * Shows a page in an embedded WebView with JavaScript and DOM storage enabled. It loads strUrl
 * when the view is created and shows a HUD until the page finishes or an SSL error arrives. Every
 * link followed inside the page loads in the same WebView. Back navigation, both the drag gesture
 * and the top-bar button, is offered only while the application's isLogin flag is false.
 */
package ltd.onestep.unikeydefault.fragment;

import android.net.http.SslError;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.base.BaseFragment;
import ltd.onestep.unikeydefault.base.QDApplication;

public class WebFragment extends BaseFragment {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    /**
     * Must be set before onCreateView runs; if it stays null nothing is loaded and no HUD is
     * shown.
     */
    public String strUrl = null;
    private static final String TAG = "WebFragment";

    @Override
    protected boolean canDragBack() {
        // Drag-back is allowed only when not logged in, matching the back button rule in
        // initTopBar.
        return !QDApplication.getInstance().isLogin;
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web, null);
        ButterKnife.bind(this, root);
        initTopBar();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hiddenHUD();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On a certificate error the HUD is hidden and the load is cancelled, so such a
                // page is not shown.
                hiddenHUD();
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("Web", "shouldOverrideUrlLoading" + url);
                // Every requested link is loaded in this WebView; returning true tells WebView the
                // request was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        if (strUrl != null) {
            if (strUrl.indexOf("://") == -1) {
                strUrl = "http://" + strUrl;
            }
            webView.loadUrl(strUrl);
            showHUD();
        }
        return root;
    }

    private void initTopBar() {
        // The back button is added only when not logged in; otherwise the top bar shows no way
        // back.
        if (!QDApplication.getInstance().isLogin) {
            mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBackStack();
                }
            });
        }
    }
}
