/*
 * Model for one file attached to a case, mostly filled from server data, with empty-string
 * defaults for its text fields. It infers its kind from the MIME type and loads its bitmap through
 * the shared image cache, reporting to a MutableCaseFile.ResultListener. It moves between Android
 * components as a Parcelable. The nested Size carries dimensions, and asMutable leads to the
 * editable subclass.
 */
package net.fenratix.android.cases.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Comparator;

import imageloader.ImageCacheManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.utils.DisplayUtils;
import net.fenratix.android.utils.ProguardKeep;

public class CaseFile extends BaseIdentifiable implements Parcelable, Comparable<CaseFile> {

    /**
     * The empty defaults keep isNonImage and compareTo free of nulls on an object built with no
     * data. title has no default.
     */
    protected String createdAt = "";
    protected String updatedAt = "";
    protected String caseId = "";
    protected String mimeType = "";
    protected String fileSize = "";
    protected String imageUrl = "";
    protected String sourceUrl = "";
    protected boolean deleted = false;
    protected String title;
    protected int position;
    protected Size size;

    public CaseFile() {

    }

    /**
     * Returns -1 whenever createdAt or id differ. Title order decides only when both match; for
     * example, titles "a" and "b" give a negative result.
     */
    @Override
    public int compareTo(CaseFile other) {
        if (!createdAt.equals(other.createdAt) || !getId().equals(other.getId())) {
            return -1;
        }
        return title.compareTo(other.title);
    }

    /**
     * Compares the strings character by character, so "10" sorts before "2". The order is
     * chronological only when all timestamps share one fixed-width format.
     */
    public static Comparator<CaseFile> createdAtComparator = (photo, photo2) -> photo.createdAt.compareTo(photo2.createdAt);

    /**
     * Returns this object when it already is a MutableCaseFile; otherwise builds one through the
     * MutableCaseFile constructor.
     */
    public MutableCaseFile asMutable() {
        if (this instanceof MutableCaseFile) {
            return (MutableCaseFile) this;
        }
        else {
            return new MutableCaseFile(this);
        }
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getImageUrl(ImageUrlSizer sizer) {
        return ImageUrlSizer.applySizeToUrl(imageUrl, sizer);
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getPosition() {
        return position;
    }

    public Size getSize() {
        // A missing size falls back to 720 by 1280 as a fresh object on every call, so changing
        // the returned Size doesn't alter the file.
        return size == null ? new Size(720, 1280) : size;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isLocal() {
        // A file counts as local only because "local" appears somewhere in its id.
        return getId().contains("local");
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isNonImage() {
        // Any MIME type without "image" in it, for example "video/mp4" or "application/pdf",
        // counts as non-image.
        return !mimeType.contains("image");
    }

    public boolean isApplication() {
        return mimeType.startsWith("application");
    }

    public boolean isVideo() {
        return mimeType.startsWith("video");
    }

    // alias for isDeleted()
    public boolean isDirty() {
        return isDeleted();
    }

    /**
     * Flags the file as deleted without touching any local copy.
     */
    public void markDeleted() {
        deleted = true;
    }

    public void setPosition(int newPosition) {
        position = newPosition;
    }

    public void loadImage(Context context, MutableCaseFile.ResultListener listener) {
        loadImageWithSizer(context, listener, ImageUrlSizer.ORIGINAL);
    }

    public void loadImageWithSizer(Context context, MutableCaseFile.ResultListener listener, ImageUrlSizer sizer) {
        // Non-image files load the preview at imageUrl, resized by the sizer. Images load the full
        // sourceUrl, and the sizer only sets the target decode size.
        String url = isNonImage() ? getImageUrl(sizer) : getSourceUrl();
        ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String url, View view) {
            }

            @Override
            public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                listener.onBitmapReady(loadedImage);
            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason failure) {
                listener.onError(failure);
            }

            @Override
            public void onLoadingCancelled(String url, View view) {
                // A cancelled load is reported through onError as an UNKNOWN failure, so listeners
                // only handle two outcomes: bitmap or error.
                FailReason failure = new FailReason(FailReason.FailType.UNKNOWN, new Throwable());
                listener.onError(failure);
            }
        };
        ImageCacheManager.getInstance().loadImage(url, sizer.getTargetSize(), DisplayUtils.getImageOptions(context), imageLoadListener);
    }


    public static final Parcelable.Creator<CaseFile> CREATOR = new Parcelable.Creator<CaseFile>() {
        public CaseFile createFromParcel(Parcel source) {
            return new CaseFile(source);
        }

        public CaseFile[] newArray(int size) {
            return new CaseFile[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field. The id goes last and is
     * restored through setId.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.createdAt);
        parcel.writeString(this.updatedAt);
        parcel.writeString(this.caseId);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.fileSize);
        parcel.writeInt(this.position);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.sourceUrl);
        parcel.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        parcel.writeString(this.title);
        parcel.writeParcelable(this.size, flags);
        parcel.writeString(this.getId());
    }

    /**
     * Reads fields in writeToParcel's order. Strings written as null come back as null, not as the
     * empty defaults.
     */
    protected CaseFile(Parcel in) {
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.caseId = in.readString();
        this.mimeType = in.readString();
        this.fileSize = in.readString();
        this.position = in.readInt();
        this.imageUrl = in.readString();
        this.sourceUrl = in.readString();
        this.deleted = in.readByte() != 0;
        this.title = in.readString();
        this.size = in.readParcelable(Size.class.getClassLoader());
        this.setId(in.readString());
    }

    /**
     * Width and height, parcelled as two ints in that order.
     */
    @ProguardKeep
    public static class Size implements Parcelable {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
            public Size createFromParcel(Parcel source) {
                return new Size(source);
            }

            public Size[] newArray(int size) {
                return new Size[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.width);
            parcel.writeInt(this.height);
        }

        protected Size(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
        }
    }

}
