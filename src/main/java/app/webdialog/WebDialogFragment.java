/*
 * Shows a web page in a full-screen dialog fragment with back, forward, close and optional share
 * buttons, and connects the page to the app. The caller sets title, URL and share visibility
 * before the view is built, and onViewCreated reads them once, configures the WebView and loads
 * the URL. A WebViewClient tracks whether each page has the start URL's scheme, host and port,
 * pushes stored user values into such pages through javascript: calls, and sends non-web links to
 * other apps. A chrome client drives the loading overlay and the navigation buttons, and opens an
 * image chooser whose result comes back through onActivityResult. The page talks back through the
 * JSBridge object, which can flag the pay page or store a booking order ID and close the dialog.
 */
package app.webdialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bookfastpos.rhythmeast.R;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.home.IntentActions;

import base.BaseFragment;

import config.AppConfig;

import analytics.AnalyticsEvent;
import analytics.Tracker;

import dialog.CalendarExistDialog;
import dialog.DialogButton;

import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.PackageUtil;
import app.util.ResourceUtils;
import app.util.ViewStyler;

/**
 * Fields are used on the main thread, except trustedPage and payPageReached, which JSBridge
 * methods also touch from the WebView's JavaScript bridge thread.
 */
public class WebDialogFragment extends BaseFragment {
    private static final String TAG = "WebDialogFragment";

    private ImageView cancelButton;
    private ImageView goForwardButton;
    private ImageView goBackButton;
    private ImageView shareButton;

    private View rootView;
    private WebView webView;
    private ViewGroup loadingLayout;
    private ImageView loadingImage;
    private Context context;
    /**
     * Pending answer for the page's file input. At most one is held. It is answered in
     * onActivityResult, or with null when a new chooser replaces it, and is then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * createImageFile first sets a file: path here. onShowFileChooser then replaces it with the
     * FileProvider content URI string, which onActivityResult falls back to when the camera
     * returns no data.
     */
    private String cameraPhotoPath;

    private String title, url;
    /**
     * Read once in onViewCreated, so setShareVisible only has an effect if it is called before the
     * view is built.
     */
    private Boolean shareVisible = false;

