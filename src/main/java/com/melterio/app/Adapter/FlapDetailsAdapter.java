/*
 * Shows an optional header view and a list of FlapBack records from a Realm-backed adapter in a
 * RecyclerView. Adapter position 0 is the header, so adapter position p shows item p-1. Each row
 * shows a message, the creator handle with an avatar, a relative time, an optional image and a
 * vote radio group. On a mutable adapter, checking a vote writes it to Realm and posts it to the
 * server; otherwise the check is undone. The overflow menu offers report and share, plus delete
 * for the creator, which on server success hides the record locally and refreshes both the
 * RecyclerView adapter and the wrapped Realm adapter.
 */
package com.melterio.app.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melterio.app.Common;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.ImageUtils.ImageFullScreen;
import com.melterio.app.R;
import com.melterio.app.Utils.BitmapUtils;
import com.melterio.app.Utils.Boast;
import com.melterio.app.Utils.ContextMenuAdapter;
import com.melterio.app.Utils.StringUtils;
import com.melterio.app.models.FlapBack;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class FlapDetailsAdapter extends RealmRecyclerViewAdapter<FlapBack> {

	/**
	 * View type that getItemViewType returns for adapter position 0 and that onCreateViewHolder
	 * maps to the header view.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	/**
	 * Highest position setAnimation has animated so far, starting at -1 so that position 0
	 * qualifies on its first bind.
	 */
	private int lastPosition = -1;
	private LayoutInflater mInflater;
	/**
	 * Formats each row's parsed timestamp relative to the current time.
	 */
	private PrettyTime prettyTime = new PrettyTime();
	private View mHeaderView;
    /**
     * A single loading toast shared by the delete flow: it is shown when deletion is confirmed,
     * then marked success or error by the request callbacks.
     */
    private final LoadToast sendToast;
    Context context;
	/**
	 * Creator handle compared with each row's creator; rows it matches get the wing icon instead
	 * of a letter avatar.
	 */
	private final String flapOP;

	/**
	 * Chooses per bind between the voting listener and a listener that undoes any check.
	 */
	private final Boolean isMutable;
	private ColorGenerator colorGen;
	/**
	 * Builds round letter avatars with default settings; colorGen supplies a colour per creator
	 * string, so the same handle always gets the same colour.
	 */
	private TextDrawable.IBuilder handleImageBuilder;

	/**
	 * The header view is kept as one shared instance and wrapped for position 0; the toast is
	 * built and styled once here, not per delete.
	 */
	public FlapDetailsAdapter(Context context, View mHeader,String flapOP,Boolean mutable) {
		this.context = context;
		this.isMutable = mutable;
		colorGen = ColorGenerator.MATERIAL;
		handleImageBuilder = TextDrawable.builder().beginConfig().endConfig().round();
		mHeaderView = mHeader;
		this.flapOP = flapOP;
        sendToast = new LoadToast(context);
        sendToast.setTranslationY(100);
        sendToast.setTextColor(context.getResources().getColor(R.color.white))
                .setProgressColor(context.getResources().getColor(R.color.white))
                .setBackgroundColor(context.getResources().getColor(R.color.black_transluscent));

    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType==VIEW_TYPE_HEADER) {
			holder = new HeaderViewHolder(mHeaderView);
		} else {
			// Item rows are inflated without attaching to the parent, because the RecyclerView
			// attaches them itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.flap_details_list_item, parent, false);
			holder = new ViewHolder(v);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
			// Only item rows are bound; the header holder keeps whatever its view already shows.
			if (holder instanceof ViewHolder) {
				final ViewHolder hold = (ViewHolder) holder;
				// Adapter position 0 is the header, so items start one lower
				final int position = pos - 1;

			final FlapBack flapBack = getItem(position);

				// The count is the stored total plus the local user's vote; for example, votes 12
				// and user_vote -1 show 11.
				hold.voteCounter.setText(String.valueOf(flapBack.getVotes() + flapBack.getUser_vote()));

				// Every branch sets visibility both ways because holders are recycled and may
				// arrive hidden or shown from another row.
				if (!flapBack.isVisible()) {
					hold.flapBackText.setText("[Deleted]");
					hold.votesButtons.setVisibility(View.GONE);
					hold.voteCounter.setVisibility(View.INVISIBLE);
					hold.overflowButton.setVisibility(View.INVISIBLE);
				} else {
					hold.flapBackText.setText(flapBack.getMessage());
					hold.votesButtons.setVisibility(View.VISIBLE);
					hold.voteCounter.setVisibility(View.VISIBLE);
					hold.overflowButton.setVisibility(View.VISIBLE);
					// Runs asynchronously on the text view after the plain message has been set.
					new StringUtils.TagLinkAsync(hold.flapBackText, flapBack.getMessage(), context, true,colorGen).execute();
				}

				if (isMutable) {
					// The listener is detached first so that restoring the saved vote below does
					// not fire the voting listener and post the vote again.
					hold.votesButtons.setOnCheckedChangeListener(null);
					// Maps -1 to backflap_radioFemale, 0 to no selection and 1 to
					// backflap_radioMale, matching the values getVotingListener writes.
					switch (flapBack.getUser_vote()) {
						case -1:
							hold.votesButtons.check(R.id.backflap_radioFemale);
							break;
						case 0:
							hold.votesButtons.clearCheck();
							break;
						case 1:
							hold.votesButtons.check(R.id.backflap_radioMale);
							break;
					}
					// The listener captures this binding's item index, not the adapter position.
					hold.votesButtons.setOnCheckedChangeListener(getVotingListener(position, hold.voteCounter));
				} else {
					// The listener detaches itself before clearCheck, because clearCheck fires the
					// change callback again and would otherwise re-enter this method.
					hold.votesButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							group.setOnCheckedChangeListener(null);
							group.clearCheck();
							Boast.makeText(context, "Hey, this is read-only.", Toast.LENGTH_SHORT).show();
							group.setOnCheckedChangeListener(this);
						}
					});
				}

				hold.creatorHandle.setText(flapBack.getCreator());

				// The timestamp is parsed as ISO-8601 and converted to a Calendar for PrettyTime;
				// a string it cannot parse makes Joda throw here.
				DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
				Calendar dateTime = parser.parseDateTime(flapBack.getTimestamp()).toCalendar(Locale.ENGLISH);

				if (flapBack.getCreator().equals(flapOP)) {
					hold.handleImage.setImageResource(R.drawable.ic_wing);
				} else {
					// The letter is the character at index 1 of the handle, upper-cased, while the
					// colour is keyed on the whole handle.
					TextDrawable handleDrawable = handleImageBuilder.build(
							String.valueOf(flapBack.getCreator().charAt(1)).toUpperCase()
							, colorGen.getColor(flapBack.getCreator()));
					hold.handleImage.setImageDrawable(handleDrawable);
				}

				hold.timeStamp.setText(prettyTime.format(dateTime));

				// A no-op listener replaces whatever a recycled holder carried, so a long press on
				// a row does nothing.
				hold.setClickListener(new ViewHolder.ClickListener() {
					@Override
					public void onClick(View v, int pos, boolean isLongClick) {
					}
				});
				hold.overflowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The item is read again at click time through the captured index, so the
						// menu uses the record's current state.
						showLongHoldMenu(view,getItem(position).getFlap_back_id(),position);
					}
				});

			// The container drawable is set before loading, so a recycled row never shows the
			// previous row's image.
			hold.flapbackImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.image_container));
			flapBackDisplayImageOrNot(flapBack.getImage_url(),hold.flapbackImageView, context,flapBack.getCreator(),false);
		}
	}

	/**
	 * Builds two entries (report, share) for other users' flapbacks and three (delete, report,
	 * share) for the user's own, then shows them in a bottom sheet.
	 */
	private void showLongHoldMenu(View flapView, final int flap_back_id, final int flap_pos) {

		ContextMenuAdapter adapter;

		if (!getItem(flap_pos).isIs_creator()){
			String[] titles = {"Report this Flapback","Share Image"};
			adapter =  new ContextMenuAdapter(context,false,titles,new int[]{R.drawable.ic_flag,R.drawable.ic_share_material_light});

		}else{
			String[] titles = {"Delete your opinion","Report this Flapback","Share image"};
			adapter =  new ContextMenuAdapter(context,false,titles,new int[]{R.drawable.ic_delete_light_24dp_v21,R.drawable.ic_flag,R.drawable.ic_share_material_light});
		}

		final DialogPlus dialog = DialogPlus.newDialog(context)
				.setAdapter(adapter)
				.setContentHolder(new ListHolder())
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(DialogPlus dialog, Object item, View view, final int position) {

						if (!getItem(flap_pos).isIs_creator()){
							// For non-creators, the dialog position is passed straight to
							// ShareBitmapAsync as the action index, with the report path and the
							// item's image URL.
							new BitmapUtils.ShareBitmapAsync(context,position,flap_back_id,getItem(flap_pos).getMessage(),"/report/flapback/",null,getItem(flap_pos).getImage_url()).execute();
						}else {
							// Only the creator's first entry deletes, and it asks for confirmation
							// before any request is sent.
							if (position==0){
								new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
										.setTitleText("Confirm")
										.setContentText("Are you sure you want to delete this flapback?")
										.setConfirmText("Delete it!")
										.setCancelText("Nope")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												 // The request is only queued here. Volley delivers
												 // its callbacks later on the main thread, so the
												 // toast shown just after is already up when success
												 // or error updates it.
												 deleteFlapBack(flap_back_id,flap_pos);
												sweetAlertDialog.dismissWithAnimation();
												sendToast.setText("Deleting flapback...").show();

											}
										})
										.show();
							}else{
								// The creator's menu has an extra "delete" entry at the top
								new BitmapUtils.ShareBitmapAsync(context,position-1,flap_back_id,getItem(flap_pos).getMessage(),"/report/flapback/",null,getItem(flap_pos).getImage_url()).execute();
							}
						}
						// The menu closes after any choice; the confirmation dialog stays
						// independently.
						dialog.dismiss();
					}
				})
				.setExpanded(false)
				.setGravity(Gravity.BOTTOM)
				.setInAnimation(R.anim.slide_in_bottom)
				.setOutAnimation(R.anim.slide_out_bottom)
				.create();
		dialog.show();
	}

	/**
	 * Opens a Realm now, and whichever callback runs closes it. The request body is {"id":
	 * flap_back_id}, posted to the server's delete path.
	 */
	private void deleteFlapBack(int flap_back_id, final int flap_pos) {

		JSONObject data = new JSONObject();

		final Realm realm = Realm.getInstance(context);

		try {
			// With a literal key and an int value, put does not throw, so the catch only logs.
			data.put("id", flap_back_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String TAG = "Delete Flapback";

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Common.getServerUrl()+"/delete/flapback/",
				data,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i("Delete Flapback",jsonObject.toString());
						sendToast.success();
						// A failed local update is rolled back, and the Realm below is still closed.
						try {
							realm.beginTransaction();
							// The captured flap_pos is the item index from when the menu opened.
							// Setting visible to false makes onBindViewHolder show the deleted
							// placeholder and hide voting and the overflow button.
							getItem(flap_pos).setMessage("[deleted]");
							getItem(flap_pos).setVisible(false);
							realm.commitTransaction();
						}catch (Exception e){
							realm.cancelTransaction();
						}
						realm.close();
						// Both adapters are notified so that counts and rows reflect the changed
						// record.
						notifyDataSetChanged();
						getRealmAdapter().notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("FLap Details", "Error: " + error.getMessage()+error.toString());
				// On failure, the local record is left unchanged and Common handles the error for
				// the user.
				Common.handleVolleyError(error,context);
				sendToast.error();
				realm.close();


			}
		}
		) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Common.getHeaders();
			}

		};

		// Delete uses the short retry policy, while votes use the long one.
		jsonObjReq.setRetryPolicy(Common.getRetryPolicyShort());

		// Adding request to request queue
		Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	public int getItemCountRealm() {
		// Returns 0 when no Realm adapter has been set yet.
		return (getRealmAdapter() != null) ? getRealmAdapter().getCount() : 0;
	}

	@Override
	public int getItemCount() {
		// Adds one slot for the header only when a header view was supplied.
		return (mHeaderView == null) ? getItemCountRealm() : getItemCountRealm() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is treated as the header whatever the header state, and every other position
		// as an item.
		return  position==0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	/**
	 * Animates a row only when its position exceeds every one animated before. For example,
	 * binding 0, 1 and 2 animates each one, but scrolling back to 1 does not.
	 */
	private void setAnimation(View viewToAnimate, int position) {
		// If the bound view wasn't previously displayed on screen, it's animated
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	/**
	 * The vote is written inside a Realm transaction, the post is queued, then the transaction is
	 * committed and the counter redrawn from the record.
	 */
	private RadioGroup.OnCheckedChangeListener getVotingListener(final int position, final TextView voteCounter){
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Realm realm = Realm.getInstance(context);

				realm.beginTransaction();
				switch (checkedId) {
				case R.id.backflap_radioFemale:
					getItem(position).setUser_vote(-1);
					postVote(-1,getItem(position).getFlap_back_id());
					break;
				case R.id.backflap_radioMale:
					getItem(position).setUser_vote(1);
					postVote(1,getItem(position).getFlap_back_id());
					break;
				// An id of -1, which clearCheck reports, lands here and stores a vote of 0.
				default:
					getItem(position).setUser_vote(0);
					postVote(0,getItem(position).getFlap_back_id());
				}

				realm.commitTransaction();
				realm.close();
				// Recomputed after commit so the counter matches the stored vote, using the same
				// sum as onBindViewHolder.
				voteCounter.setText(String.valueOf(getItem(position).getVotes() + getItem(position).getUser_vote()));
			}
		};
	}

	/**
	 * A failed vote is only logged, and the local vote is kept.
	 */
	private void postVote(int vote,int flapBackId) {

		// Sends {"flap_back_id", "vote"} with vote -1, 0 or 1; the response is only logged.
		String TAG = "New Vote";

		JSONObject voteJson = new JSONObject();
		try {
			voteJson.put("flap_back_id", flapBackId)
					.put("vote",vote);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("Vote Sending", voteJson.toString());

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Common.getServerUrl()+"/vote/flapback/",
				voteJson,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Vote Sent", response.toString());
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("Vote Sent", "Error: " + error.getMessage()+error.toString());
			}
		}
		) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Common.getHeaders();
			}

		};

		// The long retry policy gives vote posts more time than delete requests.
		jsonObjReq.setRetryPolicy(Common.getRetryPolicyLong());
		Common.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	/**
	 * Caches the row's views once per inflated layout. Only the long-press listener is registered
	 * on the root view, and it forwards the adapter position, header included, to the listener set
	 * during binding.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {
		LinearLayout container;
		public ImageView handleImage;
		public EmojiconTextView flapBackText;
		public TextView voteCounter;
		public TextView timeStamp;
		public TextView creatorHandle;
		public RadioGroup votesButtons;
		private final ImageView flapbackImageView;
		private final ImageButton overflowButton;

		public ViewHolder(View v) {
			super(v);
			flapBackText = (EmojiconTextView) v.findViewById(R.id.flapback_text);
			voteCounter = (TextView) v.findViewById(R.id.flapback_vote_counter);
			timeStamp = (TextView) v.findViewById(R.id.flapback_timestamp);
			creatorHandle=((TextView) v.findViewById(R.id.flapback_creator_handle));
			container = (LinearLayout) v.findViewById(R.id.container);
			votesButtons=(RadioGroup) v.findViewById(R.id.flapback_vote_radiogroup);
			handleImage = (ImageView) v.findViewById(R.id.handle_image_view);

			flapbackImageView = (ImageView) v.findViewById(R.id.image);
			overflowButton = (ImageButton) v.findViewById(R.id.btn_flapback_overflow);

			v.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Forwards a plain click with isLongClick false, using the listener set during
			// binding.
			clickListener.onClick(v, getPosition(), false);
		}

		@Override
		public boolean onLongClick(View v) {
			clickListener.onClick(v, getPosition(), true);
			// Returning true consumes the long press so no normal click follows.
			return true;
		}

		private ClickListener clickListener;

		public void setClickListener(ClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public interface ClickListener {
			void onClick(View v, int pos, boolean isLongClick);
		}
	}

	/**
	 * Wraps the shared header view with no binding logic.
	 */
	static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Loads the image when the URL is usable and makes the view open a full-screen viewer titled
	 * with the creator; otherwise it hides the view. Any exception is only printed.
	 */
	void flapBackDisplayImageOrNot(final String image_url, final ImageView flapbackImageView, final Context context, final String creator, boolean doNotUsePlaceholder) {
		try {
			// A null, empty or literal "null" URL all count as no image.
			if (image_url != null && !TextUtils.isEmpty(image_url) && !TextUtils.equals(image_url,"null")) {
				// Glide centre-crops the image, first shows a 10% thumbnail, caches the source
				// data on disk and cross-fades it in.
				Glide.with(context)
						.load(image_url)
						.centerCrop()
						.placeholder(R.drawable.loading_image_placeholder)
						.thumbnail(.1f)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.crossFade()


						.into(flapbackImageView);
				// Set explicitly because a recycled row may have been GONE from an earlier
				// imageless item.
				flapbackImageView.setVisibility(View.VISIBLE);
				flapbackImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent imageViewIntent = new Intent(context, ImageFullScreen.class);
						imageViewIntent.putExtra("image_uri", Uri.parse(image_url));
						imageViewIntent.putExtra("title",creator);
						context.startActivity(imageViewIntent);
					}
				});

			} else {
				// GONE rather than INVISIBLE, so an imageless row takes no space for the image.
				flapbackImageView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
