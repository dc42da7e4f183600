/*
 * Uploads a chosen profile picture and the stored username to the server as a multipart POST, then
 * tells the user whether it worked. Constructing the object is enough: the constructor builds a
 * progress HUD and at once starts the inner background task. That task shows the HUD and sends the
 * request off the UI thread, turning byte counts into a percentage label. It returns either the
 * response body or an error string, and then hands that to showAlert. The context passed in must
 * be an AppCompatActivity, because the result dialogs cast it to one.
 */
package com.tordaria.aidlife.ui.settings.uploader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.aidlife.utilhelper.AndroidMultiPartEntity;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.ShowErrorDialog;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadProfilePicture {

    DBController controller;
    private Context context;
    private static final String TAG = "UploadToServer";

    String dp_pic_path1;

    private KProgressHUD hud;

    private String filePath = null;

    /**
     * Denominator for the progress percentage; it stays 0 until uploadFile measures the finished
     * multipart entity.
     */
    long totalSize = 0;

    public UploadProfilePicture(Context context,  String dp_pic_path1){
        this.context=context;
        this.dp_pic_path1=dp_pic_path1;
        controller=new DBController(context);

        hud = KProgressHUD.create(context)
                .setLabel("Please wait...")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        // Starts the upload as soon as the object exists, so callers never call anything else on
        // it.
        new UploadFileToServer().execute();


    }

    /**
     * Treats the result as a success only when it parses as JSON whose boolean "error" is false.
     * Any other result goes to the generic error dialog, including the "Error occurred! Http
     * Status Code: 500" text, exception strings and a missing "error" key (which throws
     * JSONException).
     */
    private void showAlert(String result){


        try {
            JSONObject response = new JSONObject(result);
            if (!response.getBoolean("error")){

                AlertView alert = new AlertView("Success", "Your profile picture has been changed.", AlertStyle.DIALOG);
                // Pressing Ok on success closes the calling screen.
                alert.addAction(new AlertAction("Ok", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        ((Activity) context).finish();
                    }
                }));
                alert.show((AppCompatActivity) context);

            }else{
                AlertView alert = new AlertView("Oops!", "Something Went Wrong, Please try again", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Ok", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                alert.show((AppCompatActivity) context);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            ShowErrorDialog.showError(context, "Oops!", "Something Went Wrong, Please try again");
        }


    }



    /**
     * The inner class is non-static so it can reach hud, totalSize and showAlert on the enclosing
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            Log.e(TAG, "Uploading Started......");
            hud.show();
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread for each publishProgress call from the transfer listener.
         */
        protected void onProgressUpdate(Integer... progress) {
            hud.setLabel("Submitting..." + progress[0] + "%");
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }




        /**
         * Never throws: a 200 yields the body, any other status yields a message naming the code,
         * and protocol or IO exceptions yield their toString().
         */
        private String uploadFile() {
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(UrlConstants.URL_UPLOAD_PROFILE_PICTURE);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(

                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50, so the
                                // label reads "Submitting...50%".
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });


                // An empty path still sends an "image" part, as an empty string, so the form
                // always carries that field.
                File sourceFile;
                // Adding file data to http body

                if (!dp_pic_path1.equals("")){
                    // Only the path component of the URI string is kept, so a file-scheme URI
                    // becomes a plain filesystem path.
                    Uri uri = Uri.parse(dp_pic_path1);
                    sourceFile = new File(uri.getPath());
                    entity.addPart("image", new FileBody(sourceFile));
                }else {
                    entity.addPart("image", new StringBody(""));
                }

                entity.addPart("user",
                        new StringBody(controller.getPersonUsername()));

                // Must run after every part is added and before execute, or the listener would
                // divide by the stale value.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status skips reading the body, so showAlert later fails to parse the
                // message and shows the error dialog.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);

            // The HUD is dismissed before the dialog appears so it does not sit over it.
            hud.dismiss();

            showAlert(result);

            super.onPostExecute(result);
        }

    }

}
