/*
 * Lets the user crop a new profile photo, preview it, and after a confirmation dialog pass the
 * cropped file's path to UploadProfilePicture. Tapping the picture opens the cropper, and its
 * result arrives in onActivityResult, which stores the path in dp_pic_path1 and shows the decoded
 * image. The upload button reads that same field, so a crop must come first. Until one succeeds
 * the path stays empty and tapping upload only shows a toast.
 */
package com.tordaria.aidlife.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.settings.uploader.UploadProfilePicture;
import com.tordaria.aidlife.utilhelper.DBController;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityUpdatePicture extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    TextView uploadBtn;
    ImageView proPic;
    DBController controller = new DBController(this);
    private KProgressHUD hud;
    /**
     * An empty string means no image has been cropped yet. Otherwise it holds the file path of the
     * latest successful crop, and each later crop overwrites it.
     */
    String dp_pic_path1="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_picture);
        initElements();
        onClickElements();
    }
    /**
     * Must run before onClickElements, so that the views exist when the listeners are attached.
     */
    private void initElements(){
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        uploadBtn = findViewById(R.id.uploadBtn);
        proPic = findViewById(R.id.proPic);
    }
    private void onClickElements(){
        backBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        proPic.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(v==backBtn){
            onBackPressed();
        }
        if (v == proPic) {
            // Opens the cropper for a 1:1 square, requested at 250 by 250 and saved as JPEG at
            // quality 70. The result comes back to onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputCompressQuality(70)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setRequestedSize(250, 250)
                    .setAspectRatio(1, 1)
                    .start(ActivityUpdatePicture.this);
        }else if(v==uploadBtn){
            // Upload is refused until onActivityResult has stored a path.
            if(dp_pic_path1.equals("")){
                Toast.makeText(ActivityUpdatePicture.this,"Please capture or browse your photo",Toast.LENGTH_SHORT).show();
            }else{
                AlertView alert = new AlertView("Upload Photo","Do you want to upload this photo?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // The instance is not kept; this screen does nothing further after
                        // constructing it.
                        new UploadProfilePicture(ActivityUpdatePicture.this,dp_pic_path1);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                    }

                }));
                alert.show(this);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored here once the super call has run.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled crop matches neither branch, so the previous path and preview stay as
            // they were.
            if (resultCode == RESULT_OK && data != null) {
                Uri resultUri = result.getUri();
                // The same path is decoded for the preview, so the later upload uses the file the
                // user actually saw.
                dp_pic_path1=resultUri.getPath();
                Bitmap myBitmap = BitmapFactory.decodeFile(dp_pic_path1);
                proPic.setImageBitmap(myBitmap);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(ActivityUpdatePicture.this,"Something Wrong!!!",Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the same ViewPump context wrapping as the other settings screens, before any
        // views are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
