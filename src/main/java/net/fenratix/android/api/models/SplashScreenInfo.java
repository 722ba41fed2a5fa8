/*
 * Carries a splash screen's uid, text, image links and kind, and is Parcelable so it can travel in
 * a Bundle or Intent. The image getters pass stored URLs through ImageUrlSizer to choose a size,
 * and the type string is compared with the literals "case" and "user". writeToParcel and the
 * Parcel constructor must handle the six fields in one order, since Parcel strings are read back
 * by position.
 */
package net.fenratix.android.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class SplashScreenInfo implements Parcelable {
  private String uid;
  private String imageUrl;
  private String bgImageUrl;
  private String title;
  private String description;
  private String type;

  public SplashScreenInfo() {}

  public String getBgImageUrlLarge() {
    return ImageUrlSizer.applySizeToUrl(bgImageUrl, ImageUrlSizer.CASE_LARGE);
  }

  public String getDescription() {
    return description;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * Returns null for a null or empty imageUrl instead of handing it to the sizer;
   * getBgImageUrlLarge has no such guard.
   */
  public String getSizedImageUrl(ImageUrlSizer sizer) {
    if (TextUtils.isEmpty(imageUrl)) return null;
    return ImageUrlSizer.applySizeToUrl(imageUrl, sizer);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getTitle() {
    return title;
  }

  /**
   * A set background with a null imageUrl counts as distinct, because equals(null) is false.
   */
  public boolean hasDistinctBgImage() {
    return !TextUtils.isEmpty(bgImageUrl) && !bgImageUrl.equals(imageUrl);
  }

  public boolean isCaseType() {
    return type != null && type.equals("case");
  }

  public boolean isUserType() {
    return type != null && type.equals("user");
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(uid);
    dest.writeString(imageUrl);
    dest.writeString(bgImageUrl);
    dest.writeString(title);
    dest.writeString(description);
    dest.writeString(type);
  }

  protected SplashScreenInfo(Parcel in) {
    uid = in.readString();
    imageUrl = in.readString();
    bgImageUrl = in.readString();
    title = in.readString();
    description = in.readString();
    type = in.readString();
  }

  public static final Creator<SplashScreenInfo> CREATOR = new Creator<SplashScreenInfo>() {
    @Override
    public SplashScreenInfo createFromParcel(Parcel in) {
      return new SplashScreenInfo(in);
    }

    @Override
    public SplashScreenInfo[] newArray(int size) {
      return new SplashScreenInfo[size];
    }
  };
}
