/*
 * Shows the chosen template image with editable top and bottom captions and saves the result as an
 * image file. The template Uri comes from the "uri" argument and loads with Glide behind a
 * progress dialog. Tapping a caption opens a dialog that sets its text, and the font-size button
 * steps both captions through four sizes together. The save button belongs to the host activity:
 * onCreateView hands it a click handler that starts SaveMemeTask, which snapshots the content view
 * on the UI thread, writes the copy in the background and passes the file to onMemeCreated. A
 * valid file is scanned and its Uri sent to the host through onMemeSaved.
 */
package com.melterio.app.Meme;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.transition.Transition;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melterio.app.Common;
import com.melterio.app.ImageUtils.ImagePicker;
import com.melterio.app.R;
import com.melterio.app.Utils.FileUtil;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.lang.ref.WeakReference;

public class MemeFromImageFragment extends Fragment {
    private View view;
    /**
     * Read once from the "uri" argument in onCreateView.
     */
    Uri templateUri;
    /**
     * The content view that SaveMemeTask draws.
     */
    public View mView;

    ImageView mImage;
    TextView mTopText;
    TextView mBottomText;


    private OnMemeCreatedListener mListener;
    /**
     * Index into the size table in changeFontSize; because it starts at 1, the first press moves
     * to the third size.
     */
    private int textSizeOptionsPointer = 1;

    /**
     * The host activity must implement this, or onAttach throws ClassCastException.
     */
    public interface OnMemeCreatedListener {
        void onMemeCreated(Uri uri);

