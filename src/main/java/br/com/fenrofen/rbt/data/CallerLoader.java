/*
 * Reads phone contacts from the Contacts provider and the SIM, turns them into Caller objects,
 * reconciles them with an existing caller list, and loads contact photos into image views. Rows go
 * through readContact, which folds consecutive rows with equivalent numbers into one Caller.
 * readAllContacts reads the SIM first and then the device store. The two async entry points then
 * merge or overwrite against a given list, sort it by name and report to a ReadContactsListener.
 * Number equivalence is delegated to the mask handler from RbtPhoneFactory. Photo loads run on a
 * private bounded thread pool and can be cancelled through the returned task.
 */
package br.com.fenrofen.rbt.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.phone.RbtPhoneFactory;
import br.com.fenrofen.rbt.service.account.RbtAccountManager;

import com.fenrofen.lib.ui.utils.Util;
import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CallerLoader {
    private final static String PHOTO_URI = ContactsContract.CommonDataKinds.Phone.PHOTO_URI;

    /**
     * readContact and the filter builder address columns by index into this array: 0 number, 1
     * display name, 2 photo id, 3 raw contact id, 5 contact id. Reordering it changes which column
     * each read gets.
     */
    private static final String[] PHOTO_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            PHOTO_URI
    };

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizes scale with the processor count. For example, 4 processors give 5 core threads and
     * at most 9 threads, and idle extra threads end after KEEP_ALIVE seconds.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * Names worker threads "AsyncTask #1", "AsyncTask #2" and so on, with a counter shared by
     * every thread the pool creates.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 waiting photo tasks. Extra threads beyond the core size are started only
     * once this queue is full.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

    private static final Executor THREAD_POOL_EXECUTOR= new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * Starts the photo load on the private pool rather than the default serial executor, so
     * several images can load at once. Callers keep the returned task to cancel it, for example
     * when the view is reused.
     */
    public static CancelableCallerImageTask setContactImage(ImageView img, Caller caller, int placeholder, boolean isRounded, boolean isSmall){
        CancelableCallerImageTask task = new CancelableCallerImageTask(img,caller,placeholder,isRounded,isSmall);
        task.executeOnExecutor(THREAD_POOL_EXECUTOR, true);
        return task;
    }

    public static ArrayList<Caller> getLocalDeviceCallers(Context context, boolean callerRingtone){
        ArrayList<Caller> callerArrayList = new ArrayList<>();
        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // callerRingtone picks which account type the raw contacts must belong to: the ringtone
        // account type or the general account type.
        String[] selectionValue = callerRingtone ? new String[]{RbtAccountManager.getAccountRingtoneType(context)} : new String[]{RbtAccountManager.getAccountType(context)};
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PHOTO_PROJECTION,
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                selectionValue,
                null);
        try {
            readContact(cursor, callerArrayList);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return callerArrayList;
    }

    /**
     * Reads every phone row the URI yields, but returns only the first collapsed Caller, or null
     * when the cursor is null or has no rows.
     */
    public static Caller getCallerByUri(Context context, Uri uri){
        ArrayList<Caller> callerArrayList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, PHOTO_PROJECTION,
                null,null,null);
        try {
            readContact(cursor, callerArrayList);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if(callerArrayList.size() == 0)
            return null;

        return callerArrayList.get(0);
    }

    public static boolean isEquivalent(String num1, String num2){
        return RbtPhoneFactory.getMaskHandlerInstance().areEquivalent(num1, num2);
    }

    public static boolean isEquivalent(Caller caller, Caller caller2){
        return isEquivalent(caller.getMsisdn(), caller2.getMsisdn());
    }

    public static Caller findEquivalentCaller(ArrayList<Caller> callerArrayList, Caller caller){
        int index = findEquivalentButNotTheSame(callerArrayList, caller);
        if(index != -1)
            return callerArrayList.get(index);
        return null;
    }

    /**
     * Returns the index of the first listed caller that is a different object from the given
     * caller and has either an identical msisdn or one the mask handler calls equivalent. Returns
     * -1 when there is none. The identity check lets a caller taken from the same list be searched
     * for without matching itself.
     */
    public static int findEquivalentButNotTheSame(ArrayList<Caller> callerArrayList, Caller caller){
        int i = 0;
        for (Caller callerDb : callerArrayList) {

            if(callerDb != caller) {
                if(callerDb.getMsisdn() != null && caller.getMsisdn() != null && callerDb.getMsisdn().compareTo(caller.getMsisdn()) == 0)
                    return i;

                if (isEquivalent(callerDb, caller))
                    return i;
            }

            i++;
        }
        return -1;
    }

    /**
     * Unlike findEquivalentButNotTheSame, this can match the same instance. A listed caller
     * without a msisdn matches nothing.
     */
    public static int findEquivalent(ArrayList<Caller> callerArrayList, Caller caller){
        int i = 0;
        for (Caller callerDb : callerArrayList) {

            if(callerDb.getMsisdn() != null) {
                if(callerDb.getMsisdn().equals(caller.getMsisdn()))
                    return i;

                if(isEquivalent(callerDb, caller))
                    return i;
            }

            i++;
        }
        return -1;
    }

    private static void overWrite(Context context, ArrayList<Caller> callerDbSource, ArrayList<Caller> callerContacts){
        merge(context, callerDbSource, callerContacts, false);
    }

    private static void merge(Context context, ArrayList<Caller> callerDbSource, ArrayList<Caller> callerContacts){
        merge(context, callerDbSource, callerContacts, true);
    }

    /**
     * Synchronized on the class, so the two async readers cannot reconcile at the same time. For
     * each caller in callerContacts, it finds a match in callerDbSource. Unmatched callers are
     * appended only when newContact is true, which is the merge case; the overwrite case skips
     * them. A match always takes the raw contact id, and takes the image URI and local id only if
     * it has no image yet.
     */
    private static synchronized void merge(Context context, ArrayList<Caller> callerDbSource, ArrayList<Caller> callerContacts, boolean newContact){

        int i;

        for (Caller caller : callerContacts) {

            i = findEquivalent(callerDbSource, caller);

            if(i == -1) {
                if(newContact)
                    callerDbSource.add(caller);

                continue;
            }

            if(callerDbSource.get(i).getImageUri() == null) {
                callerDbSource.get(i).setImageUri(caller.getImageUri());
                callerDbSource.get(i).setContactLocalId(caller.getContactLocalId());
            }

            callerDbSource.get(i).setRawContactId(caller.getRawContactId());

            // Keeps the longer msisdn. For example, a stored "12345678" matched by a contact's
            // "5512345678" becomes "5512345678".
            if (caller.getMsisdn().length() > callerDbSource.get(i).getMsisdn().length())
                callerDbSource.get(i).setMsisdn(caller.getMsisdn());

            // Keeps the display number with more digits after cleaning, or takes the contact's
            // number when none is stored yet.
            if(callerDbSource.get(i).getPhoneNumber() ==null || (PhoneMaskHandler.getCleanNumbers(callerDbSource.get(i).getPhoneNumber()).length() < PhoneMaskHandler.getCleanNumbers(caller.getPhoneNumber()).length()))
                callerDbSource.get(i).setPhoneNumber(caller.getPhoneNumber());

        }
    }

    /**
     * Builds an extra WHERE fragment that limits the device query to rows whose number ends like
     * one of the known msisdns. Null callers and callers without an msisdn add nothing. If none
     * has an msisdn, the selection stays null and every contact with a number is read.
     */
    public static void readContactsAndOverWriteWithSelection( final Context context, final ArrayList<Caller> dbCallers, final ReadContactsListener listener){
        String selection = null;

        // Filters contacts by the last four digits of each known number
        boolean first = true;
        for (Caller caller : dbCallers) {
            if(caller != null) {
                if(caller.getMsisdn() != null) {
                    int size = caller.getMsisdn().length();
                    if (first) {
                        // Takes the last four characters, or the whole msisdn when it is shorter.
                        // Quotes are doubled for the SQL literal. For example, "5512345678" gives
                        // " AND (number LIKE '%5678' ".
                        selection = " AND (" + PHOTO_PROJECTION[0] + " LIKE '%" + caller.getMsisdn().substring(Math.max(0, size - 4), size).replace("'", "''") + "' ";
                        first = false;
                    } else
                        selection += " OR " + PHOTO_PROJECTION[0] + " LIKE '%" + caller.getMsisdn().substring(Math.max(0, size - 4), size).replace("'", "''") + "' ";
                }
            }
        }

        // Closes the parenthesis opened by the first term. The fragment starts with " AND", so
        // readContacts can append it to its HAS_PHONE_NUMBER condition.
        if(selection != null)
            selection += ")";
        readContactsAndOverWrite(context, dbCallers, listener, selection);
    }

    public static void readContactsAndMergeAsync( final Context context, final ArrayList<Caller> dbCallers, final ReadContactsListener listener){
        readContactsAndMergeAsync(context, dbCallers, listener, null);
    }

    /**
     * Without a listener nothing is read. In the background it reads SIM and device contacts into
     * a fresh list, and updates matching entries of dbCallers in place without adding new ones. It
     * then sorts dbCallers by name and delivers that same list to onFinish on the main thread.
     */
    public static void readContactsAndOverWrite( final Context context, final ArrayList<Caller> dbCallers, final ReadContactsListener listener, final String dataFilter){

        if (listener ==null)
            return;

        new AsyncTask<Boolean, Boolean, ArrayList<Caller>>(){
            ArrayList<Caller> callers =  new ArrayList<>();

            @Override
            protected ArrayList<Caller> doInBackground(Boolean... booleans) {

                try {
                    readAllContacts(context, callers, dataFilter);

                    overWrite(context, dbCallers, callers);

                    CallerLoader.orderRet(dbCallers);
                }catch (Exception e){
                    // onError is called on the worker thread. Afterwards onFinish still receives
                    // dbCallers, which may be only partly updated or unsorted.
                    listener.onError(e);
                }

                return dbCallers;

            }

            @Override
            protected void onPostExecute(ArrayList<Caller> dbCallers) {
                super.onPostExecute(dbCallers);

                listener.onFinish(dbCallers);
            }
        }.execute();

    }

    /**
     * The roles are swapped compared with readContactsAndOverWrite. The freshly read contacts form
     * the base list, the given dbCallers are merged into it, and those with no equivalent contact
     * are appended as they are. The sorted contact list, not dbCallers, is what onFinish receives.
     */
    public static void readContactsAndMergeAsync( final Context context, final ArrayList<Caller> dbCallers, final ReadContactsListener listener, final String dataFilter){
        if (listener ==null)
            return;

        new AsyncTask<Boolean, Boolean, ArrayList<Caller>>(){

            ArrayList<Caller> callers =  new ArrayList<>();

            @Override
            protected ArrayList<Caller> doInBackground(Boolean... booleans) {

                try {
                    readAllContacts(context, callers, dataFilter);

                    // dbCallers is only read here, but its unmatched Caller objects are shared
                    // with the returned list rather than copied.
                    merge(context, callers, dbCallers);

                    CallerLoader.orderRet(callers);
                }catch (Exception e){
                    listener.onError(e);
                }

                return callers;

            }

            @Override
            protected void onPostExecute(ArrayList<Caller> cContacts) {
                super.onPostExecute(cContacts);

                listener.onFinish(cContacts);
            }
        }.execute();

    }

    /**
     * Sorts the given list in place by name, ignoring case through upper-casing, and returns the
     * same list.
     */
    private static ArrayList<Caller> orderRet( ArrayList<Caller> list){
        Collections.sort(list, new Comparator<Caller>() {
            @Override
            public int compare(Caller caller, Caller caller2) {
                return caller.getName().toUpperCase().compareTo(caller2.getName().toUpperCase());
            }
        });

        return list;
    }

    /**
     * SIM entries are read first. When readContact then meets a device row with the same name and
     * msisdn as an entry already in ret, it drops that row.
     */
    public static void readAllContacts(final Context context, ArrayList<Caller> ret, final String dataFilter){
        readContactsFromSim(context, ret);
        readContacts(context, ret,ContactsContract.CommonDataKinds.Phone.CONTENT_URI, dataFilter);
    }

    /**
     * Reads the SIM phone book through the icc/adn provider, sorted by name. A row whose cleaned
     * number is equivalent to the previous row's number is not added again; instead it only
     * replaces the phone number of the current Caller when its raw number is longer. Entries with
     * an empty number, or with the same name and msisdn as an existing entry, are not added. A
     * null cursor leaves the list unchanged.
     */
    public static void readContactsFromSim(Context context, ArrayList<Caller> contacts){
        long time = SystemClock.uptimeMillis();

        Uri URI = Uri.parse("content://icc/adn");

        String column_1 = "number";
        String column_2 = "name";

        Cursor cursor= context.getContentResolver().query(URI, null, null, null,  column_2+ " ASC");

        if (cursor != null) {
            try {
            cursor.moveToFirst();

            String numberBase = null;
            Caller caller = null;

            while (!cursor.isAfterLast()) {

                String number = cursor.getString(cursor.getColumnIndex(column_1));
                String name = cursor.getString(cursor.getColumnIndex(column_2));
                String clearNumber = PhoneMaskHandler.getCleanNumbers(number);

                // Only the previous row is compared, so equivalent numbers that are not adjacent
                // in the sorted cursor still produce separate callers.
                if (numberBase == null || !isEquivalent(numberBase, clearNumber)) {
                    caller = new Caller();
                    caller.setMsisdn(number);
                    caller.setPhoneNumber(number);
                    caller.setName(name);

                    boolean hasOnlist = false;

                    if(caller.getMsisdn() != null && !caller.getMsisdn().isEmpty()) {
                        for (Caller c : contacts) {
                            if (c.getName().equals(caller.getName()) && c.getMsisdn().equals(caller.getMsisdn())) {
                                hasOnlist = true;
                                break;
                            }
                        }

                        if (!hasOnlist)
                            contacts.add(caller);
                    }

                }else{
                    if(caller.getPhoneNumber() !=null && number.length() > caller.getPhoneNumber().length()) {
                        caller.setPhoneNumber(number);
                    }
                }

                numberBase = clearNumber;

                cursor.moveToNext();

            }

            } finally {
                cursor.close();
            }

            long timefinal = SystemClock.uptimeMillis();

            Log.d("END", "TimeForContacts " + (timefinal - time) + " ms");
        }
    }

    /**
     * Turns phone rows into Caller objects appended to contacts. Dashes are removed from each
     * number before use. A row whose cleaned number is equivalent to the previous row's updates
     * the current Caller instead of creating one: name and phone number take the later row's
     * values, and a photo is filled in only if none was set.
     */
    private static void readContact(Cursor cursor , ArrayList<Caller> contacts){

        if (cursor != null) {
            cursor.moveToFirst();
            String numberBase = null;
            Caller caller = null;
            while (!cursor.isAfterLast()) {

                String number = cursor.getString(cursor.getColumnIndex(PHOTO_PROJECTION[0])).replace("-", "");
                String name = cursor.getString(cursor.getColumnIndex(PHOTO_PROJECTION[1]));
                int pic = cursor.getInt(cursor.getColumnIndex(PHOTO_PROJECTION[2]));
                String contactID = cursor.getString(cursor.getColumnIndex(PHOTO_PROJECTION[5]));
                String rawContactID = cursor.getString(cursor.getColumnIndex(PHOTO_PROJECTION[3]));

                Uri uriPhoto = null;

                // A photo id of 0 means no photo, so the image URI stays null. A positive id
                // becomes a Data content URI ending in that id.
                if (pic > 0)
                   uriPhoto = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, pic);

                String clearNumber = PhoneMaskHandler.getCleanNumbers(number);

                if (numberBase == null || !isEquivalent(numberBase, clearNumber)) {
                    caller = new Caller();
                    caller.setMsisdn(number);
                    caller.setPhoneNumber(number);
                    caller.setName(name);
                    caller.setRawContactId(rawContactID);
                    caller.setContactLocalId(contactID);
                    caller.setImageUri(uriPhoto);

                    boolean hasOnlist = false;

                    // Callers with no number, or with the same name and msisdn as an entry already
                    // in the list, are created but never added. Later equivalent rows still update
                    // that unlisted object.
                    if(caller.getMsisdn() != null && !caller.getMsisdn().isEmpty()) {
                        for (Caller c : contacts) {
                            if (c.getName().equals(caller.getName()) && c.getMsisdn().equals(caller.getMsisdn())) {
                                hasOnlist = true;
                                break;
                            }
                        }

                        if (!hasOnlist)
                            contacts.add(caller);
                    }

                } else {
                    caller.setName(name);
                    caller.setPhoneNumber(number);

                    if (caller.getImageUri() == null && uriPhoto != null) {
                        caller.setContactLocalId(contactID);
                        caller.setImageUri(uriPhoto);
                    }
                }

                numberBase = clearNumber;

                cursor.moveToNext();

            }

        }
    }

    /**
     * The selection is the bare HAS_PHONE_NUMBER column plus any filter fragment, so only contacts
     * with a number are returned. Results are ordered by display name ascending, which decides
     * which rows are adjacent when readContact folds equivalent numbers together.
     */
    private static void readContacts(Context context, ArrayList<Caller> contacts, Uri uri, String dataFilter){
        long time = SystemClock.uptimeMillis();

        Uri CONTENT_URI = uri;

        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + (dataFilter != null ? dataFilter : "");

        String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PHOTO_PROJECTION,
                selection,
                null,
                order);

        try {
            readContact(cursor, contacts);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        long timefinal = SystemClock.uptimeMillis();
        Log.d("END", "TimeForContacts " + (timefinal-time) +" ms");
    }

    /**
     * Loads one caller's photo off the main thread and shows it, or the placeholder, in the given
     * view. The context is taken from the view when the task is created.
     */
    public static class CancelableCallerImageTask extends AsyncTask<Boolean, Boolean, Boolean> {

        private Context context;
        private ImageView img;
        private Caller caller;
        private int placeholder;
        private boolean isRounded;
        private boolean isSmall;
        private Bitmap photo;
        private boolean cancel = false;

        public CancelableCallerImageTask(ImageView img, Caller caller, int placeholder, boolean isRounded, boolean isSmall){
            this.img = img;
            this.caller = caller;
            this.placeholder = placeholder;
            this.isRounded = isRounded;
            this.isSmall = isSmall;
            context = img.getContext();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {

            boolean ret = false;

            if(caller.getImageUri() != null) {
                try {
                    if (cancel)
                        return false;

                    // Small images decode the stored image URI directly. Large ones open the
                    // contact's photo stream by its local id, asking for the high-resolution
                    // version. A null stream leaves the result false.
                    if(isSmall) {
                        photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(), caller.getImageUri());
                        ret = true;
                    }else {
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                                context.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(caller.getContactLocalId())), true);

                        if (input != null) {

                            if (cancel) {
                                input.close();
                                return false;
                            }

                            photo = BitmapFactory.decodeStream(input);

                            if (cancel)
                                input.close();
                            else {
                                input.close();
                                ret = true;
                            }

                        }
                    }

                    // Rounding runs in the background too, after a successful decode, and is
                    // skipped once the task is cancelled.
                    if (photo != null && !cancel && isRounded)
                        photo = Util.getRoundedCornerBitmap(photo);
                }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            return  ret;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // A cancelled task leaves the view untouched, so a reused view does not get a stale
            // image or placeholder.
            if(cancel)
                return;

            if(aBoolean)
                img.setImageBitmap(photo);
            else {
                // A placeholder of -1 means nothing is set on failure, and the view keeps its
                // current image.
                if (placeholder != -1)
                    img.setImageResource(placeholder);
            }

        }

        /**
         * Only sets the flag checked by doInBackground and onPostExecute. It does not interrupt a
         * decode already in progress.
         */
        public void setCancel(boolean cancel){
            this.cancel = cancel;
        }
    }

    /**
     * onFinish is delivered on the main thread after the background read. onError is called from
     * the background thread, before onFinish.
     */
    public interface ReadContactsListener{
        void onFinish(ArrayList<Caller> callerArrayList);

        void onError(Exception e);
    }

}
