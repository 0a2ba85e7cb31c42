package com.fenrofen.lib.http.download.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrofen.lib.http.download.DownloadData;

/**
 * An  {@link android.content.BroadcastReceiver} for handling download status broadcasts.
 */
public abstract class DownloadStatusReceiver extends BroadcastReceiver
{

	/**
	 * Call this method to start listening for events.
	 */
	public void register(Context context)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrofen.libdownload.downloadcompleted");
		filter.addAction("com.fenrofen.libdownload.downloadstart");
		filter.addAction("com.fenrofen.libdownload.downloadfail");
		filter.addAction("com.fenrofen.libdownload.downloadcancelled");
		filter.addAction("com.fenrofen.libdownload.downloadprogress");
		// Local broadcasts stay in this process. Senders must use these exact five action strings,
		// or no callback fires.
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
	}

	/**
	 * Call this method to stop listening for events.
	 */
	public void unregister(Context context)
	{
		// Must be called with the same instance that was registered.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Missing extras arrive as null data and 0 for progress and size, so every callback must
		// accept both.
		DownloadData downloadData = intent.getParcelableExtra("EXTRA_DOWNLOAD_DATA");
		String action = intent.getAction();
		int progress = intent.getIntExtra("EXTRA_PROGRESS_STATUS", 0);
		int fileSize = intent.getIntExtra("EXTRA_FILE_SIZE", 0);

		// An intent with no action, or with an action outside the five registered, is ignored.
		if (action != null)
		{
			if (action.compareTo("com.fenrofen.libdownload.downloadcompleted") == 0)
			{
				// Completed and started callbacks receive no progress value.
				onDownloadCompleted(downloadData, fileSize);
			} else if (action.compareTo("com.fenrofen.libdownload.downloadfail") == 0)
			{
				// The status argument of onDownloadFailed is taken from EXTRA_PROGRESS_STATUS.
				onDownloadFailed(downloadData, progress, fileSize);
			} else if (action.compareTo("com.fenrofen.libdownload.downloadcancelled") == 0)
			{
				onDownloadCanceled(downloadData, progress, fileSize);
			} else if (action.compareTo("com.fenrofen.libdownload.downloadstart") == 0)
			{
				onDownloadStarted(downloadData, fileSize);
			} else if (action.compareTo("com.fenrofen.libdownload.downloadprogress") == 0)
			{
				onDownloadProgress(downloadData, progress, fileSize);
			}
		}
	}


	/**
	 * Called when a download request starts
	 *
	 * @param downloadData {@link DownloadData}
	 */

	public abstract void onDownloadStarted(DownloadData downloadData, int fileSize);

	/**
	 * Called when a download is in progress
	 *
	 * @param downloadData {@link DownloadData}
	 * @param progress     download progress
	 */
	public abstract void onDownloadProgress(DownloadData downloadData, int progress, int fileSize);

	/**
	 * Called when a download is canceled
	 *
	 * @param downloadData {@link DownloadData}
	 */
	public abstract void onDownloadCanceled(DownloadData downloadData, int progress, int fileSize);

	/**
	 * Called when a download failed
	 *
	 * @param downloadData {@link DownloadData}
	 * @param status       progress status
	 */
	public abstract void onDownloadFailed(DownloadData downloadData, int status, int fileSize);

	/**
	 * Called when a download completes
	 *
	 * @param downloadData {@link DownloadData}
	 */
	public abstract void onDownloadCompleted(DownloadData downloadData, int fileSize);
}
