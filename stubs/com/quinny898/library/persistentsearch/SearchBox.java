// Stand-in for persistentsearch's SearchBox: an edit box over a list of the results that pass the filter, reporting to its listener.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchBox extends LinearLayout {

    private static final int VOICE_RECOGNITION_CODE = 1234;

    private final EditText mSearch;
    private final ImageView mMic;
    private final ProgressBar mProgress;
    private final ArrayAdapter<SearchResult> mResultAdapter;
    private final List<SearchResult> mSearchables = new ArrayList<>();
    private SearchListener mListener;
    private SearchFilter mFilter;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mSearch = new EditText(context);
        mSearch.setSingleLine(true);
        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        mMic = new ImageView(context);
        mMic.setImageResource(android.R.drawable.ic_btn_speak_now);
        mMic.setVisibility(GONE);
        bar.addView(mSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(mMic, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mResultAdapter = new ArrayAdapter<SearchResult>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
                return row;
            }
        };
        ListView results = new ListView(context);
        results.setAdapter(mResultAdapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onResultClick(mResultAdapter.getItem(position));
                }
            }
        });
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    if (s.length() == 0) {
                        mListener.onSearchCleared();
                    }
                    mListener.onSearchTermChanged(s.toString());
                }
                updateResults();
            }
        });
        mSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mListener == null) {
                    return;
                }
                if (hasFocus) {
                    mListener.onSearchOpened();
                } else {
                    mListener.onSearchClosed();
                }
            }
        });
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mListener != null) {
                    mListener.onSearch(mSearch.getText().toString());
                }
                return true;
            }
        });
    }

    public void enableVoiceRecognition(final Activity activity) {
        mMic.setVisibility(VISIBLE);
        mMic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                activity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
            }
        });
    }

    public void setSearchListener(SearchListener listener) {
        mListener = listener;
    }

    public void setSearchFilter(SearchFilter filter) {
        mFilter = filter;
        updateResults();
    }

    public void addSearchable(SearchResult result) {
        mSearchables.add(result);
        updateResults();
    }

    public void clearSearchable() {
        mSearchables.clear();
        updateResults();
    }

    public void showLoading(boolean show) {
        mProgress.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLogoText(String text) {
        // The stub only sets the edit box hint; the library sets the text of a separate logo view
        // shown while the search is closed.
        mSearch.setHint(text);
    }

    public void setSearchString(String text) {
        mSearch.setText(text);
    }

    public void populateEditText(String text) {
        mSearch.setText(text);
        mSearch.setSelection(mSearch.getText().length());
    }

    private void updateResults() {
        String query = mSearch.getText().toString();
        mResultAdapter.clear();
        for (SearchResult result : mSearchables) {
            if (mFilter == null || mFilter.onFilter(result, query)) {
                mResultAdapter.add(result);
            }
        }
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    public interface SearchFilter {
        boolean onFilter(SearchResult searchResult, String searchTerm);
    }
}
