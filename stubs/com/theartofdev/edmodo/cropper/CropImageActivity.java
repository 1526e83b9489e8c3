// Stand-in for the image cropper library (not served by any registry): a plain crop screen. Its one
// button takes the whole image as the crop and writes it to the output file as a JPEG; Back cancels.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button crop = new Button(this);
        crop.setText(getIntent().getCharSequenceExtra(CropImage.EXTRA_CROP_TITLE));
        crop.setOnClickListener(v -> crop());
        setContentView(crop);
    }

    private void crop() {
        Intent result = new Intent();
        Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);
        result.putExtra(CropImage.EXTRA_OUTPUT_URI, output);
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
            if (bitmap == null) {
                throw new IOException("Cannot read " + getIntent().getData());
            }
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            }
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
