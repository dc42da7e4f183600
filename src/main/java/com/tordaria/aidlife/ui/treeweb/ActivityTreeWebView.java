/*
 * Shows a web page whose title and address arrive as intent extras, and lets the user turn that
 * page into a PDF to keep on the phone or share on WhatsApp. onCreate reads the extras, then
 * initElements sets up the WebView and loads the link, then onClickElements wires the two buttons.
 * A tap on the download button runs a storage-permission check, then a network check, then an
 * option dialog. Either option prints the current WebView through PdfUtil into the same public
 * folder. The HUD field is shared by both print paths: it is shown before printing and dismissed
 * from either callback.
 */
package com.tordaria.aidlife.ui.treeweb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.utilhelper.Connectivity;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.PdfUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.List;

public class ActivityTreeWebView extends AppCompatActivity implements View.OnClickListener {
    WebView webview;
    ProgressBar progressBar;
    ImageButton backBtn;
    TextView title, downloadBtn;
    DBController controller = new DBController(this);
    String stitle = "", link = "";
    private KProgressHUD hud;
    /**
     * Built once when the activity is created, so every save or share from the same screen
     * instance writes a file with the same name.
     */
    String savedFileName = "output_" + System.currentTimeMillis();
    /**
     * Passed to Environment.getExternalStoragePublicDirectory, so the PDF lands in this subfolder
     * of the shared external storage root.
     */
    final String STORAGE_LOCATION_PATH = "/AidLife/pdf/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_web_view);


        // If the intent has no extras, getExtras() returns null and the exception is caught here.
        // Title and link then keep their initial values when the views are set up.
        try {
             stitle = getIntent().getExtras().getString("title");
             link = getIntent().getExtras().getString("link");
        }catch (Exception e){
            e.printStackTrace();
        }
        initElements();
        onClickElements();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initElements() {

        // One non-cancellable spinner is created up front and reused by both print paths; because
        // the user cannot cancel it, only the PdfUtil callbacks close it.
        hud = KProgressHUD.create(this)
                .setLabel("Please Wait")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        webview = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        title = findViewById(R.id.title);
        downloadBtn = findViewById(R.id.downloadBtn);

        title.setText(stitle);
        // The client swaps the page and the progress bar on each load; see MyWebViewClient below.
        webview.setWebViewClient(new MyWebViewClient(webview, progressBar));


        // Wide view port with overview mode opens the page zoomed out to its full width. Pinch
        // zoom still works while the on-screen zoom buttons are hidden.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        webview.loadUrl(link);

    }

    /**
     * Keeps its own references to the WebView and progress bar, so it toggles those two views
     * whatever view the callbacks pass in.
     */
    private class MyWebViewClient extends WebViewClient {
        WebView webView;
        ProgressBar progressBar;
        public MyWebViewClient(WebView webView, ProgressBar progressBar) {
            this.webView = webView;
            this.progressBar = progressBar;
        }
        /**
         * Loading the URL in the same view and returning true keeps every followed link inside
         * this screen instead of handing it to another app. Each such load fires onPageStarted
         * again.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * The page is hidden while loading, so the user sees only the progress bar until
         * onPageFinished swaps them back.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
    }

    /**
     * Compares by identity with the two stored buttons; any other view is ignored.
     */
    @Override
    public void onClick(View view) {

        if (view == backBtn) {
            onBackPressed();
        }
        if (view == downloadBtn) {
            downloadPdf();
        }

    }



    /**
     * Asks Dexter for both storage permissions, and onSameThread delivers the listener callbacks
     * on the calling thread. The option dialog appears only when every permission is granted and
     * Connectivity reports a network; otherwise a toast tells which check failed.
     */
    private void downloadPdf() {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        if (Connectivity.isConnected(ActivityTreeWebView.this)) {
                            AlertView alert = new AlertView("Save & Share Notice", "Choose your option", AlertStyle.DIALOG);
                            alert.addAction(new AlertAction("Save to Phone", AlertActionStyle.POSITIVE, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                    // Both print methods are marked NewApi, so this SDK check is
                                    // what keeps them from running below Lollipop; older devices
                                    // get a toast instead.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        saveToPhoneJob(webview);
                                    } else {
                                        Toast.makeText(ActivityTreeWebView.this, "Sorry your android version is not supported for this feature", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));

                            alert.addAction(new AlertAction("Share on WhatsApp", AlertActionStyle.POSITIVE, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        shareOnWhatsAppJob(webview);
                                    } else {
                                        Toast.makeText(ActivityTreeWebView.this, "Sorry your android version is not supported for this feature", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));


                            // Cancel has an empty listener, so choosing it only closes the dialog.
                            alert.addAction(new AlertAction("Cancel", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));

                            alert.show(ActivityTreeWebView.this);
                        } else {
                            Toast.makeText(ActivityTreeWebView.this, "No Network Found!", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(ActivityTreeWebView.this, "Please allow storage permissions", Toast.LENGTH_LONG).show();
                    }


                }

                // Continuing the token lets Dexter go on to the system permission prompt instead
                // of stopping at the rationale step.
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }).
                    onSameThread().check();
        }

        /**
         * Prints whatever the WebView currently shows into destinationPath under fileName. On
         * success the HUD closes and PdfUtil offers to open the written file; on failure the HUD
         * closes with no message. An exception thrown while starting the job becomes a toast.
         */
        @SuppressLint("NewApi")
        private void saveToPhoneJob(WebView webView) {
        try {
            File destinationPath = Environment.getExternalStoragePublicDirectory(STORAGE_LOCATION_PATH);
            String fileName = savedFileName + ".pdf";
            hud.show();
            PdfUtil.createWebPrintJob(this, webView, destinationPath, fileName, new PdfUtil.Callback() {
                @Override
                public void success(String path) {
                    hud.dismiss();
                    PdfUtil.openPdfFile(ActivityTreeWebView.this, "Successfully Saved", "Do you want to open the file?", path);
                }

                @Override
                public void failure() {
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Something Wrong Happened, Please try again", Toast.LENGTH_LONG).show();
        }
        }


        /**
         * Runs the same print step as saveToPhoneJob, with the same folder and file name, but the
         * success path hands the file path to PdfUtil.whatsAppShare instead of offering to open
         * it.
         */
        @SuppressLint("NewApi")
        private void shareOnWhatsAppJob(WebView webView) {
        try {
            File destinationPath = Environment.getExternalStoragePublicDirectory(STORAGE_LOCATION_PATH);
            String fileName = savedFileName + ".pdf";
            hud.show();
            PdfUtil.createWebPrintJob(this, webView, destinationPath, fileName, new PdfUtil.Callback() {
                @Override
                public void success(String path) {
                    hud.dismiss();
                    PdfUtil.whatsAppShare(ActivityTreeWebView.this, path);
                }

                @Override
                public void failure() {
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Something Wrong Happened, Please try again", Toast.LENGTH_LONG).show();
        }
        }


    /**
     * Wraps the base context so views inflated by this activity pass through ViewPump's inflation
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
