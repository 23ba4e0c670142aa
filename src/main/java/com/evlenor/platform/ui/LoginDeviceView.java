/*
 * Shows the current device's name with an Apple or Android icon, then lists further devices and
 * their times below it. init inflates the layout into this view, looks up every view and drawable
 * by name at run time, and starts LoadLoginDeviceData. That task parses a JSON array in the
 * background through parseJson. onPostExecute then either hides the extra section when nothing
 * came back or inflates one row per device into the parent layout.
 */
package com.evlenor.platform.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.utils.device.PhoneInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDeviceView extends RelativeLayout {
	TextView currentDeviceView;
	int color = 0;
	private LinearLayout layout;
	LayoutInflater layoutInflater;

	private Drawable drApple;
	private Drawable drAndroid;

	class MyDevice {
		String name;
		String time;
	}

	public LoginDeviceView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		// Every constructor comes here. Inflating with this as root attaches the layout's views
		// directly under this RelativeLayout, so the findViewById calls below can reach them.
		layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(this.getResources().getIdentifier("gowan_login_device", "layout", getContext().getPackageName()), this);

		currentDeviceView = findViewById(this.getResources().getIdentifier("gowan_current_device", "id", getContext().getPackageName()));
		layout = findViewById(this.getResources().getIdentifier("gowan_parent", "id", getContext().getPackageName()));
		llMore = findViewById(this.getResources().getIdentifier("gowan_ll_more", "id", getContext().getPackageName()));


		// Each icon is loaded once and shared by the current-device image and every list row.
		drApple = context.getResources().getDrawable(this.getResources().getIdentifier("gowan_login_device_iphone", "drawable", getContext().getPackageName()));
		drAndroid = context.getResources().getDrawable(this.getResources().getIdentifier("gowan_login_device_android", "drawable", getContext().getPackageName()));

		ImageView imgCurrentDevice = findViewById(this.getResources().getIdentifier("gowan_drvice_icon", "id", getContext().getPackageName()));
		String phoneName = PhoneInfoManager.getPhoneType();
		if (isAppleDevice(phoneName)) {
			imgCurrentDevice.setImageDrawable(drApple);
		} else {
			imgCurrentDevice.setImageDrawable(drAndroid);
		}

		currentDeviceView.setText(phoneName);

		new LoadLoginDeviceData().execute();

	}

	/**
	 * The match is case-sensitive and covers only two spellings: "iPhone 13" gives true, while
	 * "IPHONE" gives false and falls back to the Android icon.
	 */
	private boolean isAppleDevice(String phoneName) {
		boolean isApple = false;
		if (phoneName.contains("iphone") || phoneName.contains("iPhone")) {
			isApple = true;
		}
		return isApple;
	}

	/**
	 * Expects a JSON array of objects, each with string fields name and time. "[]" gives an empty
	 * list and null input gives null. Any parse error or missing key throws away the rows read so
	 * far and returns null.
	 */
	public List<MyDevice> parseJson(String jsonString) {

		if (jsonString == null) {
			return null;
		}

		try {

			List<MyDevice> devices = new ArrayList<MyDevice>();
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject deviceJson = array.getJSONObject(i);

				MyDevice myDevice = new MyDevice();
				myDevice.name = deviceJson.getString("name");
				myDevice.time = deviceJson.getString("time");

				devices.add(myDevice);
			}

			return devices;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private LinearLayout llMore;

	public LoginDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginDeviceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * It is created and executed from init, so onPostExecute runs on the UI thread after the
	 * background parse ends.
	 */
	class LoadLoginDeviceData extends AsyncTask<Void, Void, List<MyDevice>> {

		@Override
		protected List<MyDevice> doInBackground(Void... params) {

			String data = "";
			return LoginDeviceView.this.parseJson(data);
		}

		@Override
		protected void onPostExecute(List<MyDevice> result) {

			// A null result from a parse failure and an empty list are handled alike: llMore and
			// its divider line are hidden and no rows are added.
			if (result == null || result.isEmpty()) {
				llMore.setVisibility(View.GONE);
				View viewLine = LoginDeviceView.this.findViewById(getResources().getIdentifier("gowan_line_more", "id", getContext().getPackageName()));
				viewLine.setVisibility(View.GONE);
				return;
			}

			for (int i = 0; i < result.size(); i++) {
				// Inflating with a null root attaches nothing and drops the layout params from the
				// item's XML root, so the addView call below gives each row the parent layout's
				// defaults.
				View layoutItem = layoutInflater.inflate(getResources().getIdentifier("gowan_login_device_item", "layout", getContext().getPackageName()), null);
				TextView tvDevice = layoutItem.findViewById(getResources().getIdentifier("gowan_hint_device", "id", getContext().getPackageName()));
				TextView tvTime = layoutItem.findViewById(getResources().getIdentifier("gowan_hint_time", "id", getContext().getPackageName()));
				ImageView imgItem = layoutItem.findViewById(getResources().getIdentifier("gowan_icon", "id", getContext().getPackageName()));

				tvDevice.setText(result.get(i).name);
				tvTime.setText(result.get(i).time);

				if (isAppleDevice(result.get(i).name)) {
					imgItem.setImageDrawable(drApple);
				} else {
					imgItem.setImageDrawable(drAndroid);
				}

				layout.addView(layoutItem);
			}
		}
	}
}
