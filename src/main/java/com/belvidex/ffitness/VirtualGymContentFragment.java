/*
 * Lists the content items returned for the member's number, keeping each item's JSON in contents
 * at its row's index. A tap looks for the item's file in the cache folder on external storage,
 * downloads it with DownloadMediaToCacheTask when absent, and then starts MediaFullScreen for a
 * result. The static ConstantsNew.canMediaFullScreenOpen is cleared before each opening, and
 * showFullScreen does nothing while it is false. The returned seek position is kept per media name
 * and sent back as startPosition on the next opening.
 */
package com.belvidex.ffitness;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.DownloadMediaToCacheTask;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.belvidex.ffitness.library.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The member's content (images, videos, PDFs): a file is downloaded into the cache folder once,
 * then shown in MediaFullScreen; a video goes on where it was left.
 */
public class VirtualGymContentFragment extends Fragment {

	/**
	 * Indexed by the item's type: 1 gives .jpg, 2 .mp4, 3 .pdf and 0 no extension.
	 */
	private static final String[] EXTENSIONS = {"", ".jpg", ".mp4", ".pdf"};
	private ListView listView;
	private List<JSONObject> contents = new ArrayList<JSONObject>();
	/**
	 * Last playback position per media name, kept only while this fragment instance lives.
	 */
	private Map<String, Integer> positions = new HashMap<String, Integer>();
	/**
	 * Media of the screen last started, so its result can be filed under it.
	 */
	private String openMedia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_content, container, false);
		listView = (ListView) rootView.findViewById(R.id.listViewContent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions match indexes in contents because loadContents fills both from the
				// same array in the same order.
				open(contents.get(position));
			}
		});
		loadContents();
		return rootView;
	}

	private void loadContents() {
		SharedPreferences prefs = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		// The token is a static on RestClient and is set before each request.
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.GET_MEDIA_CONTENT, params, new JsonAnswer(getActivity()) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				JSONArray rows = json.getJSONArray("getMediaContentAvailableByNumSocio");
				List<String> titles = new ArrayList<String>();
				for (int i = 0; i < rows.length(); i++) {
					contents.add(rows.getJSONObject(i));
					titles.add(rows.getJSONObject(i).getString("titulo"));
				}
				// The adapter holds only the titles; the full JSON of each row stays in contents.
				listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
			}
		});
	}

	/** Shows the content, downloading its file into the cache folder first when it is not there. */
	private void open(final JSONObject content) {
		final String media = content.optString("media");
		final int type = content.optInt("type");
		// Media "abc" of type 2 is looked for as abc.mp4 in the cache folder; a type outside 0–3
		// throws ArrayIndexOutOfBoundsException.
		File file = new File(new File(Environment.getExternalStorageDirectory(), "BelviDex - FFitness" + ConstantsNew.MEDIA_FOLDER), media + EXTENSIONS[type]);
		// An existing file is opened without downloading again.
		if (file.exists()) {
			showFullScreen(content);
			return;
		}
		new DownloadMediaToCacheTask(RestClient.server + content.optString("url"), file, new DownloadMediaToCacheTask.Listener() {
			@Override
			public void onDownloaded(boolean success) {
				// isAdded is checked because the download can end after the fragment has left its
				// activity.
				if (success) {
					showFullScreen(content);
				} else if (isAdded()) {
					LayoutUtilities.showNoCommunication(getActivity());
				}
			}
		}).execute();
	}

	private void showFullScreen(JSONObject content) {
		// Opens nothing while the flag is false or when the fragment is detached.
		if (!ConstantsNew.canMediaFullScreenOpen || !isAdded()) {
			return;
		}
		ConstantsNew.canMediaFullScreenOpen = false;
		openMedia = content.optString("media");
		Intent fullScreen = new Intent(getActivity(), MediaFullScreen.class);
		fullScreen.putExtra("media", openMedia);
		fullScreen.putExtra("type", content.optInt("type"));
		fullScreen.putExtra("folder", ConstantsNew.MEDIA_FOLDER);
		fullScreen.putExtra("sub", content.optString("titulo"));
		// With no kept position, no startPosition extra is sent.
		if (positions.containsKey(openMedia)) {
			fullScreen.putExtra("startPosition", (int) positions.get(openMedia));
		}
		startActivityForResult(fullScreen, ConstantsNew.OPEN_FULL_SCREEN);
	}

	/** Keeps where a video was left, to go on from there next time. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of OPEN_FULL_SCREEN_SUCESS stores a position; a missing seekTo is stored
		// as 0.
		if (requestCode == ConstantsNew.OPEN_FULL_SCREEN && resultCode == ConstantsNew.OPEN_FULL_SCREEN_SUCESS) {
			positions.put(openMedia, data.getIntExtra("seekTo", 0));
		}
	}
}
