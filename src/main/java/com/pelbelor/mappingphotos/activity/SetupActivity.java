/*
 * Lets the user choose the folder of photos to map in one of three ways: a directory chooser, the
 * camera folder as a default, or picking a single image from the gallery and taking its parent
 * folder. Each choice is stored as the file path in the application-wide GlobalState. Each choice
 * except the chooser's also refreshes the instructions, and every choice recounts the photos.
 * setNumberOfPhotos shows Continue only when that count is above zero, and Continue opens
 * MainActivity only while the storage permission check passes. The folder controls stay hidden
 * until that check passes in onCreate or onRequestPermissionsResult reports a grant, which also
 * selects the camera folder.
 */
package com.pelbelor.mappingphotos.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codekidlabs.storagechooser.StorageChooser;
import com.pelbelor.mappingphotos.GeneralUtil;
import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;

import java.io.File;

public class SetupActivity extends MappingPhoto {

	private GlobalState gs;
	private TextView selectedPath;
	private Button btn_continue;
	private TextView instructions;
	private LinearLayout llPickPicture;
	private Button btnFindFolder;
	private Button btnDefault;
	private Button btnGrantPermission;
	private boolean firstTime;
	private TextView numberPhotos;
	/**
	 * Request code shared by the gallery image pick and the camera capture, so onActivityResult
	 * treats both results the same way by taking the folder of the returned image.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1234;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);

		Bundle extras = getIntent().getExtras();

		// Both flags stay false when the activity starts without extras; noImages only triggers
		// the toast below.
		firstTime = false;
		boolean noImages = false;
		if (extras != null) {
			firstTime = extras.getBoolean("FirstTime");
			noImages = extras.getBoolean("no_images");
		}

		if (noImages) {
			Toast.makeText(this, "No images with location data was found. Please select another folder.", Toast.LENGTH_LONG).show();
		}

		instructions = findViewById(R.id.tv_select_folder_detail);
		selectedPath = findViewById(R.id.tv_selected_folder);
		numberPhotos = findViewById(R.id.tv_number_files);
		llPickPicture = findViewById(R.id.ll_pick_picture);
		btnFindFolder = findViewById(R.id.btn_find);
		btn_continue = findViewById(R.id.btn_continue);
		btnDefault = findViewById(R.id.btn_default);

		btnGrantPermission = findViewById(R.id.tv_grant_access);
		// Only re-runs the storage permission check; the folder controls are revealed by the check
		// in onCreate or by a grant in onRequestPermissionsResult.
		btnGrantPermission.setOnClickListener(view -> {
			getExternalStoragePermission(PERMISSION_EXTERNAL_STORAGE_MAP);
		});

		btn_continue.setOnClickListener(view -> {
			// When the check fails the tap does nothing further here.
			if (getExternalStoragePermission(PERMISSION_EXTERNAL_STORAGE_MAP)) {
				gs.trackEvent("Setup", "Continue", "");
				Intent intent = new Intent(SetupActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		// Must be assigned before setupInstructions and setNumberOfPhotos below, which both read
		// the stored path from it; the click listeners above use it only later, when tapped.
		gs = (GlobalState) getApplication();

		setupInstructions();

		btnFindFolder.setOnClickListener(view -> {
			gs.trackEvent("Setup", "folder picker", "");
			StorageChooser chooser = new StorageChooser.Builder()
					.withActivity(SetupActivity.this)
					.withFragmentManager(getFragmentManager())
					.withMemoryBar(true)
					.allowCustomPath(true)
					.setType("dir")
					.filter(StorageChooser.FileType.IMAGES)
					.build();

			// The chosen directory is stored and shown at once, then the photo count decides
			// whether Continue appears.
			chooser.setOnSelectListener(path -> {
				gs.trackEvent("Setup", "Got Custom Directory", "");
				selectedPath.setText(path);
				gs.setFilePath(path);

				setNumberOfPhotos();
			});
			chooser.show();
		});

		btnDefault.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the chooser path, this one also sets the refresh flag, as the gallery
				// pick and the permission grant do.
				String cameraPath = gs.findCameraPath();
				gs.setRefresh(true);
				gs.setFilePath(cameraPath);

				setupInstructions();
				setNumberOfPhotos();
			}
		});

		// The controls for picking a folder are shown only while the permission check passes;
		// otherwise they stay gone until onRequestPermissionsResult sees a grant.
		if (getExternalStoragePermission(PERMISSION_EXTERNAL_STORAGE_MAP)) {
			btnFindFolder.setVisibility(View.VISIBLE);

			llPickPicture.setVisibility(View.VISIBLE);

			btnDefault.setVisibility(View.VISIBLE);
		} else {
			btnFindFolder.setVisibility(View.GONE);

			llPickPicture.setVisibility(View.GONE);

			btnDefault.setVisibility(View.GONE);
		}

		createDrawer(this);
		setNumberOfPhotos();

		Button btnCamera = findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gs.trackEvent("Setup", "Picture picker", "");
				Intent picpicker = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picpicker, REQUEST_IMAGE_CAPTURE);
			}
		});
		GlobalState.getInstance().trackScreenView("Setup folder");
	}

	/**
	 * Does nothing when no path is stored or the path is empty. It counts through gs.getPhotoCount
	 * and shows Continue only for a positive count.
	 */
	private void setNumberOfPhotos() {
		if (gs.getFilePathString() != null && !gs.getFilePathString().isEmpty()) {
			File filepath = new File(gs.getFilePathString());
			// listFiles returns null when the path is not a readable directory, and then the views
			// are left unchanged.
			File[] allfiles = filepath.listFiles();
			if (allfiles != null) {
				setupInstructions();
				numberPhotos.setVisibility(View.VISIBLE);
				int count = gs.getPhotoCount(filepath);
				numberPhotos.setText("Image/Video count: " + count);
				// For example, a folder with a count of 0 hides Continue even if an earlier folder
				// had shown it.
				if (count > 0) {
					btn_continue.setVisibility(View.VISIBLE);
				} else {
					btn_continue.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		gs = null;
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true whether or not the drawer toggle or the superclass handled the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		super.onOptionsItemSelected(item);
		return true;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// The photo picker's PERMISSION_VIEW_DATA opens MainActivity right away once the result
			// is OK.
			if (requestCode == PERMISSION_VIEW_DATA) {
				Intent intent = new Intent(SetupActivity.this, MainActivity.class);
				startActivity(intent);
			}
		}
		// Handles both the gallery pick and the camera capture launched from
		// onRequestPermissionsResult, since they share this request code.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			Uri uri;
			uri = data.getData();
			// A result without a data URI ends here with a toast and a tracked event, and the
			// stored path is left unchanged.
			if (uri == null) {
				Toast.makeText(getApplicationContext(), "something went wrong, try manual to select folder or try again", Toast.LENGTH_LONG).show();
				gs.trackEvent("Exception", "image was null when selecting folder", Build.VERSION.SDK_INT + "");
				return;
			}

			File imageFile;
			try {
				// old method get file from URI
				imageFile = new File(GeneralUtil.getRealPathFromURI(this, uri));
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "something went wrong, try manual to select folder or try again", Toast.LENGTH_LONG).show();
				gs.trackEvent("Exception", "There was an exception when creating a file", e.getMessage());
				return;
			}
			// The folder, not the picked file, becomes the path; a picked
			// /storage/emulated/0/DCIM/Camera/IMG_1.jpg gives /storage/emulated/0/DCIM/Camera.
			String selectedFilePath = imageFile.getAbsoluteFile().getParent();

			gs.setRefresh(true);
			// this is the folder with the user pick a picture, that contains the images
			gs.setFilePath(selectedFilePath);

			setupInstructions();
			setNumberOfPhotos();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


		// An empty grantResults array (an interrupted request) counts as refused, like a denial.
		if (grantResults.length == 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED){
			// Any refusal only re-shows the grant button; the folder controls keep whatever
			// visibility they had.
			btnGrantPermission.setVisibility(View.VISIBLE);
        }else {
			switch (requestCode) {
				// A storage grant reveals the folder controls and immediately selects the camera
				// folder as the default path.
				case PERMISSION_EXTERNAL_STORAGE_MAP:
					btnFindFolder.setVisibility(View.VISIBLE);
					llPickPicture.setVisibility(View.VISIBLE);
					btnDefault.setVisibility(View.VISIBLE);
					btnGrantPermission.setVisibility(View.GONE);

					String cameraPath = gs.findCameraPath();
					gs.setRefresh(true);
					gs.setFilePath(cameraPath);
					setupInstructions();
					setNumberOfPhotos();
					break;
				// A write grant launches the camera only if some activity can handle the capture
				// intent; its result returns through onActivityResult with REQUEST_IMAGE_CAPTURE.
				case PERMISSION_WRITE_MAP:

					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Ensure that there's a camera activity to handle the intent
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
					}
					break;
			}
		}
	}

	/**
	 * Always shows the instruction text and the count view; Continue is hidden here only when no
	 * path is stored, and otherwise is left to setNumberOfPhotos.
	 */
	private void setupInstructions() {
		this.instructions.setText(this.getString(R.string.folder_found));
		instructions.setVisibility(View.VISIBLE);
		numberPhotos.setVisibility(View.VISIBLE);

		// A path that is non-null but empty still takes this branch and is shown as is, while
		// setNumberOfPhotos skips it.
		if (gs.getFilePathString() != null) {
			selectedPath.setVisibility(View.VISIBLE);
			llPickPicture.setVisibility(View.VISIBLE);
			selectedPath.setText(gs.getFilePathString());
		} else {
			selectedPath.setText("Select a folder to your photos to map");
			btn_continue.setVisibility(View.GONE);
		}
	}
}
