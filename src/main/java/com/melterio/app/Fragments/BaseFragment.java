package com.melterio.app.Fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that MainActivity's pager shows.
 */
public class BaseFragment extends Fragment {
}
