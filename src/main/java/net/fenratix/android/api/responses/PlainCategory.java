/*
 * The simplest concrete category, a GenericCategory of itself, also made Parcelable.
 */
package net.fenratix.android.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class PlainCategory extends GenericCategory<PlainCategory> implements Parcelable {

  public PlainCategory() {}

  protected PlainCategory(Parcel in) {}

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes no fields, and the Parcel constructor matches this by reading none; if fields are
   * added, both sides must change together in the same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {}

  public static final Creator<PlainCategory> CREATOR = new Creator<PlainCategory>() {
    @Override
    public PlainCategory createFromParcel(Parcel in) {
      return new PlainCategory(in);
    }

    @Override
    public PlainCategory[] newArray(int size) {
      return new PlainCategory[size];
    }
  };

}
