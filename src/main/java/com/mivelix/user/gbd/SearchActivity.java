/*
 * Opens the bundled database, runs the search from the launching ACTION_SEARCH intent, and lists
 * the matches in a RecyclerView or shows a no-results title. The query is read before getSearch
 * runs, and the helper is closed as soon as the results are bound.
 */
package com.mivelix.user.gbd;

import android.app.SearchManager;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SearchActivity extends MyAppCompatActivity {

	/**
	 * Set only by an ACTION_SEARCH intent; otherwise it reaches getSearch as null.
	 */
	private String query;

	DataBaseHelper myDbHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		myDbHelper = new DataBaseHelper(this);

		try {

			myDbHelper.openDataBase();

		} catch (SQLException sqle) {

			throw new Error("Unable to create database:" + sqle.getMessage());

		}

		final TextView Title = (TextView) findViewById(R.id.search_button);

		handleIntent(getIntent());

		List<Genre> genres = myDbHelper.getSearch(query, null, null);
		// Only a null list selects the no-results title; an empty list still gets an adapter.
		if (genres == null) {
			Title.setText(getString(R.string.no_results));
		} else {
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			Title.setText(getString(R.string.search_results)
					+ myDbHelper.getConfigure());
			MultiTypeGenreAdapter adapter = new MultiTypeGenreAdapter(genres,
					false); // Using MultiTypeGenreAdapter
			recyclerView.setAdapter(adapter);
		}

		// Setting the field to null after closing keeps onDestroy from closing it again.
		if (myDbHelper != null)
			myDbHelper.close();
		myDbHelper = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only query changes here; the list built in onCreate is not rebuilt.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		}
	}

	@Override
	public void onDestroy() {
		if (myDbHelper != null) {
			myDbHelper.close();
			myDbHelper = null;
		}
		super.onDestroy();
	}
}
