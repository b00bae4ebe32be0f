/*
 * On any broadcast, counts JPEGs in the camera folder whose EXIF DateTime falls within the past
 * seven days. The folder path is resolved through GlobalState and stored there on first use. A
 * positive count is logged and today's day of month is saved as the last alarm. A zero count is
 * logged as "no images", and so is a failure that escapes getRecentPhotos, because the count then
 * stays 0.
 */
package com.pelbelor.mappingphotos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Counts JPEGs in the camera folder dated within the last week. recordRecentPhotos logs that count
 * and stores the current day of month.
 */
public class Receiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{

		recordRecentPhotos();
	}

	public void recordRecentPhotos()
	{
		int photoCount = 0;

		try
		{
			photoCount = getRecentPhotos();
		}
		catch (Exception e)
		{
			GlobalState.getInstance()
					   .trackException(e);

		}
		if (photoCount > 0)
		{
			GlobalState.getInstance()
					   .trackEvent("Receiver", "Images",
							Integer.toString(photoCount));

			// Pattern "d" gives the unpadded day of month, e.g. "7" or "23", which parseInt reads
			// directly.
			DateFormat df = new SimpleDateFormat("d", Locale.US);
			String date = df.format(Calendar.getInstance()
					.getTime());
			GlobalState.getInstance()
					   .setLastAlarm(Integer.parseInt(date));
		}
		else
		{
			GlobalState.getInstance()
					   .trackEvent("Exception", "no images", "no images");

		}
	}

	public int getRecentPhotos()
	{
		GlobalState globalState = GlobalState.getInstance();
		// locate files on device
		if (globalState.getFilePathString() == null)
			globalState.setFilePath(globalState.findCameraPath());

		File[] files = new File(globalState.getFilePathString()).listFiles();

		ExifInterface[] exifs = new ExifInterface[files.length];

		// Both bounds are exclusive. weekAgo keeps the current time of day while image dates sit
		// at midnight, so a photo from today counts but one from exactly seven days ago does not.
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DATE, -7);

		Calendar now = Calendar.getInstance();

		int result = 0;

		int n = 0;
		for (File f : files)
		{
			try
			{
				// The extension test is case-insensitive on the full path, so both ".JPG" and
				// ".jpeg" match.
				if (f.toString()
					 .toLowerCase()
					 .endsWith(".jpg") || f.toString()
										   .toLowerCase()
										   .endsWith(".jpeg"))
				{
					exifs[n] = new ExifInterface(f.toString());
					if (exifs[n].getAttribute(ExifInterface.TAG_DATETIME) == null || exifs[n].getAttribute(ExifInterface.TAG_DATETIME)
							.equalsIgnoreCase(""))
					{
						// no image date
					}
					else
					{
						Calendar imageDate = stringToCalendar(exifs[n].getAttribute(ExifInterface.TAG_DATETIME));
						if (imageDate.after(weekAgo) && imageDate.before(now))
							result++;
					}
				}
			}
			catch (NullPointerException e)
			{
				// Per-file failures are logged and skipped, so one unreadable file does not stop
				// the count.
				GlobalState.getInstance()
						   .trackException(e);
			}
			catch (Exception e)
			{
				GlobalState.getInstance()
						   .trackException(e);
			}
		}
		return result;
	}

	private Calendar stringToCalendar(String stringCalendar)
	{
		stringCalendar = stringCalendar.replace(" ", ":");
		String dateIntegers[] = stringCalendar.split(":");
		// EXIF months are 1-based, Calendar months are 0-based
		return new GregorianCalendar(Integer.parseInt(dateIntegers[0]), Integer.parseInt(dateIntegers[1]) - 1,
				Integer.parseInt(dateIntegers[2]));

	}
}
