/*
 * Collects analytics events in memory and sends them through EventRepository in batches of at most
 * 100, one batch at a time. Tracking appends to pendingEvents and calls scheduleFlush. That
 * flushes at once when 100 events are waiting, and otherwise starts a background thread that
 * flushes every 60 seconds until a flush finds nothing pending. Each flush wraps the batch, with
 * the user and context maps only if they changed, in a SendTask added to sendQueue. sendNextTask
 * starts the next task on its own thread only after the current one is marked sent, on success or
 * once its retries run out.
 */
package net.fenratix.android.analytics.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.analytics.models.AnalyticsRequest;
import net.fenratix.android.analytics.models.EventInfo;
import net.fenratix.android.api.OAuthToken;
import net.fenratix.android.api.OAuthTokenBase;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

import org.json.JSONObject;

public class EventTracker {

    private static EventTracker instance;

    /**
     * The setters set these flags and flush clears them, so a property map goes out only with the
     * first batch after a change.
     */
    private boolean userPropertiesChanged = false;
    private boolean contextPropertiesChanged = false;
    private Map<String, Object>  userProperties;
    private Map<String, Object>  contextProperties;

    /**
     * Device fields go under fixed keys, and null Build strings become UNKNOWN. The app version
     * keys are left out when the package lookup fails.
     */
    private Map<String, Object> buildDeviceProperties() {
        Map<String, Object> props = new HashMap<>();
        props.put("$os", "Android");
        String version = android.os.Build.VERSION.RELEASE;
        props.put("$os_version", version == null ? "UNKNOWN" : version);

        props.put("$screen_width", Resources.getSystem().getDisplayMetrics().widthPixels);
        props.put("$screen_height", Resources.getSystem().getDisplayMetrics().heightPixels);



        props.put("platform", "Android");
        version = android.os.Build.MANUFACTURER;
        props.put("$android_manufacturer", version == null ? "UNKNOWN" : version);
        version = android.os.Build.BRAND;
        props.put("$android_brand", version == null ? "UNKNOWN" : version);
        version = android.os.Build.MODEL;
        props.put("$android_model", version == null ? "UNKNOWN" : version);

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            props.put("$app_version", pInfo.versionName);
            props.put("$app_build_number", Integer.toString(pInfo.versionCode));
        } catch(PackageManager.NameNotFoundException exception) {
            Log.d("net.fenratix.analytics", "Issue getting app version");
        }

