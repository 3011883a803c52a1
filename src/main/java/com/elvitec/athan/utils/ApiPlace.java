/*
 * Queries the Google Places autocomplete service for a typed place name and maps the JSON reply
 * into str_places with Gson.
 */
package com.elvitec.athan.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_http_response;
import com.elvitec.athan.struct.str_places;

import java.net.URLEncoder;
import java.util.Locale;

public class ApiPlace {

	public static str_places getPlacesSearch(String inputPlaceName, Context context) throws Exception {

		// The input is URL-encoded as UTF-8 so that spaces and symbols survive in the query, and
		// results are restricted to geocode types in English.
		String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(inputPlaceName, "UTF-8") + "&types=geocode&key=" + context.getString(R.string.google_maps_api) + "&result_type=locality|country&language=" + Locale.ENGLISH.getLanguage() + "&maxResults=20";

		HttpRequest req = new HttpRequest();
		str_http_response res = req.GET(url, null);

		return new Gson().fromJson(res.getData(), str_places.class);
	}

}
