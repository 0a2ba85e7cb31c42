/*
 * Mutable holder pairing a tone with its download data and its DaoDownload state;
 * DownloadDbController matches records by the download id taken from here.
 */
package br.com.fenrofen.rbt.service.download;

import br.com.fenrofen.rbt.data.database.daos.DaoDownload;
import br.com.fenrofen.rbt.data.model.tone.Tone;

import com.fenrofen.lib.http.download.DownloadData;

public class RbtDownloadData {

    protected Tone tone;
    protected DownloadData downloadData;
    protected DaoDownload.DownloadState downloadState;

    public Tone getTone() {
        return tone;
    }

    public DaoDownload.DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * Copies another record into this one, building new Tone and DownloadData objects from the
     * source's through their constructors; the state is assigned as is.
     */
    public void clone(RbtDownloadData data) {
        tone = new Tone(data.getTone());
        downloadData = new DownloadData(data.getDownloadData());
        downloadState = data.getDownloadState();
    }

    public void setDownloadState(DaoDownload.DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public String getDownloadId() {
        // Without download data there is no id, and null is returned.
        if (downloadData == null) return null;

        return downloadData.getDownloadId();
    }

    public DownloadData getDownloadData() {
        return downloadData;
    }

    public void setTone(Tone tone) {
        this.tone = tone;
    }

    public void setDownloadData(DownloadData downloadData) {
        this.downloadData = downloadData;
    }
}
