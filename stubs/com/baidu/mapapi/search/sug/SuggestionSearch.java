// Stand-in for the Baidu search SDK's SuggestionSearch (not served). There is no gazetteer here,
// so every request answers RESULT_NOT_FOUND with no suggestions, later on the main thread like
// the SDK.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
    }

    // Pending answers are dropped.
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
