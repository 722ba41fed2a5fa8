/*
 * Static helpers that build RxJava streams over REST calls for cases. They fetch cases and paged
 * entries, delete, mute, report, vote on polls, download PDFs and save cases with their files.
 * Most calls subscribe on the AsyncTask thread pool and deliver on the main thread.
 * saveCaseWithFiles is the central write path. It stores the case and writes the server id back
 * into the caller's object. It then uploads each dirty file in turn through uploadCaseFile and
 * folds the per-file results into a toast and the reply's file list. saveCase and
 * publishWithConsent both end up there. consentBaseUrl is shared static state that
 * publishWithConsent reads on each call.
 */
package net.fenratix.android.cases;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.CaseEntriesResponse;
import net.fenratix.android.api.responses.MutedReply;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.CaseFileResult;
import net.fenratix.android.cases.models.FeedCaseEntry;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.cases.models.Poll;
import net.fenratix.android.cases.models.PollVote;
import net.fenratix.android.consent.Consent;
import net.fenratix.android.consent.ConsentStatus;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.PdfMediaStore;

import retrofit2.HttpException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CaseRepository extends BaseRepository {

    /**
     * Root of the consent service, which publishWithConsent sends a signed consent to.
     */
    public static final String DEFAULT_CONSENT_BASE_URL = "https://consent.example";
    /**
     * Mutable and global. publishWithConsent reads it each time it builds its service, so a change
     * affects only calls made after it.
     */
    public static String consentBaseUrl = DEFAULT_CONSENT_BASE_URL;

    /**
     * Sends one file either as a new file of its case or as a new version of an existing file,
     * depending on file.isLocal(). It returns null rather than an error stream when prepareUpload
     * yields no file, so callers must null-check; saveCaseWithFiles does. No schedulers are set
     * here, so the caller decides the threads.
     */
    public static Observable<CaseFile> uploadCaseFile(CaseFile file, boolean publish) {
        Logger.log("[7. UPLOAD] Starting upload for " + (file.isNonImage() ? "video" : "image") + " - ID: " + file.getId() + ", Position: " + file.getPosition());
        
        MutableCaseFile mutableFile = file.asMutable();
        Logger.log("[7. UPLOAD] Original rotation: " + mutableFile.getRotation() + ", Needs upload: " + mutableFile.isDirty());

        // Prepare the file
        File uploadFile = mutableFile.prepareUpload(App.getAppContext());

        String mimeType;
        // Any file that is not an image is sent as video/mp4; everything else is sent as JPEG.
        if (mutableFile.isNonImage()) {
            mimeType = "video/mp4";
        } else {
            mimeType = "image/jpeg";
        }

        // This check comes after the MIME choice but before the multipart body is built, because
        // RequestBody.create needs a real file.
        if (uploadFile == null) {
            Logger.log("[7. UPLOAD] ERROR: Upload file is null");
            return null;
        }

        Logger.log("[7. UPLOAD] Upload file ready - Path: " + uploadFile.getAbsolutePath() + ", Size: " + uploadFile.length() + " bytes, MIME: " + mimeType);

        // Sent as multipart field "file" under the prepared file's own name, which can differ from
        // the case file's original name.
        MultipartBody.Part filePartBody = MultipartBody.Part.createFormData("file", uploadFile.getName(), RequestBody.create(MediaType.parse(mimeType), uploadFile));

        // Include the full CaseFile metadata as JSON
        String fileMeta = BaseRepository.getGson2().toJson(file);
        Logger.log("[7. UPLOAD] JSON metadata includes rotation: " + mutableFile.getRotation());
        RequestBody meta = RequestBody.create(MediaType.parse("application/json"), fileMeta);

        Observable<CaseFile> observable;
        if (file.isLocal()) {
            // CASE 1: Upload new file to case
            Logger.log("[7. UPLOAD] Uploading new file to case: " + file.getCaseId());
            
            // New files are posted to the case only. The server reply is unwrapped to the CaseFile
            // it returns.
            observable = BaseRepository.getUserStatusService().uploadCaseFile(file.getCaseId(), filePartBody, meta, publish)
                    .map(ResponseReply::getResponse)
                    .doOnNext(response -> Logger.log("[7. UPLOAD] Upload successful - Server ID: " + response.getId()))
                    .doOnError(error -> Logger.log("[7. UPLOAD] Upload failed: " + error.getMessage()));
        } else {
            // CASE 2: Update existing case file
            Logger.log("[7. UPLOAD] Updating existing file: " + file.getId() + " in case: " + file.getCaseId());
            
            // Existing files get a new version under both the case id and the file id.
            observable = BaseRepository.getUserStatusService().uploadCaseFileVersion(file.getCaseId(), file.getId(), filePartBody, meta, publish)
                    .map(ResponseReply::getResponse)
                    .doOnNext(response -> Logger.log("[7. UPLOAD] Update successful - Server ID: " + response.getId()))
                    .doOnError(error -> Logger.log("[7. UPLOAD] Update failed: " + error.getMessage()));
        }
        
        return observable;
    }

    /**
     * Stores a signed consent first, then saves the case. The case is forced to DRAFT before
     * anything is sent. If the consent call fails, saveCase never runs and the signature file
     * stays on disk. On success, the returned consent id and OBTAINED status are written into
     * caseItem before saveCase runs, so they are part of the stored case.
     */
    public static Observable<ResponseReply<Case>> publishWithConsent(Case caseItem, Consent consent, boolean publish) {
        caseItem.setStatus(FeedTarget.PublishingStatus.DRAFT);
        MultipartBody.Part filePartBody = MultipartBody.Part.createFormData("signature_image", consent.getSignatureFile().getName(), RequestBody.create(MediaType.parse("image/jpeg"), consent.getSignatureFile()));
        // The TypeToken gives Gson the exact Consent type to serialize against.
        Type consentType = new TypeToken<Consent>() {
        }.getType();
        String consentMeta = BaseRepository.getGson2().toJson(consent, consentType);
        RequestBody meta = RequestBody.create(MediaType.parse("application/json"), consentMeta);
        return BaseRepository.createService(consentBaseUrl)
                .storeConsent(filePartBody, meta)
                .flatMap(response -> {
                    caseItem.setConsentId(response.getResponse().getId());
                    caseItem.setConsentStatus(ConsentStatus.OBTAINED);
                    // The signature file is deleted only after the consent service has accepted
                    // it.
                    consent.getSignatureFile().delete();
                    // Chains saveCase, which uses empty notes and useDraft set to true.
                    return CaseRepository.saveCase(caseItem, publish);
                })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Reply> deleteCase(String caseId) {
        return BaseRepository
                .getUserStatusService()
                .deleteCase(caseId)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches a PDF from the given URL and stores it under filename through PdfMediaStore. Any
     * earlier entry with the same name is deleted first, so repeated downloads replace the file
     * instead of adding copies. Emits the saved URI as a string, or an IOException when savePdf
     * returns null.
     */
    public static Observable<String> downloadPdf(String url, final String filename) {
        return BaseRepository
                .createService(url).getPdf().flatMap(response -> {
                    // Delete old PDF from MediaStore if it exists
                    PdfMediaStore mediaStore = PdfMediaStore.INSTANCE;
                    Uri existingUri = mediaStore.findPdfUri(App.getAppContext(), filename);
                    if (existingUri != null) {
                        mediaStore.deletePdf(App.getAppContext(), existingUri);
                    }

                    // Save new PDF to Downloads folder
                    Uri savedUri = mediaStore.savePdf(App.getAppContext(), response.byteStream(), filename);

                    if (savedUri != null) {
                        // Return the URI as string
                        return Observable.just(savedUri.toString());
                    }
                    return Observable.error(new IOException("Failed to save PDF to Downloads"));
                })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<Case>> fetchCase(final String caseId) {
        return BaseRepository.getUserStatusService()
                .getCase(caseId)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null for a null case, a null id, or any id containing "local". Only server ids pass
     * through, e.g. "local-3" gives null.
     */
    public static String getRemoteId(BaseCase baseCase) {
        if (baseCase != null && baseCase.getId() != null && !baseCase.getId().contains("local")) {
            return baseCase.getId();
        }

        return null;
    }

    /**
     * Requests a fixed page size of 30.
     */
    public static Observable<ResponseReply<CaseEntriesResponse>> fetchCaseEntriesPage(int page) {
        return BaseRepository
                .getUserStatusService()
                .getCaseEntries(page, 30)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other entry fetches, this one passes no page size.
     */
    public static Observable<ResponseReply<CaseEntriesResponse>> fetchCaseEntriesForId(String caseId, int page) {
        return BaseRepository.getUserStatusService()
                .getCaseEntriesForId(caseId, page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<CaseEntriesResponse>> fetchFeedEntriesPage(int page) {
        return BaseRepository
                .getUserStatusService()
                .getFeedEntries(page, 30)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Collects every case-entry page starting at page 2 into one list; page 1 is not requested
     * here. concatMap asks for pages one at a time and in order. takeUntil still emits the page
     * that meets a stop rule: last page reached, zero pages, or an empty page. Example: pages = 4
     * gives requests for 2, 3 and 4. The map step turns a null response into an empty list before
     * collecting.
     */
    public static Single<List<FeedCaseEntry>> loadAllCaseEntries() {
        final ArrayList<FeedCaseEntry> results = new ArrayList<>();
        // range(2, Integer.MAX_VALUE - 1) counts from 2 up to exactly Integer.MAX_VALUE without
        // overflowing. Paging is bounded in practice by takeUntil.
        return Observable.range(2, Integer.MAX_VALUE - 1).concatMap(CaseRepository::fetchCaseEntriesPage)
                .takeUntil(caseEntriesResponseReply -> caseEntriesResponseReply.getResponse().getPage() == caseEntriesResponseReply.getResponse().getPages() || caseEntriesResponseReply.getResponse().getPages() == 0 || caseEntriesResponseReply.getResponse().getEntries().size() == 0)
                .map(response -> {
                    if (response.getResponse() == null) {
                        return new ArrayList<FeedCaseEntry>();
                    }
                    return response.getResponse().getEntries();
                }).collect(() -> results, List::addAll);
    }

    /**
     * Same paging and stop rules as loadAllCaseEntries, but over the feed endpoint.
     */
    public static Single<List<FeedCaseEntry>> loadAllFeedEntries() {
        final ArrayList<FeedCaseEntry> results = new ArrayList<>();
        return Observable.range(2, Integer.MAX_VALUE - 1).concatMap(CaseRepository::fetchFeedEntriesPage)
                .takeUntil(caseEntriesResponseReply -> caseEntriesResponseReply.getResponse().getPage() == caseEntriesResponseReply.getResponse().getPages() || caseEntriesResponseReply.getResponse().getPages() == 0 || caseEntriesResponseReply.getResponse().getEntries().size() == 0)
                .map(response -> {
                    if (response.getResponse() == null) {
                        return new ArrayList<FeedCaseEntry>();
                    }
                    return response.getResponse().getEntries();
                }).collect(() -> results, List::addAll);
    }

    /**
     * Returns the viewers of the case as network members in a paginated result.
     */
    public static Observable<ResultPaginatedReply<NetworkMember>> getNetworkMembers(String caseId) {
        return BaseRepository.getUserStatusService()
                .getCaseViewers(caseId)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    // True if the case has no id yet or only a local one.
    public static boolean isLocal(BaseCase caseItem) {
        // Any id containing "local", at any position, counts as local. A null case is not handled
        // here.
        return TextUtils.isEmpty(caseItem.getId()) || caseItem.getId().contains("local");
    }

    /**
     * The target's type is sent as its toString() value along with its id.
     */
    public static Observable<MutedReply> setTargetMuted(BaseTarget target, boolean muted) {
        return BaseRepository.getUserStatusService()
                .setMuting(target.getType().toString(), target.getId(), muted)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * On an HTTP error, the server's error body is read, parsed as a Reply, and re-emitted as a
     * plain Exception whose message is the server's error text, so subscribers can show it
     * directly. Any other error passes through unchanged.
     */
    public static Observable<ResponseReply<Poll>> votePoll(String pollId, PollVote vote) {
        return BaseRepository.getUserStatusService()
                .votePoll(pollId, vote)
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof HttpException) {
                        HttpException httpException = (HttpException) throwable;
                        String errorMessage = httpException.response().errorBody().string();
                        Reply errorReply = getGson2().fromJson(errorMessage, Reply.class);
                        return Observable.error(new Exception(errorReply.getError()));
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Reply> submitReport(BaseTarget target, String reason) {
        return BaseRepository.getUserStatusService()
                .reportContent(target.getId(), target.getType().toString(), reason)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts to the main looper so it can be called from the worker threads where saveCaseWithFiles
     * reduces upload results.
     */
    private static void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * Saves the case, then uploads its changed files one at a time. Both caseItem and its files
     * are mutated: notes, id, file case ids and positions. There is no observeOn, so subscribers
     * get results on whichever worker thread emits last.
     */
    public static Observable<ResponseReply<Case>> saveCaseWithFiles(Case caseItem, String additionalNotes, boolean publish, boolean useDraft) {
        caseItem.setAbout(additionalNotes);

        // A local id is cleared so the server creates a new case. The caller's object loses its
        // local id at this point.
        boolean isLocalCase = CaseRepository.isLocal(caseItem);
        if (isLocalCase) {
            caseItem.setId(null);
        }

        return BaseRepository.getUserStatusService()
                .storeCase(caseItem)
                .flatMap(caseResponseReply -> {
                    // update case with correct case id for coming uploads
                    Case savedCase = caseResponseReply.getResponse();
                    // Later uploads read the case id from this object, so the server id has to be
                    // in place before any file is prepared.
                    caseItem.setId(savedCase.getId());

                    // Without active files, a published case that needs consent is saved a second
                    // time with the notes, but only when both useDraft and publish are set.
                    if (caseItem.getActiveFiles().size() == 0) {
                        // No files: save the published case again with the notes
                        if (savedCase.getStatus().equals(FeedTarget.PublishingStatus.PUBLISHED)
                                && savedCase.getConsentStatus() != ConsentStatus.NOT_NEEDED
                                && useDraft && publish) {
                            // Whether the second save is treated as publishing depends on the
                            // notes being non-empty.
                            savedCase.updatePublishingStatus(additionalNotes != null
                                    && !additionalNotes.isEmpty());
                            savedCase.setAbout(additionalNotes);
                            return BaseRepository.getUserStatusService().storeCase(savedCase);
                        }
                        
                        // pass through the original response for text-only posts
                        return Observable.just(caseResponseReply);
                    } else {
                        // Prepare case files for upload
                        for (CaseFile file : caseItem.getFiles()) {
                            file.asMutable().setCaseId(savedCase.getId());
                        }

                        // The cast requires getFiles() to return an ArrayList; any other List type
                        // throws ClassCastException.
                        ArrayList<CaseFile> files = (ArrayList<CaseFile>) caseItem.getFiles();
                        // Positions are renumbered from 0 by list order, e.g. three files get 0, 1
                        // and 2.
                        for (int i = 0; i < files.size(); i++) {
                            files.get(i).setPosition(i);
                        }

                        //  sequential upload of files
                        return Observable.fromIterable(files)
                                .flatMap(caseFile -> {
                                    // Check if file needs to be uploaded
                                    if (!caseFile.isDirty() || caseFile.isDeleted()) {
                                        return Observable.just(new CaseFileResult(caseFile));
                                    }

                                    Observable<CaseFile> upload = uploadCaseFile(caseFile, publish);
                                    // A file that cannot be prepared becomes an error result, not
                                    // a stream error, so the other files still upload.
                                    if (upload == null) {
                                        Logger.log("[7. UPLOAD] Skipping null upload observable for file: " + caseFile.getId());
                                        return Observable.just(new CaseFileResult(caseFile,
                                                new Exception("Failed to prepare file for upload")));
                                    }

                                    return upload
                                            .subscribeOn(Schedulers.io())
                                            .map(responseFile -> {
                                                // Reset rotation and upload flag after successful upload
                                                if (responseFile instanceof MutableCaseFile) {
                                                    MutableCaseFile mutableResponseFile = (MutableCaseFile) responseFile;
                                                    Logger.log("[7. UPLOAD] Post-upload: Resetting rotation from " + mutableResponseFile.getRotation() + " to 0");
                                                    mutableResponseFile.setRotation(0);
                                                    mutableResponseFile.setNeedsUpload(false);
                                                }
                                                return new CaseFileResult(responseFile);
                                            })
                                            .onErrorReturn(t -> {
                                                // Log the error
                                                Logger.log("[7. UPLOAD] Error uploading file " + caseFile.getId() + ": " + t.getMessage());
                                                return new CaseFileResult(caseFile, t);
                                            });
                                }, 1)
                                .toList()
                                .map(results -> {
                                    int totalFiles = results.size();
                                    int successCount = 0;
                                    List<CaseFile> successfullyUploadedFiles = new ArrayList<>();

                                    // Count successes and collect the uploaded files
                                    for (CaseFileResult result : results) {
                                        if (result.isSuccess()) {
                                            successCount++;
                                            successfullyUploadedFiles.add(result.getFile());
                                        }
                                    }

                                    final int failedCount = totalFiles - successCount;

                                    if (failedCount > 0) {
                                        String message;
                                        if (successCount == 0) {
                                            message = "Upload failed. Check your connection and try again";
                                        } else if (failedCount == 1) {
                                            message = successCount + " of " + totalFiles + " items uploaded successfully. Retry the failed item?";
                                        } else {
                                            message = successCount + " of " + totalFiles + " items uploaded successfully. Retry the failed items?";
                                        }
                                        showToast(message);
                                    } else if (totalFiles > 0) {
                                        String message;
                                        if (totalFiles > 1) {
                                            message = "All " + totalFiles + " items uploaded successfully!";
                                        } else {
                                            message = "Upload complete!";
                                        }
                                        showToast(message);
                                    }

                                    // Update the case with only successfully uploaded files
                                    caseResponseReply.getResponse().setFiles(successfullyUploadedFiles);
                                    return caseResponseReply;
                                })
                                .toObservable();
                    }
                })
                .doOnDispose(() -> {
                    // Clear Glide memory cache on the main thread and disk cache on a background thread
                    AndroidSchedulers.mainThread().scheduleDirect(() -> Glide.get(App.getAppContext()).clearMemory());

                    new Thread(() -> Glide.get(App.getAppContext()).clearDiskCache()).start();
                })
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /**
     * A thin wrapper used by publishWithConsent and the background upload receiver.
     */
    public static Observable<ResponseReply<Case>> saveCase(Case caseItem, boolean publish) {
        // Passes true as useDraft, with empty notes.
        return saveCaseWithFiles(caseItem, "", publish, true);
    }
}
