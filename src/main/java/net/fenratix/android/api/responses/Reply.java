/*
 * Base reply for API calls: a success flag, an error code with its description, a list of Errors,
 * and a popover exposed through PopoverHolder. The getters are final, so subclasses cannot change
 * how these fields are read.
 */
package net.fenratix.android.api.responses;

import java.util.List;

import net.fenratix.android.signup.PopoverInfo;
import net.fenratix.android.utils.ProguardKeep;
import popover.PopoverHolder;

@ProguardKeep
public class Reply implements PopoverHolder {
  private String error;
  private String errorDescription;
  private List<Errors> errors;
  private PopoverInfo popover;
  private boolean success;

  @Override
  public PopoverInfo getPopover() {
    return popover;
  }

  public final String getError() {
      return error;
  }

  public final String getErrorDescription() {
      return errorDescription;
  }

  public final List<Errors> getErrors() {
      return errors;
  }

  public final boolean isSuccess() {
      return success;
  }

  public static final int $stable = 8;
}
