/*
 * Converts between EXIF GPS text and decimal degrees, reads location and folder fields from the
 * MediaStore, measures distances, reverse-geocodes points and builds map marker icons.
 * getPictureData parses the two GPS strings through convertToDegree and signs them from the N/E
 * reference letters. setGeoTag does the reverse: it splits signed degrees into three rationals
 * plus reference letters. Marker icons come from getPictureMarker, which builds a bordered
 * thumbnail, reuses a descriptor cached in GlobalState.mapMarkerMap, or falls back to the bundled
 * pin drawables. The only state held here is the lazily created singleton.
 */
package com.pelbelor.mappingphotos;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.pelbelor.mappingphotos.pojo.PictureData;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MapUtil
{
	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static MapUtil mapUtil;

	public static MapUtil getInstance()
	{
		if (mapUtil == null)
		{
			mapUtil = new MapUtil();
			return mapUtil;
		}
		else
		{
			return mapUtil;
		}
	}

	private MapUtil()
	{
	}

	/**
	 * Parses a "num/den,num/den,num/den" degrees-minutes-seconds string into decimal degrees, e.g.
	 * "37/1,30/1,36/1" gives 37 + 30/60 + 36/3600 = 37.51. No sign is applied here; callers use
	 * the reference letter for that.
	 */
	public float convertToDegree(String stringDMS)
	{
		double result = 0;
		try
		{
			String[] DMS = stringDMS.split(",", 3);

			String[] stringD = DMS[0].split("/", 2);
			result = Double.valueOf(stringD[0])
					 / Double.valueOf(stringD[1]);
			String[] stringM = DMS[1].split("/", 2);
			result += Double.valueOf(stringM[0])
					  / Double.valueOf(stringM[1]) / 60;
			String[] stringS = DMS[2].split("/", 2);
			result += Double.valueOf(stringS[0])
					  / Double.valueOf(stringS[1]) / 3600;
		}
		catch (Exception e)
		{
			// Any parse failure (null input, fewer than three parts, non-numeric text) lands here
			// with the input attached to the logged event. The sum built so far is returned, so
			// input that fails on its first part yields 0.
			Bundle logBundle = new Bundle();
			logBundle.putString("sDms", stringDMS);
			GlobalState.getInstance().trackEvent("convertToDegree", logBundle);
			GlobalState.getInstance().trackException(e);
		}
		return (float) result;
	}

	// Same as convertToDegree, but lets parse errors propagate to the caller
	public Float convertToDegreeX(String stringDMS)
	{
		String[] DMS = stringDMS.split(",", 3);

		String[] stringD = DMS[0].split("/", 2);
		Double D0 = Double.valueOf(stringD[0]);
		Double D1 = Double.valueOf(stringD[1]);
		Double FloatD = D0 / D1;

		String[] stringM = DMS[1].split("/", 2);
		Double M0 = Double.valueOf(stringM[0]);
		Double M1 = Double.valueOf(stringM[1]);
		Double FloatM = M0 / M1;

		String[] stringS = DMS[2].split("/", 2);
		Double S0 = Double.valueOf(stringS[0]);
		Double S1 = Double.valueOf(stringS[1]);
		Double FloatS = S0 / S1;

		// Minutes are scaled by 1/60 and seconds by 1/3600 before summing, then the double is
		// narrowed to float.
		return (float) (FloatD + (FloatM / 60) + (FloatS / 3600));
	}

	/**
	 * Reads the LATITUDE column of the single row at uri and closes the cursor on every path.
	 * Returns 0 when there is no cursor or the row count is not exactly one, so 0 also means "not
	 * found".
	 */
	public static float getLatitude(Context context, Uri uri)
	{
		String[] colume = new String[]{MediaStore.Images.ImageColumns.LATITUDE};
		Cursor c = context.getContentResolver().query(uri, colume, null, null, null);// ContentProvider
		if (c != null && c.getCount() == 1)
		{
			c.moveToFirst();
			float lat = c.getFloat(0);
			c.close();
			return lat;
		}
		if (c != null)
			c.close();
		return 0;
	}

	/**
	 * Same lookup as getLatitude but for the LONGITUDE column, with the same 0 fallback.
	 */
	public static float getLongitude(Context context, Uri uri)
	{
		String[] colume = new String[]{MediaStore.Images.ImageColumns.LONGITUDE};
		Cursor c = context.getContentResolver().query(uri, colume, null, null, null);// ContentProvider
		if (c != null && c.getCount() == 1)
		{
			c.moveToFirst();
			float lon = c.getFloat(0);
			c.close();
			return lon;
		}
		if (c != null)
			c.close();
		return 0;
	}

	/**
	 * Returns the bucket display name of the item, or "Here" when the query returns anything other
	 * than exactly one row.
	 */
	public static String getName(Context context, Uri uri)
	{
		String[] colume = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor c = context.getContentResolver().query(uri, colume, null, null, null);// ContentProvider
		if (c.getCount() == 1)
		{
			c.moveToFirst();
			String name = c.getString(0);
			c.close();
			return name;
		}
		c.close();
		return "Here";
	}

	/**
	 * Location.distanceTo gives meters, and 0.000621371 converts them to miles. The result is
	 * rounded to two decimals, e.g. 1609.34 m gives 0.99999… miles, round(99.999…) = 100, and the
	 * text "1.0 miles".
	 */
	public String distanceMiles(float nowLat, float nowLon, Double markerLat, Double markerLon)
	{
		Location locationA = new Location("point A");
		locationA.setLatitude(nowLat);
		locationA.setLongitude(nowLon);

		Location locationB = new Location("point B");

		locationB.setLatitude(markerLat);
		locationB.setLongitude(markerLon);

		double distance = locationA.distanceTo(locationB) * 0.000621371f;
		return Float.toString(Math.round(distance * 100.0) / 100.0f) + " miles";
	}

	/**
	 * Same two-point measurement as distanceMiles, returned as raw meters with no rounding.
	 */
	public float distanceMeters(Double nowLat, Double nowLon, Double markerLat, Double markerLon)
	{
		Location locationA = new Location("point A");
		locationA.setLatitude(nowLat);
		locationA.setLongitude(nowLon);

		Location locationB = new Location("point B");

		locationB.setLatitude(markerLat);
		locationB.setLongitude(markerLon);
		return locationA.distanceTo(locationB);
	}

	/**
	 * Asks the geocoder for at most one match and joins its first address line, locality and admin
	 * area with spaces. An IOException leaves list null, so the result is "No address was found".
	 */
	public String getLocationString(LatLng location, Context context)
	{
		List<Address> list = null;
		String result;
		Geocoder mGeocoder = new Geocoder(context);
		try
		{
			list = mGeocoder.getFromLocation(location.latitude, location.longitude, 1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (list != null && list.size() > 0)
		{
			Address address = list.get(0);

			result = address.getAddressLine(0) + " " + address.getLocality() + " " + address.getAdminArea();

			if (address.getMaxAddressLineIndex() > 0)
			{
				result = result + address.getAddressLine(1);
			}
		}
		else
			result = "No address was found";
		return result;
	}

	/**
	 * Parses an EXIF "Y:M:D h:m:s" timestamp into a calendar at midnight of that day. Replacing
	 * the space with a colon lets one split put year, month and day in the first three slots. The
	 * month is shifted to Calendar's 0-based form, so "03" becomes index 2, and the time fields
	 * are ignored.
	 */
	public Calendar stringToCalendar(String stringCalendar)
	{
		stringCalendar = stringCalendar.replace(" ", ":");
		String dateIntegers[] = stringCalendar.split(":");
		return new GregorianCalendar(Integer.parseInt(dateIntegers[0]), Integer.parseInt(dateIntegers[1]) - 1,
				Integer.parseInt(dateIntegers[2]));

	}

	/**
	 * Writes a point into the file's EXIF GPS tags and saves it. Returns false for a null point or
	 * when opening or saving throws an IOException, which is logged.
	 */
	public static boolean setGeoTag(File filename, LatLng geoDegrees)
	{
		if (geoDegrees == null)
		{
			return false;
		}
		try
		{
			ExifInterface exif = new ExifInterface(filename.getAbsolutePath());

			// Format is "num1/denom1,num2/denom2,num3/denom3".
			double lat = geoDegrees.latitude;
			double latitude = Math.abs(lat);
			double lng = geoDegrees.longitude;
			double longitude = Math.abs(lng);
			// The absolute value is split into whole degrees, whole minutes and seconds in
			// thousandths. For example, 37.51 gives "37/1,", "30/1," and (37.51 - 37.5) * 3600000,
			// about 36000, over 1000. Each seconds numerator is the double's decimal text.
			String num1Lat = (int) Math.floor(latitude) + "/1,";
			String num2Lat = (int) Math.floor((latitude - ((int) latitude)) * 60) + "/1,";
			String num3Lat = (latitude - (((int) latitude) + ((int) Math.floor((latitude - ((int) latitude)) * 60)) / 60.0)) * 3600000.0 + "/1000";

			String num1Lon = (int) Math.floor(longitude) + "/1,";
			String num2Lon = (int) Math.floor((longitude - ((int) longitude)) * 60) + "/1,";
			String num3Lon = (longitude - (((int) longitude) + ((int) Math.floor((longitude - ((int) longitude)) * 60)) / 60.0)) * 3600000.0 + "/1000";
			String latString = num1Lat + num2Lat + num3Lat;
			String lonString = num1Lon + num2Lon + num3Lon;
			// Only strictly positive values get N or E, so a coordinate of exactly 0 is tagged S
			// or W, with zero magnitude.
			if (lat > 0)
			{
				exif.setAttribute("GPSLatitudeRef", "N");
			}
			else
			{
				exif.setAttribute("GPSLatitudeRef", "S");

			}
			if (lng > 0)
			{
				exif.setAttribute("GPSLongitudeRef", "E");
			}
			else
			{
				exif.setAttribute("GPSLongitudeRef", "W");
			}
			exif.setAttribute("GPSLatitude", latString);
			exif.setAttribute("GPSLongitude", lonString);
			// The attributes set above reach the file only through this call.
			exif.saveAttributes();
			return true;
		}
		catch (IOException e)
		{
			GlobalState.getInstance().trackException(e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Passing a null marker with the preference ignored always yields the green non-photo pin.
	 */
	public static BitmapDescriptor getPictureMarker()
	{
		return getPictureMarker(null, false, true);
	}

	public static BitmapDescriptor getPictureMarker(PictureData marker, boolean now)
	{
		return getPictureMarker(marker, now, false);
	}

	/**
	 * A photo icon is attempted only when the preference is honoured and enabled and the marker
	 * has a non-empty path. With now set, the image is decoded, cropped square, rotated and
	 * framed. Without it, only a descriptor already cached under the path is used. A cache miss,
	 * any exception, or the preference being off falls back to a pin: blue for now, green
	 * otherwise.
	 */
	public static BitmapDescriptor getPictureMarker(PictureData marker, boolean now, boolean ignoreUserPreference)
	{
		if ((!ignoreUserPreference && GlobalState.getInstance().getPhotoMarker()) && (marker != null && marker.path != null && !marker.path.isEmpty()))
		{
			try
			{
				if (now)
				{
					// The thumbnail side is markerSize + 8, and addBorder adds 8 on each side. A
					// marker size of 40 gives a 48-pixel thumbnail and a 64-pixel icon.
					int size = GlobalState.getInstance().getMarkerSize() + 8;
					Bitmap bitmap = BitmapFactory.decodeFile(marker.path);
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
					bitmap = ImageUtil.rotateBitmapX(bitmap, marker.orientation);
					bitmap = addBorder(bitmap, 8);
					return BitmapDescriptorFactory.fromBitmap(bitmap);
				}
				else
				{
					if (GlobalState.mapMarkerMap.containsKey(marker.path))
						return GlobalState.mapMarkerMap.get(marker.path);
					else
						return getNonPhotoMarker(now);
				}
			}
			catch (Exception e)
			{
				return getNonPhotoMarker(now);

			}
		}
		else
		{
			return getNonPhotoMarker(now);
		}
	}

	private static BitmapDescriptor getNonPhotoMarker(boolean now)
	{
		return (now) ? BitmapDescriptorFactory
				.fromResource(R.drawable.pin_blue) : BitmapDescriptorFactory.fromResource(R.drawable.pin_green);
	}

	/**
	 * Allocates a bitmap 2 * borderSize larger in each dimension and fills it with a rounded
	 * rectangle of corner radius 6 in the border colour. It then draws the source offset by
	 * borderSize, so the colour shows only as a frame.
	 */
	private static Bitmap addBorder(Bitmap bmp, int borderSize)
	{
		int width = bmp.getWidth();
		Bitmap bmpWithBorder = Bitmap.createBitmap(width + (borderSize * 2), bmp.getHeight() + (borderSize * 2), bmp.getConfig());
		Canvas canvasBorder = new Canvas(bmpWithBorder);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(149, 117, 205));
		canvasBorder.drawRoundRect(new RectF(0, 0, bmpWithBorder.getWidth(), bmpWithBorder.getHeight()), 6, 6, paint);
		canvasBorder.drawColor(Color.TRANSPARENT);
		canvasBorder.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}

	/**
	 * Builds the same rotated square thumbnail as the now branch of getPictureMarker, but with no
	 * border and no exception handling. The green pin is used only when the rotated bitmap is
	 * null.
	 */
	public static BitmapDescriptor getPhotoMarker(PictureData marker)
	{
		int size = GlobalState.getInstance().getMarkerSize() + 8;
		Bitmap bitmap = BitmapFactory.decodeFile(marker.path);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
		bitmap = ImageUtil.rotateBitmapX(bitmap, marker.orientation);
		if (bitmap != null)
		{
			return BitmapDescriptorFactory.fromBitmap(bitmap);
		}
		else
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.pin_green);
		}
	}

	/**
	 * Looks up the DATA column, the file path, for uri. An empty string covers both a null cursor
	 * and a cursor with no first row.
	 */
	public String convertMediaUriToPath(Uri uri, Context context)
	{
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null)
		{
			// An empty string means the provider returned no cursor, or no row.
			return "";
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String path = cursor.moveToFirst() ? cursor.getString(column_index) : "";
		cursor.close();
		return path;
	}

	/**
	 * Returns null unless the EXIF DateTime is present and non-empty. Longitude is negated unless
	 * its reference is exactly "E", and latitude unless it is exactly "N", so a missing reference
	 * gives a negative value. Missing GPS strings parse to 0 through convertToDegree.
	 */
	public PictureData getPictureData(ExifInterface exif, String filename)
	{
		if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null && !exif.getAttribute(ExifInterface.TAG_DATETIME).equalsIgnoreCase(""))
		{
			float lon = convertToDegree(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
			float lng = ("E".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) ? lon : -lon;
			float lat = convertToDegree(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
			float lat1 = ("N".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) ? lat : -lat;
			return new PictureData(lng, lat1, exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP),
					exif.getAttribute(ExifInterface.TAG_DATETIME), filename, exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE),
					exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		}
		return null;
	}
}
