/*
 * Uploads locally stored cases in the background and reports progress to registered listeners.
 * scheduleUpload saves a case through LocalCaseStorage and sets an AlarmManager broadcast carrying
 * the case id and attempt number. The request code is the id's hashCode, so a newer alarm for the
 * same case replaces the older one and cancelScheduledRetry can match it. onReceive reads the
 * stored case, holds a partial wake lock, checks the token and the creator, marks the id as in
 * flight and calls CaseRepository.saveCase. It hands the result to UploadObserver. That observer
 * clears the mark, releases the lock, and on failure calls scheduleUpload again with the next
 * attempt number, whose alarm delay doubles each time.
 */
package net.fenratix.android.cases;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.OAuthToken;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.signup.SignupActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

import app.keys.ExtraKeys;

public class CaseUploadReceiver extends BroadcastReceiver {

	/**
	 * Static and shared by all instances. addListener skips null and duplicates; notify methods
	 * call listeners in list order on the caller's thread.
	 */
	private static List<CaseCallback2> listeners = new ArrayList<>();

	/**
	 * Package-private so UploadObserver can remove ids when an upload ends. onReceive ignores any
	 * id still listed here.
	 */
	static List<String> uploadingCaseIds = new ArrayList<>();

	/**
	 * Used by UploadObserver when the app is not in the foreground. Tapping the notification opens
	 * the case through createCaseIntent and dismisses it.
	 */
	final Notification buildNotification(Case newCase, Context context) {
		Notification.Builder builder = new Notification.Builder(App.getAppContext());

		builder.setContentTitle(context.getString(R.string.FenraTix));
		builder.setContentText(context
				.getString(R.string.case_published_notification_description));
		builder.setSmallIcon(getSmallIconRes());
		builder.setLargeIcon(loadLargeIcon());
		builder.setContentIntent(buildContentIntent(newCase, context));
		builder.setAutoCancel(true);

		Notification notification = builder.build();

		notification.defaults = Notification.DEFAULT_ALL;
		return notification;
	}

	private PendingIntent buildContentIntent(Case newCase, Context context) {
		Intent intent = createCaseIntent(newCase.getId(), context);
		// The request code is the case id's hashCode, which keeps intents for different cases
		// apart. FLAG_UPDATE_CURRENT refreshes extras for the same case.
		return PendingIntent.getActivity(context, newCase.getId().hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Intent extras take no part in PendingIntent matching, so this matches the alarm from
	 * scheduleAlarm without the attempt number. Only the component and request code have to agree.
	 */
	public static void cancelScheduledRetry(Case newCase) {
		if (newCase == null) {
			return;
		}

		Intent intent = new Intent(App.getAppContext(), CaseUploadReceiver.class);
		intent.putExtra("key_case_id", newCase.getId());
		// Same request code as the scheduled alarm, so the pending intent matches
		PendingIntent operation = PendingIntent.getBroadcast(App.getAppContext(), newCase.getId().hashCode(), intent,
				PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) App.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(operation);
	}

	/**
	 * Goes over every stored case and cancels its alarm first. It then uploads at once, schedules
	 * with a fresh save, or only sets the alarm, depending on the two flags. onlyScheduleAlarmTime
	 * matters only when immediately is false.
	 */
	public static void uploadPendingCases(Application application, boolean immediately, boolean onlyScheduleAlarmTime) {
		Iterable<Case> cases = LocalCaseStorage.loadLocalCases(application);
		for (Case newCase : cases) {
			cancelScheduledRetry(newCase);
			if (immediately) {
				uploadImmediately(newCase);
			} else {
				if (!onlyScheduleAlarmTime) {
					scheduleUpload(application, newCase, 0);
				} else {
					scheduleAlarm(newCase, 0);
				}
			}

		}
	}

	/**
	 * Attempt 0 treats the call as a fresh request and drops any alarm already set for a stored
	 * case. The case is always saved again before the alarm is set, so the receiver reads the
	 * latest copy.
	 */
	public static void scheduleUpload(Application application, Case newCase, int attemptNo) {
		if (newCase == null) {
			return;
		}

		if (attemptNo == 0) {
			// Got a new scheduleUpload request for a pre-scheduled case? -> cancel old one.
			if (LocalCaseStorage.hasCase(application, newCase)) {
				cancelScheduledRetry(newCase);
			}

		}

		// Save case first
		LocalCaseStorage.saveCase(application, newCase);

		// Schedule future upload
		scheduleAlarm(newCase, attemptNo);
	}

	// Callbacks
	private static void notifyListeners(CaseListenerAction action) {
		for (CaseCallback2 listener : listeners) {
			if (listener != null) {
				action.apply(listener);
			}
		}
	}

	public static Intent createCaseIntent(String caseId, Context context) {
		// The resource payload is a single-quoted JSON-like string naming the case as a target of
		// type case. It opens SignupActivity on its "resource" screen.
		String payload = "{'target': {'id': '" + caseId + "','type': 'case'}}";
		Intent intent = new Intent(context, SignupActivity.class);
		intent.putExtra(ExtraKeys.resourceKey, payload);
		intent.putExtra(ExtraKeys.screenKey, "resource");
		return intent;
	}

	/// Notification Helpers
	private static Bitmap loadLargeIcon() {
		return BitmapFactory.decodeResource(App.getAppContext().getResources(),
				R.mipmap.ic_launcher);
	}

	private static int getSmallIconRes() {
		return R.drawable.fenratix_m;
	}

	/**
	 * The delay is 2 to the power attemptNo seconds: attempt 0 gives 1 s, 1 gives 2 s, 3 gives 8
	 * s. Negative attempts, such as the -1 default read in onReceive, stay at 1 s.
	 */
	private static long getRetryTriggerTime(int attemptNo) {
		int delayInSeconds = 1; // Default Delay

		if (attemptNo >= 1) {
			for (int i = 0; i < attemptNo; i++) {
				delayInSeconds *= 2;
			}
		}

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, delayInSeconds);

		Logger.i("Broadcast: Trigger time is: " + delayInSeconds);
		return calendar.getTimeInMillis();
	}

	private static Intent createRetryIntent(Case newCase, int attemptNo) {
		Intent intent = new Intent(App.getAppContext(), CaseUploadReceiver.class);
		intent.putExtra("key_case_id", newCase.getId());
		intent.putExtra("key_attempt_no", attemptNo);
		return intent;
	}

	/**
	 * Calls onReceive synchronously on the caller's thread with attempt 0, with no alarm involved.
	 */
	public static void uploadImmediately(Case newCase) {
		new CaseUploadReceiver().onReceive(App.getAppContext(), createRetryIntent(newCase, 0));
	}

	public static void notifyUploadFailed(final Case caseInProgress) {
		notifyListeners(new CaseListenerAction() {
			@Override
			public void apply(CaseCallback2 listener) {
				listener.onCaseUploadFailed(caseInProgress);
			}
		});
	}

	public static void notifyUploadAborted(final Case caseInProgress, final String originalId) {
		notifyListeners(new CaseListenerAction() {
			@Override
			public void apply(CaseCallback2 listener) {
				listener.onCaseUploadAborted(caseInProgress, originalId);
			}
		});
	}

	public static void notifyUploadStarted(final Case caseInProgress) {
		notifyListeners(new CaseListenerAction() {
			@Override
			public void apply(CaseCallback2 listener) {
				listener.onCaseUploadStarted(caseInProgress);
			}
		});
	}

	public static void notifyUploadSucceeded(final Case caseInProgress, final String originalId) {
		notifyListeners(new CaseListenerAction() {
			@Override
			public void apply(CaseCallback2 listener) {
				listener.onCaseUploadSucceeded(caseInProgress, originalId);
			}
		});
	}

	/**
	 * The case came back from the server; originalId is the id it had on the device.
	 */
	public static void notifyCaseUploaded(final Case uploadedCase, final String originalId) {
		notifyUploadSucceeded(uploadedCase, originalId);
	}

	public static void addListener(CaseCallback2 listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/// Scheduler
	private static void scheduleAlarm(Case newCase, int attemptNo) {
		Intent intent = createRetryIntent(newCase, attemptNo);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getAppContext(), newCase.getId().hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) App.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, getRetryTriggerTime(attemptNo), pendingIntent);
	}

