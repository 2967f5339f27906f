package com.zennobex.common.api;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

class LiveDataCall extends MutableLiveData {

    final Call call;
    /**
     * Flips to true on the first entry into onActive() and never back, because Retrofit rejects a second
     * enqueue of the same Call.
     */
    AtomicBoolean started = new AtomicBoolean(false);

    LiveDataCall(LiveDataCallAdapter adapter, Call call) {
        this.call = call;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // The call is enqueued only once.
        if (started.compareAndSet(false, true)) {
            call.enqueue(new EnqueueCallback(this));
        }
    }

}
