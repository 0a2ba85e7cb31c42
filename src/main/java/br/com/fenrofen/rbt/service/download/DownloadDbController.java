/*
 * Process-wide cache of download records kept in step with the RbtDB table. The list is loaded
 * from the database once, when the single instance is built, and later inserts, updates and
 * removals change both the list and the database. Records are matched by download id, and the list
 * itself is handed out, so callers see later changes.
 */
package br.com.fenrofen.rbt.service.download;

import android.content.Context;
import android.text.TextUtils;

import br.com.fenrofen.rbt.data.database.RbtDB;

import java.util.ArrayList;

public class DownloadDbController {
    private Context context;
    private ArrayList<RbtDownloadData> downloadsData;

    private static DownloadDbController instance;
    public static DownloadDbController getInstance(Context context) {
        // Built lazily on the first call; the context from that call is kept and used for every
        // later database write.
        if (instance == null) {
            instance = new DownloadDbController(context);
        }

        return instance;
    }

    private DownloadDbController(Context context) {
        this.context = context;
        downloadsData = new RbtDB(context).selectDownloads();
    }

    public ArrayList<RbtDownloadData> selectDownloads() {
        return downloadsData;
    }

    private void removeDownload(String id) {
        for (int i = 0; i < downloadsData.size(); i++) {
            if (TextUtils.equals(downloadsData.get(i).getDownloadId(), id)) {
                downloadsData.remove(i);
                break;
            }
        }
    }

    public RbtDownloadData findDownload(String id) {
        for (int i = 0; i < downloadsData.size(); i++) {
            if (TextUtils.equals(downloadsData.get(i).getDownloadId(), id)) {
                return downloadsData.get(i);
            }
        }

        return null;
    }

    public void removeDownload(RbtDownloadData rbtDownloadData) {
        removeDownload(rbtDownloadData.getDownloadId());
        new RbtDB(context).removeDownload(rbtDownloadData);
    }

    public void insertOrUpdateDownload(RbtDownloadData rbtDownloadData) {
        RbtDownloadData rbtDownloadDataFind = findDownload(rbtDownloadData.getDownloadId());
        if (rbtDownloadDataFind == null) {
            downloadsData.add(rbtDownloadData);
        } else {
            // Copies the new values into the cached object rather than replacing it, so references
            // to it held elsewhere see the update; an unknown id instead adds the passed object
            // itself.
            rbtDownloadDataFind.clone(rbtDownloadData);
        }

        new RbtDB(context).insertOrUpdateDownload(rbtDownloadData);
    }
}