	/**
	 * True while the upload of the case with this id is in flight.
	 */
	public static boolean isUploading(String caseId) {
		return uploadingCaseIds.contains(caseId);
	}

	public static void removeListener(CaseCallback2 listener) {
		listeners.remove(listener);
	}

	public static void register(CaseCallback2 listener) {
		addListener(listener);
	}

	public static void unregister(CaseCallback2 listener) {
		removeListener(listener);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String caseId = intent.getStringExtra("key_case_id");
		// Empty ids, and ids whose upload is already in flight, are ignored. This keeps a repeated
		// alarm from starting a second upload.
		if (!TextUtils.isEmpty(caseId) && !uploadingCaseIds.contains(caseId)) {
			// We need a wake lock to keep CPU alive.
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "PARTIAL:");
			// The lock is released by UploadObserver when the upload ends, and directly on each
			// early exit here. The 10-hour timeout frees it if neither happens.
			wakeLock.acquire(10 * 60 * 60 * 1000L /*10 hours*/);

			// Read the locally stored case
			final Case caseItem = LocalCaseStorage.readCase(caseId);
			if (caseItem == null) {
				wakeLock.release();
				return;
			}

			// Defaults to -1 when the extra is missing. On failure UploadObserver then schedules
			// attempt 0.
			final int attemptNo = intent.getIntExtra("key_attempt_no", -1);

			// The token counts as invalid only when its creation time is -1 and isValid() is
			// false.
			boolean isTokenValid = !(OAuthToken.getToken().getCreatedUtc() == -1 && !OAuthToken
					.getToken().isValid());
			// Only the user who created the case may upload it. Otherwise the wake lock is
			// released and nothing happens.
			boolean isCaseCreator = caseItem.getUploadingUserId() != null && caseItem
					.getUploadingUserId().equals(
							UserRepository.getCachedUser2(context).getId());

			if (isTokenValid && isCaseCreator) {
				caseItem.updatePublishingStatus(false);
				uploadingCaseIds.add(caseId);
				notifyUploadStarted(caseItem);

				// saveCase is started from the main looper. saveCaseWithFiles sets its own
				// subscribeOn, so network work still runs on the thread pool.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						CaseRepository.saveCase(caseItem, true)
								.subscribeWith(new UploadObserver(CaseUploadReceiver.this, caseId, caseItem, context, wakeLock, attemptNo));
					}
				});

				Logger.i("Broadcast: Case uploadCase started: " + caseItem.getId());

			} else {
				wakeLock.release();
			}

			Logger.i("Broadcast: Completed");
		}
	}

	private interface CaseListenerAction {
		void apply(CaseCallback2 listener);
	}

}
