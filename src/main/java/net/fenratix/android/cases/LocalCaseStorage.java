/*
 * Keeps cases on the device as Base64-encoded JSON, with one record per case id in a "local_cases"
 * directory under the app's files dir. Attached files are copied into a directory named after the
 * case id. saveCase writes a record and readCase reverses it. loadLocalCases scans the directory,
 * keeps only records that belong to the cached current user, and deletes records it can't read.
 * Every lookup goes through getCaseFile, which creates the directory and an empty file when they
 * are missing, so reads and deletes of unknown ids create a file first.
 */
package net.fenratix.android.cases;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCaseStorage {

    /**
     * Goes through getCaseFile, so the file is created first if it is missing and the delete
     * always has a target. Only the record is removed; copied attachments stay where they are.
     */
    public static void deleteCaseFile(String fileName) {
        getCaseFile(fileName).delete();
    }

    /**
     * Touches only active files of the MutableCaseFile subtype that have a non-null file handle.
     * The case record under local_cases is left in place.
     */
    static void deleteCaseFiles(Case aCase) {
        for (CaseFile f : aCase.getActiveFiles()) {
            if (f instanceof MutableCaseFile) {
                MutableCaseFile mf = (MutableCaseFile) f;
                if (mf.getFile() != null) {
                    mf.getFile().delete();
                }
            }
        }

        Logger.info("Broadcast: Local case files deleted: " + aCase.getId());
    }

    /**
     * Resolves local_cases/<fileName>. An IOException is only logged and the File is still
     * returned, so callers never get null.
     */
    private static File getCaseFile(String fileName) {
        File casePath = new File(App.getAppContext().getFilesDir(), "local_cases");
        File caseFile = new File(casePath, fileName);
        try {
            casePath.mkdirs();
            caseFile.createNewFile();
        }
        catch (IOException e) {
            Logger.error("Broadcast: Failed to get case file: ", e);
        }

        return caseFile;
    }

    /**
     * Records that readCase can't load are deleted from disk. Records of other users, or with no
     * uploading user id, stay on disk but are left out of the result.
     */
    public static List<Case> loadLocalCases(Application application) {
        List<Case> cases = new ArrayList<>();

        File casePath = new File(application.getFilesDir(), "local_cases");
        File[] caseFiles = casePath.listFiles();
        if (caseFiles != null) {
            for (File file : caseFiles) {
                Case localCase = readCase(file.getName());
                if (localCase != null && localCase.getUploadingUserId() != null && localCase.getUploadingUserId()
                        .equals(UserRepository.getCachedUser2(application).getId())) {
                    cases.add(localCase);
                }
                else if (localCase == null) {
                    file.delete();
                }
            }
        }

        return cases;
    }

    /**
     * Reloads and decodes every local case of the current user on each call, then matches ids
     * exactly. Other users' cases never count as a match.
     */
    public static boolean hasCaseWithId(Application application, String caseId) {
        for (Case localCase : loadLocalCases(application)) {
            if (caseId.equals(localCase.getId())) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasCase(Application application, Case c) {
        return hasCaseWithId(application, c.getId());
    }

    // Returns null if not found
    static Case readCase(String fileName) {
        // A null or empty name returns null before getCaseFile runs, so no file with an empty name
        // is ever created.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File caseFile = getCaseFile(fileName);

        Case loadedCase = null;
        try {
            // Reverses saveCase: the bytes are Base64-decoded, then Gson parses the JSON into a
            // Case.
            String contents = new String(Base64.decode(Logger.readFileBytes(caseFile), Base64.DEFAULT));
            loadedCase = BaseRepository.getGson().fromJson(contents, Case.class);

            // A second pass with org.json reads the "files" array and re-parses each entry as a
            // MutableCaseFile. Each one is swapped in with replaceFile, so stored files come back
            // as the mutable subtype.
            JSONObject obj = new JSONObject(contents);
            JSONArray files = (JSONArray) obj.get("files");
            for (int i = 0; i < files.length(); ++i) {
                MutableCaseFile file = BaseRepository.getGson().fromJson(files.getString(i), MutableCaseFile.class);
                loadedCase.replaceFile(file);
            }
        }
        catch (IOException e) {
            // I/O and org.json errors are only logged. The record stays on disk, and whatever Gson
            // already parsed is returned.
            Logger.error("Broadcast: Load error!", e);
        }
        catch (JSONException e) {
            Logger.error("Broadcast: JSON Load Error!", e);
        }
        catch (JsonParseException e) {
            // This case is corrupt.  Delete it.
            Logger.warn("Broadcast: JSON Load Error!", e);
            deleteCaseFile(fileName);
        }
        catch (IllegalArgumentException e) {
            // The stored Base64 is corrupt.  Delete it.
            Logger.warn("Broadcast: Decode Load Error!", e);
            // Set to null so the caller sees no case for a record that has just been deleted.
            loadedCase = null;
            deleteCaseFile(fileName);
        }

        return loadedCase;
    }

    /**
     * Stamps the uploading user id first so loadLocalCases can later match the record to the
     * current user.
     */
    static void saveCase(Application application, Case caze) {
        caze.loadUploadingUserId(application);

        for (CaseFile f : caze.getActiveFiles()) {
            if (f instanceof MutableCaseFile) {
                MutableCaseFile mf = (MutableCaseFile) f;
                // Each mutable file is repointed at its copy under files/<caseId>/, so the saved
                // JSON refers to the app-owned copy. A file with no handle gets null.
                mf.setFile(copyCaseFile(mf, caze.getId()));
            }
        }

        String data = BaseRepository.getGson().toJson(caze);
        // Base64 with DEFAULT flags, matching the decode in readCase. A write failure below is
        // only logged.
        byte[] encodedData = Base64.encode(data.getBytes(), Base64.DEFAULT);

        try {
            Logger.writeFileBytes(getCaseFile(caze.getId()), encodedData);
        }
        catch (IOException e) {
            Logger.error("Broadcast: Save error!", e);
        }
    }

    /**
     * Copies an attachment to files/<caseId>/<same file name> and returns that path, or null when
     * the source has no handle.
     */
    static File copyCaseFile(MutableCaseFile file, String caseId) {
        if (file.getFile() == null) {
            return null;
        }

        File caseDir = new File(App.getAppContext().getFilesDir(), caseId);
        // Plain mkdir is enough because getFilesDir already exists; only the case directory is
        // added.
        caseDir.mkdir();

        File caseFile = new File(caseDir, file.getFile().getName());

        // On a second save the source already is the copy. Opening a FileOutputStream on it would
        // truncate it before reading, so the existing file is returned untouched.
        if (caseFile.exists() && caseFile.getAbsolutePath().equals(file.getFile().getAbsolutePath())) {
            return caseFile;
        }

        try {
            FileChannel src = new FileInputStream(file.getFile()).getChannel();
            FileChannel dest = null;
            try {
                dest = new FileOutputStream(caseFile).getChannel();
                src.transferTo(0, src.size(), dest);
            }
            finally {
                if (src != null) {
                    src.close();
                }
                if (dest != null) {
                    dest.close();
                }
            }
        }
        catch (IOException e) {
            // The error is only logged, and the target path is still returned.
            Logger.error("Broadcast: Error copying file!", e);
        }

        return caseFile;
    }
}
