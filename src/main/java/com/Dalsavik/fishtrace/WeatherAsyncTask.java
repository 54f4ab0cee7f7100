package com.Dalsavik.fishtrace;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the current weather for a position in the "current weather" JSON shape, in the units of
 * the settings (metric: °C, m/s; imperial: °F, mph), and keeps it in the SharedPreferences
 * "PrefWeather" that AddFishActivity reads. The service's URL is the System property
 * "fishtrace.weather.url", its key "fishtrace.weather.appid". A failed request keeps what was
 * stored.
 */
class WeatherAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

	Context context;
	double Latitude, Longitude;

	public WeatherAsyncTask(Context context, double latitude, double longitude) {
		this.context = context;
		Latitude = latitude;
		Longitude = longitude;
	}

	/** The 16-point compass word of a wind direction in degrees, for example 300 gives "WNW". */
	static String WindDirection(double degrees) {
		return COMPASS[(int) Math.round(((degrees % 360) + 360) % 360 / 22.5) % 16];
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String Units = Data.ReadSettings(context).IsUnitMetric ? "metric" : "imperial";
		try {
			URL url = new URL(System.getProperty("fishtrace.weather.url", "https://api.openweathermap.org/data/2.5/weather")
					+ "?lat=" + Latitude + "&lon=" + Longitude + "&units=" + Units
					+ "&appid=" + System.getProperty("fishtrace.weather.appid", ""));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}
			JSONObject Answer;
			try (InputStream in = connection.getInputStream()) {
				Answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
			JSONObject Main = Answer.getJSONObject("main");
			JSONObject Wind = Answer.getJSONObject("wind");

			// Everything is read before anything is stored, so a half answer changes nothing.
			String Weather = Answer.getJSONArray("weather").getJSONObject(0).getString("main");
			String Temperature = String.valueOf(Math.round(Main.getDouble("temp")));
			String Pressure = String.valueOf(Math.round(Main.getDouble("pressure")));
			String Direction = WindDirection(Wind.getDouble("deg"));
			float Force = Math.round(Wind.getDouble("speed") * 10) / 10f;

			context.getSharedPreferences("PrefWeather", Context.MODE_PRIVATE).edit()
					.putString("Weather", Weather)
					.putString("Temperature", Temperature)
					.putString("Pressure", Pressure)
					.putString("WindDirection", Direction)
					.putFloat("WindForce", Force)
					.commit();
			return true;
		} catch (Exception e) {
			Log.e("Error", "Weather request failed!", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			return;
		}
		SharedPreferences PrefWeather = context.getSharedPreferences("PrefWeather", Context.MODE_PRIVATE);
		AddFishActivity.UpdateWeather(PrefWeather.getString("Weather", ""), PrefWeather.getString("Temperature", ""),
				PrefWeather.getString("Pressure", ""), PrefWeather.getString("WindDirection", ""),
				PrefWeather.getFloat("WindForce", 0));
	}
}
