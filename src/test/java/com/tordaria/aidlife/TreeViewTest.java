/*
 * Tests the member tree web page and its PDF save and share path. treeView stores a member,
 * optionally grants storage permissions, opens home and taps menu position 7 to reach the tree
 * screen. The tests then call the web view client's callbacks directly, go through the save
 * dialog, and call PdfUtil's open and share helpers on a file written by the test. They also check
 * a refused permission and a missing network. A shadow of Environment applies to the whole class,
 * so public-directory paths resolve under external storage where the tests can inspect them.
 */
package com.tordaria.aidlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.tordaria.aidlife.ui.home.ActivityHome;
import com.tordaria.aidlife.ui.treeweb.ActivityTreeWebView;
import com.tordaria.aidlife.utilhelper.PdfUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@Config(shadows = TreeViewTest.PublicDirectories.class)
public class TreeViewTest extends AppTest {

    /** Public directories as Android resolves them, under external storage even for a type that starts with "/". */
    @Implements(Environment.class)
    public static class PublicDirectories extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // A type such as "/AidLife/pdf/" is joined as a child path, so it resolves beneath
            // external storage rather than at the file system root.
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    private static ActivityTreeWebView treeView(boolean storageAllowed) {
        storeMember();
        // Granting the permissions before the screen opens lets the download path go past the
        // Dexter request; the refusal test passes false to reach that request.
        if (storageAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityHome home = StartTest.home();
        ((RecyclerView) home.findViewById(R.id.recyclerMenu)).findViewHolderForAdapterPosition(7).itemView.performClick();
        return follow(home, ActivityTreeWebView.class);
    }

    @Test
    public void theMembersTreePageLoadsUnderItsTitleAndKeepsLinks() {
        ActivityTreeWebView tree = treeView(true);
        assertEquals("Tree View - AL1001", text(tree, R.id.title));
        WebView web = tree.findViewById(R.id.webview);
        String page = ROOT + "treeview.php?uid=AL1001", link = ROOT + "treeview.php?uid=AL1002";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handles the link itself by loading it in the same web
        // view, as the last loaded URL then shows.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // The page callbacks are called by hand to check the loading swap: the progress bar
        // replaces the page while loading, and the page comes back when loading finishes.
        client.onPageStarted(web, link, null);
        assertTrue(shown(tree, R.id.progressBar));
        assertFalse(shown(tree, R.id.webview));
        client.onPageFinished(web, link);
        assertFalse(shown(tree, R.id.progressBar));
        assertTrue(shown(tree, R.id.webview));
    }

    /**
     * Robolectric's PdfDocument has no native side, so here the save stops in PdfUtil, which
     * reports failure: the folder is made, no file is written and the HUD goes away.
     */
    @Test
    public void saveRunsUntilTheHostCannotWriteThePdf() {
        ActivityTreeWebView tree = treeView(true);
        click(tree, R.id.downloadBtn);
        tap(awaitDialog("Save & Share Notice"), "Save to Phone");
        // Resolved through the shadow above, so this names the folder under external storage.
        File folder = Environment.getExternalStoragePublicDirectory("/AidLife/pdf/");
        assertTrue(folder.isDirectory());
        // An empty folder shows that the directory was created but no PDF was written, and the
        // progress dialog has been closed.
        assertEquals(0, folder.list().length);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSavedPdfIsOfferedToAViewerAndSharedOnWhatsApp() throws Exception {
        ActivityTreeWebView tree = treeView(true);
        File pdf = new File(Environment.getExternalStoragePublicDirectory("/AidLife/pdf/"), "output_1.pdf");
        pdf.getParentFile().mkdirs();
        // A file holding only a PDF header is enough, because the test checks only the URI and the
        // intents, not the rendering.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());

        PdfUtil.openPdfFile(tree, "Successfully Saved", "Do you want to open the file?", pdf.getPath());
        tap(awaitDialog("Successfully Saved"), "Yes");
        Intent view = shadowOf(tree).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI rather than a file path, and the share intent must reuse
        // that same URI as its stream.
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("output_1.pdf"));

        PdfUtil.whatsAppShare(tree, pdf.getPath());
        Intent send = shadowOf(tree).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refusedStoragePermissionsAndNoNetworkAreSaid() {
        ActivityTreeWebView tree = treeView(false);
        click(tree, R.id.downloadBtn);
        DexterActivity dexter = follow(tree, DexterActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Denies both requested permissions on the Dexter activity directly, as the user would in
        // the system prompt.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        awaitToast("Please allow storage permissions");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permissions now granted, clearing the active network makes the next download
        // stop at the network check instead.
        shadowOf((ConnectivityManager) tree.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(tree, R.id.downloadBtn);
        awaitToast("No Network Found!");
    }
}
