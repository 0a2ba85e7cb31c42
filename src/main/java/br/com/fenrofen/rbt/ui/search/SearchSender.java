package br.com.fenrofen.rbt.ui.search;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Espera 1/2 segundo para buscar.
 */
public class SearchSender {
	/**
	 * The debounce window is 500 ms.
	 */
	private static final long TIME_BETWEEN_QUERIES = 500;

	private volatile String query;
	private Context context;
	private long lastSearchTime = -1;
	private volatile boolean quit = false;

	public SearchSender(Context context) {
		this.context = context;
		// The timer starts at construction, so even the first query waits out the window.
		lastSearchTime = System.currentTimeMillis();
	}

	/**
	 * Metodo utilizado para encerrar a thread.
	 */
	public void quit() {
		quit = true;
	}

	/**
	 * Adiciona a nova query para ser buscada.
	 *
	 * @param query Nova query a ser adicionada.
	 */
	public synchronized void addQuery(String query) {
		this.query = query;

		// Within the window, each new query restarts the timer. For example, adds at 0 and 300 ms
		// lead to one send at about 800 ms.
		sendQuery(true);
	}

	/**
	 * Dispara uma nova Thread que realiza a execucao da query.
	 */
	public void start() {
		Thread thread = new Thread() {
			public void run() {
				// This polls until quit() is called.
				while (!quit) {
					sendQuery(false);
				}
			}
		};

		thread.start();
	}

	/**
	 * Metodo que executa a query.
	 *
	 * @param force reinicia o tempo de espera quando a query nao e enviada
	 */
	private synchronized void sendQuery(boolean force) {
		long actualTime = System.currentTimeMillis();
		long spentTime = actualTime - lastSearchTime;

		if (query != null && spentTime >= TIME_BETWEEN_QUERIES) {
			lastSearchTime = System.currentTimeMillis();

			Intent intent = new Intent("br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_UPDATE_QUERY");
			intent.putExtra("BROADCAST_EXTRA_NEW_QUERY", query);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			// The query is cleared so each query is broadcast only once.
			query = null;
		} else if (force) {
			lastSearchTime = System.currentTimeMillis();
		}
	}
}
