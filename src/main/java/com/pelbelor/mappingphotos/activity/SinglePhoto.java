/*
 * Shows one image shared to the app through an ACTION_SEND intent with an image MIME type. It
 * reads the image's file path, latitude, longitude and bucket name from MediaStore, shows a
 * thumbnail and, once the map is ready, centres it on the photo with a marker. The map arrives
 * asynchronously: getMap stores it in its ready callback and calls setMap. setMap applies the
 * preferred map type and the my-location layer and returns early while the map is still null.
 * onStart runs setup, which reloads preferences, requests the map again and makes the picture open
 * the image in an external viewer.
 */
package com.pelbelor.mappingphotos.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.ImageUtil;
import com.pelbelor.mappingphotos.MapUtil;
import com.pelbelor.mappingphotos.R;

import java.io.File;

public class SinglePhoto extends MappingPhoto {

	public static final String PREFS_NAME = "MyPrefsFile";
	public static File sd;


	Context context;
	/**
	 * Set only when a shared photo has location data; the picture's touch listener opens it and
	 * shows a toast while it is still null.
	 */
	File imageFile;
	int duration = Toast.LENGTH_LONG;
	ProgressDialog pd;
	LocationManager locationManager;
	private GoogleMap mMap;


	volatile Handler mapHandler = new Handler();


	ImageView pic;

	SharedPreferences sharedPrefs;

	/**
	 * Kept as fields so the map-ready lambda in handleSendImage reads the values set just before
	 * it; 0 means no location.
	 */
	float lat = 0;
	float log = 0;


	final Runnable Success = new Runnable() {
		public void run() {

		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_photo);
		context = this.getApplicationContext();
		pic = findViewById(R.id.picture);
		pic.setImageResource(R.drawable.ic_launcher);

		// mMap is set only once the map callback has run, so until then this setMap call just
		// loads preferences and returns.
		getMap();

		setMap();
		GlobalState.getInstance().trackScreenView("Single Photo");

		// Get intent, action and MIME type
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Any other intent leaves the map without a marker and the picture showing the launcher
		// icon.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			if (gs == null){
				gs = (GlobalState) getApplication();
			}
			// The shared image becomes the current image in GlobalState before its location is
			// checked, even if it turns out to have none.
			gs.setCurrentimg(new File(convertMediaUriToPath(imageUri)));
			// Update UI to reflect image being shared
			lat = getLatitude(this, imageUri);
			log = getLongitude(this, imageUri);

			// Both coordinates must be non-zero, so a photo lying exactly on the equator or the
			// prime meridian is treated like one without location.
			if (log != 0 && lat != 0) {
				// mMap is filled only by the async map callback, so the camera and marker wait for
				// the map.
				((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> {
					mMap = map;
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, log), 3));

					getName(this, imageUri);
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat, log))
							.title(getName(this, imageUri))
							.icon(MapUtil.getPictureMarker()));
				});

				imageFile = new File(convertMediaUriToPath(imageUri));

				// The thumbnail is decoded from the file path with a target size of 100 by 100.
				Bitmap bmp = ImageUtil.decodeSampleImage(imageFile, 100, 100);

				pic.setImageBitmap(bmp);

				this.invalidateOptionsMenu();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "This photo did not have location information", Toast.LENGTH_LONG);
				toast.show();
				GlobalState.getInstance().trackToast("This photo did not have location information");
			}
		} else {
			Toast.makeText(context, R.string.image_problem, duration).show();
		}
	}

	/**
	 * Reads the DATA column of the first row the content resolver returns for the URI.
	 */
	protected String convertMediaUriToPath(Uri uri) {
		String [] proj={MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, proj,  null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}


	/**
	 * Returns 0 unless the query yields exactly one row, so a missing or ambiguous image reads as
	 * having no latitude.
	 */
	public static float getLatitude(Context c, Uri uri) {
		Cursor cursor = c.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.LATITUDE },
				null, null, null);

		if (cursor.getCount() != 1) {
			cursor.close();
			return 0;
		}

		cursor.moveToFirst();

		float value = cursor.getFloat(0);
		cursor.close();
		return value;
	}

	/**
	 * Same rule as getLatitude: anything but exactly one row gives 0.
	 */
	public static float getLongitude(Context c, Uri uri) {
		Cursor cursor = c.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.LONGITUDE },
				null, null, null);

		if (cursor.getCount() != 1) {
			cursor.close();
			return 0;
		}

		cursor.moveToFirst();

		float value = cursor.getFloat(0);
		cursor.close();
		return value;
	}

	/**
	 * Returns the bucket display name used as the marker title, or "Here" when the query does not
	 * yield exactly one row.
	 */
	public static String getName(Context c, Uri uri) {
		Cursor cursor = c.getContentResolver().query(
				uri,
				new String[] { MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
				null, null, null);

		if (cursor.getCount() != 1) {
			cursor.close();
			return "Here";
		}

		cursor.moveToFirst();

		String name = cursor.getString(0);
		cursor.close();
		return name;

	}


	/**
	 * Runs on every onStart, so each start requests the map again and replaces the picture's touch
	 * listener.
	 */
	private void setup() {

		// Restore preferences
		try {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		} catch (NullPointerException e){
			GlobalState.getInstance().trackException(e);
			sharedPrefs = null;
		}

		getMap();


		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setMap();
			}
		});

		pic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if (imageFile == null){
					Toast.makeText(context, "Select an image from the map", duration).show();
					GlobalState.getInstance().trackToast("Select an image from the map");
				}else {
					intent.setDataAndType(Uri.parse("file://" + imageFile.getAbsolutePath()), "image/*");
					startActivity(intent);
				}
				// Returning false leaves the touch event unconsumed.
				return false;
			}

		});
	}

	private void setMap() {

		if (sharedPrefs == null){
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		int type;
		try {
			// The preference holds the index as a string, defaulting to "0"; for example a stored
			// "2" selects the satellite map.
			type = Integer.parseInt(sharedPrefs.getString("maptype", "0"));
		} catch (NullPointerException e){
			GlobalState.getInstance().trackException(e);
			type = 0;
		}
		// Before the map is ready this returns early; the map callback calls it again.
		if (mMap == null){
			return;
		}
		if (mMap != null) {
			// stored preference index -> map type
			switch (type) {
				case 0:
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					break;
				case 1:
					mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					break;
				case 2:
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					break;
				case 3:
					mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					break;
			}
			// The my-location layer is enabled only when at least one of the fine or coarse
			// location permissions is granted.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			mMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setup();
	}

	@Override
	public void onStop() {
		super.onStop();
	}




	/**
	 * Fetches the map fragment asynchronously; when it is ready it stores the map and applies the
	 * map settings.
	 */
	private void getMap() {
		// runOnUiThread runs the block at once when called on the UI thread, as it is from
		// onCreate and onStart.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						mMap = googleMap;
						setMap();
					}
				});
			}
		});

	}

}
