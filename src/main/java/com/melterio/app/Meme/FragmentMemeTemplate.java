/*
 * Fetches a list of meme template images over HTTP with Volley, shows them in a three-column grid,
 * and hands the chosen image's Uri to the host activity. onCreateView wires the grid,
 * pull-to-refresh and the pick-from-device button, then starts the fetch. Each successful response
 * replaces the adapter with a new one built from the response's "data" array. Tapping a cell
 * passes its link as a Uri, and a picker result with RESULT_OK passes the picked Uri; both go
 * through onTemplateSelected to the listener stored in onAttach. Long-pressing a cell opens a
 * larger preview through PeekAndPop.
 */
package com.melterio.app.Meme;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melterio.app.Common;
import com.melterio.app.ImageUtils.ImagePicker;
import com.melterio.app.R;
import com.melterio.app.models.ImageResponse;
import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melnykov.fab.FloatingActionButton;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentMemeTemplate extends Fragment {

    /**
     * Tags the picker launch so onActivityResult can tell its result apart; results with any other
     * code go to the superclass.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 69;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; onTemplateSelected checks it for
     * null, while onCreateView uses it directly because it runs while the fragment is attached.
     */
    private OnMemeTemplateSelectListener mListener;
    private SuperRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    /**
     * Replaced rather than appended to on every successful fetch, so a refresh shows only the
     * latest list.
     */
    private ImgurImageAdapter mAdapter;
    private View view;
    private FloatingActionButton fab;

    /**
     * The host activity must implement this, or onAttach throws ClassCastException.
     */
    public interface OnMemeTemplateSelectListener {
        void onMemeTemplateSelected(Uri uri);

        void hideSaveButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_meme_template, container, false);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.list);
        recyclerView.getRecyclerView().setHasFixedSize(true);

        // Three cells per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.getRecyclerView().setLayoutManager(mLayoutManager);
        setRecycleViewOperators();
        setEmptyView();
        // The fetch's callbacks use recyclerView, emptyLayout and view, which are all assigned
        // above, so those assignments must stay ahead of this call.
        getTemplatesFromImgur();
        fab = (FloatingActionButton) view.findViewById(R.id.btn_drive);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
                startActivityForResult(chooseImageIntent, PICK_IMAGE_REQUEST_CODE);
            }
        });
        // Ties the button to the grid's scrolling so it can hide and show as the list moves.
        fab.attachToRecyclerView(recyclerView.getRecyclerView());
        // onAttach runs before onCreateView, so mListener is already set here; the template screen
        // asks the host to hide its save button.
        mListener.hideSaveButton();

        return view;
    }

    /**
     * Only fills the empty-state layout with its message and icon; whether it is visible is
     * decided in the fetch response.
     */
    private void setEmptyView() {
        emptyLayout = (LinearLayout) view.findViewById(R.id.lin_layout_empty_list);
        TextView text = (TextView) view.findViewById(R.id.emptyLayoutMessage);
        text.setText("No templates found :( ");

        ImageView emptyIcon = (ImageView) view.findViewById(R.id.empty_layout_icon);
        emptyIcon.setImageResource(R.drawable.ic_empty_list);
    }

    private void getTemplatesFromImgur() {

        String tag_json_obj = "Meme Templates";
        // The base address is read from a system property on each call, so every refresh uses its
        // current value.
        String url = System.getProperty("melterio.image.url") + "/3/memegen/defaults";

        // Sends an empty request body; the response must be a JSON object whose "data" member is
        // an array of images.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, "", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Parsing json object response
                    Gson gson = Common.getGson();
                    // getJSONArray throws if "data" is missing or not an array; the catch below
                    // then leaves the previous adapter and the empty-state visibility as they
                    // were.
                    String jsonData = response.getJSONArray("data").toString();
                    // Gson maps the array into UploadedImage objects. Arrays.asList gives a
                    // fixed-size list, so it is wrapped in an ArrayList, which lets addImages
                    // append.
                    ArrayList<ImageResponse.UploadedImage> data = new ArrayList<>(Arrays.asList(gson.fromJson(jsonData, ImageResponse.UploadedImage[].class)));
                    // A new PeekAndPop is built for each response, using peek_view as the preview
                    // layout and keeping the grid from taking touches while a preview is open.
                    PeekAndPop peekAndPop = new PeekAndPop.Builder(getActivity())
                            .peekLayout(R.layout.peek_view)
                            .parentViewGroupToDisallowTouchEvents(recyclerView.getRecyclerView())
                            .build();
                    mAdapter = new ImgurImageAdapter(getActivity(), data,peekAndPop);
                    recyclerView.setAdapter(mAdapter);
                    // An empty array gives size 0 and shows the empty layout; one or more items
                    // hide it.
                    if (data.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Clean up from fetching data
                recyclerView.hideMoreProgress();
                recyclerView.hideProgress();
                Snackbar.make(view, "Select a meme template", Snackbar.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reports the error through Common, stops the progress indicators and logs it; the
                // grid keeps whatever it showed before.
                Common.handleVolleyError(error, getActivity());
                //Clean up from fetching data
                recyclerView.hideMoreProgress();
                recyclerView.hideProgress();
                VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Client-ID " + Common.IMGUR_ID);
                return headers;
            }

        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());
        // Queued under the tag "Meme Templates". A refresh while a request is pending queues a
        // second one, and whichever responds last sets the adapter.
        Common.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void setRecycleViewOperators() {
        // Pull-to-refresh reruns the full fetch, which rebuilds the adapter instead of merging
        // into it.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getTemplatesFromImgur();
            }

        });

        recyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_3, R.color.refresh_color_4);
    }


    /**
     * Single exit for both grid taps and picker results; it does nothing once the fragment is
     * detached.
     */
    public void onTemplateSelected(Uri uri) {
        if (mListener != null) {
            mListener.onMemeTemplateSelected(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMemeTemplateSelectListener) activity;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_IMAGE_REQUEST_CODE:
                // A cancelled or failed pick is dropped without feedback.
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = ImagePicker.getUriFromResult(getActivity(), resultCode, data);
                    onTemplateSelected(imageUri);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds the fetched images, binds each link into a grid cell with Glide, and registers each
     * cell for PeekAndPop previews.
     */
    private class ImgurImageAdapter extends
            RecyclerView.Adapter<ImgurImageAdapter.ViewHolder> {
        /**
         * The same list object that the fetch response built, not a copy; addImages changes it in
         * place.
         */
        private final ArrayList<ImageResponse.UploadedImage> data;
        private final Context ctx;
        private final PeekAndPop peekAndPop;


        /**
         * Keeps the cell's image view and progress bar so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imgView;
            private final ProgressBar progressBar;

            public ViewHolder(View v) {
                super(v);

                imgView = (ImageView) v.findViewById(R.id.gif_view);
                progressBar = (ProgressBar) v.findViewById(R.id.progress_gif_item);
            }
        }


        public ImgurImageAdapter(Context context, ArrayList<ImageResponse.UploadedImage> imgurImages,final PeekAndPop peekAndPop) {
            data = imgurImages;
            ctx = context;
            this.peekAndPop = peekAndPop;

            // onPeek gets the position that was registered through addLongClickView and loads that
            // item's link into the preview's image_view; onPop does nothing.
            this.peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
                @Override
                public void onPeek(View rootView, int position) {


                    ImageView popImageView = (ImageView) peekAndPop.getPeekView().findViewById(R.id.image_view);

                    // Caches the original downloaded data on disk, so repeat previews of the same
                    // link are read from disk.
                    Glide.with(ctx)
                            .load(data.get(position).link)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(popImageView);

                }

                @Override
                public void onPop(View rootView, int position) {
                }
            });
        }


        /**
         * Appends after the existing items in order, then redraws every cell.
         */
        public void addImages(ArrayList<ImageResponse.UploadedImage> dataNew) {
            for (int i = 0; i < dataNew.size(); i++) {
                data.add(dataNew.get(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // Casts the context to Activity to get its inflater, so the adapter must be built with
            // an Activity, as the fetch response does through getActivity().
            View v = ((Activity) ctx).getLayoutInflater().inflate(
                    R.layout.meme_list_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Shown at every bind because a recycled holder may carry a bar that was hidden for an
            // earlier item; onResourceReady hides it again.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time; the link string becomes the Uri
                    // sent to the listener.
                    onTemplateSelected(Uri.parse(data.get(position).link));


                }
            });
            try {
                Glide.with(ctx)
                        .load(data.get(position).link)
                        .centerCrop()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning false lets Glide apply its default failure handling to
                                // the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.progressBar.setVisibility(View.GONE);
                                // Returning false lets Glide set the drawable into imgView itself;
                                // the listener only hides the bar.
                                return false;
                            }
                        })
                        .into(holder.imgView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Links this cell to its position so that a long press previews the matching item.
            peekAndPop.addLongClickView(holder.imgView, position);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

    }

}