        return props;
    }

    private Context getContext() {
        return App.getAppContext();
    }

    public static EventTracker getInstance(){
        if(instance == null){
            instance  = new EventTracker();
        }
        return instance;
    }

    private EventTracker(){}

    private Thread flushThread;
    private SendTask currentTask;

    private final List<EventInfo> pendingEvents = new LinkedList<>();

    private final List<SendTask> sendQueue = new LinkedList<>();

    private synchronized void sendNextTask(){
        synchronized (sendQueue) {
            // Returns without starting anything when the queue is empty or the current task is
            // still in flight, so at most one batch is sent at a time; a finishing task calls back
            // here to start the next.
            if(sendQueue.size()==0 || (currentTask!=null && !currentTask.isSent())){
                return;
            }
            currentTask = sendQueue.get(0);
            sendQueue.remove(0);
            new Thread(currentTask).start();
        }
    }

    private class SendTask implements Runnable{
        AnalyticsRequest request;
        private boolean sent;
        /**
         * A failed send is retried after a 500 ms pause until this reaches zero, so a batch gets
         * up to six attempts in all: the first send and five retries.
         */
        private int retriesLeft = 5;
        private DisposableObserver<Void> call;
        OAuthTokenBase token;

        SendTask(AnalyticsRequest r){
            try {
                 // The token is copied when the task is created, so the batch is sent with the
                 // token in force at flush time; if cloning throws, token stays null and the
                 // request goes out without authorization.
                 token = (OAuthTokenBase) OAuthToken.getToken().clone();
            } catch (CloneNotSupportedException ignored){}
            request = r;
        }

        public boolean isSent(){
            synchronized (this) {
                return sent;
            }
        }




        @Override
        public void run() {
            // A non-null call means a send is already running for this task, so a second run does
            // nothing.
            if(call!=null) return;
            call = EventRepository.sendEvents(request, token).subscribeWith(new DisposableObserver<Void>() {
                @Override
                public void onNext(Void reply){
                    synchronized (SendTask.this) {
                        // sent is set before sendNextTask so that its isSent check lets the next
                        // queued task start.
                        sent = true;
                    }
                    sendNextTask();
                    call = null;
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable failure) {
                    Log.w("net.fenratix.analytics", "Issue sending analytics");
                    if (retriesLeft == 0) {
                        synchronized (SendTask.this) {
                            // Giving up  this action doesn't get sent.
                            sent = true;
                        }
                        sendNextTask();
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored){}
                    // call is cleared so that run's guard lets the retry subscribe again; the
                    // retry runs on the thread that reported the error.
                    call = null;
                    retriesLeft--;
                    run();
                }
            });
        }
    }

    private void scheduleFlush(){
        // A full batch of 100 is flushed right away instead of waiting for the timer.
        if(pendingEvents.size() >= 100) flush();
        if(flushThread!=null) return;

        flushThread = new Thread(){

            @Override
            public void run() {
                // When a flush finds no events, the thread clears flushThread and ends, so the
                // next tracked event starts a new timer. An interrupt triggers one last flush
                // before the thread ends.
                while (true){
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        flushThread = null;
                        flush();
                        break;
                    }
                    boolean flushed = flush();
                    if(!flushed){
                        flushThread = null;
                        break;
                    }
                }
            }
        };
        flushThread.start();
    }

    public synchronized boolean flush(){

        List<EventInfo> events;
        synchronized (pendingEvents) {
            if (pendingEvents.size() == 0) return false;
            // Takes up to the first 100 events; clearing the subList view removes them from
            // pendingEvents, while the copy keeps them for the request. Example: with 250 pending,
            // this sends 100 and leaves 150 for later flushes.
            List<EventInfo> sentEvents = pendingEvents.subList(0, Math.min(100, pendingEvents.size()));
            events = new ArrayList<>(sentEvents);
            sentEvents.clear(); // remove sent items
        }

        if(events.size()==0) return  false;

        // Both flags are cleared just after this, so later requests carry null for each map until
        // a setter runs again.
        Map<String, Object> user = userPropertiesChanged? getUserProperties() : null;
        Map<String, Object> context = contextPropertiesChanged? getContextProperties() : null;
        AnalyticsRequest request = new AnalyticsRequest(events, user, context);
        userPropertiesChanged = false;
        contextPropertiesChanged = false;
        SendTask task = new SendTask(request);
        synchronized (sendQueue) {
            sendQueue.add(task);
        }
        sendNextTask();
        return true;
    }



    public Map<String, Object> getUserProperties() {
        if(userProperties==null){
            userProperties = buildDeviceProperties();
        }
        return userProperties;
    }

    public Map<String, Object> getContextProperties() {
        if(contextProperties==null){
            contextProperties = buildDeviceProperties();
        }
        return contextProperties;
    }

    public void setUserProperties(Map<String, Object> userProperties) {
        // flush takes at most 100 events, so any pending beyond that go out after the new
        // properties are set.
        flush(); // flush to send old values if they have changed
        if (userProperties == null) {
            // A null map resets the properties to device properties alone, still marked as
            // changed.
            this.userProperties = buildDeviceProperties();
            userPropertiesChanged = true;
            return;
        }
        // The caller's map is copied and device properties are merged in afterwards, so a caller
        // key such as $os is overwritten with the device value.
        this.userProperties = new HashMap<>(userProperties);
        this.userProperties.putAll(buildDeviceProperties()); // device properties will override
        userPropertiesChanged = true;
    }

    public void setContextProperties(Map<String, Object> contextProperties) {
        flush(); //flush to send old values if they have changed
        if (contextProperties == null) {
            this.contextProperties = buildDeviceProperties();
            contextPropertiesChanged = true;
            return;
        }
        this.contextProperties = new HashMap<>(contextProperties);
        this.contextProperties.putAll(buildDeviceProperties()); // device properties will override
        contextPropertiesChanged = true;
    }


    /**
     * Properties sent with the events from now on (see setUserProperties).
     */
    public void registerSuperProperties(Map<String, Object> properties) {
        setUserProperties(properties);
    }

    public void track(String eventName, Map<String, Object> properties) {
        trackWithProperties(eventName, properties);
    }

    public void track(String eventName){
        // A fresh empty map is passed, so the event is stored with an empty map rather than null.
        Map<String, Object>  emptyMap = new HashMap<>();
        trackWithProperties(eventName, emptyMap);
    }

    public void trackWithProperties(final String eventName, final Map<String, Object>  properties){
        new Thread() {
            @Override
            public void run() {
                synchronized (pendingEvents) {
                    // The thread's run() is called directly, so the add happens on the caller's
                    // thread before scheduleFlush checks the pending count.
                    pendingEvents.add(new EventInfo(eventName, properties));
                }
            }
        }.run();
        scheduleFlush();
    }

    public void trackWithJson(String eventName, JSONObject object){
        Map<String, Object> map = Logger.jsonToMap(object);

        trackWithProperties(eventName, map);
    }


}
