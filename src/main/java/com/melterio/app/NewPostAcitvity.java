/*
 * Lets the user write a message, attach an image from the picker or from MemeActivity, and send
 * it. Send shows a blocking progress dialog, then either posts the flap at once or first uploads
 * the image and posts the flap with the link that comes back. The intent supplies the toolbar
 * title, the "post_url" path appended to the server URL and, optionally, a "channel_id". On
 * success the server's reply goes on EventBus as FlapPosted and the activity finishes. On an error
 * in either request the dialog is dismissed and the screen stays open.
 */
package com.melterio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.melterio.app.Events.FlapPosted;
import com.melterio.app.ImageUtils.ImagePicker;
import com.melterio.app.Meme.MemeActivity;
import com.melterio.app.models.ImageResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Composes a flap: a message and an optional image, picked or made as a meme. The image goes to
 * the image service first; the flap is then posted to "post_url" and handed to the feeds as a
 * FlapPosted event.
 */
public class NewPostAcitvity extends BaseActivity {

    /**
     * These request codes tell the picker result and the meme result apart in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 69;
    private static final int MEME_REQUEST_CODE = 70;

    private EditText text;
    private ImageView image;
    /**
     * Null until an image is attached; send checks it to choose between posting directly and
     * uploading first. A later attachment replaces the earlier one.
     */
    private Uri imageUri;
    /**
     * The dialog is non-cancelable, so it stays over the screen until a response or error callback
     * dismisses it.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        text = (EditText) findViewById(R.id.new_post_text);
        image = (ImageView) findViewById(R.id.new_post_image);
        progress = new ProgressDialog(this);
        progress.setMessage("Flapping...");
        progress.setCancelable(false);

        findViewById(R.id.btn_attach_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(ImagePicker.getPickImageIntent(NewPostAcitvity.this), PICK_IMAGE_REQUEST_CODE);
            }
        });
        findViewById(R.id.btn_attach_meme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NewPostAcitvity.this, MemeActivity.class), MEME_REQUEST_CODE);
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the branch, so both paths depend on their callbacks
                // to dismiss it.
                progress.show();
                if (imageUri == null) {
                    postFlap(null);
                } else {
                    uploadImage();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        // A picker result gives the gallery Uri or the camera's temporary file. A cancelled pick
        // gives null, which keeps any earlier attachment.
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            uri = ImagePicker.getUriFromResult(this, resultCode, data);
        } else if (requestCode == MEME_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // MemeActivity returns the saved meme's Uri as its result data.
            uri = data.getData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Only a non-null Uri replaces the attachment, and the preview is centre-cropped into the
        // image view.
        if (uri != null) {
            imageUri = uri;
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUri).centerCrop().into(image);
        }
    }

    /**
     * Sends the attached image as base64 JSON and posts the flap with the link it got.
     */
    private void uploadImage() {
        // The whole file is read into memory and sent in the JSON body as one base64 string
        // without line breaks.
        JSONObject jsonObject = new JSONObject();
        try {
            InputStream in = getContentResolver().openInputStream(imageUri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of stream, so > 0 stops exactly there. For example, a
            // 20,000-byte image arrives as chunks of 8192, 8192 and 3616 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            jsonObject.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                System.getProperty("melterio.image.url") + "/3/image",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Gson maps the reply onto ImageResponse. Only data.link is used, and it becomes
                // the flap's image_url.
                ImageResponse imageResponse = Common.getGson().fromJson(response.toString(), ImageResponse.class);
                postFlap(imageResponse.data.link);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Image Upload", "Error: " + error.getMessage() + error.toString());
                progress.dismiss();
                Common.handleVolleyError(error, NewPostAcitvity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The image service takes this client-id header in place of Common.getHeaders().
                headers.put("Authorization", "Client-ID " + Common.IMGUR_ID);
                return headers;
            }
        };
        // The upload uses the long retry policy, while the flap post uses the short one.
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyLong());
        Common.getInstance().addToRequestQueue(jsonObjReq, "Image Upload");
    }

    private void postFlap(String imageUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", text.getText().toString());
            // image_url is sent only when an upload produced one; a text-only flap leaves the key
            // out.
            if (imageUrl != null) {
                jsonObject.put("image_url", imageUrl);
            }
            // channel_id is added only when the caller supplied it. Because of the hasExtra check,
            // the 0 default is never sent.
            if (getIntent().hasExtra("channel_id")) {
                jsonObject.put("channel_id", getIntent().getIntExtra("channel_id", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Common.getServerUrl() + getIntent().getStringExtra("post_url"),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("New Post", response.toString());
                progress.dismiss();
                // The event is posted before finish, so EventBus subscribers receive the server's
                // reply for the new flap.
                EventBus.getDefault().post(new FlapPosted(response));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("New Post", "Error: " + error.getMessage() + error.toString());
                progress.dismiss();
                Common.handleVolleyError(error, NewPostAcitvity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Common.getHeaders();
            }
        };
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        Common.getInstance().addToRequestQueue(jsonObjReq, "New Post");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so Calligraphy's fonts apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
