package com.draratro.snei.vu.storeclient.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.SearchRecentSuggestions;

import com.draratro.snei.vu.storeclient.utility.StoreClientTask;
import com.draratro.snei.vu.storeclient.utility.StoreClientTaskInvoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class handles search-history preference and moves it into the search history content provider.
 */
public class StoreClientSearchHistoryTransferrer {

    /**
     * This enumeration holds {@link SharedPreferences} key corresponding to a single search-history.
     */
    /*package*/ enum PreferenceKey {

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_1} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_1,
        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_2} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_2,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_3} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_3,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_4} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_4,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_5} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_5,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_6} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_6,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_7} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_7,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_8} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_8,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_9} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_9,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_10} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_10,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_11} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_11,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_12} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_12,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_13} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_13,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_14} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_14,

        /**
         * [PREFERENCE KEY] <pre>
         * Key string: {@code KEY_SEARCH_HISTORY_15} 
         * Value type: {@link String}
         * </pre>
         */
        HISTORY_15;

        /**
         * Keys are 1-based, so HISTORY_1 maps to "KEY_SEARCH_HISTORY_1" and HISTORY_15 maps to
         * "KEY_SEARCH_HISTORY_15".
         */
        public String getString() {
            return PREFIX + (this.ordinal() + 1);
        }
    }
    /**
     * Reading and clearing both use this file name. Entries stored under any other name are
     * neither moved nor deleted.
     */
    private static final String PREF_NAME = "com.draratro.snei.vu.storeclient.model.search_history";
    private static final String PREFIX = "KEY_SEARCH_HISTORY_";
    private static final int REQUEST_CODE_TRANSFER_SEARCH_HISTORY = 1;
    private static final int REQUEST_CODE_DELETE_ALL = 2;

    private final StoreClientTaskInvoker mTaskInvoker;
    
    public interface IListener {
        public void onChanged(final List<String> searchHistoryList);
    }
    
    public interface ISearchTransferListener {

        public void onCompleteTransfer();
    }
    
    /**
     * Constructor.
     */
    public StoreClientSearchHistoryTransferrer() {
        mTaskInvoker = new StoreClientTaskInvoker();
    }

    /**
     * Delete all of saved key-value set from {@link SharedPreferences} .
     * 
     * @param context
     *            The Context hosting the {@link SharedPreferences}.
     * @param listener {@code IListener} instance to get the result. It receives an empty list
     *            when the deletion has finished.
     */
    public void deleteAll(final Context context, final IListener listener) {
        // If the task is cancelled, the listener is never called.
        StoreClientTask.IListener<List<String>> taskListener = new StoreClientTask.IListener<List<String>>() {
            @Override
            public void onTaskCompleted(List<String> result) {
                if (listener != null) {
                    listener.onChanged(result);
                }
            }

            @Override
            public void onTaskCancelled() {
            }
        };
        StoreClientTask<List<String>> task = new StoreClientTask<List<String>>(
                taskListener) {

            @Override
            protected StoreClientTask.Result<List<String>> onExecute() {
                doDeleteAll(context);
                // Always reports an empty list once the clear has run, whatever the file held.
                return new StoreClientTask.Result<List<String>>(new ArrayList<String>(), false);
            }
        };
        mTaskInvoker.invoke(task, REQUEST_CODE_DELETE_ALL, false);
    }
    
    /**
     * Transfer search history data, which are stored into {@link SharedPreferences}, into storage provided by content provider.
     * 
     * @param context
     *            The Context hosting the {@link SharedPreferences}.
     * @param listener
     *            Notified when the transfer has finished.
     */
    public void transferSearchHistory(final Context context, final ISearchTransferListener listener) {

        StoreClientTask.IListener<Object> taskListener = new StoreClientTask.IListener<Object>() {

            @Override
            public void onTaskCompleted(Object result) {
                // Unlike deleteAll, there is no null check, so callers must pass a listener.
                listener.onCompleteTransfer();
            }

            @Override
            public void onTaskCancelled() {
            }
        };

        StoreClientTask<Object> task = new StoreClientTask<Object>(
                taskListener) {

            @Override
            protected StoreClientTask.Result<Object> onExecute() {
                List<String> queries = doObtain(context);
                // If nothing is stored, the provider is untouched and the file is not cleared.
                if (!queries.isEmpty()) {
                    // doObtain returns HISTORY_1 first. After the reverse, HISTORY_1 is saved last
                    // and so becomes the most recent suggestion. Removing the reverse would invert
                    // the history order.
                    Collections.reverse(queries);
                    // save into the search history provider
                    SearchRecentSuggestions searchHistory = new SearchRecentSuggestions(
                            context,
                            "com.draratro.snei.vu.storeclient.contentprovider.StoreClientSearchHistoryProvider",
                            1);
                    for (String query : queries) {
                        // There is no second display line, so null is passed.
                        searchHistory.saveRecentQuery(query, null);
                    }
                    // The file is cleared only after every query is saved. If a save throws, the
                    // entries remain for a later transfer.
                    doDeleteAll(context);
                }
                return new StoreClientTask.Result<Object>(null, false);
            }
        };
        // invoke task
        mTaskInvoker.invoke(task, REQUEST_CODE_TRANSFER_SEARCH_HISTORY, false);
    }
    
    private Map<String, ?> getAllPreferences(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(StoreClientSearchHistoryTransferrer.PREF_NAME, Context.MODE_PRIVATE);
        return pref.getAll();
    }
    
    private SharedPreferences.Editor getEditor(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(StoreClientSearchHistoryTransferrer.PREF_NAME, Context.MODE_PRIVATE);
        return pref.edit();
    }
    
    private void doDeleteAll(final Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        // commit() writes synchronously, so the file is already empty when the task result is
        // delivered.
        editor.commit();
    }
    
    private List<String> doObtain(final Context context) {
        List<String> newList = new ArrayList<String>(); 
        Map<String, ?> data = getAllPreferences(context);
        PreferenceKey[] keys = PreferenceKey.values();

        // Reads keys by position, so n stored entries are read as HISTORY_1 to HISTORY_n, for
        // example 3 entries give keys 1, 2 and 3. This holds only if the stored keys form that
        // unbroken run from 1. A key outside it adds null for the missing one.
        for (int i = 0; i < data.size(); i++) {
            newList.add((String) data.get(keys[i].getString()));
        }
        return newList;
    }
}