        void showSaveButton(View.OnClickListener onClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meme_from_image, container, false);
        mImage = (ImageView) view.findViewById(R.id.image);
        mTopText = (TextView) view.findViewById(R.id.topText);
        mBottomText = (TextView) view.findViewById(R.id.bottomText);
        mView = view.findViewById(R.id.content);
        // The arguments must carry a "uri" string; the fragment has no other source for the
        // template.
        templateUri = Uri.parse(getArguments().getString("uri"));
        LinearLayout btnFontSize = (LinearLayout) view.findViewById(R.id.btn_font_size);
        btnFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontSize();
            }
        });
        // mListener was set by onAttach before this runs. Each click starts a new SaveMemeTask
        // with the host cast to MemeActivity, so the host must be of that class.
        mListener.showSaveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Saving your meme...", Snackbar.LENGTH_LONG).show();
                new SaveMemeTask().execute((MemeActivity) getActivity());
                Common.getGATracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Meme Creator").setAction("Click Share")
                        .build());
            }
        });
        // Both captions share onClickText, which tells them apart by identity.
        mTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickText(view);
            }
        });

        mBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickText(view);
            }
        });
        if (templateUri == null) {
            getActivity().finish();
        }
        loadImage();

        boolean runLollipopAnimation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
         runLollipopAnimation = false;
        if (runLollipopAnimation) {
            mTopText.setVisibility(View.GONE);
            mBottomText.setVisibility(View.GONE);


            getActivity().getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {

                    mTopText.setVisibility(View.VISIBLE);
                    mBottomText.setVisibility(View.VISIBLE);
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mTopText, "alpha", 0f, 1f);
                    fadeIn.setDuration(200L);
                    fadeIn.start();
                    ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(mBottomText, "alpha", 0f, 1f);
                    fadeIn2.setDuration(200L);
                    fadeIn2.start();
                    getActivity().getWindow().getEnterTransition().removeListener(this);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMemeCreated(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMemeCreatedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Steps through 22, 26, 30 and 34 sp and wraps around. From the starting index 1, the first
     * press gives 30, the next 34; the next makes the index 4, which reaches the table length and
     * resets to 0 for 22, then 26. Both captions always get the same size.
     */
    public void changeFontSize() {
        int[] textSizeOptions = {22, 26, 30, 34};

        textSizeOptionsPointer++;

        if (textSizeOptionsPointer >= textSizeOptions.length) {
            textSizeOptionsPointer = 0;
        }

        mTopText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeOptions[textSizeOptionsPointer]);
        mBottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeOptions[textSizeOptionsPointer]);
    }

    /**
     * Reaches the host only while the fragment is attached; after onDetach the saved Uri is
     * dropped.
     */
    public void onMemeSaved(Uri uri) {
        if (mListener != null) {
            mListener.onMemeCreated(uri);
        }
    }

    private void loadImage() {
        // The dialog is dismissed when the image is ready or fails to load.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading image...");
        progress.show();
        // Both callbacks return false, so Glide still puts the drawable, or its failure handling,
        // into mImage as usual.
        Glide.with(getActivity())
                .load(templateUri)
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progress.dismiss();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.dismiss();
                        return false;
                    }
                })
                .into(mImage);
    }

    /**
     * Called from SaveMemeTask.onPostExecute with null when saving failed. The valid-file branch
     * uses the application context, so it runs even after the fragment is removed; only the
     * failure Snackbar is guarded by isAdded.
     */
    public void onMemeCreated(@Nullable File memeFile) {
        if (FileUtil.isFileValid(memeFile)) {
            final Uri memeFileUri = Uri.fromFile(memeFile);
            FileUtil.scanFile(memeFileUri, Common.getInstance().getApplicationContext());

            onMemeSaved(memeFileUri);
        } else if (isAdded()) {
            Snackbar.make(view, "Failed to save", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The parameter is the tapped caption view; Cancel closes the dialog without changing either
     * caption.
     */
    public void onClickText(final View view) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.meme_input_title)
                .setView(R.layout.meme_caption)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = (AlertDialog) dialog;
                        // The caption field is looked up on the shown dialog, because the builder
                        // inflates meme_caption and the fragment holds no reference to it.
                        EditText editText = (EditText) alert.findViewById(R.id.memeCaption);
                        String text = editText.getText().toString();

                        // Compared by reference with the two caption views; any other view leaves
                        // both captions unchanged.
                        if (view == mBottomText)
                            mBottomText.setText(text);

                        else if (view == mTopText)
                            mTopText.setText(text);
                    }
                })
                .show();
    }

    /**
     * Renders the content view through its drawing cache and writes a copy of the bitmap to a file
     * in the background. The cache is switched on before the work and off after it, and the copy
     * taken, all on the UI thread.
     */
    private class SaveMemeTask extends AsyncTask<MemeActivity, Void, File> {
        private static final String TAG = "SaveMemeTask";
        /**
         * Holds the activity passed to execute without keeping it reachable; set in doInBackground
         * and cleared after the result is delivered.
         */
        WeakReference<MemeActivity> mActivity;
        /**
         * Private copy of the drawing cache made in onPreExecute; it stays null if no cache was
         * available, and doInBackground then returns null.
         */
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            // Switched on before the copy, so getDrawingCache has something to return.
            mView.setDrawingCacheEnabled(true);
            Bitmap cache = mView.getDrawingCache();
            if (cache != null)
                bitmap = cache.copy(Bitmap.Config.ARGB_8888, false);
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(MemeActivity... params) {
            // execute must be given the activity; with none, the task fails here before touching
            // the bitmap.
            if (params == null || params.length <= 0)
                throw new IllegalArgumentException("No Activity passed to save bitmap");

            mActivity = new WeakReference<>(params[0]);

            if (bitmap != null) {
                try {
                    // ImagePicker.saveBitmap writes the copy. A file that fails
                    // FileUtil.isFileValid falls through to the null return, the same as an
                    // exception.
                    File file = ImagePicker.saveBitmap(bitmap);

                    if (FileUtil.isFileValid(file)) {
                        Log.i(TAG, "Meme saved successfully");
                        return file;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "Error saving Meme bitmap", e);
                } finally {
                    // Recycles only the private copy, whether saving succeeded, failed or threw,
                    // so the view's own cache is untouched.
                    if (bitmap != null)
                        bitmap.recycle();
                }
            }

            Log.i(TAG, "Unable to save Meme");
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // The activity is only read here so its reference can be cleared. onMemeCreated runs
            // whether or not the activity is still alive, and needs none.
            MemeActivity activity = mActivity.get();
            onMemeCreated(result);
            if (activity != null) {
                mActivity.clear();
                mActivity = null;
            }

            mView.setDrawingCacheEnabled(false);
        }
    }
}
