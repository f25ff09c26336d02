package com.handmark.express.movies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;

/**
 * The movie search of a MOVIES bookmark (BOOKMARKID): the theater search asks where to look; the
 * place goes with the feed requests (MppRSS), and RESULT_OK tells the list to fetch the bookmark
 * again.
 */
public class MovieSearchController extends BaseActivityController implements View.OnClickListener {
	public enum SearchType { TheaterSearch, MovieSearch }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((EditText) findViewById(R.id.movie_location)).setText(AppSettings.getInstance().getLocation());
		findViewById(R.id.movie_search_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		String location = ((EditText) findViewById(R.id.movie_location)).getText().toString().trim();
		if (location.length() > 0) {
			AppSettings.getInstance().setLocation(location);
			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();
		}
	}
}
