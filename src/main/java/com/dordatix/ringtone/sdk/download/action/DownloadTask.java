/*
 * Empty abstract base with no members, extended by RingtoneDownloadTask.
 */
package com.dordatix.ringtone.sdk.download.action;

public abstract class DownloadTask {
}
