/*
 * Lets the user look up nests by name and keeps a list of the nests already opened. Typing three
 * or more characters posts the term to the server's nest search. The returned places fill the
 * SearchBox suggestions and also go into nest_map, which turns a tapped suggestion back into its
 * Place. Choosing a suggestion appends that place to a JSON array kept in the default shared
 * preferences, rebuilds the history list from that array through upDateUI, and opens
 * SpyPlaceActivity. Tapping a history row opens the same screen using the stored fields.
 */
package com.melterio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melterio.app.Adapter.JSONAdapter;
import com.melterio.app.Utils.Boast;
import com.melterio.app.models.Place;
import com.google.gson.Gson;
import com.raltaren.superlistview.SuperListview;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNestActivity extends Activity {
	private SearchBox search;
	/**
	 * Row type codes; only TYPE_PERCH is used here, passed to JSONAdapter for the history rows.
	 */
	public int TYPE_CHANNEL = 0;
	public int TYPE_PERCH = 1;
	public int TYPE_PLACE_SUGGEST = 3;

	private List<Place> places_data;
	private JSONAdapter mPastVisitedAdapter;
	/**
	 * Maps both the full and the short nest name of each place in the latest search reply to that
	 * place, so a suggestion titled with the short name can be resolved; a later place with the
	 * same name replaces an earlier one.
	 */
	private HashMap<String,Place> nest_map;
	private static final int CODE_NEST_VISITED = 501;
	private static final String TAG_AUTOCOMPLETE = "autocomplete_nest_search";
	private static final String VISITED_PLACES_LIST = "visited_places_list";
	private SuperListview lv_perch_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature and full-screen flags are set before setContentView, because the
		// window must be configured before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_search_nest);

		lv_perch_history = (SuperListview) findViewById(R.id.list);

		// Inflate the section header and set its heading
		LinearLayout perchHistoryHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.discover_section_header, lv_perch_history, false);
		TextView history_heading = (TextView) perchHistoryHeader.findViewById(R.id.heading);
		history_heading.setText("Nests Perched in Past");
		// The header is added before upDateUI sets the adapter and is marked not selectable, so
		// taps on it give no item click.
		lv_perch_history.getList().addHeaderView(perchHistoryHeader, null, false);
		search = (SearchBox) findViewById(R.id.searchbox);
		setUpSearchBox();
		upDateUI();
	}

	private void setUpSearchBox(){
		search.enableVoiceRecognition(this);
		// Every suggestion is accepted, since the server has already matched the list to the typed
		// term.
		search.setSearchFilter(new SearchBox.SearchFilter() {

			@Override
			public boolean onFilter(SearchResult result, String query) {
					return true;
			}

		});
		// Opening, clearing or closing the box drops the current suggestions, so results for an
		// earlier term are not shown again.
		search.setSearchListener(new SearchBox.SearchListener() {

			@Override
			public void onSearchOpened() { search.clearSearchable(); }

			@Override
			public void onSearchCleared() { search.clearSearchable(); }

			@Override
			public void onSearchClosed() { search.clearSearchable(); }

			@Override
			public void onSearchTermChanged(String term) {
				// Terms under three characters send nothing: "ab" is ignored, while "abc" posts
				// {"query_term":"abc"}.
				if (term.length() > 2) {
					JSONObject jsonBody = new JSONObject();
					try {
						jsonBody.put("query_term", term);
						Log.d("Discover Fragment", jsonBody.toString());

					} catch (JSONException e1) {
						// A failed put is only logged; the request is still sent with whatever the
						// body holds.
						e1.printStackTrace();
					}

					search.showLoading(true);

					// Cancelling earlier requests under the same tag stops a slower reply for an
					// older term from replacing the suggestions for the newest one.
					Common.getInstance().cancelPendingRequests(TAG_AUTOCOMPLETE);
					JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
							Common.getServerUrl() + "/nest/search/", jsonBody,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									Log.d("Discover Fragment", response.toString());
									try {
										JSONArray list = response.getJSONArray("place_list");
										Gson gson = Common.getGson();
										// places_data and nest_map are rebuilt from each reply,
										// and the suggestions are cleared before refilling, so all
										// three match this reply only.
										places_data = Arrays.asList(gson.fromJson(list.toString(), Place[].class));
										nest_map = new HashMap<String, Place>();
										search.clearSearchable();
										for (Place place : places_data) {
											Log.d("Discover Fragment", place.getNest_name());
											nest_map.put(place.getNest_name(),place);
											nest_map.put(place.getNest_name_short(),place);
											// Suggestions carry the short name, which
											// onResultClick uses as the key into nest_map.
											search.addSearchable(new SearchResult(place.getNest_name_short(), getResources().getDrawable(R.drawable.ic_place_history)));
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Placed after the catch, so the spinner stops after a reply
									// even when place_list is missing and a JSONException is
									// thrown.
									search.showLoading(false);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									VolleyLog.d("Flap Fragment", "Error: " + error.getMessage() + error.toString());
									search.showLoading(false);
								}
							}) {

						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							// Each search request carries the headers built by Common.getHeaders.
							return Common.getHeaders();
						}
					};
					Common.getInstance().addToRequestQueue(jsonObjReq, TAG_AUTOCOMPLETE);

				}


			}

			@Override
			public void onSearch(String searchTerm) {
				// Submitting the search only shows a toast and hides the keyboard; no request is
				// made here.
				Toast.makeText(SearchNestActivity.this, searchTerm + " Searched",
						Toast.LENGTH_LONG).show();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}

			@Override
			public void onResultClick(SearchResult result) {
				try {
					Place selected = nest_map.get(result.title);
					// The chosen place is saved to history and the list is rebuilt before
					// SpyPlaceActivity starts, so the new row is already there on return.
					addPlaceToHistory(new JSONObject(Common.getGson().toJson(selected)));
					Boast.makeText(SearchNestActivity.this, "Searched"+ result.title, Toast.LENGTH_LONG).show();
					search.setSearchString(result.title);
					upDateUI();
					Intent myIntent = new Intent(SearchNestActivity.this, SpyPlaceActivity.class);
					myIntent.putExtra("nest_name", selected.getNest_name());
					myIntent.putExtra("place_id", selected.getPlace_id());
					myIntent.putExtra("url", "/nest/flaps/");
					SearchNestActivity.this.startActivityForResult(myIntent, CODE_NEST_VISITED);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		search.setLogoText("Type name of the nest");
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1234 with RESULT_OK is read, and the first recognized phrase goes into
		// the search box.
		if (requestCode == 1234 && resultCode == RESULT_OK)
		{
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			search.populateEditText(matches.get(0));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void addPlaceToHistory (JSONObject place) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Common.getInstance());
		try {
			// A missing preference reads as an empty array, so the first save starts a new list.
			JSONArray visitedPlacesJSONArray = new JSONArray(prefs.getString(VISITED_PLACES_LIST, (new JSONArray()).toString()));

			for (int i = 0; i< visitedPlacesJSONArray.length(); i++){
				// Places are unique by place_id: a place already stored returns here and keeps its
				// old position and data.
				if (visitedPlacesJSONArray.getJSONObject(i).getString("place_id").equals(place.getString("place_id"))){
					return;
				}
			}

			visitedPlacesJSONArray.put(place);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(VISITED_PLACES_LIST, visitedPlacesJSONArray.toString());

			// commit writes synchronously, so the upDateUI call that follows reads the new entry.
			editor.commit();
		} catch (Exception e) {
			// Any failure, including a malformed stored array, is logged and leaves the history
			// unchanged.
			e.printStackTrace();
		}
	}

	private JSONArray getPlaceInHistory() throws JSONException{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Common.getInstance());
		Log.i("Dsicover Fragment",new JSONArray(prefs.getString(VISITED_PLACES_LIST, (new JSONArray()).toString())).toString());
		// Each call parses a fresh array, with places in the order they were first saved, oldest
		// first.
		return new JSONArray(prefs.getString(VISITED_PLACES_LIST, (new JSONArray()).toString()));
	}



	private void upDateUI(){
		try {

			// A new adapter is built from the stored history on every call, rather than updating
			// the old one, so the list shows the latest saved entry.
			mPastVisitedAdapter = new JSONAdapter(this, getPlaceInHistory(), TYPE_PERCH);
			lv_perch_history.setAdapter(mPastVisitedAdapter);
			lv_perch_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


					try {
						// The heading above the rows shifts the list positions by one.
						JSONObject selected = (JSONObject) parent.getItemAtPosition(position);

						Intent myIntent = new Intent(SearchNestActivity.this, SpyPlaceActivity.class);
						// Opens the same screen with the same extras as a suggestion tap, but
						// takes them from the stored JSON fields.
						myIntent.putExtra("nest_name", selected.getString("nest_name"));
						myIntent.putExtra("place_id", selected.getString("place_id"));
						myIntent.putExtra("url", "/nest/flaps/");
						SearchNestActivity.this.startActivityForResult(myIntent,
								CODE_NEST_VISITED);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The count check only logs; nothing else depends on it.
			if (mPastVisitedAdapter.getCount() > 0){
				Log.i("Blah","blah");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