    /**
     * Raised by the page through JSBridge and cleared when a booking order ID is accepted. While
     * it is true, the close button asks for confirmation instead of closing at once.
     */
    private boolean payPageReached = false; // 是否在付款頁
    // The dialog opens on its own URL; a page started on another origin clears this.
    private volatile boolean trustedPage = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged each time the view is inflated, so a recreated view counts again.
        Tracker.getInstance().getLogger().track(AnalyticsEvent.VideoWeb);
        return inflater.inflate(R.layout.dialog_fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        TextView titleView = contentView.findViewById(R.id.title);
        goBackButton = contentView.findViewById(R.id.img_goBack);
        goForwardButton = contentView.findViewById(R.id.img_goForward);
        cancelButton = contentView.findViewById(R.id.img_cancel);
        shareButton = contentView.findViewById(R.id.img_share);

        titleView.setText(title);
        goBackButton.setOnClickListener(clickListener);
        // Back and forward start disabled. onProgressChanged enables them from the WebView history
        // once a page reaches 100.
        goBackButton.setEnabled(false);
        ViewStyler.setTintList(goBackButton, ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_icon_disable_tint), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
        goForwardButton.setOnClickListener(clickListener);
        goForwardButton.setEnabled(false);
        ViewStyler.setTintList(goForwardButton, ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_icon_disable_tint), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
        cancelButton.setOnClickListener(clickListener);
        ViewStyler.tintImage(cancelButton, Color.parseColor(AppConfig.themeColor));
        // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
        shareButton.setVisibility(shareVisible ? View.VISIBLE : View.INVISIBLE);
        shareButton.setOnClickListener(clickListener);
        ViewStyler.setTintList(shareButton, ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_icon_disable_tint), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));

        webView = contentView.findViewById(R.id.web);
        webView.requestFocus();
        // Clearing cache and history before the first load means pages are fetched fresh and back
        // has nothing to return to at start.
        webView.clearCache(true);
        webView.clearHistory();
        // Both zoom flags are set again further down, so built-in zoom ends up on while the
        // on-screen zoom controls stay off.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // Never installed on the WebView itself. The chrome client set below forwards progress
        // here.
        final WebChromeClient progressClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // At 100 the page is done, so the overlay is hidden and back/forward are refreshed
                // from the history. Any lower value shows the overlay, and showLoading ignores
                // that if it is already visible.
                if (newProgress >= 100) {
                    hideLoading();
                    goBackButton.setEnabled(view.canGoBack());
                    goForwardButton.setEnabled(view.canGoForward());
                } else {
                    showLoading();
                }
            }
        };

        // Stored values are read once, when the view is built. Values changed later are not seen
        // by pages loaded in this dialog.
        final String phoneNumber = ResourceUtils.getValue(context, "phone_number", "string");
        final String mobileCarrier = ResourceUtils.getValue(context, "userinfo_mobileCarrier", "string");
        final String userId = ResourceUtils.getValue(context, "userId", "string");
        final String sessionId = ResourceUtils.getValue(context, "sessionId", "string");
        final String userEmail = ResourceUtils.getValue(context, "user_email", "string");
        // With no URL set, startUri is null and isSameOrigin returns false for every page. No
        // values are pushed, and trustedPage turns false at the first page start.
        final Uri startUri = url != null ? Uri.parse(url) : null;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on each navigation, including redirects and followed links, so trustedPage
                // follows the current page. JSBridge reads it from another thread, which is why
                // the field is volatile.
                trustedPage = isSameOrigin(startUri, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only pages with the start URL's scheme, host and port receive the stored values.
                if (!isSameOrigin(startUri, url)) {
                    return;
                }
                // Each value is passed as one double-quoted string argument to the named page
                // function. The name is sent only when a phone number exists.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    view.loadUrl("javascript:getPhoneFormNative(" + "\"" + phoneNumber + "\"" + ")");
                    view.loadUrl("javascript:getNameFormNative(" +
                            "\"" + AppConfig.userName + "\"" + ")");
                }
                if (!TextUtils.isEmpty(mobileCarrier)) {
                    view.loadUrl("javascript:getMobileBarcodeFormNative(" + "\"" + mobileCarrier + "\"" + ")");
                }
                if (!TextUtils.isEmpty(userId)) {
                    view.loadUrl("javascript:getUserIdFormNative(" + "\"" + userId + "\"" + ")");
                }
                if (!TextUtils.isEmpty(sessionId)) {
                    view.loadUrl("javascript:getSessionFormNative(" + "\"" + sessionId + "\"" + ")");
                }
                if (!TextUtils.isEmpty(userEmail)) {
                    view.loadUrl("javascript:getEmailFromNative(" + "\"" + userEmail + "\"" + ")");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
                error.getCertificate();

                // 讓使用者決定是否繼續載入
                final CalendarExistDialog dialog = new CalendarExistDialog();
                dialog.setTitle(getString(R.string.custom_dialog_SSL_error_title));
                dialog.setMessage(getString(R.string.custom_dialog_SSL_error_context));
                dialog.setIconType(0);

                // Cancel refuses the certificate, steps back in history, then clicks the close
                // button. That click closes the dialog, or shows the exit confirmation if the pay
                // page was reached.
                DialogButton dialogButton_CANCEL = new DialogButton(getContext().getString(R.string.call_store_cancel), 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                sslHandler.cancel();
                                webView.stopLoading();
                                webView.goBack();
                                cancelButton.performClick();
                            }
                        });
                dialogButton_CANCEL.setTextColor(Color.parseColor(AppConfig.themeColor));
                dialog.addButton("CANCEL", dialogButton_CANCEL);

                DialogButton dialogButton_CONFIRM = new DialogButton(getContext().getString(R.string.custom_dialog_continue), 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                sslHandler.proceed();
                            }
                        });
                dialogButton_CONFIRM.setTextColor(Color.parseColor(AppConfig.themeColor));
                dialog.addButton("CONFIRM", dialogButton_CONFIRM);

                dialog.show(getFragmentManager(), TAG);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this WebView. Every other scheme is handled below
                // and never loaded by the WebView, because each remaining path returns true.
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }
                // For intent links: if either of two listed packages is installed, the link is
                // started as a browsable intent. Otherwise a link= parameter is loaded here, or a
                // url= parameter is started as an intent. Links naming the package tested by
                // isLineLink skip this part and are handled by the block that follows.
                if (url.startsWith("intent")) {
                    try {
                        PackageManager packageManager = view.getContext().getPackageManager();
                        boolean isInCcfInstalled = PackageUtil.isInstalled(
                                "com.chailease.tw.app.android.ccfappcust",
                                packageManager);
                        boolean isInCcfInstalledSit = PackageUtil.isInstalled(
                                "com.chailease.tw.app.android.ccfappcust.sit",
                                packageManager);
                        boolean isLineLink = url.contains("package=jp.naver.line.android");
                        if (!isLineLink && (isInCcfInstalled || isInCcfInstalledSit)) {
                            Intent intent = parseBrowsableIntent(url);  // 強制使用 Intent 執行
                            startActivity(intent);
                        } else if (!isLineLink) {
                            // 未安裝 app -> 開啟 link
                            if (url.contains("link=")) {
                                // Takes the text after the first link= and before any second
                                // link=, and loads it as is.
                                String keyString = url.split("link=")[1];
                                view.loadUrl(keyString);
                            } else if (url.contains("url=")) {
                                Intent intent = parseBrowsableIntent(url);
                                startActivity(intent);
                            }
                        }
                        // A link naming that package is opened with Intent.parseUri when the
                        // package is installed. Otherwise a toast says the app is missing.
                        if (PackageUtil.isInstalled(
                                "jp.naver.line.android",
                                packageManager)
                        ) {
                            if (isLineLink) {
                                Intent lineIntent = Intent.parseUri(url, 0);
                                startActivity(lineIntent);
                            }
                        } else if (isLineLink) {
                            Toast.makeText(
                                    getContext(),
                                    getString(R.string.ec_no_external_app_line),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        // Cleared after any intent link is handled, so a later share sends a null
                        // text and chooser title.
                        title = null;
                        WebDialogFragment.this.url = null;
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "Unknown Link, unable to handle", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Any non-web scheme other than intent and line: is dropped without feedback.
                if (!url.startsWith("line:")) {
                    return true;
                }
                // line: links open through Intent.parseUri with default flags when the package is
                // installed, or show a toast when it is not. Only URISyntaxException is caught
                // here.
                try {
                    PackageManager packageManager = view.getContext().getPackageManager();
                    boolean isLineInstalled = PackageUtil.isInstalled(
                            "jp.naver.line.android",
                            packageManager);
                    if (isLineInstalled) {
                        Intent intentLine = Intent.parseUri(url, 0);
                        startActivity(intentLine);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.ec_no_external_app_line), Toast.LENGTH_SHORT).show();
                    }
                } catch (URISyntaxException e) {
                    Toast.makeText(getContext(), "Unknown Link, unable to handle", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        // loadUrl is asynchronous, so progress callbacks reach the main thread after this method
        // has assigned the loading views below.
        webView.loadUrl(url);
        loadingLayout = contentView.findViewById(R.id.layoutLoading);
        loadingImage = contentView.findViewById(R.id.loading_image);
        rootView = contentView;


        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes JsBridge to page scripts as window.JSBridge. Its annotated methods run on a
        // WebView background thread, not the main thread.
        webView.addJavascriptInterface(new JsBridge(), "JSBridge");
        webView.setWebChromeClient(new WebChromeClient() {
            // The one client the page keeps: it also reports the progress to the first one.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressClient.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null first, so the page's earlier
                // request is closed before the new callback replaces it.
                if (WebDialogFragment.this.filePathCallback != null) {
                    WebDialogFragment.this.filePathCallback.onReceiveValue(null);
                }
                WebDialogFragment.this.filePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no camera activity, no output file is prepared, but the gallery picker is
                // still offered.
                if (takePictureIntent.resolveActivity(context.getPackageManager()) == null) {
                    Log.e(TAG, "No Activity found to handle the intent");
                } else {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        // The PhotoPath extra gets the file: path set by createImageFile, before
                        // cameraPhotoPath is overwritten below.
                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                    } catch (IOException ex) {
                        Log.e(TAG, "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        // The camera writes into the file through a content URI from the app's
                        // FileProvider authority. That URI string becomes cameraPhotoPath for
                        // onActivityResult.
                        Uri photoURI = FileProvider.getUriForFile(getContext(),
                                "com.bookfastpos.rhythmeast.fileprovider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        cameraPhotoPath = photoURI.toString();
                    }
                }

                // The chooser's main option picks an image from content providers, and the camera
                // intent is offered as an extra choice. Request code 100 routes the result back to
                // the stored callback.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent intentArray = new Intent(Intent.ACTION_CHOOSER);
                intentArray.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                intentArray.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                intentArray.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

                startActivityForResult(intentArray, 100);

                // Returning true tells the WebView that this fragment will answer
                // filePathCallback.
                return true;
            }
        });
    }

    /**
     * Compares scheme and host ignoring case, and ports exactly. Uri.getPort returns -1 when no
     * port is written, so a start URL without a port and a page URL naming port 443 on the same
     * host count as different. A null argument, or a base without scheme or host, gives false.
     */
    private static boolean isSameOrigin(Uri base, String pageUrl) {
        if (base == null || pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    /**
     * Parses an intent: URI with URI_INTENT_SCHEME, adds the browsable category, and clears
     * component and selector. Only activities that accept browsable intents matching the action
     * and data can then be started. Throws URISyntaxException on malformed input, and callers turn
     * that into a toast.
     */
    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    /**
     * Both hide and show return early when the overlay is already in that state, so repeated
     * progress ticks neither restart nor re-clear the animation.
     */
    private void hideLoading() {
        if (loadingLayout.getVisibility() == View.GONE) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    private void showLoading() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_loading_animation));
    }

    /**
     * Full ratio for width and height, together with isFullScreen returning true.
     */
    @Override
    public double getWidthRatio() {
        return 1.0D;
    }

    @Override
    public double getHeightRatio() {
        return 1.0D;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading is stopped before destroy. The WebView must not be used after this point.
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * These setters only matter before onViewCreated, which reads the values once. url is read
     * again by the share button.
     */
    public void setTitle(String str) {
        title = str;
    }

    public void setUrl(String str) {
        url = str;
    }

    public void setShareVisible(Boolean shareVisible) {
        this.shareVisible = shareVisible;
    }

    /**
     * Created with the fragment, before any view exists. onViewCreated attaches it to all four
     * buttons, and it branches on the clicked view's ID.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_goBack:
                    webView.goBack();
                    break;
                case R.id.img_goForward:
                    webView.goForward();
                    break;
                case R.id.img_cancel:
                    // Once the page has reported the pay page and no booking ID has been accepted
                    // yet, closing needs confirmation.
                    if (payPageReached) {
                        showExitConfirmDialog();
                    } else {
                        dismiss();
                    }
                    break;
                case R.id.img_share:
                    // Share stays disabled until onActivityResult runs, so a double tap cannot
                    // open two choosers.
                    shareButton.setEnabled(false);
                    shareText(null, url, title);
                    break;
            }
        }

        private void shareText(String str_subject, String str_text, String str_title) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, str_subject);
            share.putExtra(Intent.EXTRA_TEXT, str_text);
            // Request code 200 is not matched in onActivityResult. Its result only re-enables the
            // share button there.
            startActivityForResult(Intent.createChooser(share, str_title), 200);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here, before onCreateView, so onViewCreated, the chooser and ResourceUtils calls
        // have a context to use.
        this.context = context;
    }

    private File createImageFile() throws IOException {
        // The name is JPEG_ plus the local date and time to the second, then an underscore.
        // createTempFile adds random digits and .jpg, so two files made in the same second still
        // differ. The file goes in the app's external Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        cameraPhotoPath = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the file chooser's, re-enables share. Only the share button
        // disables it.
        shareButton.setEnabled(true);
        // A cancelled pick leaves results null, and the page is still answered with that null.
        if (requestCode == 100) {
            if (filePathCallback == null) {
                Log.e(TAG, "Upload message callback is null");
                return;
            }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // The camera returns no data when EXTRA_OUTPUT was set, so the stored content URI
                // is used. A gallery pick supplies its own URI.
                if (data == null || data.getData() == null) {
                    Log.d(TAG, "Intent data is null, using camera photo path");
                    if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    } else {
                        Log.e(TAG, "Camera photo path is null");
                    }
                } else {
                    results = new Uri[]{Uri.parse(data.getDataString())};
                }
            }
            filePathCallback.onReceiveValue(results);
            // Cleared so that onShowFileChooser does not answer a callback that was already
            // answered.
            filePathCallback = null;
        }
    }

    /**
     * Only CONFIRM gets a listener here. It closes the confirmation dialog, then this fragment,
     * leaving the page.
     */
    public void showExitConfirmDialog() {
        final CalendarExistDialog dialog = new CalendarExistDialog();
        String title = getString(R.string.fragment_coursepay_paycheck_alert_when_exit_title);
        String text = getString(R.string.fragment_coursepay_paycheck_alert_when_exit_content);

        dialog.setIconType(0);
        dialog.setAnchorView(rootView);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setButtonStyle(3);
        dialog.setButtonText("CANCEL", getString(R.string.default_text_cancel));
        dialog.setButtonText("CONFIRM", getString(R.string.default_text_confirm));

        dialog.setButtonListener("CONFIRM", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WebDialogFragment.this.dismiss();
            }
        });
        dialog.show(getFragmentManager(), TAG);
    }

    /**
     * Holds the methods page scripts call. They write the flags read by the click listener.
     */
    private class JsBridge {
        @JavascriptInterface
        public void receiveValueFromJs(String source) {
            AppLog.info(TAG, "JSBridge - receiveValueFromJs : " + source);
            // payPage raises the close confirmation flag. Any other source value, including
            // success, is only logged.
            if (source.equals("payPage")) {    // 有進到付款頁
                payPageReached = true;
            } else if (source.equals("success")) {    // 付款完成
            }
        }

        @JavascriptInterface
        public void receivebookingOrderIDFromJs(String bookingOrderId) {
            AppLog.info(TAG, "JSBridge - receivebookingOrderIDFromJs : " + bookingOrderId);
            // Ignored unless the current page has the start URL's origin, as set in onPageStarted.
            // An accepted ID clears the pay flag, so closing no longer asks for confirmation.
            if (!trustedPage) {
                return;
            }
            payPageReached = false;
            saveBookingOrderId(bookingOrderId);
        }
    }

    /**
     * Stores the ID under mBookingOrderID, marks bookings as updated in AppConfig, and broadcasts
     * BOOKING_ORDER_UPDATED, all before dismiss so getActivity still returns the host. Then it
     * closes the dialog.
     */
    private void saveBookingOrderId(String bookingOrderId) {
        ResourceUtils.setValue(context, "mBookingOrderID", bookingOrderId, "string");
        // 金流完成後通知更新
        AppConfig.bookingUpdated = true;
        Intent intent = new Intent(IntentActions.BOOKING_ORDER_UPDATED);
        getActivity().sendBroadcast(intent);
        dismiss();
    }
}
