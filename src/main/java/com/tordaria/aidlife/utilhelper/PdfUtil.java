/*
 * PDF helpers. createWebPrintJob draws a WebView's current on-screen area onto a single PDF page,
 * writes it to a file, and reports the outcome through Callback. openPdfFile and whatsAppShare
 * both turn a saved path into a FileProvider content URI through uriFor. They then launch an
 * intent through start, which grants read access and shows a toast if no app can handle it.
 */
package com.tordaria.aidlife.utilhelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the page a WebView shows as a PDF file, and opens or shares that file through the app's
 * FileProvider.
 */
public class PdfUtil {

    /**
     * createWebPrintJob calls exactly one of these methods, and calls it after the PdfDocument has
     * been closed.
     */
    public interface Callback {
        void success(String path);

        void failure();
    }

    /**
     * Writes the page shown in the WebView as a one-page PDF, directory/fileName, and reports its
     * path, or failure when it could not be written.
     */
    public static void createWebPrintJob(AppCompatActivity activity, WebView webView, File directory, String fileName, Callback callback) {
        File file = new File(directory, fileName);
        PdfDocument document = new PdfDocument();
        try {
            // A directory that already exists is used as is. mkdirs runs only when the directory
            // is missing, and its failure becomes an IOException, which is reported as failure.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(
                    Math.max(webView.getWidth(), 1), Math.max(webView.getHeight(), 1), 1).create());
            webView.draw(page.getCanvas());
            document.finishPage(page);
            // The stream is closed before the finally block closes the document, even if writeTo
            // throws.
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            callback.failure();
            return;
        } finally {
            document.close();
        }
        // Success is reported outside the try block, so an exception thrown by the callback itself
        // is not mistaken for a write failure.
        callback.success(file.getAbsolutePath());
    }

    /**
     * Asks whether to open the file and, on yes, hands it to a PDF viewer.
     */
    public static void openPdfFile(final AppCompatActivity activity, String title, String message, final String path) {
        AlertView alert = new AlertView(title, message, AlertStyle.DIALOG);
        alert.addAction(new AlertAction("Yes", AlertActionStyle.POSITIVE, new AlertActionListener() {
            @Override
            public void onActionClick(AlertAction action) {
                // The URI is built only when Yes is pressed, so a path outside the provider's
                // configured roots fails at that moment.
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uriFor(activity, path), "application/pdf");
                start(activity, intent, "No PDF viewer found");
            }
        }));
        alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
            @Override
            public void onActionClick(AlertAction action) {
            }
        }));
        alert.show(activity);
    }

    public static void whatsAppShare(AppCompatActivity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("application/pdf").setPackage("com.whatsapp")
                .putExtra(Intent.EXTRA_STREAM, uriFor(activity, path));
        start(activity, intent, "WhatsApp is not installed");
    }

    private static Uri uriFor(AppCompatActivity activity, String path) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest. getUriForFile throws IllegalArgumentException for files
        // outside its configured paths.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
    }

    private static void start(AppCompatActivity activity, Intent intent, String missing) {
        try {
            // Without the read grant, the receiving app could not open the content URI.
            activity.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            // The missing text is shown only when no activity resolves the intent, for example
            // when no PDF viewer is installed.
            Toast.makeText(activity, missing, Toast.LENGTH_LONG).show();
        }
    }
}
